/*
 * Stand-in for ML Kit's Face (see stubs/mlkit): a detected face's box and head angles.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Lacks ML Kit's X angle, landmarks, contours and probabilities.
 */
public final class Face {
	private final Rect boundingBox;
	private final float headEulerAngleY;
	private final float headEulerAngleZ;

	public Face(Rect boundingBox, float headEulerAngleY, float headEulerAngleZ) {
		this.boundingBox = boundingBox;
		this.headEulerAngleY = headEulerAngleY;
		this.headEulerAngleZ = headEulerAngleZ;
	}

	public Rect getBoundingBox() {
		return boundingBox;
	}

	public float getHeadEulerAngleY() {
		return headEulerAngleY;
	}

	public float getHeadEulerAngleZ() {
		return headEulerAngleZ;
	}
}
