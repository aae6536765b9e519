package com.fendabex.nbalivestream.util.entity;

/**
 * One NFL, NBA or NCAAF game: the same fields as Events_NHL_Bean, its nested Home and Away too
 * (EventsNFL_NBA_NCAAF_Bean.Home is Events_NHL_Bean.Home).
 */
public class EventsNFL_NBA_NCAAF_Bean extends Events_NHL_Bean {
}
