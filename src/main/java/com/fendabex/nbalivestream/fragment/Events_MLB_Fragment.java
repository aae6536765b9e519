package com.fendabex.nbalivestream.fragment;

import androidx.fragment.app.Fragment;

import com.fendabex.nbalivestream.activity.EventsActivity;
import com.fendabex.nbalivestream.util.entity.Events_MLB_Bean;
import com.fendabex.nbalivestream.util.entity.Events_MLB_ViewBinder;

/**
 * The MLB games: the games list of Events_Fragment with the MLB row (two line-score slots). It
 * sits in EventsActivity, which the row needs for its ads and stream dialog.
 */
public class Events_MLB_Fragment extends Events_Fragment implements Events_MLB_ViewBinder.onItemClickListener {

    public static Fragment newInstance(String type) {
        return withType(new Events_MLB_Fragment(), type);
    }

    @Override
    protected Class<?> registerRows() {
        Events_MLB_ViewBinder binder = new Events_MLB_ViewBinder(type, (EventsActivity) getActivity());
        binder.setItemClickListener(this);
        adapter.register(Events_MLB_Bean.class, binder);
        return Events_MLB_Bean.class;
    }
}
