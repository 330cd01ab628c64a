package com.calrezo.dzxc.asix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /** v1 / v2 rounded half-up to scale decimal places, e.g. div(128, 255, 1) = 0.5. */
    public static double div(int v1, int v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
