package imagepicker;

import java.io.Serializable;

/**
 * One image of the device's media, as the feedback picker hands it back to its caller.
 */
public class ImageData implements Serializable {
    public String displayName;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long dateAdded;
}
