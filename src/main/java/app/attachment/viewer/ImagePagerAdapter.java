package app.attachment.viewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.sap.sports.mobile.android.view.TouchImageView;
import com.sap.sports.teamone.R;

import app.core.AppBootstrap;

public final class ImagePagerAdapter extends PagerAdapter {
    public final PdfViewerFragment owner;
    public final int pageCount;

    public ImagePagerAdapter(PdfViewerFragment pdfViewerFragment, int i) {
        super();
        this.owner = pdfViewerFragment;
        this.pageCount = i;
    }
    /**
     * The lock on the view keeps the image and the tag in step; the tag marks that a bitmap is
     * bound.
     */
    public static void bindBitmap(TouchImageView view, Bitmap bitmap) {
        if (view != null) {
            synchronized (view) {
                view.setImageBitmap(bitmap);
                view.setTag(bitmap);
            }
        }
    }
    /**
     * Remove a picture page from the pager adapter
     * This allows recycling of the tiles
     * @param container The containing View in which the page is shown.
     * @param position The page position to be removed
     * @param obj The page view that was created for this position.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
        // Clearing the bitmap first releases it before the page view is removed.
        bindBitmap((TouchImageView) obj, null);
        container.removeView((View) obj);
    }
    @Override
    public final int getCount() {
        return this.pageCount;
    }
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        PdfViewerFragment pdfViewerFragment = this.owner;
        TouchImageView touchImageView = (TouchImageView) pdfViewerFragment.getLayoutInflater().inflate(R.layout.far_view_pager_item, container, false);
        touchImageView.setOnClickListener(pdfViewerFragment.clickListener);
        container.addView(touchImageView);
        // A freshly inflated view has no tag, so this branch runs unless a bitmap is already
        // bound.
        if (touchImageView.getTag() == null) {
            String pageFileId = PdfViewerFragment.pageFileId(pdfViewerFragment, position);
            Bitmap bitmap = (Bitmap) AppBootstrap.shortCache.get(pageFileId);
            // On a cache miss the stored scaled preview is shown at once while the full page is
            // rendered in the background.
            if (bitmap == null) {
                bindBitmap(touchImageView, (Bitmap) pdfViewerFragment.account.previewStorage.get(pageFileId));
                new PdfPageLoadTask(pdfViewerFragment, pdfViewerFragment.account, position, touchImageView).schedule((byte) 4);
            } else {
                bindBitmap(touchImageView, bitmap);
            }
        }
        return touchImageView;
    }
    /**
     * Determines whether a page View is associated with a specific key object
     * as returned for its position.
     *
     * @param view Page View to check for association with object
     * @param obj Object to check for association with view
     * @return true if view is associated with the key object object
     */
    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // Page views are themselves the key objects returned by instantiateItem.
        return view == obj;
    }
}
