/*
 * Math helpers for the calendar code: floor to int, and ΔT converted from seconds to days by a
 * piecewise polynomial in the decimal year.
 */
package astro.math;

/**
 * 天文计算用的数学辅助方法
 */
public class MathUtil {

    /**
     * Rounds toward negative infinity, unlike an int cast: floor(-1.5) is -2, where (int) -1.5 is
     * -1.
     */
    public static int floor(double x) {
        return (int) Math.floor(x);
    }

    /**
     * ΔT = TT - UT, in days, for a moment given in days from J2000 (TT). Espenak and Meeus
     * polynomials for -500 to 2150, the Morrison and Stephenson parabola outside them.
     */
    public static double deltaT(double days) {
        // Decimal year counted in Julian years of 365.25 days; days = 7305 gives y = 2020.
        double y = 2000.0 + days / 365.25;
        double u, t, s;
        // The outer range is tested first, so every later branch is reached only within -500 to
        // 2150, and each upper bound alone picks its span.
        if (y < -500 || y >= 2150) {
            u = (y - 1820) / 100;
            s = -20 + 32 * u * u;
        } else if (y < 500) {
            u = y / 100;
            s = 10583.6 - 1014.41 * u + 33.78311 * u * u - 5.952053 * u * u * u - 0.1798452 * Math.pow(u, 4)
                    + 0.022174192 * Math.pow(u, 5) + 0.0090316521 * Math.pow(u, 6);
        } else if (y < 1600) {
            u = (y - 1000) / 100;
            s = 1574.2 - 556.01 * u + 71.23472 * u * u + 0.319781 * u * u * u - 0.8503463 * Math.pow(u, 4)
                    - 0.005050998 * Math.pow(u, 5) + 0.0083572073 * Math.pow(u, 6);
        } else if (y < 1700) {
            t = y - 1600;
            s = 120 - 0.9808 * t - 0.01532 * t * t + t * t * t / 7129;
        } else if (y < 1800) {
            t = y - 1700;
            s = 8.83 + 0.1603 * t - 0.0059285 * t * t + 0.00013336 * t * t * t - Math.pow(t, 4) / 1174000;
        } else if (y < 1860) {
            t = y - 1800;
            s = 13.72 - 0.332447 * t + 0.0068612 * t * t + 0.0041116 * t * t * t - 0.00037436 * Math.pow(t, 4)
                    + 0.0000121272 * Math.pow(t, 5) - 0.0000001699 * Math.pow(t, 6) + 0.000000000875 * Math.pow(t, 7);
        } else if (y < 1900) {
            t = y - 1860;
            s = 7.62 + 0.5737 * t - 0.251754 * t * t + 0.01680668 * t * t * t - 0.0004473624 * Math.pow(t, 4)
                    + Math.pow(t, 5) / 233174;
        } else if (y < 1920) {
            t = y - 1900;
            s = -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t - 0.000197 * Math.pow(t, 4);
        } else if (y < 1941) {
            t = y - 1920;
            s = 21.20 + 0.84493 * t - 0.076100 * t * t + 0.0020936 * t * t * t;
        } else if (y < 1961) {
            t = y - 1950;
            s = 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
        } else if (y < 1986) {
            t = y - 1975;
            s = 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
        } else if (y < 2005) {
            t = y - 2000;
            s = 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * Math.pow(t, 4)
                    + 0.00002373599 * Math.pow(t, 5);
        } else if (y < 2050) {
            // Example: y = 2020 gives t = 20 and s = 62.92 + 6.4434 + 2.2356 = 71.599 seconds,
            // returned as about 0.000829 days.
            t = y - 2000;
            s = 62.92 + 0.32217 * t + 0.005589 * t * t;
        } else {
            u = (y - 1820) / 100;
            // The added term vanishes at 2150, so this span meets the outer parabola there.
            s = -20 + 32 * u * u - 0.5628 * (2150 - y);
        }
        // The polynomials yield seconds; dividing by 86400 returns days, the input's unit.
        return s / 86400.0;
    }
}
