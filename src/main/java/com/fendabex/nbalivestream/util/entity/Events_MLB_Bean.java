package com.fendabex.nbalivestream.util.entity;

/**
 * One MLB game: the same fields as Events_NHL_Bean, its nested Home and Away too
 * (Events_MLB_Bean.Home is Events_NHL_Bean.Home).
 */
public class Events_MLB_Bean extends Events_NHL_Bean {
}
