/*
 * Wraps a d1_2 proto for the a_2 base class and returns it from a(); its Parcelable creator is the
 * shared ResponseCreator built with 0.
 */
package health.platform.data;

import android.os.Parcelable;

import androidx.health.platform.client.proto.d1_2;
import androidx.health.platform.client.proto.z0_2;

public final class AggregateResponse extends androidx.health.platform.client.impl.data.a_2 {
    public static final Parcelable.Creator<AggregateResponse> CREATOR = new ResponseCreator(0);
    public final d1_2 proto;

    public AggregateResponse(d1_2 proto) {
        this.proto = proto;
    }

    @Override
    public final z0_2 a() {
        return this.proto;
    }
}
