/*
 * A PlayerAnimation whose cover patch is drawn at alpha 192 of 255, so the original player stays
 * faintly visible under it at the start box.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Paint;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerGhosting extends PlayerAnimation implements Serializable {
	public static final String TYPE = "PlayerGhosting";
    private static final long serialVersionUID = -1L;
    
    public PlayerGhosting(final JSONObject json) throws JSONException { super(json); }
    
	@Override
	public Paint newCoverPaint() {
		final Paint paint = super.newCoverPaint();
		paint.setAlpha(192);
		return paint;
	}
}
