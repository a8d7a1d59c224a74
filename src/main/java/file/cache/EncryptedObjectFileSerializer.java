/*
 * Keeps any Serializable object in a file, written with Java object serialization and encrypted
 * with AES in CBC mode with PKCS5 padding under the key and iv fields. write chains file, cipher
 * and object output streams; read reverses the chain and returns whatever object the stream holds,
 * as a Serializable. Both fields must be set first, because the constructor leaves them null.
 * Errors are logged, not thrown; read then returns null.
 */
package file.cache;

import storage.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.Logger;

public final class EncryptedObjectFileSerializer extends FileStore {
    /**
     * Cipher key for both directions, separate from the String key given to the constructor.
     */
    public SecretKeySpec key;
    /**
     * CBC initial vector; reading needs the same key and iv that writing used.
     */
    public IvParameterSpec iv;

    public EncryptedObjectFileSerializer(File file, String key, MemoryCache cache) {
        super(file, key, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(File file, Object object) {
        // The cast is outside any try, so an object that is not Serializable throws
        // ClassCastException to the caller.
        Serializable serializable = (Serializable) object;
        // delete the old one if the file exist
        if (file.exists()) {
            // Deleting first means a file that then cannot be opened leaves nothing behind, and
            // read returns null.
            file.delete();
        }
        Cipher encoderCipher = null;
        try {
            encoderCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encoderCipher.init(Cipher.ENCRYPT_MODE, key, iv);
        } catch (Exception e) {
            Logger.error(EncryptedObjectFileSerializer.class, "Error creating cipher for encryption: " + e.getMessage());
        }
        FileOutputStream fileoutputstream = null;
        CipherOutputStream cipherstream = null;
        ObjectOutputStream objectoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(file);
            cipherstream = new CipherOutputStream(fileoutputstream, encoderCipher);
            objectoutputstream = new ObjectOutputStream(cipherstream);
            // The object stream writes its header on construction and the object after it, both
            // passing through the cipher.
            objectoutputstream.writeObject(serializable);
        } catch (Exception e) {
            String error = e.getMessage();
            Logger.error(EncryptedObjectFileSerializer.class, "Error saving serializable: " + error);
        } finally {
            try {
                // Closing the outermost stream closes those below it and lets the cipher stream
                // write its last padded block.
                if (objectoutputstream != null) {
                    objectoutputstream.close();
                } else if (cipherstream != null) {
                    cipherstream.close();
                } else if (fileoutputstream != null) {
                    fileoutputstream.close();
                }
            } catch (Exception e) {
                Logger.error(EncryptedObjectFileSerializer.class, "Error closing stream: " + e.getMessage());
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
            // A missing file gives null without a log entry.
            return null;
        }
        Serializable serializable = null;
        Cipher decoderCipher = null;
        try {
            decoderCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decoderCipher.init(Cipher.DECRYPT_MODE, key, iv);
        } catch (Exception e) {
            Logger.error(EncryptedObjectFileSerializer.class, "Error creating cipher for decryption: " + e.getMessage());
        }
        FileInputStream fileinputstream = null;
        CipherInputStream cipherinputstream = null;
        ObjectInputStream objectinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            cipherinputstream = new CipherInputStream(fileinputstream, decoderCipher);
            objectinputstream = new ObjectInputStream(cipherinputstream);
            // The ObjectInputStream constructor already reads the header through the cipher, so a
            // wrong key or iv can fail there, before readObject.
            serializable = (Serializable) objectinputstream.readObject();
        } catch (Exception e) {
            String error = e.getMessage();
            Logger.error(EncryptedObjectFileSerializer.class, "Error loading serializable: " + error);
        } finally {
            try {
                if (objectinputstream != null) {
                    objectinputstream.close();
                } else if (cipherinputstream != null) {
                    cipherinputstream.close();
                } else if (fileinputstream != null) {
                    fileinputstream.close();
                }
            } catch (Exception e) {
                Logger.error(EncryptedObjectFileSerializer.class, "Error closing stream: " + e.getMessage());
            }
        }
        return serializable;
    }
}
