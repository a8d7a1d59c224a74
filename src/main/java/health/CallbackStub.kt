/*
 * Receives Binder callbacks from the androidx health platform client service and hands their
 * results to a ResultCallback. One class serves four callback interfaces: callbackKind picks the
 * descriptor registered in init and the branch of onTransact that parses incoming parcels. In
 * every branch, transaction 1 carries a success payload and 2 an error, which ErrorMapper turns
 * into the value passed to onError. INTERFACE_TRANSACTION answers with the descriptor, and any
 * other code falls to Binder's default handling.
 */
package health

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import androidx.health.platform.client.error.c_2
import androidx.health.platform.client.permission.Permission
import errors.ErrorMapper
import responses.AggregateResponse
import responses.ReadRangeResponse
import responses.ReadResponse
import app.tasks2.ResultCallback

class CallbackStub(
    val callback: ResultCallback,
    val callbackKind: Int,
) : Binder(), IInterface {
    /**
     * Kinds 1, 2 and 3 register the filter, read and read-range descriptors, while kind 0 and any
     * other value register the aggregate one; attachInterface lets queryLocalInterface return this
     * object for that descriptor.
     */
    init {
        attachInterface(
            this,
            when (callbackKind) {
                1 -> DESCRIPTOR_FILTER
                2 -> DESCRIPTOR_READ
                3 -> DESCRIPTOR_READ_RANGE
                else -> DESCRIPTOR_AGGREGATE
            }
        )
    }

    /**
     * The stub is itself the Binder, so it returns itself.
     */
    override fun asBinder(): IBinder = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (callbackKind) {
            0 -> {
                // Codes 1 through 0x00FFFFFF are the user call range (FIRST_CALL_TRANSACTION to
                // LAST_CALL_TRANSACTION), and calls in it start with the interface token.
                // enforceInterface reads that token and throws SecurityException on a mismatch.
                // INTERFACE_TRANSACTION lies outside the range and carries no token.
                if (code in 1..0x00FFFFFF) {
                    data.enforceInterface(DESCRIPTOR_AGGREGATE)
                }
                return when (code) {
                    IBinder.INTERFACE_TRANSACTION -> {
                        // An interface query always expects a reply parcel, which is why reply is
                        // forced non-null here.
                        reply!!.writeString(DESCRIPTOR_AGGREGATE)
                        true
                    }
                    1 -> {
                        // The leading int is a presence flag: nonzero means a parcelable follows.
                        // Zero gives null, and the !! then throws NullPointerException before
                        // onSuccess is called.
                        val response = if (data.readInt() != 0) {
                            AggregateResponse.CREATOR.createFromParcel(data)
                        } else {
                            null
                        }
                        callback.onSuccess(response!!.payload)
                        true
                    }
                    2 -> {
                        val error = if (data.readInt() != 0) {
                            c_2.CREATOR.createFromParcel(data)
                        } else {
                            null
                        }
                        // The parcelled error is converted by ErrorMapper rather than passed on
                        // raw.
                        callback.onError(ErrorMapper.map(error!!))
                        true
                    }
                    else -> super.onTransact(code, data, reply, flags)
                }
            }
            1 -> {
                if (code in 1..0x00FFFFFF) {
                    data.enforceInterface(DESCRIPTOR_FILTER)
                }
                return when (code) {
                    IBinder.INTERFACE_TRANSACTION -> {
                        reply!!.writeString(DESCRIPTOR_FILTER)
                        true
                    }
                    1 -> {
                        // createTypedArrayList reads a count and then that many Permission
                        // objects; a count of -1 yields null.
                        val response = data.createTypedArrayList(Permission.CREATOR)
                        // Each permission is reduced to its b value and collected into a set, so
                        // two entries with equal b values give a single element.
                        callback.onSuccess(response!!.map { it.b }.toSet())
                        true
                    }
                    2 -> {
                        val error = if (data.readInt() != 0) {
                            c_2.CREATOR.createFromParcel(data)
                        } else {
                            null
                        }
                        callback.onError(ErrorMapper.map(error!!))
                        true
                    }
                    else -> super.onTransact(code, data, reply, flags)
                }
            }
            2 -> {
                if (code in 1..0x00FFFFFF) {
                    data.enforceInterface(DESCRIPTOR_READ)
                }
                return when (code) {
                    IBinder.INTERFACE_TRANSACTION -> {
                        reply!!.writeString(DESCRIPTOR_READ)
                        true
                    }
                    1 -> {
                        val response = if (data.readInt() != 0) {
                            ReadResponse.CREATOR.createFromParcel(data)
                        } else {
                            null
                        }
                        // Read results are unwrapped from the payload before they reach the
                        // callback, unlike the aggregate and range branches, which pass payload as
                        // is.
                        callback.onSuccess(response!!.payload.unwrap())
                        true
                    }
                    2 -> {
                        val error = if (data.readInt() != 0) {
                            c_2.CREATOR.createFromParcel(data)
                        } else {
                            null
                        }
                        callback.onError(ErrorMapper.map(error!!))
                        true
                    }
                    else -> super.onTransact(code, data, reply, flags)
                }
            }
            else -> {
                // This branch serves kind 3 and any kind other than 0 through 2.
                if (code in 1..0x00FFFFFF) {
                    data.enforceInterface(DESCRIPTOR_READ_RANGE)
                }
                return when (code) {
                    IBinder.INTERFACE_TRANSACTION -> {
                        reply!!.writeString(DESCRIPTOR_READ_RANGE)
                        true
                    }
                    1 -> {
                        val response = if (data.readInt() != 0) {
                            ReadRangeResponse.CREATOR.createFromParcel(data)
                        } else {
                            null
                        }
                        callback.onSuccess(response!!.payload)
                        true
                    }
                    2 -> {
                        val error = if (data.readInt() != 0) {
                            c_2.CREATOR.createFromParcel(data)
                        } else {
                            null
                        }
                        callback.onError(ErrorMapper.map(error!!))
                        true
                    }
                    else -> super.onTransact(code, data, reply, flags)
                }
            }
        }
    }

    /**
     * Each descriptor must equal the token the service writes for that callback interface, or
     * enforceInterface rejects the call.
     */
    private companion object {
        const val DESCRIPTOR_AGGREGATE =
            "androidx.health.platform.client.service.IAggregateDataCallback"
        const val DESCRIPTOR_FILTER =
            "androidx.health.platform.client.service.IFilterGrantedPermissionsCallback"
        const val DESCRIPTOR_READ =
            "androidx.health.platform.client.service.IReadDataCallback"
        const val DESCRIPTOR_READ_RANGE =
            "androidx.health.platform.client.service.IReadDataRangeCallback"
    }
}
