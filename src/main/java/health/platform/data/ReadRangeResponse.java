/*
 * Wraps an e1_2 proto for the a_2 base class and returns it from a(); its Parcelable creator is
 * the shared ResponseCreator built with 1.
 */
package health.platform.data;

import android.os.Parcelable;

import androidx.health.platform.client.proto.e1_2;
import androidx.health.platform.client.proto.z0_2;

public final class ReadRangeResponse extends androidx.health.platform.client.impl.data.a_2 {
    public static final Parcelable.Creator<ReadRangeResponse> CREATOR = new ResponseCreator(1);
    public final e1_2 proto;

    public ReadRangeResponse(e1_2 proto) {
        this.proto = proto;
    }

    @Override
    public final z0_2 a() {
        return this.proto;
    }
}
