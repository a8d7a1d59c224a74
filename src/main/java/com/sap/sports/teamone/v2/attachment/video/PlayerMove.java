/*
 * A PlayerAnimation that never builds the arrow bitmap: with createArrowBox empty, arrowBox stays
 * null and animateArrow adds no arrow view, though draw can still paint arrow.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Rect;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerMove extends PlayerAnimation implements Serializable {
	public static final String TYPE = "PlayerMove";
    private static final long serialVersionUID = -1L;
    
    public PlayerMove(final JSONObject json) throws JSONException {
    	super(json);
    }
    
    @Override
	public void createArrowBox(final Rect videoArea) {}
}
