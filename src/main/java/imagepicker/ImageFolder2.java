package imagepicker;

import java.util.ArrayList;

/**
 * A folder of images; two folders are the same when their paths are.
 */
public class ImageFolder2 {
    public String name;
    public String path;
    public ImageData cover;
    public ArrayList<ImageData> images;

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageFolder2 && path != null && path.equals(((ImageFolder2) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
