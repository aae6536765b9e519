package com.fendabex.nbalivestream.fragment;

import androidx.fragment.app.Fragment;

/**
 * The NCAAF standings: those of Standings_Fragment, the feed's divisions being the conferences.
 */
public class Standings_NCAAF_Fragment extends Standings_Fragment {

    public static Fragment newInstance(String type) {
        return withType(new Standings_NCAAF_Fragment(), type);
    }
}
