package com.galtenor.kxqp.network.cathttp;

/**
 * Something that can be marked as cancelled.
 */
public interface Cancel {

    boolean cancel();
}
