/*
 * Shows a division name as a header row of the standings. The item type is a plain String, so the
 * adapter sends String items to this binder, and the root of the inflated layout is itself the
 * TextView.
 */
package com.fendabex.nbalivestream.util.entity;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;

/**
 * The header row of a division in the standings; the item is the division's name.
 */
public class StandingsDivisionViewBinder extends ItemViewBinder<String, StandingsDivisionViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The cast expects the root of item_standings_division to be a TextView; any other root
        // throws ClassCastException here.
        return new ViewHolder((TextView) inflater.inflate(R.layout.item_standings_division, parent, false));
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, String division) {
        holder.tv_division.setText(division);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_division;

        ViewHolder(TextView itemView) {
            super(itemView);
            // The item view is also the text view, so no lookup by id is needed.
            tv_division = itemView;
        }
    }
}
