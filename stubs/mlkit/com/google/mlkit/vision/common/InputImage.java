/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:face-detection is not served here; see stubs/mlkit).
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * Public fields here; ML Kit exposes getters instead.
 */
public final class InputImage {
	public final Bitmap bitmap;
	public final int rotationDegrees;

	private InputImage(Bitmap bitmap, int rotationDegrees) {
		this.bitmap = bitmap;
		this.rotationDegrees = rotationDegrees;
	}

	public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
		return new InputImage(bitmap, rotationDegrees);
	}
}
