package com.telrito.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SecurityUtilTest {

    @Test
    public void rsaKeyPairRoundTrip() throws Exception {
        PublicPrivateKeyPair pair = RSASecurityUtil.generateKeyPair();
        String cipher = RSASecurityUtil.encrypt("Hello, 你好", pair.getPublicKeyStr());
        assertEquals("Hello, 你好", RSASecurityUtil.decrypt(cipher, pair.getPrivateKeyStr()));
    }

    @Test
    public void aesAndStringCryptRoundTrip() throws Exception {
        String cipher = AESSecurityUtil.encrypt("db password", "caller key");
        assertNotEquals("db password", cipher);
        assertEquals("db password", AESSecurityUtil.decrypt(cipher, "caller key"));
        assertEquals("secret", StringCryptUtil.decode(StringCryptUtil.encode("secret")));
        // a value that is no cipher text passes through tryDecode unchanged
        assertEquals("plain", StringCryptUtil.tryDecode("plain"));
    }

    @Test
    public void aesNeedsTheSameKey() throws Exception {
        String cipher = AESSecurityUtil.encrypt("db password", "caller key");
        try {
            assertNotEquals("db password", AESSecurityUtil.decrypt(cipher, "other key"));
        } catch (Exception expected) {
        }
    }
}
