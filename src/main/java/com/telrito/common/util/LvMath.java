/*
 * Uses Java's remainder, so the result takes the sign of the dividend: mod(-7, 3) is -1.
 */
package com.telrito.common.util;

public class LvMath {

    public static int mod(int divident, int divisor) {
        return divident % divisor;
    }

}
