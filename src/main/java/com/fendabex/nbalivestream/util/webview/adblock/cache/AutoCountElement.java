/*
 * Holds a value with a read counter that starts at one, rises on each getValue call, and can be
 * scaled down by division.
 */
package com.fendabex.nbalivestream.util.webview.adblock.cache;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps a value and counts how often it has been read.
 */
public class AutoCountElement<E> implements Serializable{

    private final E value;
    private final AtomicInteger count;

    public AutoCountElement(E value) {
        this.value = value;
        count = new AtomicInteger(1);
    }

    public void divideCount(double downsizeFactor){
        // The integer cast truncates, so a count of 7 divided by 2.0 becomes 3.
        count.getAndSet((int) (count.get() / downsizeFactor));
    }

    public int getCount() {
        return count.get();
    }

    public E getValue() {
        count.incrementAndGet();
        return value;
    }
}
