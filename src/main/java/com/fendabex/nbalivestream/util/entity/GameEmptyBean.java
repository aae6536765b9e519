package com.fendabex.nbalivestream.util.entity;

/**
 * The row shown in place of the games when there are none.
 */
public class GameEmptyBean {
}
