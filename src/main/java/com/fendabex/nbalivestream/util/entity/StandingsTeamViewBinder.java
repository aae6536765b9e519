/*
 * Shows one team of the standings from a StandingsTeamBean. The holder looks up its three text
 * views once when it is created, and each bind writes the bean's place, name and record into them
 * as given, with no formatting.
 */
package com.fendabex.nbalivestream.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;

/**
 * A team row of the standings: place in the division, name, record.
 */
public class StandingsTeamViewBinder extends ItemViewBinder<StandingsTeamBean, StandingsTeamViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_standings_team, parent, false));
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, StandingsTeamBean item) {
        // Setting all three texts on each bind replaces the values a recycled row still shows; a
        // null field shows as empty text.
        holder.tv_rank.setText(item.getRankInDivision());
        holder.tv_team_name.setText(item.getName());
        holder.tv_record.setText(item.getRecord());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_rank;
        private TextView tv_team_name;
        private TextView tv_record;

        ViewHolder(View itemView) {
            super(itemView);
            // If an id is missing from item_standings_team, its field is null and binding throws.
            tv_rank = itemView.findViewById(R.id.tv_rank);
            tv_team_name = itemView.findViewById(R.id.tv_team_name);
            tv_record = itemView.findViewById(R.id.tv_record);
        }
    }
}
