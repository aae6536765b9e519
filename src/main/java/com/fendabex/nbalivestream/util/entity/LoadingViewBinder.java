/*
 * Supplies the loading-indicator row for LoadingBean entries, inflated from item_loading. Its
 * content comes from the layout alone, so binding changes nothing and every LoadingBean looks the
 * same.
 */
package com.fendabex.nbalivestream.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_loading, parent, false);
        return new ViewHolder(root);
    }

    /**
     * The bean carries nothing the row displays, so a recycled holder needs no reset here.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LoadingBean loadingBean) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The lookup runs once per holder rather than once per bind, so a recycled row keeps
            // the ProgressBar it found.
            progressBar = itemView.findViewById(R.id.progress_footer);
        }
    }
}
