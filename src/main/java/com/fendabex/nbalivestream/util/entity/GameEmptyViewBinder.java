/*
 * Inflates the empty-state row of the game list. The row carries no data, so binding does nothing
 * and the holder keeps no references to child views.
 */
package com.fendabex.nbalivestream.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;

/**
 * The "no games" row; its text is in the layout.
 */
public class GameEmptyViewBinder extends ItemViewBinder<GameEmptyBean, GameEmptyViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_game_empty, parent, false);
        return new ViewHolder(view);
    }

    /**
     * There is nothing to bind because GameEmptyBean has no fields and the row's content is fixed
     * in the layout.
     */
    @Override
    protected void onBindViewHolder(ViewHolder holder, GameEmptyBean item) {
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
