/*
 * Takes the result of a PixelCopy request for a video frame and passes the drawing to the
 * VideoFragment for display, together with the captured frame when the copy succeeded.
 */
package app.attachment.viewer;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.sports.teamone.v2.attachment.video.Drawing;

/**
 * onPixelCopyFinished listener.
 */
public final class FrameCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    /**
     * the drawing.
     */
    public final @NonNull Drawing drawing;
    /**
     * the original video frame.
     */
    public final @Nullable Bitmap bitmap;
    /**
     * the fragment.
     */
    public final @NonNull VideoFragment fragment;

    /**
     * Constructor.
     */
    public FrameCopyListener(@NonNull VideoFragment fragment, @NonNull Drawing drawing, @Nullable Bitmap bitmap) {
        this.fragment = fragment;
        this.drawing = drawing;
        this.bitmap = bitmap;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        // Only a SUCCESS result passes the bitmap on; any other copy result gives displayDrawing a
        // null frame instead.
        fragment.displayDrawing(drawing, copyResult == PixelCopy.SUCCESS ? bitmap : null);
    }

}
