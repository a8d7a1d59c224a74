/*
 * Draws a halo image named by the JSON "src" value, stretched to the box between the first two
 * points.
 */
package com.sap.sports.teamone.v2.attachment.video;

import com.sap.sports.teamone.R;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.sync.SyncManagerBase;
import app.util2.FloatPoint;
import app.util.BitmapUtils;
import app.util.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Sprite extends Primitive implements Serializable {
	public static final String TYPE = "Sprite";
	private static final long serialVersionUID = -1L;
	/**
	 * Untyped map from source name to drawable resource id; draw casts each value back to Integer.
	 */
	public static final HashMap resourceIds = new HashMap<>();

	// halo drawable resource ids by sprite source name
	static {
		resourceIds.put("PlayerHaloRed", R.drawable.player_halo_red);
		resourceIds.put("PlayerHaloYellow", R.drawable.player_halo_yellow);
		resourceIds.put("PlayerHaloOrange", R.drawable.player_halo_orange);
		resourceIds.put("PlayerHaloBlue", R.drawable.player_halo_blue);
		resourceIds.put("PlayerHaloBlack", R.drawable.player_halo_black);
		resourceIds.put("PlayerHaloGreen", R.drawable.player_halo_green);
		resourceIds.put("PlayerHaloWhite", R.drawable.player_halo_white);
	}
	
	public final String resourceType;

	public Sprite(final JSONObject json) throws JSONException {
		super(json);
		// Null when "src" is absent; the lookup then finds nothing and draw does nothing.
		resourceType = JsonUtils.optString(json, "src", null);
	}
	
	@Override
	public void draw(final Rect videoArea, final Canvas videoCanvas) {
		final Integer resourceId = (Integer) resourceIds.get(resourceType);
		final Drawable drawable = resourceId == null ? null : BitmapUtils.getCachedDrawable(SyncManagerBase.appContext, resourceId.intValue());
		// An unknown name or an unavailable drawable skips drawing without error.
		if (drawable == null) { return; }
		final FloatPoint corner1 = canvasPoints[0];
		final FloatPoint corner3 = canvasPoints[1];
		// The first point becomes the top-left bound and the second the bottom-right, rounded to
		// whole pixels.
		drawable.setBounds(Math.round(corner1.x), Math.round(corner1.y), Math.round(corner3.x), Math.round(corner3.y));
		drawable.draw(videoCanvas);
	}
}
