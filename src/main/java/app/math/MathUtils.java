/*
 * Multiplies an int by a float factor, truncating the product toward zero.
 */
package app.math;

public abstract class MathUtils {

  public static int scaleToInt(int value, float scale) {
    return (int) (value * scale);
  }

}
