/*
 * Metadata value holding a capture frame rate and an SVC temporal layer count. It travels through
 * a Parcel with the float first and the int second, and its creator is the shared ResponseCreator
 * built with 6. Equality and hashing use both fields.
 */
package media.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.A_2;

import health.platform.data.ResponseCreator;

public final class SmtaMetadata implements A_2 {
    public static final Parcelable.Creator<SmtaMetadata> CREATOR = new ResponseCreator(6);
    public final float captureFrameRate;
    public final int svcTemporalLayerCount;

    /**
     * The constructor takes the layer count first, while the Parcel order puts the frame rate
     * first.
     */
    public SmtaMetadata(int svcTemporalLayerCount, float captureFrameRate) {
        this.captureFrameRate = captureFrameRate;
        this.svcTemporalLayerCount = svcTemporalLayerCount;
    }

    /**
     * Reading the float before the int mirrors writeToParcel; reversing either one would corrupt
     * both values.
     */
    public SmtaMetadata(Parcel parcel) {
        this.captureFrameRate = parcel.readFloat();
        this.svcTemporalLayerCount = parcel.readInt();
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || SmtaMetadata.class != obj.getClass()) {
            return false;
        }
        SmtaMetadata smtaMetadata = (SmtaMetadata) obj;
        // The frame rate is compared with ==, so 0.0f and -0.0f count as equal here.
        return this.captureFrameRate == smtaMetadata.captureFrameRate && this.svcTemporalLayerCount == smtaMetadata.svcTemporalLayerCount;
    }

    public final int hashCode() {
        // Adds 527 to the float's hash, multiplies by 31, then adds the layer count; for example,
        // a float hash of h and 2 layers gives (h + 527) × 31 + 2.
        return ((Float.valueOf(this.captureFrameRate).hashCode() + 527) * 31) + this.svcTemporalLayerCount;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("smta: captureFrameRate=");
        sb.append(this.captureFrameRate);
        sb.append(", svcTemporalLayerCount=");
        sb.append(this.svcTemporalLayerCount);
        return sb.toString();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(this.captureFrameRate);
        parcel.writeInt(this.svcTemporalLayerCount);
    }
}
