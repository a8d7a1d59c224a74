/*
 * Carries a UUID, a byte array and an EncryptionBox array in final fields. The constructor stores
 * both arrays as passed, without copying them.
 */
package app.media.drm;

import java.util.UUID;

import app.crypto.EncryptionBox;

public final class DrmInitData {
    public final UUID uuid;
    public final byte[] data;
    public final EncryptionBox[] schemeData;

    public DrmInitData(final UUID uuid, final byte[] data, final EncryptionBox[] schemeData) {
        this.uuid = uuid;
        this.data = data;
        this.schemeData = schemeData;
    }
}
