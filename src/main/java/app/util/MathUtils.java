/*
 * Rounds toward negative infinity, so -1.5 gives -2 rather than -1.
 */
package app.util;

public class MathUtils {

	public static int floorToInt(double value) {
		return (int) Math.floor(value);
	}

}
