/*
 * Line-end decorations, each tied to a drawable resource and an offset divider.
 * Line.prepareCanvasPoints calls shorten to pull an end point back so the cap does not overrun it.
 * draw code later calls drawCap to paint the scaled and rotated bitmap at that point. Both size
 * the cap from the clip width, so caps grow with the overlay.
 */
package com.sap.sports.teamone.v2.attachment.video;

import com.sap.sports.teamone.R;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.sync.SyncManagerBase;
import app.util.BitmapUtils;
import app.util2.FloatPoint;

import java.io.Serializable;

public enum CapStyle implements Serializable {
    NONE(0, 0),
    ARROW(R.drawable.cap_arrow, 80),
    BLOCK(R.drawable.cap_block, 0);

    private static final long serialVersionUID = -1L;

    /**
     * Zero means no bitmap, so drawCap draws nothing for NONE.
     */
    private final int drawableId;
    /**
     * Zero disables shorten; ARROW pulls its end point back by clip width / 80.
     */
    private final int capOffsetDivider;


    private CapStyle(int drawableId, int capOffsetDivider) {
        this.drawableId = drawableId;
        this.capOffsetDivider = capOffsetDivider;
    }


    /**
     * Direction runs from the neighbouring control point to the end point, so the cap points
     * outward along the line.
     */
    public void drawCap(Rect clip, Canvas canvas, Paint capPaint, FloatPoint lastControlPoint, FloatPoint originPoint) {
        drawCap(clip, canvas, capPaint, originPoint.x, originPoint.y, originPoint.x - lastControlPoint.x, originPoint.y - lastControlPoint.y);
    }

    public void drawCap(Rect clip, Canvas canvas, Paint capPaint, float originX, float originY, float deltaX, float deltaY) {
        // Only a BitmapDrawable produces a cap; any other drawable type or a missing resource is
        // silently skipped.
        final Drawable drawable = drawableId == 0 ? null : BitmapUtils.getCachedDrawable(SyncManagerBase.appContext, drawableId);
        final Bitmap cap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;

        if (cap != null) {
            final float capRadius = cap.getWidth() / 2.0F;
            // Scales the bitmap so half its width equals capRadius(clip), e.g. a 64 px wide bitmap
            // on a 700 px clip gives scale 10 / 32.
            final float capScale = capRadius(clip) / capRadius;
            final float capRotation = (float) (Math.atan2(deltaY, deltaX) * 180.0 / Math.PI);

            // Order matters: centre the bitmap on the origin, scale, rotate by the direction angle
            // in degrees, then move it to the end point.
            final Matrix matrix = new Matrix();
            matrix.setTranslate(-capRadius, -capRadius);
            matrix.postScale(capScale, capScale);
            matrix.postRotate(capRotation);
            matrix.postTranslate(originX, originY);

            canvas.drawBitmap(cap, matrix, capPaint);
        }
    }

    /**
     * Mutates originPoint in place and returns true only when it moved it. Example: clip width 800
     * gives offset 10; for a distance of 50 the ratio is 40 / 50, so the point ends 10 px closer
     * to lastControlPoint.
     */
    public boolean shorten(Rect clip, FloatPoint lastControlPoint, FloatPoint originPoint) {
        if (capOffsetDivider > 0) {
            final float capOffset = (float) clip.width() / capOffsetDivider;

            final float originDeltaX = originPoint.x - lastControlPoint.x;
            final float originDeltaY = originPoint.y - lastControlPoint.y;
            final float originDistance = (float) Math.hypot(originDeltaX, originDeltaY);

            // Segments no longer than the offset plus 1.5 px are left as they are, so a short
            // segment cannot be reversed or collapsed.
            if (originDistance > 1.5F + capOffset) {
                originPoint.x = lastControlPoint.x;
                originPoint.y = lastControlPoint.y;

                final float originRatio = (originDistance - capOffset) / originDistance;
                originPoint.x += originDeltaX * originRatio;
                originPoint.y += originDeltaY * originRatio;
                return true;
            }
        }

        return false;
    }


    /**
     * Shared cap size: 1/70 of the clip width, e.g. 10 px on a 700 px wide overlay.
     */
    public static float capRadius(Rect clip) {
        return clip.width() / 70.0F;
    }

    /**
     * Matching is case-sensitive; null or any other text yields NONE.
     */
    public static CapStyle parseCapStyle(String capStyle) {
        if ("Arrow".equals(capStyle)) {
            return ARROW;
        }

        if ("Block".equals(capStyle)) {
            return BLOCK;
        }

        return NONE;
    }

}
