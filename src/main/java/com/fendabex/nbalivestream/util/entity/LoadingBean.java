package com.fendabex.nbalivestream.util.entity;

/**
 * The footer row shown while the next page loads.
 */
public class LoadingBean {
}
