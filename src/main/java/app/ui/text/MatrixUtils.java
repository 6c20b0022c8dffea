package app.ui.text;

import android.graphics.Matrix;

/**
 * To avoid allocating temporary objects, we use a cached
 * array here to get matrix values.
 *
 * Thus this class is <b>NOT thread-safe</b>.
 */
public class MatrixUtils {
  /**
   * Shared by every call, so concurrent callers on different threads overwrite each other's
   * values.
   */
  private static final float[] cachedValues = new float[9];

  /** Read matrix value by index. */
  public static float getMatrixValue(Matrix matrix, int index) {
    // getValues fills all 9 entries of the 3x3 matrix, so index must be 0 to 8.
    matrix.getValues(cachedValues);
    return cachedValues[index];
  }
}
