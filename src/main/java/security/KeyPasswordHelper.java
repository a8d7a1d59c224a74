/*
 * Turns a private key into a stable string by signing a fixed input and Base64-encoding the
 * signature. Any failure is logged and returns null, which callers have to handle.
 */
package security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

import app.util.Logger;

/**
 * Derives the storage password from the private key kept in the Android keystore. A keystore key
 * does not give out its bytes, so the password is the key's signature of a fixed text: an RSA
 * signature with PKCS#1 v1.5 padding is the same each time, so every start gets the same password.
 */
public final class KeyPasswordHelper {

    private KeyPasswordHelper() {}

    /**
     * Returns the password for the given key: the Base64 form of its SHA256withRSA signature of the
     * text "db", 344 characters for a 2048 bit key.
     *
     * @param key the private key
     * @return the password, or null if the key cannot sign
     */
    public static String passwordFromKey(PrivateKey key) {
        try {
            // This needs an RSA key. A key of another type fails in initSign and ends in the null
            // branch.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            // Changing this input or the algorithm changes every derived password, so values
            // stored under the old password would no longer match.
            signature.update("db".getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line, without the line breaks the default Base64
            // mode inserts.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.errorWithCause(KeyPasswordHelper.class, "passwordFromKey: cannot sign", e);
            return null;
        }
    }
}
