/*
 * Abstract base for closed shapes. After the Primitive constructor has run, it reads optional
 * "lineStyle" and "fillStyle" strings; a missing or unrecognised key keeps whatever value the
 * field already held.
 */
package com.sap.sports.teamone.v2.attachment.video;

import app.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Area extends Primitive implements Serializable {

    private static final long serialVersionUID = -1L;


    public Area(JSONObject json) throws JSONException {
        super(json);
        this.lineStyle = LineStyle.parseLineStyle(JsonUtils.optString(json, "lineStyle", null), lineStyle);
        this.fillStyle = FillStyle.parseLineStyle(JsonUtils.optString(json, "fillStyle", null), fillStyle);
    }

}
