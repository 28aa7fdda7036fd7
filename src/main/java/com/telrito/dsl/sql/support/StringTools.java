package com.telrito.dsl.sql.support;

/**
 * Small string helpers of the SQL layer.
 */
public final class StringTools {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringTools() {
    }

    /** The hex digit of the low four bits of nibble. */
    public static char toHex(int nibble) {
        return HEX_DIGITS[nibble & 0xF];
    }
}
