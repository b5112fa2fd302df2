package com.galtenor.kxqp.network;

/**
 * Counts the image-load network errors reported in one stretch; each ad config pull starts a new
 * count.
 */
public class GlideNetErrorManager {
    private static final GlideNetErrorManager INSTANCE = new GlideNetErrorManager();
    private int uploadTimes;

    public static GlideNetErrorManager instance() {
        return INSTANCE;
    }

    public synchronized void resetUploadTimes() {
        uploadTimes = 0;
    }
}
