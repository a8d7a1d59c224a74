/*
 * Immutable metadata value describing a motion photo by the start positions and sizes of its photo
 * and video parts, plus the photo's presentation timestamp in microseconds. It travels through a
 * Parcel as five longs, written and read in the same fixed order, and its creator is the shared
 * ResponseCreator built with 3. Equality and hashing cover all five fields.
 */
package media.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.A_2;

import health.platform.data.ResponseCreator;

public final class MotionPhotoMetadata implements A_2 {
    public static final Parcelable.Creator<MotionPhotoMetadata> CREATOR = new ResponseCreator(3);
    public final long photoPresentationTimestampUs;
    public final long photoSize;
    public final long photoStartPosition;
    public final long videoSize;
    public final long videoStartPosition;

    /**
     * Parameter order is photoStartPosition, photoSize, timestamp, videoStartPosition, videoSize,
     * which differs from the order the fields are declared in, so callers must match this
     * signature.
     */
    public MotionPhotoMetadata(long photoStartPosition, long photoSize, long photoPresentationTimestampUs, long videoStartPosition, long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other would
     * shift values into the wrong fields.
     */
    public MotionPhotoMetadata(Parcel parcel) {
        this.photoStartPosition = parcel.readLong();
        this.photoSize = parcel.readLong();
        this.photoPresentationTimestampUs = parcel.readLong();
        this.videoStartPosition = parcel.readLong();
        this.videoSize = parcel.readLong();
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        // An exact class match is used, so only another MotionPhotoMetadata can compare equal.
        if(obj == null || MotionPhotoMetadata.class != obj.getClass()) {
            return false;
        }
        MotionPhotoMetadata motionPhotoMetadata = (MotionPhotoMetadata) obj;
        return this.photoStartPosition == motionPhotoMetadata.photoStartPosition && this.photoSize == motionPhotoMetadata.photoSize && this.photoPresentationTimestampUs == motionPhotoMetadata.photoPresentationTimestampUs && this.videoStartPosition == motionPhotoMetadata.videoStartPosition && this.videoSize == motionPhotoMetadata.videoSize;
    }

    public final int hashCode() {
        // Starts from 527 (17 × 31) plus c_2.e of photoStartPosition. For each of photoSize, the
        // timestamp and videoStartPosition in turn, it multiplies by 31 and adds c_2.e of that
        // field. A final multiply by 31 is followed by adding videoSize's term, so swapping two
        // fields changes the result.
        return com.google.common.primitives.c_2.e(this.videoSize) + ((com.google.common.primitives.c_2.e(this.videoStartPosition) + ((com.google.common.primitives.c_2.e(this.photoPresentationTimestampUs) + ((com.google.common.primitives.c_2.e(this.photoSize) + ((com.google.common.primitives.c_2.e(this.photoStartPosition) + 527) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Motion photo metadata: photoStartPosition=");
        sb.append(this.photoStartPosition);
        sb.append(", photoSize=");
        sb.append(this.photoSize);
        sb.append(", photoPresentationTimestampUs=");
        sb.append(this.photoPresentationTimestampUs);
        sb.append(", videoStartPosition=");
        sb.append(this.videoStartPosition);
        sb.append(", videoSize=");
        sb.append(this.videoSize);
        return sb.toString();
    }

    /**
     * Field order here must stay in step with the Parcel constructor.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.photoStartPosition);
        parcel.writeLong(this.photoSize);
        parcel.writeLong(this.photoPresentationTimestampUs);
        parcel.writeLong(this.videoStartPosition);
        parcel.writeLong(this.videoSize);
    }
}
