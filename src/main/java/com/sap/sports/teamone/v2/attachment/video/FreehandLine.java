/*
 * Curved line variant with its own type tag "FreeHandLine"; it parses and draws exactly like
 * CurvedLine.
 */
package com.sap.sports.teamone.v2.attachment.video;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FreehandLine extends CurvedLine implements Serializable {

    public static final String TYPE = "FreeHandLine";

    private static final long serialVersionUID = -1L;


    public FreehandLine(JSONObject json) throws JSONException {
        super(json);
    }

}
