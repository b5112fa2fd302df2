package com.galtenor.kxqp.ui.images.bean;

import java.util.ArrayList;

/**
 * A folder of images with its cover (its newest image); two folders are the same when their paths
 * are.
 */
public class ImageFolder {
    public String name;
    public String path;
    public ImageInformation mImageInformation;
    public ArrayList<ImageInformation> images;

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageFolder && path != null && path.equals(((ImageFolder) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
