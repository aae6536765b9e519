package com.fendabex.nbalivestream.fragment;

import androidx.fragment.app.Fragment;

import com.fendabex.nbalivestream.util.entity.EventsNFL_NBA_NCAAF_Bean;
import com.fendabex.nbalivestream.util.entity.StandingsDivisionViewBinder;
import com.fendabex.nbalivestream.util.entity.StandingsTeamBean;
import com.fendabex.nbalivestream.util.entity.StandingsTeamViewBinder;
import com.fendabex.nbalivestream.util.network.json.JsonMananger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standings of the league passed to newInstance. No call fetches standings, but every game of
 * the feed carries both teams' division, rankInDivision and record: the standings are the teams of
 * all the feed's pages, up to the first empty one. Pull to refresh reloads them; there is no
 * paging.
 */
public class Standings_Fragment extends Events_Fragment {

    public static Fragment newInstance(String type) {
        return withType(new Standings_Fragment(), type);
    }

    @Override
    protected Class<?> registerRows() {
        adapter.register(String.class, new StandingsDivisionViewBinder());
        adapter.register(StandingsTeamBean.class, new StandingsTeamViewBinder());
        return EventsNFL_NBA_NCAAF_Bean.class;
    }

    @Override
    public Object doInBackground(int requestCode, String parameter) {
        List<EventsNFL_NBA_NCAAF_Bean> games = new ArrayList<>();
        for (int feedPage = 1; ; feedPage++) {
            List<EventsNFL_NBA_NCAAF_Bean> pageGames = JsonMananger.jsonToList(action.getGame(type, feedPage, pagesize), EventsNFL_NBA_NCAAF_Bean.class);
            if (pageGames.isEmpty()) {
                return standingsRows(games);
            }
            games.addAll(pageGames);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestCode, Object result) {
        showLoaded();
        items.clear();
        items.addAll((List<Object>) result);
        adapter.notifyDataSetChanged();
    }

    /**
     * The standings rows made of games: each team that has a division and a rankInDivision once
     * (by id, or by name when it has none; its latest game in the list gives its data), grouped by
     * division, divisions in alphabetical order, each a division name (String) followed by its
     * teams (StandingsTeamBean) in rankInDivision order.
     */
    public static List<Object> standingsRows(List<EventsNFL_NBA_NCAAF_Bean> games) {
        Map<String, StandingsTeamBean> teams = new LinkedHashMap<>();
        for (EventsNFL_NBA_NCAAF_Bean game : games) {
            EventsNFL_NBA_NCAAF_Bean.Home home = game.getHome();
            EventsNFL_NBA_NCAAF_Bean.Away away = game.getAway();
            putTeam(teams, home.getId(), home.getLongName(), home.getDivision(), home.getRankInDivision(), home.getRecord());
            putTeam(teams, away.getId(), away.getLongName(), away.getDivision(), away.getRankInDivision(), away.getRecord());
        }

        List<StandingsTeamBean> sorted = new ArrayList<>(teams.values());
        Collections.sort(sorted, new Comparator<StandingsTeamBean>() {
            @Override
            public int compare(StandingsTeamBean a, StandingsTeamBean b) {
                int byDivision = a.getDivision().compareTo(b.getDivision());
                if (byDivision != 0) {
                    return byDivision;
                }
                return Integer.parseInt(a.getRankInDivision()) - Integer.parseInt(b.getRankInDivision());
            }
        });

        List<Object> rows = new ArrayList<>();
        String division = null;
        for (StandingsTeamBean team : sorted) {
            if (!team.getDivision().equals(division)) {
                division = team.getDivision();
                rows.add(division);
            }
            rows.add(team);
        }
        return rows;
    }

    /**
     * The feed's division and rankInDivision are optional: a team without them has no place in
     * the standings and is left out.
     */
    private static void putTeam(Map<String, StandingsTeamBean> teams, String id, String name, String division, String rankInDivision, String record) {
        if (division == null || division.isEmpty() || rankInDivision == null || rankInDivision.isEmpty()) {
            return;
        }
        teams.put(id == null || id.isEmpty() ? name : id, new StandingsTeamBean(name, division, rankInDivision, record));
    }
}
