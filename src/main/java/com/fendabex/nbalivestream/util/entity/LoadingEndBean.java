package com.fendabex.nbalivestream.util.entity;

/**
 * The footer row shown once there is nothing more to load.
 */
public class LoadingEndBean {
}
