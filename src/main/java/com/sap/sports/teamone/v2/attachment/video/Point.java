/*
 * A coordinate pair stored as fractions of the video area, read from JSON and mapped to clamped
 * pixel positions.
 */
package com.sap.sports.teamone.v2.attachment.video;

import android.graphics.Rect;

import app.util2.FloatPoint;
import app.util.JsonUtils;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

    public class Point implements Serializable {
        public double x, y;
        private static final long serialVersionUID = -1L;
        public static PointParser jsonParser = new PointParser();
        
        /**
         * A null JSON object or a missing or null x or y gives 0, which maps to the area's left or
         * top edge.
         */
        public Point(final JSONObject json) throws JSONException {
            Random random = JsonUtils.random;
            this.x = (json == null || json.isNull("x")) ? 0 : json.getDouble("x");
            this.y = (json == null || json.isNull("y")) ? 0 : json.getDouble("y");
        }

        public FloatPoint transformTo(final Rect videoArea) { return new FloatPoint(x(videoArea), y(videoArea)); }
        
        /**
         * Scales the fraction by the width, offsets it by left, and clamps it to the area. For
         * example, left 10 and width 200 give 110 for x 0.5, and 250 for x 1.2, clamped to right
         * 210.
         */
        public float x(final Rect videoArea) {
        	float result = (float) (videoArea.width() * x + videoArea.left);
			if (result < videoArea.left) { return videoArea.left; }
			if (result > videoArea.right) { return videoArea.right; }
			return result;
        }
		
        /**
         * Same mapping as x, using height and top and clamping to top and bottom.
         */
        public float y(final Rect videoArea) {
        	float result = (float) (videoArea.height() * y + videoArea.top);
			if (result < videoArea.top) { return videoArea.top; }
			if (result > videoArea.bottom) { return videoArea.bottom; }
			return result;
        }
    }
