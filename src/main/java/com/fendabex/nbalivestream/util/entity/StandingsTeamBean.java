package com.fendabex.nbalivestream.util.entity;

/**
 * One team of the standings, as the game feed gives it: name, division, place in the division and
 * record.
 */
public class StandingsTeamBean {

    private String name;
    private String division;
    private String rankInDivision;
    private String record;

    public StandingsTeamBean(String name, String division, String rankInDivision, String record) {
        this.name = name;
        this.division = division;
        this.rankInDivision = rankInDivision;
        this.record = record;
    }

    public String getName() {
        return name;
    }

    public String getDivision() {
        return division;
    }

    public String getRankInDivision() {
        return rankInDivision;
    }

    public String getRecord() {
        return record;
    }
}
