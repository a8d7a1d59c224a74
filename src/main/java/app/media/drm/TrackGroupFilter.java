/*
 * Holds stream metadata values, DRM init data and an array of TrackGroup, and builds a reduced
 * copy that keeps only selected formats. copy sorts the given keys, uses each key's b field to
 * pick a group and its c field to pick a format in that group, and rebuilds one group from each
 * consecutive run of keys.
 */
package app.media.drm;

import androidx.media3.common.J_2;
import androidx.media3.common.n_2;

import app.manifest.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackGroupFilter implements Filterable {
    public final int major;
    public final int minor;
    public final long timeBase;
    public final long length;
    public final int count;
    public final boolean flag;
    public final DrmInitData drmInitData;
    public final TrackGroup[] trackGroups;

    public TrackGroupFilter(final int major, final int minor, final long timeBase, final long length,
            final int count, final boolean flag, final DrmInitData drmInitData,
            final TrackGroup[] trackGroups) {
        this.major = major;
        this.minor = minor;
        this.timeBase = timeBase;
        this.length = length;
        this.count = count;
        this.flag = flag;
        this.drmInitData = drmInitData;
        this.trackGroups = trackGroups;
    }

    @Override
    public final Object copy(final List list) {
        // Sorting a copy leaves the caller's list untouched. The elements must be comparable with
        // each other and castable to J_2, or the sort or the cast throws.
        final ArrayList list2 = new ArrayList(list);
        Collections.sort(list2);
        final ArrayList<TrackGroup> iterable = new ArrayList<>();
        final ArrayList<n_2> list3 = new ArrayList<>();
        TrackGroup group = null;
        int i = 0;
        while (i < list2.size()) {
            final J_2 key = (J_2) list2.get(i);
            // Groups are compared by reference. For example, keys (b=0,c=1), (b=0,c=3), (b=2,c=0)
            // give group 0 copied with its formats 1 and 3, then group 2 with format 0.
            final TrackGroup group2 = this.trackGroups[key.b];
            // Keys are sorted, so a new group closes the formats collected for the previous one
            if (group2 != group && group != null) {
                iterable.add(group.copy(list3.toArray(new n_2[0])));
                list3.clear();
            }
            list3.add(group2.formats[key.c]);
            ++i;
            group = group2;
        }
        // Flushes the last run; an empty key list leaves group null and yields an empty group
        // array.
        if (group != null) {
            iterable.add(group.copy(list3.toArray(new n_2[0])));
        }
        final TrackGroup[] groups = iterable.toArray(new TrackGroup[0]);
        // Every other field carries over unchanged and only the group array is replaced, so this
        // instance is left as it was.
        return new TrackGroupFilter(major, this.minor, timeBase, length, count, this.flag,
                this.drmInitData, groups);
    }
}
