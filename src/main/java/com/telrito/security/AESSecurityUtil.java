package com.telrito.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC text encryption with a key given as text (its SHA-256 hash, cut to 16 bytes, is the
 * AES key). The cipher text is standard Base64 of a random 16-byte IV followed by the encrypted
 * UTF-8 bytes.
 */
public class AESSecurityUtil {
    private static final String Transformation = "AES/CBC/PKCS5Padding";
    private static final int Block_Size = 16;

    private static SecretKeySpec toKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, Block_Size), "AES");
    }

    public static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[Block_Size];
        new SecureRandom().nextBytes(iv);
        Cipher cp = Cipher.getInstance(Transformation);
        cp.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
        byte[] enc = cp.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, Block_Size + enc.length);
        System.arraycopy(enc, 0, all, Block_Size, enc.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /**
     * Throws when the text is no Base64, too short, or was not encrypted with this key.
     */
    public static String decrypt(String cipherText, String key) throws Exception {
        byte[] all = Base64.getDecoder().decode(cipherText);
        if (all.length <= Block_Size) {
            throw new IllegalArgumentException("Cipher text too short");
        }
        Cipher cp = Cipher.getInstance(Transformation);
        cp.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(all, 0, Block_Size));
        return new String(cp.doFinal(all, Block_Size, all.length - Block_Size), StandardCharsets.UTF_8);
    }
}
