/*
 * Wraps an f1_2 proto for the a_2 base class and returns it from a(); its Parcelable creator is
 * the shared ResponseCreator built with 2.
 */
package health.platform.data;

import android.os.Parcelable;

import androidx.health.platform.client.proto.f1_2;
import androidx.health.platform.client.proto.z0_2;

public final class ReadResponse extends androidx.health.platform.client.impl.data.a_2 {
    public static final Parcelable.Creator<ReadResponse> CREATOR = new ResponseCreator(2);
    public final f1_2 proto;

    public ReadResponse(f1_2 proto) {
        this.proto = proto;
    }

    @Override
    public final z0_2 a() {
        return this.proto;
    }
}
