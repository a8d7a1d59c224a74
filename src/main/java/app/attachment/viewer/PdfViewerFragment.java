package app.attachment.viewer;

import android.app.AlertDialog;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.VerticalViewPager;

import app.media.AttachmentDownloader;
import app.feed.ImageLoader;
import app.feed.media.DownloadMetadataCache;
import app.task.TaskListener;
import app.util.BitmapUtils;
import app.util.Logger;

import com.sap.sports.teamone.v2.R;
import com.sap.sports.teamone.v2.application.DismissCancelListener;
import com.sap.sports.teamone.v2.application.DismissClickListener;
import com.sap.sports.teamone.v2.application.PageSelectionListener;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;

import java.io.File;
import java.io.IOException;

/**
 * PDF Viewer
 */
public class PdfViewerFragment extends AttachmentFragment implements TaskListener {
    /**
     * the Android object used to render the pdf file.
     */
    public PdfRenderer renderer;
    /**
     * VerticalViewPager control.
     */
    public VerticalViewPager pager;
    /**
     * ImagePagerAdapter used to display image pages.
     */
    public ImagePagerAdapter pageAdapter;
    /**
     * current zero-based page number.
     */
    public int currentPage = 0;
    /**
     * the view that replaces the content when the document can't be displayed.
     */
    public View placeholderView;
    /**
     * the button on the placeholder view.
     */
    public Button retryButton;
    /**
     * the Message Text View.
     */
    public TextView messageView;

    /**
     * Constructor called by Android.
     */
    public PdfViewerFragment() {
        // required by Android
    }

    @Override
    public @NonNull View onCreateView(@NonNull LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the view itself.
        // The result is kept in rootView because initialize() looks up every child through it.
        return rootView = i.inflate(R.layout.attachment_pdf, container, false);
    }

    @Override
    public void onDestroyView() {
        // The renderer must be closed while the pager still exists, because closeRenderer()
        // detaches the adapter from it.
        closeRenderer();
        super.onDestroyView();
    }

    @Override
    public void onStart2() {
        //
        // nothing to do here
        //
    }

    @Override
    public void initialize() throws ValidationException {
        super.initialize();
        placeholderView = rootView.findViewById(R.id.placeholder);
        messageView = rootView.findViewById(R.id.tv_message);
        retryButton = rootView.findViewById(R.id.btn_retry);
        pager = rootView.findViewById(R.id.pager);
        // One pixel of spacing at the current density separates consecutive pages.
        pager.setPageMargin(BitmapUtils.dpToPx(1));
        // Keeps two rendered pages on each side of the current one, so up to five page bitmaps can
        // be held at once.
        pager.setOffscreenPageLimit(2);
        // set the on-change listener to turn the page
        pager.addOnPageChangeListener(new PageSelectionListener(this, 1));
        // only pdf attachments are rendered here
        if (attachment == null || attachment.attachmentType() != 3)
            return;
        // get the source file
        try {
            // A readable cached copy is shown straight away; otherwise the file is downloaded and
            // onSuccess/onError report back to this fragment.
            File inputFile = this.account.attachmentStorage.getFile(attachment.fileId);
            if (inputFile.canRead())
                showLoadedFile(inputFile);
            else {
                // if the file can't be found, download file from backend
                onRetry();
                AttachmentDownloader downloader = new AttachmentDownloader(this.account, attachment, (byte) 1, this, 1);
                downloader.schedule((byte) 4);
            }
        } catch (Exception x) {
            // Any failure here leaves the progress or placeholder state as it is; only a log entry
            // is written.
            Logger.e(getClass(), "cannot display pdf attachment " + attachment.fileId);
        }
    }

    @Override
    public String getPositionLabel() {
        String text = super.getPositionLabel();
        if (renderer != null)
            try {
                // currentPage is zero-based, so the first page of a 12-page document reads "1 /
                // 12".
                String pageText = (currentPage + 1) + " / " + renderer.getPageCount();
                // When the base label is empty the page text stands alone, with no leading
                // separator.
                if (!text.isEmpty()) {
                    text += "  -  " + getString(R.string.txtPageTitle) + ": " + pageText;
                } else {
                    text = getString(R.string.txtPageTitle) + ": " + pageText;
                }
            } catch (Exception x) {
                // ignore
            }
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleAndSelected()) {
            showBanner(getPositionLabel());
        }
    }

    /**
     * Encode page number into file id to handle images
     *
     * @param position zero based page position
     * @return the file id
     */
    public static @NonNull String pageFileId(@NonNull PdfViewerFragment f, @IntRange(from = 0) int position) {
        // Page 0 keeps the plain file id so it matches the attachment's own cached image. Later
        // pages get a suffix; page 3 of "abc" becomes "abc:3".
        return position == 0 ? f.attachment.fileId : f.attachment.fileId + ":" + position;
    }

    /**
     * Close the PdfRenderer device object.
     */
    public void closeRenderer() {
        if (renderer != null) {
            try {
                // After close() the page count is no longer read safely, so the page and adapter
                // are reset together. Note that renderer is not set to null, so getPositionLabel()
                // still reaches it and relies on its catch. The close waits for a page render in
                // progress, as the renderer allows no close while a page is open.
                synchronized (ImageLoader.renderLock) {
                    renderer.close();
                }
                currentPage = 0;
                pager.setAdapter(null);
                pageAdapter = null;
            } catch (Exception x) {
                // ignore
            }
        }
    }

    /**
     * create an instance of PdfRenderer.
     *
     * @param source file to be rendered
     * @throws IOException
     */
    public void openRenderer(@NonNull ParcelFileDescriptor source) throws IOException {
        // Only one renderer is open at a time; any previous document is released before the new
        // descriptor is used.
        closeRenderer();
        renderer = new PdfRenderer(source);
        if (isVisibleAndSelected())
            showBanner(getPositionLabel());
        // A document with zero pages leaves the pager without an adapter.
        if (renderer.getPageCount() > 0) {
            pageAdapter = new ImagePagerAdapter(this, renderer.getPageCount());
            pager.setAdapter(pageAdapter);
        }
    }

    /**
     * Convert pdf to image and display.
     *
     * @param inputFile the pdf file
     */
    public void showFile(@NonNull File inputFile) {
        placeholderView.setVisibility(View.GONE);
        // Opening errors are only logged, so the background color is set even when nothing is
        // rendered.
        contentView.setBackgroundColor(BitmapUtils.getCachedColor(context, R.color.pdf_background));
        try {
            openRenderer(ParcelFileDescriptor.open(inputFile, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Exception x) {
            Logger.f(getClass(), "error opening file", x);
        }
    }

    /**
     * download completed, show the file.
     */
    @MainThread
    public void showLoadedFile(@Nullable File result) {
        onLoadFailed();
        // Results that arrive after the fragment stopped being initialized, or null downloads, are
        // ignored. onLoadFailed() still runs in that case.
        if (initialized && result != null) {
            SportsFileMetadata metadata = (SportsFileMetadata) DownloadMetadataCache.forFileId(account, attachment.fileId).load();
            // When metadata marks the download as blocked, the pager is hidden and a placeholder
            // is shown. Its button opens the already-present file only on request.
            if (metadata != null && metadata.downloadIsBlocked) {
                pager.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.txt_feed_attachment_download_blocked);
                contentView.setBackgroundColor(BitmapUtils.getCachedColor(context, R.color.grey));
                retryButton.setOnClickListener(new FileOpenClickListener(this, result));
            } else
                showFile(result);
        }
    }

    @Override
    @MainThread
    public void onSuccess(Object result) {
        // The downloader started in initialize() delivers a File here.
        showLoadedFile((File) result);
    }

    @Override
    @MainThread
    public void onError(Exception x) {
        // Progress is cleared first, so the spinner goes away even when no dialog can be shown.
        onLoadFailed();
        // show the error only while the fragment is initialized and attached
        if (!initialized || context == null)
            return;
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogStyle))
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.errorCannotLoadAttachment))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.txtOk, new DismissClickListener(1))
                .setOnCancelListener(new DismissCancelListener(1)).show();
    }
}
