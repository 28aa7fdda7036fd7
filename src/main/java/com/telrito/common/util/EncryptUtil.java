/*
 * Encrypts and decrypts strings with a DES SecretKey that the static block deserializes from
 * colon-separated hex. encode uses Latin-1 bytes when every char fits and UTF-8 otherwise,
 * encrypts them, and returns the ciphertext as hex through ToolUtilities. decode undoes each step
 * and works out which charset was used. The static Cipher is shared, so each init and doFinal pair
 * runs under the class lock.
 */
package com.telrito.common.util;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class EncryptUtil {
    /**
     * Stays null if any step of the static block throws, and then encode fails with
     * IllegalStateException.
     */
    static SecretKey desKey = null;

    final static String Algorithm = "DES";

    static Cipher cipher = null;

    static {
        //这里存了一个key用于将要加密的数据（序列化后的SecretKey，以冒号分隔的十六进制字节）
        String keyHex = "<SERIALIZED_DES_KEY_HEX>";
        try {//初始化探测
            byte[] keyByte = hex2byte(keyHex);
            ByteArrayInputStream keyStream = new ByteArrayInputStream(keyByte);
            ObjectInputStream in = new ObjectInputStream(keyStream);
            desKey = (SecretKey) in.readObject();
            keyStream.close();
            in.close();
            cipher = Cipher.getInstance(Algorithm);
        } catch (Exception ignore) {
            desKey = null;
        }
    }

    //由hex字符串还原byte数组
    static byte[] hex2byte(String src) {
        // Each token between colons is one byte in base 16. StringTokenizer skips empty tokens,
        // and a token that is not hex throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(src, ":");
        //存放切割后的字符串数组
        String[] hexArray = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {//MoreTokens是看有没有下一个字符串
            //nextToken就把下一个字符串取出来了
            hexArray[i++] = st.nextToken();
        }
        byte[] retByte = new byte[hexArray.length];
        // The int-to-byte cast keeps the low 8 bits, so "ff" gives -1 and "1ff" (511) also gives
        // -1.
        for (i = 0; i < hexArray.length; i++) {
            //字符数组中存储的依次会是: AC,ED,00,05...这样的字符
            String tempStr = hexArray[i];
            //将16进制的字符串转换成10进制的数字
            int tt = Integer.parseInt(tempStr.trim(), 16);
            //最后截取10进制低位部分byte
            retByte[i] = (byte) tt;
        }
        return retByte;
    }

    public static String encode(String in) {
        if (ToolUtilities.isStringEmpty(in)) {
            return "";
        }
        try {
            byte[] cipherByte;
            // init resets the Cipher for this call's mode. Holding the same lock through doFinal
            // keeps another thread from switching the mode in between.
            synchronized (EncryptUtil.class) {
                cipher.init(Cipher.ENCRYPT_MODE, desKey);
                // Latin-1 text keeps its stored ISO-8859-1 form; other text is encrypted as UTF-8.
                cipherByte = cipher.doFinal(in.getBytes(StandardCharsets.ISO_8859_1.newEncoder().canEncode(in) ? "iso-8859-1" : "UTF-8"));
            }
            // Decoding the ciphertext as ISO-8859-1 maps each byte to exactly one char, so decode
            // gets the same bytes back with getBytes("iso-8859-1").
            return ToolUtilities.string2HexCode(new String(cipherByte, "iso-8859-1"));
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    public static String decode(String in) {
        if (ToolUtilities.isStringEmpty(in)) {
            return "";
        }
        try {
            in = ToolUtilities.hexCode2String(in);
            byte[] clearByte;
            synchronized (EncryptUtil.class) {
                cipher.init(Cipher.DECRYPT_MODE, EncryptUtil.desKey);
                clearByte = cipher.doFinal(in.getBytes("iso-8859-1"));
            }
            // Only text beyond Latin-1 was encrypted as UTF-8 (see encode).
            String text = new String(clearByte, "UTF-8");
            // Example: "中" was encrypted as three UTF-8 bytes, decodes back to itself and is
            // returned here. "é" was the single Latin-1 byte 0xE9, which UTF-8 turns into U+FFFD
            // whose bytes differ, so it falls through to the Latin-1 decode below.
            if (!StandardCharsets.ISO_8859_1.newEncoder().canEncode(text) && Arrays.equals(text.getBytes("UTF-8"), clearByte)) {
                return text;
            }
            return new String(clearByte, "iso-8859-1");
        } catch (Exception e) {
            return in;
        }
    }

    public static void main(String[] arg) {
        String ss = "";
        ss = encode("password");
        System.out.println(ss);
        System.out.println(decode(ss));

        ss = encode("System.out.println");
        System.out.println(ss);
        System.out.println(decode(ss));

        ss = encode("ksldfj#!@$%^&*()lksjdf+__O:JHKYG:LDSAF:\"><>?");
        System.out.println(ss);
        System.out.println(decode(ss));
    }
}
