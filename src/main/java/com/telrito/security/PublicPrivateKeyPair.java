package com.telrito.security;

import java.util.Base64;

/**
 * An encoded RSA key pair (X.509 public, PKCS#8 private), as bytes or as Base64 text.
 */
public class PublicPrivateKeyPair {
    private final byte[] publicKey;
    private final byte[] privateKey;

    public PublicPrivateKeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getPublicKeyStr() {
        return Base64.getEncoder().encodeToString(publicKey);
    }

    public String getPrivateKeyStr() {
        return Base64.getEncoder().encodeToString(privateKey);
    }
}
