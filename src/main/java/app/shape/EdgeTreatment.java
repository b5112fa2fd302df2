package app.shape;

/**
 * An edge treatment that draws a straight edge.
 */
public class EdgeTreatment {

  /**
   * Draws a line to (length, 0).
   */
  public void getEdgePath( float length, float interpolation, float radius, ShapePath shapePath) {
    // A straight edge ignores interpolation and radius.
    shapePath.m(length, 0);
  }

  public boolean isEdgeOffset() {
    return false;
  }

}
