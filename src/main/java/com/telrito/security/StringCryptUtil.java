/*
 * Encodes and decodes strings through AESSecurityUtil under one fixed class-wide key, so anything
 * encoded here decodes only with that same key.
 */
package com.telrito.security;

public class StringCryptUtil {
    private static String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

    public static String encode(String text) throws Exception {
        return AESSecurityUtil.encrypt(text, PRIVATE_KEY);
    }

    public static String decode(String password) throws Exception {
        return AESSecurityUtil.decrypt(password, PRIVATE_KEY);
    }

    /**
     * Hands back the input unchanged when decoding throws anything, so a value that cannot be
     * decoded passes through as plain text.
     */
    public static String tryDecode(String password){
        try {
            return decode(password);
        }catch(Throwable err){
            return password;
        }
    }


    public static void main(String[] args) throws Exception {

        String original = "Hello, 你好！123";
        System.out.println("原始内容: " + original);

        String encrypted = encode(original);
        System.out.println("加密结果: " + encrypted);

        String decrypted = decode(encrypted);
        System.out.println("解密结果: " + decrypted);

        System.out.println("dfc=" + encode("dfc"));
        System.out.println("bap=" + encode("bap"));
    }
}
