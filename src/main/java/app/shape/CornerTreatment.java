package app.shape;

import android.graphics.RectF;

public class CornerTreatment {
    /**
     * @param bounds the bounds the corner size is resolved against.
     */
    public void getCornerPathFromBounds(
            ShapePath shapePath,
            float angle,
            float interpolation,
            RectF bounds,
            CornerSize size) {
        // Resolves the size against these bounds, then hands the radius on.
        getCornerPath(shapePath, angle, interpolation, size.a(bounds));
    }

    /**
     * Produce any paths necessary to draw this corner.
     */
    public void getCornerPath(
            ShapePath shapePath, float angle, float interpolation, float radius) {
        // The base version throws a NullPointerException, so every treatment in use must override
        // getCornerPath.
        throw null;
    }
}
