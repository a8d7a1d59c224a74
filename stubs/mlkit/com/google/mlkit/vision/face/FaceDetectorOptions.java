/*
 * Stand-in for ML Kit's FaceDetectorOptions (see stubs/mlkit): the default options only.
 */
package com.google.mlkit.vision.face;

public final class FaceDetectorOptions {
	/**
	 * No setters, unlike ML Kit's builder.
	 */
	public static final class Builder {
		public FaceDetectorOptions build() {
			return new FaceDetectorOptions();
		}
	}
}
