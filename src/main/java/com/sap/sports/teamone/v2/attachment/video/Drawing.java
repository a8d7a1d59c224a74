/*
 * Timestamped annotation for a video frame: a list of primitives parsed from JSON plus an optional
 * screenshot file id. drawOverlay renders the primitives onto a fresh transparent bitmap, and
 * reset drops cached render state on the drawing and each primitive. Drawings sort by timestamp.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Drawing implements Serializable, Comparable<Drawing> {
    private static final long serialVersionUID = -1L;

    public String fileId;
    public int timestamp;
    public List<Primitive> primitives;

    protected transient Bitmap overlay;

    public static DrawingParser jsonParser = new DrawingParser();

    public Drawing(JSONObject json) throws JSONException {
        this.timestamp = JsonUtils.optInt(json, "timestamp", 0);
        // Primitives come from the "items" array through the shared Primitive parser.
        this.primitives = Primitive.jsonParser.parseArray(JsonUtils.optJSONArray(json, "items"));

        // fileId is taken from the nested "screenshot" object and stays null when it or its
        // "fileId" is absent.
        fileId = JsonUtils.optString(JsonUtils.optJSONObject(json, "screenshot"), "fileId", null);
    }

    /**
     * Returns a new bitmap of the given size each call. Every primitive is prepared against the
     * full clip and the original frame before any is drawn; draw order follows list order.
     */
    public Bitmap drawOverlay(int width, int height, Bitmap original) {
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        overlay.eraseColor(android.graphics.Color.TRANSPARENT);

        final Canvas overlayCanvas = new Canvas(overlay);
        final Rect clip = new Rect();
        overlayCanvas.getClipBounds(clip);

        for (Primitive primitive : primitives) {
            primitive.prepare(clip, original);
        }

        for (Primitive primitive : primitives) {
            primitive.draw(clip, overlayCanvas);
        }

        return overlay;
    }


    public boolean frameRequested() {
        if (primitives != null) {
            for (Primitive primitive : primitives) {
                if (primitive.frameRequested()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Orders by timestamp ascending; any drawing compares greater than null.
     */
    @Override
    public int compareTo(Drawing other) {
        if (other == null) {
            return 1;
        }
        return Integer.compare(timestamp, other.timestamp);
    }

    /**
     * Every primitive is reset too, so the next render recomputes their state.
     */
    public void reset() {
        overlay = null;

        if (primitives != null) {
            for (Primitive primitive : primitives) {
                primitive.reset();
            }
        }
    }
}
