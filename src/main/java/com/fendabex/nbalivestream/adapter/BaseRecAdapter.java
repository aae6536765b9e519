package com.fendabex.nbalivestream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter over one list: subclasses make a holder (onCreateHolder) and fill it with an item
 * (onHolder).
 */
public abstract class BaseRecAdapter<T, VH extends BaseRecViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The list's context, known once the first holder is made.
     */
    protected Context context;
    private List<T> list;
    private ViewGroup parent;

    public BaseRecAdapter(List<T> list) {
        this.list = list;
    }

    public abstract VH onCreateHolder();

    public abstract void onHolder(VH holder, T bean, int position);

    /**
     * Inflates layoutRes for a row of the list, not yet attached.
     */
    protected View getViewByRes(int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        this.parent = parent;
        return onCreateHolder();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onHolder(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
