/*
 * Shows a MsgTitleEntity as a title row. onCreateViewHolder inflates activity_msg_title, and the
 * holder caches its title TextView. onBindViewHolder then writes the entity's title into that view
 * each time a row is bound or recycled.
 */
package com.fendabex.nbalivestream.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;

public class MsgTitleViewBinder extends ItemViewBinder<MsgTitleEntity, MsgTitleViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected MsgTitleViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.activity_msg_title, parent, false);
        return new MsgTitleViewBinder.ViewHolder(root);
    }

    /**
     * The root view is cast to RelativeLayout, so activity_msg_title must have a RelativeLayout
     * root or every bind throws ClassCastException.
     */
    @Override
    protected void onBindViewHolder(@NonNull MsgTitleViewBinder.ViewHolder holder, @NonNull MsgTitleEntity item) {
        ((RelativeLayout) holder.itemView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        holder.tv_title_name.setText(item.getTitle());
    }

    /**
     * Being static, the holder keeps no reference to the binder that created it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_title_name;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title_name = itemView.findViewById(R.id.tv_title_name);
        }
    }
}
