package com.zero.support.core.api;

import com.google.gson.Gson;

/**
 * The support library's API settings: the Gson it reads and writes JSON with.
 */
public class Api {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
