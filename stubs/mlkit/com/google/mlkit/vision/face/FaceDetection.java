/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection is not served here, and its on-device model
 * can't run on the JVM): a detector that finds no faces, so that callers take their no-face path.
 */
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public final class FaceDetection {
	/**
	 * Ignores the options; ML Kit configures the detector from them.
	 */
	public static Detector getClient(FaceDetectorOptions options) {
		return new Detector();
	}

	public static final class Detector {
		public Task<List<Face>> process(InputImage image) {
			return Tasks.forResult(Collections.<Face>emptyList());
		}
	}
}
