package com.galtenor.kxqp.network;

/**
 * The ad whose delete-ad button config is asked for, when one is named; the config pull names
 * none.
 */
public class AxAd {
}
