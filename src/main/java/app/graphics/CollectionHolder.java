/*
 * Holds one public r_2 instance, created with each holder.
 */
package app.graphics;

import androidx.collection.r_2;

public final class CollectionHolder {
    public final r_2 items = new r_2();
}
