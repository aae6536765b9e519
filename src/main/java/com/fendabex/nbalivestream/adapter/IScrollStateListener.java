/*
 * Declares two no-argument callbacks, onImmutable and reclaim, for implementers to receive.
 */
package com.fendabex.nbalivestream.adapter;

public interface IScrollStateListener {

    void onImmutable();

    void reclaim();
}
