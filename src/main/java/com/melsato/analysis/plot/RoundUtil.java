package com.melsato.analysis.plot;

public class RoundUtil
{

    // Round val to sigdigs significant figures.
    public static double truncVal(double val, int sigdigs) {
        if (Double.isNaN(val) || Double.isInfinite(val))
            return val;

        double answer = 1.0;
        if (val < 0.0) {
            answer = -1.0;
        }
        val = Math.abs(val);

        // scale val into [0.1, 1] and remember the power of ten
        int power = 0;
        double tenpower = 1.0;
        int sigpow = 1;

        // sigpow is an int, so sigdigs above 9 overflows it.
        for (int i = 0; i < sigdigs; i++) {
            sigpow *= 10;
        }
        // Zero skips the scaling and returns zero; the sign is applied separately in answer.
        if (val != 0.0) {
            if (val >= 1.0) {
                // Values are scaled into (0.1, 1]; e.g. 345 becomes 0.345 with tenpower 1000.
                while (val > 1.0) {
                    val /= 10.0;
                    power++;
                    tenpower *= 10.0;
                }

            }
            else {
                if (val < 0.1) {
                    while (val < 0.1) {
                        val *= 10.0;
                        power--;
                        tenpower /= 10.0;
                    }
                }
            }
        }

        // Rounds half up on the scaled digits; e.g. 0.345 with 2 digits gives 35, and 35 * 1000 /
        // 100 = 350.
        int siggy = (int)Math.floor(val * sigpow + 0.5);
        answer = answer * siggy * tenpower / sigpow;
        return answer;
    }

    // Round value to a multiple of 1, 2 or 5 times a power of ten.
    // The magnitude of range picks the step size; its sign picks the direction.
    public static double round(double value, double range) {
        // a zero means no rounding
        if (range == 0.0)
            return value;

        // a negative means round down, otherwise round up
        boolean round_up = true;
        if (range < 0.0)
            round_up = false;
        range = Math.abs(range);

        // Step is the power of ten at or below range, then raised to 5x or 2x where it still fits;
        // e.g. range 30 gives 10, then 20. Both checks can apply, so range 100 stays 100 while 95
        // gives 50.
        double step = (float) java.lang.Math.pow(10,
                Math.floor(java.lang.Math.log(range) / java.lang.Math.log(10)));

        if (step * 5.0 <= range)
            step *= 5.0;
        if (step * 2.0 <= range)
            step *= 2.0;

        double newvalue;
        if (round_up) {
            newvalue = Math.ceil(value / step) * step;
        }
        else {
            newvalue = Math.floor(value / step) * step;
        }
        // Guards against NaN input such as a NaN value; the original value is returned unchanged.
        if (Double.isNaN(newvalue))
            return value;

        return newvalue;
    }

    // see RoundUtil.round(double, double)
    public static float round(float value, float range) {
        // a zero means no rounding
        if (range == 0.0f)
            return value;

        // a negative means round down, otherwise round up
        boolean round_up = true;
        if (range < 0.0f)
            round_up = false;
        range = Math.abs(range);

        float step = (float) java.lang.Math.pow(10,
                Math.floor(java.lang.Math.log(range) / java.lang.Math.log(10)));

        if (step * 5.0f <= range)
            step *= 5.0f;
        if (step * 2.0f <= range)
            step *= 2.0f;

        float newvalue;
        if (round_up) {
            newvalue = (float) Math.ceil(value / step) * step;
        }
        else {
            newvalue = (float) Math.floor(value / step) * step;
        }
        if (Double.isNaN(newvalue))
            return value;

        return newvalue;
    }

    // number of fraction digits to show for values spread between min and max
    public static int fracDigitsFor(double min, double max) {
        double spread = Math.abs(max - min);
        if (spread > 1000) {
            return 0;
        }
        else if (spread > 100) {
            return 1;
        }
        else if (spread > 10) {
            return 2;
        }
        else if (spread > 1) {
            return 3;
        }
        else {
            return 4;
        }
    }

    // return the number of sig digits
    // this method is used in conjunction with truncVal
    public static int sigdigits(double v1, double v2, double vdelta) {
        double vrange = v2 - v1;
        int order1 = order(v1);
        int order2 = order(v2);
        int orderr = order(vrange);
        int orderd = order(vdelta);
        int hiorder = Math.max(order1, order2);
        hiorder = Math.max(hiorder, orderr);
        // Digits needed for the largest magnitude, less the order of the step; e.g. values near
        // 100 with step 1 give 3 - 0 = 3.
        int sigdigs = (hiorder >= 0 ? hiorder + 1 : Math.abs(hiorder));
        sigdigs -= orderd;
        return sigdigs;
    }

    public static int order(double val) {
        // Zero, NaN and infinities have no order and count as order 0.
        if (isException(val))
            return 0;
        val = Math.abs(val);
        return (int) java.lang.Math.floor(java.lang.Math.log(val) /
                java.lang.Math.log(10));
    }

    private static boolean isException(double val) {
        return val == 0.0 || java.lang.Double.isNaN(val) ||
                val == java.lang.Double.POSITIVE_INFINITY ||
                val == java.lang.Double.NEGATIVE_INFINITY;
    }

}
