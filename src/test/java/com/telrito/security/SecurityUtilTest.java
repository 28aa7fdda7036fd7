/*
 * Round-trip checks for the RSA, AES and string-encryption helpers, plus AES refusing a wrong key
 * or an altered cipher text. Each test makes its own keys and texts, so the tests share no state.
 */
package com.telrito.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.util.Base64;

import org.junit.Test;

public class SecurityUtilTest {

    @Test
    public void rsaKeyPairRoundTrip() throws Exception {
        PublicPrivateKeyPair pair = RSASecurityUtil.generateKeyPair();
        // Non-ASCII characters check that text survives encoding as well as encryption.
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
    public void aesRefusesAnotherKeyOrAChangedText() throws Exception {
        String cipher = AESSecurityUtil.encrypt("db password", "caller key");
        byte[] changed = Base64.getDecoder().decode(cipher);
        // Flips the lowest bit of the first decoded byte, then re-encodes it so it is still valid
        // Base64.
        changed[0] ^= 1;
        // Each pair is {cipher text, key}; decrypt must throw GeneralSecurityException, and any
        // other exception propagates and fails the test.
        for (String[] c : new String[][] { { cipher, "other key" }, { Base64.getEncoder().encodeToString(changed), "caller key" } }) {
            try {
                AESSecurityUtil.decrypt(c[0], c[1]);
                fail("decrypted with " + c[1]);
            } catch (GeneralSecurityException expected) {
            }
        }
    }
}
