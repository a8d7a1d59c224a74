/*
 * Metadata value holding a list of slow-motion segments, accepted only if no segment starts before
 * the previous one ends. The whole list goes to a Parcel in one call, and the creator is the
 * shared ResponseCreator built with 4. Equality and hashing follow the list's contents.
 */
package media.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.A_2;

import health.platform.data.ResponseCreator;

import java.util.ArrayList;

import media.util.Checks;

public final class SlowMotionData implements A_2 {
    public static final Parcelable.Creator<SlowMotionData> CREATOR = new ResponseCreator(4);
    public final ArrayList segments;

    public SlowMotionData(ArrayList arrayList) {
        this.segments = arrayList;
        // Segments must not overlap: each one starts at or after the previous end
        boolean overlaps = false;
        if(!arrayList.isEmpty()) {
            // Starts at 1 to compare each neighbouring pair, so empty and single-segment lists
            // pass. For example, a segment ending at 10 followed by one starting at 5 is an
            // overlap, while one starting at 10 is accepted.
            for(int i = 1; i < arrayList.size(); i++) {
                if(((SlowMotionSegment) arrayList.get(i)).start < ((SlowMotionSegment) arrayList.get(i - 1)).end) {
                    overlaps = true;
                    break;
                }
            }
        }
        Checks.checkArgument(!overlaps);
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || SlowMotionData.class != obj.getClass()) {
            return false;
        }
        // ArrayList equality is element by element in order, so the same segments in another order
        // are not equal.
        return this.segments.equals(((SlowMotionData) obj).segments);
    }

    public final int hashCode() {
        return this.segments.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SlowMotion: segments=");
        sb.append(this.segments);
        return sb.toString();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // Writes the list as generic values, which the reading side must rebuild as
        // SlowMotionSegment items.
        parcel.writeList(this.segments);
    }
}
