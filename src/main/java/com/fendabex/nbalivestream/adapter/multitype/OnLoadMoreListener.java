package com.fendabex.nbalivestream.adapter.multitype;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore whenever the list, scrolled or laid out anew, shows its last item. The list
 * needs a LinearLayoutManager (a GridLayoutManager is one).
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible != RecyclerView.NO_POSITION && lastVisible == layoutManager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
