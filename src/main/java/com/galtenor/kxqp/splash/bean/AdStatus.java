package com.galtenor.kxqp.splash.bean;

/**
 * State of one ad of a parallel load: waiting for its request, requested, loaded or failed.
 */
public enum AdStatus {
    WAITING,
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAILED
}
