package com.fendabex.nbalivestream.fragment;

import androidx.fragment.app.Fragment;

/**
 * The scoreboard of a league: its games with their line scores and totals, which is what
 * Events_Fragment lists.
 */
public class Scoreboard_NBA_NFL_NCAAF_Fragment_New extends Events_Fragment {

    public static Fragment newInstance(String type) {
        return withType(new Scoreboard_NBA_NFL_NCAAF_Fragment_New(), type);
    }
}
