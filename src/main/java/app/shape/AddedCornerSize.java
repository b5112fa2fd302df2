package app.shape;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * A Corner Size where a pixel value gets added to the underlying corner size, regardless of what
 * scale it is.
 */
public final class AddedCornerSize implements CornerSize {

  public final CornerSize cornerSize;
  public final float offset;

  /**
   * Nested sizes collapse into one offset: AddedCornerSize(2, AddedCornerSize(3, base)) stores
   * offset 5 over base, so cornerSize is never itself an AddedCornerSize.
   */
  public AddedCornerSize(float offset, CornerSize cornerSize) {
    // Flatten nested added sizes, summing their offsets
    while (cornerSize instanceof AddedCornerSize) {
      offset += ((AddedCornerSize) cornerSize).offset;
      cornerSize = ((AddedCornerSize) cornerSize).cornerSize;
    }

    this.cornerSize = cornerSize;
    this.offset = offset;
  }

  @Override
  public float a(RectF bounds) {
    // Clamped at zero, so a base of 4 with offset -6 resolves to 0.
    return Math.max(0, cornerSize.a(bounds) + offset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AddedCornerSize)) {
      return false;
    }

    AddedCornerSize that = (AddedCornerSize) o;
    // Relies on the flattened form, so sizes built with different nesting but equal total offsets
    // compare equal.
    return cornerSize.equals(that.cornerSize) && offset == that.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {cornerSize, offset});
  }
}
