package com.fendabex.nbalivestream.fragment;

import androidx.fragment.app.Fragment;

import com.fendabex.nbalivestream.util.entity.Events_NHL_Bean;
import com.fendabex.nbalivestream.util.entity.Events_NHL_ViewBinder;

/**
 * The NHL games: the games list of Events_Fragment, its games parsed into Events_NHL_Bean and
 * shown by the NFL/NBA/NCAAF game row.
 */
public class Events_NHL_Fragment extends Events_Fragment {

    public static Fragment newInstance(String type) {
        return withType(new Events_NHL_Fragment(), type);
    }

    @Override
    protected Class<?> registerRows() {
        adapter.register(Events_NHL_Bean.class, new Events_NHL_ViewBinder(gameRowBinder()));
        return Events_NHL_Bean.class;
    }
}
