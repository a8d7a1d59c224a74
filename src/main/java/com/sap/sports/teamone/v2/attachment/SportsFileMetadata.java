/*
 * Serializable per-file record with a reference count, download retry bookkeeping and block flags,
 * the video drawings for the file, and link-preview settings. isInitial tells an untouched record
 * from one that carries data.
 */
package com.sap.sports.teamone.v2.attachment;

import com.sap.sports.teamone.v2.attachment.video.Drawing;

import java.io.Serializable;
import java.util.List;

public class SportsFileMetadata implements Serializable {

    public static final String ENTITY_TYPE = "file";

    private static final long serialVersionUID = -1L;

    public int referenceCount;
    public int downloadAttemptNumber;
    public long downloadFirstAttempt;
    public boolean downloadIsBlocked;
    public boolean downloadIsFinallyBlocked;
    public List<Drawing> videoDrawings;

    public String linkTargetUrl;
    public boolean linkHasPlayIcon;
    public boolean linkHasThumbnail;


    /**
     * True only when all nine fields still hold Java defaults. A non-null but empty videoDrawings
     * list already makes it false.
     */
    public boolean isInitial() {
        return
            referenceCount == 0
                && downloadAttemptNumber == 0
                && downloadFirstAttempt == 0
                && !downloadIsBlocked
                && !downloadIsFinallyBlocked
                && videoDrawings == null
                && linkTargetUrl == null
                && !linkHasPlayIcon
                && !linkHasThumbnail
                ;
    }
}
