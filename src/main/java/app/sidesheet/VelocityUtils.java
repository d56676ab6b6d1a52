/*
 * Reports whether the x speed exceeds the y speed; equal magnitudes, including both zero, give
 * false.
 */
package app.sidesheet;

public final class VelocityUtils {
    public static boolean isHorizontal(float xVelocity, float yVelocity) {
        return Math.abs(xVelocity) > Math.abs(yVelocity);
    }
}
