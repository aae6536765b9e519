/*
 * Holds one event's fields as plain strings, with the home and away sides as nested objects. Every
 * member is a getter or setter over a private field, with no parsing, validation or defaults, so
 * unset values read as null. The two sides have the same fields but are separate types, so one
 * cannot be passed where the other is expected. Line scores stay as unparsed text for the caller
 * to decode.
 */
package com.fendabex.nbalivestream.util.entity;

/**
 * No constructor is declared, so the default one leaves every field null until it is set.
 */
public class Events_NHL_Bean{

    /**
     * Kept as text exactly as given. No time zone conversion or parsing happens in this class.
     */
    private String startDate;
    private String eventId;
    /**
     * A single string. Whether it is empty or holds several entries is for the reader of the bean
     * to work out.
     */
    private String liveStream;
    /**
     * Null until setAway is called. getAway returns the stored instance itself, so changes made
     * through it are seen by this bean.
     */
    private Away away;
    private Home home;
    /**
     * Free text, and this class does not restrict which values it may hold.
     */
    private String status;
    /**
     * Kept apart from liveStream and likewise stored exactly as given.
     */
    private String vipLiveStream;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getLiveStream() {
        return liveStream;
    }

    public void setLiveStream(String liveStream) {
        this.liveStream = liveStream;
    }

    public Away getAway() {
        return away;
    }

    public void setAway(Away away) {
        this.away = away;
    }

    public Home getHome() {
        return home;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVipLiveStream() {
        return vipLiveStream;
    }

    public void setVipLiveStream(String vipLiveStream) {
        this.vipLiveStream = vipLiveStream;
    }

    /**
     * Has the same field set as Home. Being a static nested class, it can be built without an
     * outer bean instance.
     */
    public static class Away {

        private String tournament;
        /**
         * Record, rank and winner are strings too, so any numeric comparison needs parsing by the
         * caller.
         */
        private String record;
        private String division;
        private String winner;
        /**
         * Stays a raw string, and splitting it into entries is the caller's job.
         */
        private String lineScores;
        private String urlTeam;
        /**
         * Score is text, so an absent score is null rather than zero.
         */
        private String score;
        private String rankInDivision;
        /**
         * teamId and id are separate fields, and nothing here links or checks either one.
         */
        private String teamId;
        private String id;
        /**
         * Three name forms are kept side by side, and this class does not derive one from another.
         */
        private String longName;
        private String shortName;
        private String fullName;

        public String getTournament() {
            return tournament;
        }

        public void setTournament(String tournament) {
            this.tournament = tournament;
        }

        public String getRecord() {
            return record;
        }

        public void setRecord(String record) {
            this.record = record;
        }

        public String getDivision() {
            return division;
        }

        public void setDivision(String division) {
            this.division = division;
        }

        public String getWinner() {
            return winner;
        }

        public void setWinner(String winner) {
            this.winner = winner;
        }

        public String getLineScores() {
            return lineScores;
        }

        public void setLineScores(String lineScores) {
            this.lineScores = lineScores;
        }

        public String getUrlTeam() {
            return urlTeam;
        }

        public void setUrlTeam(String urlTeam) {
            this.urlTeam = urlTeam;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getRankInDivision() {
            return rankInDivision;
        }

        public void setRankInDivision(String rankInDivision) {
            this.rankInDivision = rankInDivision;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }
    }

    /**
     * A field-for-field copy of Away. The two share no base type, so a field added to one is
     * absent from the other.
     */
    public static class Home {

        private String tournament;
        private String record;
        private String division;
        private String winner;
        /**
         * The same raw string form as Away's lineScores.
         */
        private String lineScores;
        private String urlTeam;
        /**
         * Null until set, since this class supplies no default of zero.
         */
        private String score;
        private String rankInDivision;
        private String teamId;
        private String id;
        /**
         * Long, short and full names each have their own setter and are never filled in from one
         * another.
         */
        private String longName;
        private String shortName;
        private String fullName;

        public String getTournament() {
            return tournament;
        }

        public void setTournament(String tournament) {
            this.tournament = tournament;
        }

        public String getRecord() {
            return record;
        }

        public void setRecord(String record) {
            this.record = record;
        }

        public String getDivision() {
            return division;
        }

        public void setDivision(String division) {
            this.division = division;
        }

        public String getWinner() {
            return winner;
        }

        public void setWinner(String winner) {
            this.winner = winner;
        }

        public String getLineScores() {
            return lineScores;
        }

        public void setLineScores(String lineScores) {
            this.lineScores = lineScores;
        }

        public String getUrlTeam() {
            return urlTeam;
        }

        public void setUrlTeam(String urlTeam) {
            this.urlTeam = urlTeam;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getRankInDivision() {
            return rankInDivision;
        }

        public void setRankInDivision(String rankInDivision) {
            this.rankInDivision = rankInDivision;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }
    }
}
