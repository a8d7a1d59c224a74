package app.savedstate;

import parcel.SavedStateCreator;

import state.SavedStateBase;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.J_2;

/**
 * Parcelable saved state that carries one Bundle per string key on top of the superclass state.
 */
public final class ExtendableSavedState extends SavedStateBase {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new SavedStateCreator(9);
    public final J_2 states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new J_2(0);
    }

    /**
     * Reads the layout writeToParcel writes: superclass state, a count, the key array, then the
     * Bundle array in the same order.
     */
    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        source.readTypedArray(states, Bundle.CREATOR);
        // Sized to the count read so the map does not grow while being filled.
        this.states = new J_2(size);
        for (int i = 0; i < size; i++) {
            // Pairs keys and bundles by index; a repeated key keeps only the bundle read last.
            this.states.put(keys[i], states[i]);
        }
    }

    @Override
    public final String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Keys and bundles are written as two parallel arrays.
        int size = states.c;
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = (String) this.states.f(i);
            states[i] = (Bundle) this.states.i(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }
}
