/*
 * Builds a rounded corner by giving shapePath the arc values 180 and 180 minus angle, at radius
 * times interpolation. It then gives the point on that scaled radius at the given angle.
 */
package app.shape;

/**
 * A {@link CornerTreatment} that produces rounded corners.
 */
public class RoundedCornerTreatment extends CornerTreatment {

    public float arcInterpolation = -1;

    public RoundedCornerTreatment() {
    }

    @Override
    public void getCornerPath(
            ShapePath shapePath, float angle, float interpolation, float radius) {
        shapePath.o(
                0,
                radius * interpolation,
                180,
                180 - angle);
        double sin = Math.sin(Math.toRadians(angle));
        // sin(90 - angle) equals cos(angle). For example, angle 90, radius 10 and interpolation 1
        // give a pivot of about (10, 0).
        double cos = Math.sin(Math.toRadians(90 - angle));
        float pivotX = (float) (sin * radius * interpolation);
        float pivotY = (float) (cos * radius * interpolation);
        shapePath.m(pivotX, pivotY);
    }

}
