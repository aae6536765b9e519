package com.fendabex.nbalivestream.util.entity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;
import com.fendabex.nbalivestream.util.network.json.JsonMananger;

/**
 * The NHL game row: the NFL/NBA/NCAAF game row shows it. Events_NHL_Bean has the same properties
 * as EventsNFL_NBA_NCAAF_Bean, so each game is copied into that bean through JSON and bound there.
 */
public class Events_NHL_ViewBinder extends ItemViewBinder<Events_NHL_Bean, EventsNFL_NBA_NCAAF_ViewBinder.ViewHolder> {

    private EventsNFL_NBA_NCAAF_ViewBinder gameRowBinder;

    public Events_NHL_ViewBinder(EventsNFL_NBA_NCAAF_ViewBinder gameRowBinder) {
        this.gameRowBinder = gameRowBinder;
    }

    @Override
    protected EventsNFL_NBA_NCAAF_ViewBinder.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return gameRowBinder.onCreateViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(EventsNFL_NBA_NCAAF_ViewBinder.ViewHolder holder, Events_NHL_Bean item) {
        gameRowBinder.onBindViewHolder(holder, JsonMananger.jsonToBean(JsonMananger.beanToJson(item), EventsNFL_NBA_NCAAF_Bean.class));
    }
}
