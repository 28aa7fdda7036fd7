package com.telrito.security;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/GCM text encryption with a key given as text (PBKDF2 with HMAC-SHA256 and a random
 * 16-byte salt makes the AES key of it). The cipher text is standard Base64 of the salt, a random
 * 12-byte IV, and the encrypted UTF-8 bytes with their authentication tag.
 */
public class AESSecurityUtil {
    private static final String Transformation = "AES/GCM/NoPadding";
    private static final int Salt_Size = 16;
    private static final int Iv_Size = 12;
    private static final int Tag_Bits = 128;
    private static final int Key_Bits = 128;
    private static final int Iterations = 65536;

    private static SecretKeySpec toKey(String key, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt, Iterations, Key_Bits);
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
    }

    public static String encrypt(String text, String key) throws Exception {
        byte[] head = new byte[Salt_Size + Iv_Size];
        new SecureRandom().nextBytes(head);
        Cipher cp = Cipher.getInstance(Transformation);
        cp.init(Cipher.ENCRYPT_MODE, toKey(key, Arrays.copyOf(head, Salt_Size)), new GCMParameterSpec(Tag_Bits, head, Salt_Size, Iv_Size));
        byte[] enc = cp.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(head, head.length + enc.length);
        System.arraycopy(enc, 0, all, head.length, enc.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /**
     * Throws when the text is no Base64, too short, was changed, or was not encrypted with this key.
     */
    public static String decrypt(String cipherText, String key) throws Exception {
        byte[] all = Base64.getDecoder().decode(cipherText);
        int headSize = Salt_Size + Iv_Size;
        if (all.length <= headSize) {
            throw new IllegalArgumentException("Cipher text too short");
        }
        Cipher cp = Cipher.getInstance(Transformation);
        cp.init(Cipher.DECRYPT_MODE, toKey(key, Arrays.copyOf(all, Salt_Size)), new GCMParameterSpec(Tag_Bits, all, Salt_Size, Iv_Size));
        return new String(cp.doFinal(all, headSize, all.length - headSize), StandardCharsets.UTF_8);
    }
}
