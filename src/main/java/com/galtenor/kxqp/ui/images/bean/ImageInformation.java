package com.galtenor.kxqp.ui.images.bean;

import java.io.Serializable;

/**
 * One image of the device's media, as the image picker hands it back to its caller.
 */
public class ImageInformation implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
}
