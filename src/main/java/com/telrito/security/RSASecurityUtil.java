/*
 * Generates 2048-bit RSA key pairs and encrypts or decrypts one short string with them. Byte-array
 * methods do the work, and String overloads carry keys and ciphertext as Base64. Public keys
 * travel as X.509 encodings and private keys as PKCS#8, which is what getEncoded gives for the
 * generated keys and what encrypt and decrypt rebuild through KeyFactory. No state is kept between
 * calls; each call gets a fresh KeyFactory and Cipher.
 */
package com.telrito.security;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSASecurityUtil {

    /**
     * Serves both as the key algorithm and as the Cipher transformation, so the provider's default
     * mode and padding for RSA apply.
     */
    private static final String Algorithm = "RSA";
    private static final int Key_Size = 2048;

    /**
     * Each call makes a new 2048-bit pair. Both keys are returned in encoded form so encrypt and
     * decrypt can rebuild them through KeyFactory.
     */
    public static PublicPrivateKeyPair generateKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(Algorithm);
        kpg.initialize(Key_Size);
        KeyPair kp = kpg.generateKeyPair();
        RSAPublicKey keyPublic = (RSAPublicKey)kp.getPublic();
        RSAPrivateKey keyPrivate = (RSAPrivateKey)kp.getPrivate();
        return new PublicPrivateKeyPair(
                keyPublic.getEncoded(),
                keyPrivate.getEncoded());
    }

    /**
     * publicKey must be an X.509 encoding such as generateKeyPair returns. The text becomes bytes
     * in the platform default charset, the same charset decrypt uses to rebuild it.
     */
    public static byte[] encrypt(String original, byte[] publicKey) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory kf = KeyFactory.getInstance(Algorithm);
        PublicKey keyPublic = kf.generatePublic(keySpec);
        // With the JDK's default PKCS#1 padding for "RSA", a 2048-bit key (256 bytes) accepts at
        // most 256 - 11 = 245 bytes per call, and doFinal throws beyond that.
        Cipher cp = Cipher.getInstance(Algorithm);
        cp.init(Cipher.ENCRYPT_MODE, keyPublic);
        return cp.doFinal(original.getBytes());
    }

    /**
     * Decodes the key, encrypts, and Base64-encodes the 256-byte result into 344 characters: 256
     * bytes make 86 groups of three, the last one padded, and each group gives four characters.
     */
    public static String encrypt(String original, String publicKeyStr) throws Exception {
        byte[] publicKey = Base64.getDecoder().decode(publicKeyStr);
        byte[] res = encrypt(original, publicKey);
        String cipher = Base64.getEncoder().encodeToString(res);
        return cipher;
    }

    /**
     * cipherArray must be one whole RSA block, as encrypt produces, and privateKey the PKCS#8 key
     * that pairs with the public key used to encrypt.
     */
    public static String decrypt(byte[] cipherArray, byte[] privateKey) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory kf = KeyFactory.getInstance(Algorithm);
        PrivateKey keyPrivate = kf.generatePrivate(keySpec);
        Cipher cp = Cipher.getInstance(Algorithm);
        cp.init(Cipher.DECRYPT_MODE, keyPrivate);
        byte[] arr = cp.doFinal(cipherArray);
        return new String(arr);
    }

    /**
     * Both arguments are Base64, so output of the String encrypt overload round-trips here.
     */
    public static String decrypt(String cipherText, String privateKeyStr) throws Exception {
        byte[] privateKey = Base64.getDecoder().decode(privateKeyStr);
        byte[] cipher = Base64.getDecoder().decode(cipherText);
        String res = decrypt(cipher, privateKey);
        return res;
    }

    /**
     * Times a full cycle of key generation, encryption and decryption on text that includes
     * non-ASCII characters, printing each value.
     */
    public static void main(String[] args) throws Exception {

        long start = System.currentTimeMillis();

        String str = "你好，世界！Hello, World!";

        // The key strings go straight into the Base64 overloads, so they must be the Base64 forms
        // of the encoded keys.
        PublicPrivateKeyPair keyPair = generateKeyPair();
        System.out.println("公钥：" + keyPair.getPublicKeyStr());
        System.out.println("私钥：" + keyPair.getPrivateKeyStr());
        System.out.println("原文：" + str);

        String cipher = encrypt(str, keyPair.getPublicKeyStr());
        System.out.println("加密后密文：" + cipher);

        System.out.println("解密后原文：" + decrypt(cipher, keyPair.getPrivateKeyStr()));

        long end = System.currentTimeMillis();
        System.out.println("time: " + (end - start) + "ms");
    }

}
