/*
 * RGBA colour with channels stored as fractions, read from JSON and packed into an Android ARGB
 * int for painting.
 */
package com.sap.sports.teamone.v2.attachment.video;

import app.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Color implements Serializable {

    private static final long serialVersionUID = -1L;

    public double r;
    public double g;
    public double b;
    public double a;


    public Color(double r, double g, double b, double a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * Alpha is opacity times a, and r, g, b are scaled by 255. Example: a = 0.5 and opacity 255
     * give alpha round(127.5) = 128.
     */
    public int toArgb(int opacity) {
        return
            ((clampChannel(opacity, a) << 8 |
            clampChannel(255, r)) << 8 |
            clampChannel(255, g)) << 8 |
            clampChannel(255, b)
            ;
    }

    public int toArgb() {
        return toArgb(255);
    }


    public Color(JSONObject json) throws JSONException {
        // A null object yields opaque white. A present object defaults missing colour channels to
        // 0 and a missing alpha to 1.
        r = json == null ? 1.0 : JsonUtils.optDouble(json, "r", 0.0);
        g = json == null ? 1.0 : JsonUtils.optDouble(json, "g", 0.0);
        b = json == null ? 1.0 : JsonUtils.optDouble(json, "b", 0.0);
        a = json == null ? 1.0 : JsonUtils.optDouble(json, "a", 1.0);
    }


    /**
     * Rounds ll * d and clamps it to 0..255, so out-of-range fractions such as 1.2 or -0.1
     * saturate instead of spilling into other bytes.
     */
    public static int clampChannel(int ll, double d) {
        long l = Math.round(ll * d);

        return l > 255 ? 255 : l < 0 ? 0 : (int)l;
    }
}
