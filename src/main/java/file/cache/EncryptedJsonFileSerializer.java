/*
 * Keeps an Account2 in a file as UTF-8 JSON encrypted with AES in CBC mode with PKCS5 padding,
 * under the key and iv fields. write pushes the JSON through buffered and cipher streams into the
 * file; read decrypts the whole file, parses it and rebuilds the account with
 * AccountCache.fromJson. Both fields must be set before either call, as the constructor leaves
 * them null. Failures are logged, not thrown; read then returns null.
 */
package file.cache;

import storage.FileStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.account.server.Account2;
import app.account.AccountCache;
import app.util.Logger;
import com.sap.sports.mobile.android.util.StreamUtil;

public final class EncryptedJsonFileSerializer extends FileStore {
    /**
     * AES key shared by write and read; unrelated to the String key the constructor passes to
     * FileStore.
     */
    public SecretKeySpec key;
    /**
     * CBC initial vector; a file decrypts correctly only with the same key and iv it was written
     * with.
     */
    public IvParameterSpec iv;

    public EncryptedJsonFileSerializer(File file, String key, MemoryCache cache) {
        super(file, key, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(File file, Object object) {
        Account2 account = (Account2)object;
        // delete the old one if the file exist
        if (file.exists()) {
            // Removing the old file first means that if the new one cannot be opened, no file
            // remains and read returns null rather than an older account.
            file.delete();
        }
        Cipher encoderCipher = null;
        try {
            encoderCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encoderCipher.init(Cipher.ENCRYPT_MODE, key, iv);
        } catch (Exception e) {
            Logger.error(EncryptedJsonFileSerializer.class, "Error creating cipher for encryption: " + e.getMessage());
        }
        FileOutputStream fileoutputstream = null;
        CipherOutputStream cipherstream = null;
        BufferedOutputStream bufferedoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(file);
            cipherstream = new CipherOutputStream(fileoutputstream, encoderCipher);
            bufferedoutputstream = new BufferedOutputStream(cipherstream);
            byte[] bytes = account.toJson().toString().getBytes(StandardCharsets.UTF_8);
            // With PKCS5 padding the ciphertext is rounded up to whole 16-byte blocks: 20 bytes of
            // JSON become 32 bytes on disk, and 32 bytes become 48.
            bufferedoutputstream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            String error = e.getMessage();
            Logger.error(EncryptedJsonFileSerializer.class, "Error saving account: " + error);
        } finally {
            try {
                // Only the outermost open stream is closed, which closes the ones it wraps;
                // closing the cipher stream writes the final padded block, so without it the file
                // stays incomplete.
                if (bufferedoutputstream != null) {
                    bufferedoutputstream.close();
                } else if (cipherstream != null) {
                    cipherstream.close();
                } else if (fileoutputstream != null) {
                    fileoutputstream.close();
                }
            } catch (Exception e) {
                Logger.error(EncryptedJsonFileSerializer.class, "Error closing stream: " + e.getMessage());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object read(File file) {
        // check if the file exists, if not, return
        if (!file.exists()) {
            // A missing file is not an error: null comes back without logging.
            return null;
        }
        Account2 account = null;
        Cipher decoderCipher = null;
        try {
            decoderCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decoderCipher.init(Cipher.DECRYPT_MODE, key, iv);
        } catch (Exception e) {
            Logger.error(EncryptedJsonFileSerializer.class, "Error creating cipher for decryption: " + e.getMessage());
        }
        FileInputStream fileinputstream = null;
        CipherInputStream cipherinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            cipherinputstream = new CipherInputStream(fileinputstream, decoderCipher);
            // Reads to the end; the cipher stream strips the padding, so json holds just the UTF-8
            // text that write produced.
            byte[] json = StreamUtil.readBytes(cipherinputstream);
            JSONObject object = new JSONObject(new String(json, StandardCharsets.UTF_8));
            account = AccountCache.fromJson(object);
        } catch (Exception e) {
            String error = e.getMessage();
            Logger.error(EncryptedJsonFileSerializer.class, "Error loading account: " + error);
        } finally {
            try {
                if (cipherinputstream != null) {
                    cipherinputstream.close();
                } else if (fileinputstream != null) {
                    fileinputstream.close();
                }
            } catch (Exception e) {
                Logger.error(EncryptedJsonFileSerializer.class, "Error closing stream: " + e.getMessage());
            }
        }
        return account;
    }
}
