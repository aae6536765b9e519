/*
 * Base RecyclerView holder that the adapter's own holders extend.
 */
package com.fendabex.nbalivestream.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {
    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
