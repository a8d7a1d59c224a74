/*
 * Background task that renders one page of the owner's PDF into a bitmap and binds it into that
 * page's view. compute renders under ImageLoader.renderLock. It caches the full bitmap in
 * AppBootstrap.shortCache and a scaled copy in the account's preview storage, both under the
 * page's file id. onSuccess, onError and onCancelled bind the bitmap or null only while the owner
 * is initialized and still has a pageAdapter. ImagePagerAdapter schedules this task for pages
 * missing from the short cache.
 */
package app.attachment.viewer;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

import com.sap.sports.mobile.android.view.TouchImageView;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.feed.ImageLoader;
import app.task.NetworkTask;
import app.util.BitmapUtils;

public final class PdfPageLoadTask extends NetworkTask {
    public final String cacheKey;
    public final TouchImageView imageView;
    public final int pageIndex;
    public final PdfViewerFragment owner;


    /**
     * @param pdfViewerFragment fragment holding the PDF renderer
     * @param accountRecord account whose preview storage is used
     * @param pageIndex index of the page to render
     * @param imageView view showing the page
     */
    public PdfPageLoadTask(PdfViewerFragment pdfViewerFragment, AccountRecord accountRecord, int pageIndex, TouchImageView imageView)
    {
        super(accountRecord, (byte) 6);
        this.owner = pdfViewerFragment;
        this.pageIndex = pageIndex;
        this.imageView = imageView;
        this.cacheKey = PdfViewerFragment.pageFileId(pdfViewerFragment, pageIndex);
        addKeySuffix(new String[] { cacheKey });
    }
    @Override // app.task.NetworkTask
    public final void onCancelled() {
        PdfViewerFragment pdfViewerFragment = this.owner;
        if (pdfViewerFragment.initialized && pdfViewerFragment.pageAdapter != null) {
            ImagePagerAdapter.bindBitmap(this.imageView, null);
        }
        super.onCancelled();
    }
    @Override // app.task.NetworkTask
    public final Object compute() {
        PdfRenderer pdfRenderer = this.owner.renderer;
        // With no open renderer there is nothing to draw, so the task returns null.
        if (pdfRenderer == null) {
            return null;
        }
        int i = this.pageIndex;
        Bitmap renderPage;
        // The lock is shared with every other renderPdfPage caller, and a PdfRenderer allows only
        // one open page at a time.
        synchronized (ImageLoader.renderLock) {
            renderPage = ImageLoader.renderPdfPage(pdfRenderer, i);
        }
        AppBootstrap.shortCache.put(this.cacheKey, renderPage);
        AccountRecord accountRecord = (AccountRecord) this.session;
        // The scaled preview is written only once per page id. Later renders refresh only the
        // short cache.
        if (!accountRecord.previewStorage.contains(this.cacheKey)) {
            accountRecord.previewStorage.put(BitmapUtils.scaleToFit(renderPage, ImageLoader.maxImageSize), this.cacheKey);
        }
        return renderPage;
    }
    @Override // app.task.NetworkTask
    public final void onError() {
        PdfViewerFragment pdfViewerFragment = this.owner;
        if (pdfViewerFragment.initialized && pdfViewerFragment.pageAdapter != null) {
            ImagePagerAdapter.bindBitmap(this.imageView, null);
        }
    }
    @Override // app.task.NetworkTask
    public final void onSuccess() {
        Bitmap bitmap = (Bitmap) this.result;
        PdfViewerFragment pdfViewerFragment = this.owner;
        // Binding is skipped after the fragment is torn down or has no pager, so late results do
        // not touch dropped views.
        if (pdfViewerFragment.initialized && pdfViewerFragment.pageAdapter != null) {
            ImagePagerAdapter.bindBitmap(this.imageView, bitmap);
        }
    }
}
