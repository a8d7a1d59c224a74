/*
 * Receives the face detection outcome for one FaceCropTask and turns it into a crop box. On
 * success it takes the first detected face, widens and shifts its bounding box, and forces it into
 * a square inside the bitmap. On failure, or when no face is found, it passes a null box instead.
 * Either way the task's deliverCrops runs with the same bitmap.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import app.util.Logger;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.mlkit.vision.face.Face;

import java.util.List;

public final class FaceDetectionCallback implements OnSuccessListener, OnFailureListener {
    public final FaceCropTask task;
    public final Bitmap bitmap;

    public FaceDetectionCallback(FaceCropTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void onSuccess(Object detectedFaces) {
        Rect bestFaceBox = null;
        List<Face> faces = (List<Face>) detectedFaces;
        if(faces != null && !faces.isEmpty()) {
            // Only the first face in the list is used; any other faces are ignored.
            Face bestFace = faces.get(0);
            double correction = 0;

            // A head turned 10 degrees or less around the vertical axis needs no correction.
            if(Math.abs(bestFace.getHeadEulerAngleY()) > 10) {
                // estimate the box shift of a turned head and subtract it
                correction = bestFace.getBoundingBox().width() * 0.4 * (bestFace.getHeadEulerAngleY() / 60);

                if(bestFace.getHeadEulerAngleZ() < -30 && bestFace.getHeadEulerAngleY() < 0) {
                    // Tilted face, need to shift a bit to the left
                    correction += bestFace.getBoundingBox().width() * 0.22;
                }

                if(bestFace.getHeadEulerAngleY() > 70) {
                    correction -= bestFace.getBoundingBox().width() * 0.22;
                }
            }

            // The box grows to the left by 22% of the face width and upward by 15% of it, clamped
            // at 0.
            int left = (int) Math.max(0, bestFace.getBoundingBox().left - bestFace.getBoundingBox().width() * 0.22 - correction);
            int top = (int) Math.max(0, bestFace.getBoundingBox().top - bestFace.getBoundingBox().width() * 0.15);
            int width = (int) Math.min(bestFace.getBoundingBox().width() * 1.5, bitmap.getWidth() - left);
            // The side used is height, which is never less than width, so the box is a square of
            // that side; the checks below pull it back inside when it runs past the right or
            // bottom edge.
            int height = Math.max(width, (int) Math.min(bestFace.getBoundingBox().height() * 1.2, bitmap.getHeight() - top));

            if(left + height > bitmap.getWidth()) {
                left = Math.max(0, bitmap.getWidth() - height);
            }
            if(top + height > bitmap.getHeight()) {
                top = Math.max(0, bitmap.getHeight() - height);
            }

            bestFaceBox = new Rect(left, top, left + height, top + height);
        }

        this.task.deliverCrops(bestFaceBox, bitmap);
    }

    @Override
    public void onFailure(Exception e) {
        FaceCropTask task = this.task;
        if(Logger.level <= Log.WARN) {
            Log.w(Logger.tagFor(FaceCropTask.class), "Face Detection ended with exception", e);
        }

        // A detection failure still produces a crop around the bitmap centre.
        task.deliverCrops(null, bitmap);
    }
}
