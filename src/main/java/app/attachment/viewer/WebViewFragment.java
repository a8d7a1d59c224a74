/*
 * Shows a text attachment either in a WebView that loads the stored local file, or, when no
 * WebView can be created, as text read from that file into a TextView. onCreateView tries to
 * create the WebView and picks the matching layout. initialize then looks up the stored file and
 * calls showFile, which branches on whether the WebView exists. Non-text attachments and
 * unreadable files leave the inflated layout as it is.
 */
package app.attachment.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.BitmapUtils;
import app.util.Logger;

import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.v2.R;
import com.sap.sports.teamone.v2.application.ex.ValidationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * View for a generic web view.
 */
public class WebViewFragment extends AttachmentFragment {

    /**
     * The WebView control.
     */
    public WebView webView;
    /**
     * The TextView.
     */
    public TextView textView;

    /**
     * Constructor called by Android.
     */
    public WebViewFragment() {
        // required by Android
    }

    @Override
    public @NonNull View onCreateView(@NonNull LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        // Creating the WebView throws when the system WebView is unavailable; webView then stays
        // null, so showFile later takes the TextView branch that goes with this fallback layout.
        try {
            webView = new WebView(getContext());
        } catch (Exception e) {
            // Android System WebView is not installed on the device
            Logger.e(getClass(), "Android System WebView is not installed");
            return rootView = i.inflate(R.layout.attachment_web3, container, false);
        }
        return rootView = i.inflate(R.layout.attachment_web, container, false);
    }

    @Override
    public void initialize() throws ValidationException {
        super.initialize();
        if (!attachment.isText()) {
            return;
        }
        //
        // find the content file
        //
        File result = this.account.attachmentStorage.getFile(attachment.fileId);
        // A file that is missing or unreadable is skipped here with no download started, so the
        // view stays empty.
        if (!result.canRead())
            return;
        try {
            showFile(result);
        } catch (Exception x) {
            // Read errors from the TextView branch end here and are only logged.
            Logger.e(getClass(), "can't display content file");
        }
    }

    /**
     * Load the HTML file
     *
     * @param inputFile the HTML to open
     * @throws IOException can't read file
     */
    public void showFile(@NonNull File inputFile) throws IOException {
        if (webView != null) {
            ((ViewGroup) rootView).removeViewAt(0);
            ((ViewGroup) rootView).addView(webView, 0);
            // The RelativeLayout params assume the root is a RelativeLayout; the WebView fills it
            // except for 88 dp at the top and 50 dp at the bottom, converted to pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int topMargin = BitmapUtils.dpToPx(88);
            int bottomMargin = BitmapUtils.dpToPx(50);
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;
            webView.setLayoutParams(params);
            webView.setOnClickListener(clickListener);
            // enable showing local files
            webView.getSettings().setAllowFileAccess(true);
            // load the local file
            webView.loadUrl(Uri.fromFile(inputFile).toString());
        } else {
            textView = rootView.findViewById(R.id.text);
            textView.setOnClickListener(clickListener);
            FileInputStream source = new FileInputStream(inputFile);
            // save the text into a variable
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamUtil.copyStream(source, baos);
            // The whole file is read into memory and decoded as UTF-8 before it is set on the
            // TextView.
            String text = new String(baos.toByteArray(), StandardCharsets.UTF_8);
            baos.close();
            textView.setText(text);
        }
    }
}
