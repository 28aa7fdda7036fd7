/*
 * Hex binary literal written as x'..' or 0x'..': escapeValue strips the prefix and quotes,
 * parseValue turns digit pairs into bytes, and hexToString prints the bytes back in the 0x form
 * that escapeValue accepts.
 */
package com.telrito.jsqlparser.expression;

/**
 * The creation of an object of this class is easiest by using the constructors. In both cases the specified value has
 * to match the specified format, otherwise an IllegalArgumentException is thrown.
 */
public class HexValue extends ConstantExpressionImpl<byte[]> {

    private static final long serialVersionUID = 1L;

    public static byte[] parseValue(String value) {
        // An odd length cannot pair into bytes, so it is rejected before allocating.
        if (value.length() % 2 != 0)
            throw new NumberFormatException("For input string: \"" + value + "\"");
        byte[] result = new byte[value.length() / 2];
        for (int i = 0; i < result.length; ++i) {
            int j = i << 1;
            // Character.digit returns -1 for a non-hex character, which the check below rejects;
            // for "1aF0" the pairs give 0x1A and 0xF0, the latter stored as the signed byte -16.
            int hi = Character.digit(value.charAt(j), 16);
            int low = Character.digit(value.charAt(j + 1), 16);
            if (hi < 0 || low < 0)
                throw new NumberFormatException("For input string: \"" + value + "\"");
            result[i] = (byte) (((hi << 4) | low) & 0xFF);
        }
        return result;
    }

    public static String hexToString(byte[] v) {
        if (v == null)
            return String.valueOf((Object) null);
        // Room for 0x, two quotes and two digits per byte.
        StringBuilder str = new StringBuilder(4 + (v.length << 1));
        str.append("0x").append(quotation);
        for (int i = 0; i < v.length; ++i) {
            // Masking with 0xFF keeps negative bytes from printing as eight digits, so -16 prints
            // as f0.
            String hex = Integer.toHexString(0xFF & v[i]);
            // each byte takes exactly two hex digits
            if (hex.length() < 2)
                str.append('0');
            str.append(hex);
        }
        str.append(quotation);
        return str.toString();
    }

    public static byte[] escapeValue(String value) {
        int pos = value.indexOf(quotation);
        if (pos < 0) {
            throw new NumberFormatException("For input string: \"" + value + "\"");
        } else {
            String prefix = value.substring(0, pos).trim();
            if (!prefix.equalsIgnoreCase("x") && !prefix.equalsIgnoreCase("0x")) {
                throw new NumberFormatException("string should start with [x|0x]");
            }
            // Drops the final character as the closing quote, so X'0a' parses to the single byte
            // 10.
            return parseValue(value.substring(pos + 1, value.length() - 1));
        }
    }

    public HexValue(final String value) {
        super(byte[].class, escapeValue(value));
    }

    public HexValue(final byte[] value) {
        super(byte[].class, value);
    }

    @Override
    public String getStringValue() {
        return hexToString(value);
    }

    @Override
    public void setStringValue(String string) {
        this.value = escapeValue(string);
    }

    public static HexValue valueOf(byte[] value) {
        return new HexValue(value);
    }

    public static HexValue valueOf(String value) {
        return new HexValue(value);
    }

}
