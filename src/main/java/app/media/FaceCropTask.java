/*
 * Builds two face-centred crops of a person picture: a square thumbnail for the preview store and
 * a masked large icon for the profile store. When both are already cached they are returned at
 * once. Otherwise the picture is fetched and decoded, the listeners are moved to listeners2, and
 * face detection starts asynchronously, so downloadContent itself returns null. The results reach
 * the moved listeners later, when FaceDetectionCallback calls deliverCrops, which crops, stores
 * and notifies.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import app.account.AccountRecord;
import app.feed.ImageLoader;
import app.feed.media.AttachmentDownloadTask;
import app.task.TaskListener;
import app.util.BitmapUtils;

import app.account.server.Account2;
import app.account.server.HttpResponse;
import app.account.server.NavigationHolder;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.util.ArrayList;

public final class FaceCropTask extends AttachmentDownloadTask {
    //
    // Cropped face bitmap image getter
    //

    public final Bitmap sourceBitmap;
    /**
     * Holds the listeners moved out of listeners; it stays null until downloadContent reaches
     * detection, and deliverCrops then notifies nobody.
     */
    public ArrayList listeners2;

    public FaceCropTask(AccountRecord account, String fileId, Bitmap sourceBitmap, TaskListener listener) {
        super(account, fileId, listener);
        this.sourceBitmap = sourceBitmap;
    }

    @Override
    public final Object downloadContent() throws ProcessingException {
        Bitmap arrobaBitmap = (Bitmap) ((AccountRecord) session).previewStorage.get(fileId);
        Bitmap photoBitmap = (Bitmap) ((AccountRecord) session).profileStorage.get(fileId);
        // Both crops must be cached; if only one is, the picture is fetched again and both are
        // regenerated.
        if(arrobaBitmap != null && photoBitmap != null) {
            return new Bitmap[] { arrobaBitmap, photoBitmap };
        }

        Account2 session = this.session;
        NavigationHolder navHolder = NavigationHolder.instance;
        Object[] image = new Object[] {"GET", "/sap/sports/fnd/api/picture/v1/service/rest/picture/" + fileId, null };
        HttpResponse httpResponse = (HttpResponse) navHolder.pictureRequest.executeWithRetry(session, image);
        if (httpResponse == null) {
            throw new ProcessingException("Document is null");
        }
        byte[] bytes = httpResponse.content;
        Bitmap bitmap = BitmapUtils.decodeBitmapWithOrientation(bytes);
        if (bitmap == null) {
            throw new ProcessingException("Bitmap is null");
        }
        // move the listeners aside, they are notified once face detection completes
        if(listeners != null) {
            listeners2 = new ArrayList();
            listeners2.addAll(listeners);
            listeners.clear();
        }
        FaceDetectorOptions options = new FaceDetectorOptions.Builder().build();
        // Rotation 0 tells the detector the bitmap is upright as given.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        Task detectionTask = FaceDetection.getClient(options).process(inputImage);

        // Two separate callback instances share this task and bitmap, and each path ends in
        // deliverCrops, so listeners hear back on both success and failure.
        detectionTask.addOnSuccessListener(new FaceDetectionCallback(this, bitmap)).addOnFailureListener(new FaceDetectionCallback(this, bitmap));
        // The real result is delivered through listeners2 once detection finishes.
        return null;
    }

    public final void deliverCrops(Rect cropBox, Bitmap bitmap) {
        // Any exception while cropping, checked or runtime, goes to each moved listener's onError
        // instead of escaping into the detection callback.
        try {
            Bitmap[] bitmaps = cropBitmaps(cropBox, bitmap);
            if(listeners2 != null) {
                int size = listeners2.size();
                for (int i = 0; i < size; ++i) {
                    ((TaskListener) listeners2.get(i)).onSuccess(bitmaps);
                }
            }
        }
        catch(Exception e) {
            if(listeners2 != null) {
                int size = listeners2.size();
                for (int i = 0; i < size; ++i) {
                    ((TaskListener) listeners2.get(i)).onError(e);
                }
            }
        }
    }

    /**
     * The centre point comes from the face box or, with no box, from the bitmap centre. The
     * thumbnail is a square whose side equals the picture's shorter side, slid so that point is as
     * near the middle as the edges allow.
     */
    public final Bitmap[] cropBitmaps(Rect cropBox, Bitmap bitmap) throws ProcessingException {
        Bitmap[] cropsArray = null;
        int thumbnailSize = ImageLoader.thumbnailSize;
        DisplayMetrics displayMetrics = BitmapUtils.displayMetrics;
        int cropSize = ImageLoader.largeIconSize;
        int cropX = 0, cropY = 0, cropWidth, cropHeight;
        if(cropBox == null) {
            // no faces found
            cropX = bitmap.getWidth() >> 1;
            cropY = bitmap.getHeight() >> 1;
        }
        else {
            cropX = cropBox.centerX();
            cropY = cropBox.centerY();
        }

        Bitmap cropBitmap = null;
        cropWidth = bitmap.getWidth();
        cropHeight = bitmap.getHeight();
        if(cropHeight < cropWidth) {
            // Example: for a 400x300 picture with centre x 350, max(0, 350-150) gives 200, capped
            // at 400-300=100, so the square spans x 100 to 400.
            cropX = Math.min(Math.max(0, cropX - (cropHeight >> 1)), cropWidth - cropHeight);
            cropBitmap = BitmapUtils.drawScaledWithMask(bitmap, cropX, 0, cropX + cropHeight, cropHeight, thumbnailSize, thumbnailSize, null);
        }
        else if(cropHeight > cropWidth) {
            cropY = Math.min(Math.max(0, cropY - (cropWidth >> 1)), cropHeight - cropWidth);
            cropBitmap = BitmapUtils.drawScaledWithMask(bitmap, 0, cropY, cropWidth, cropY + cropWidth, thumbnailSize, thumbnailSize, null);
        }
        else {
            // A square picture is used whole, so the centre point has no effect.
            cropBitmap = BitmapUtils.drawScaledWithMask(bitmap, 0, 0, cropWidth, cropHeight, thumbnailSize, thumbnailSize, null);
        }

        if (cropBitmap == null) {
            throw new ProcessingException("Bitmap is null");
        }
        Bitmap arrobaBitmap = cropBitmap;
        AccountRecord account = (AccountRecord) session;
        // The thumbnail is stored before the icon is made; if the icon fails, the thumbnail stays
        // cached, and the next run still refetches because both crops are required.
        account.previewStorage.put(arrobaBitmap, fileId);
        // The icon takes the raw face box (null when no face) and sourceBitmap, not the square
        // computed above.
        Bitmap photoBitmap = BitmapUtils.cropSquareWithMask(bitmap, cropBox, cropSize, sourceBitmap);
        if (photoBitmap == null) {
            throw new ProcessingException("Bitmap is null");
        }
        account.profileStorage.put(photoBitmap, fileId);
        cropsArray = new Bitmap[] { arrobaBitmap, photoBitmap };
        return cropsArray;
    }
}
