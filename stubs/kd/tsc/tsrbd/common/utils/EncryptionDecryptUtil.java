// Replacement for the base-data application: encrypts the values put in links sent to candidates
// and interviewers (a phone number, a user id) and decrypts them, with AES under the key held here.
// The same value always gives the same text, so an encrypted parameter can be compared with the
// encryption of a stored value.
package kd.tsc.tsrbd.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionDecryptUtil {
    private static final SecretKeySpec KEY = new SecretKeySpec(
            "tsirm-link-key-1".getBytes(StandardCharsets.UTF_8), "AES");

    private EncryptionDecryptUtil() {
    }

    /** The value's text encrypted, as URL-safe Base64. */
    public static String getEncryptStr(Object value) {
        byte[] plain = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        return Base64.getUrlEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, plain));
    }

    /** The text that getEncryptStr encrypted. */
    public static String getDecryptStr(String encrypted) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt"), e);
        }
    }
}
