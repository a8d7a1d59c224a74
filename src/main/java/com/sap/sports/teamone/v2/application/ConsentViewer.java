/*
 * Shows a document that the user may have to agree to. It is either an account's ConsentMessage or
 * text read from a raw resource, an asset or a file, and defaults to the bundled terms. onCreate
 * chooses the source, reads it fully into contentText as UTF-8 and configures the action bar and
 * the agree button. onStart renders the text into the WebView, or into a TextView when the WebView
 * layout could not be inflated. When agreement is required, it reveals the agree button after a
 * delay. Agreeing either writes the EULA preference or saves the consent message through
 * SyncHelper, then finishes.
 */
package com.sap.sports.teamone.v2.application;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.logon.BackPressedCallback;
import app.sync3.SyncHelper;
import app.util.Logger;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.v2.consent.ConsentMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ConsentViewer extends AppCompatActivity {
    public static final int DEFAULT_FLAG;

    /**
     * Set to 1 for the default terms and 2 for a consent message; any other content leaves it 0
     * and the agree button gets no listener.
     */
    public int contentType;
    public boolean agreementRequired;

    public AccountRecord account;
    public ConsentMessage consentMessage;
    public String contentText;
    public String mimeType;

    public TextView messageView;
    public WebView webView;
    public Button agreeButton;

    public final BackPressedCallback backCallback = new BackPressedCallback(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppBootstrap.initialize(this);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // Only the night-mode bits of uiMode are passed on.
        AppBootstrap.setLightStatusBar(getWindow(), getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        try {
            // Inflating the WebView layout throws when the system WebView is missing. In the
            // fallback webView stays null, and later code tests that to choose the view and the
            // default resource.
            setContentView(R.layout.activity_consent_viewer);
            webView = findViewById(R.id.webView);
        }
        catch(Exception ex) {
            Logger.e(getClass(), "Android System WebView is not installed");
            setContentView(R.layout.activity_consent_viewer_compat);
            messageView = findViewById(R.id.message);
        }
        // Both layouts must contain this id, since it is looked up after either branch.
        agreeButton = findViewById(R.id.consent_agree_button);

        final String accountId = getIntent().getStringExtra("accountId");
        if(accountId == null) {
            account = null;
        }
        else {
            // A lookup that finds nothing leaves account null, which sends the activity to the
            // document branch even if a ConsentMessage was passed.
            account = (AccountRecord) AccountCache.instance.findById(accountId);
        }
        consentMessage = (ConsentMessage)getIntent().getSerializableExtra("ConsentMessage");
        CharSequence title = getIntent().getStringExtra("Title");

        // a consent message is shown only together with its account
        if(account != null && consentMessage != null) {
            contentType = 2;
            title = getText(R.string.title_consent);
            // A consent message is always shown as plain text, whichever view is used.
            mimeType = "text/plain";
            agreementRequired = consentMessage.consentRequired;
            contentText = consentMessage.text;
        }
        else {
            String fileName = getIntent().getStringExtra("FileName");
            // An empty FileName counts as absent, so no File("") is opened and the default-terms
            // check below can still apply.
            if(fileName != null && fileName.isEmpty()) {
                fileName = null;
            }
            String assetName = getIntent().getStringExtra("AssetName");
            // A value of 0 means no raw resource was given.
            int resourceId = getIntent().getIntExtra("ResourceId", 0);
            mimeType = getIntent().getStringExtra("MimeType");

            // default for content type
            if(fileName == null && assetName == null && resourceId == 0) {
                contentType = 1;
                title = getText(R.string.title_tos);
                // The HTML variant is used only when a WebView exists, and the MIME type matches
                // the chosen resource.
                resourceId = webView != null ? R.raw.tos_web : R.raw.tos_text;
                mimeType = webView != null ? "text/html" : "text/plain";

                // The "Agreement" extra is read only for the default terms, so documents named
                // explicitly by resource, asset or file never require agreement.
                agreementRequired = getIntent().getBooleanExtra("Agreement", false);
            }

            // prepare content
            InputStream stream = null;
            try {
                // The precedence is resource, then asset, then file. For example, an intent with
                // both AssetName and FileName reads only the asset.
                if(resourceId != 0) {
                    stream = getResources().openRawResource(resourceId);
                }
                else if(assetName != null) {
                    stream = getAssets().open(assetName);
                }
                else if(fileName != null) {
                    stream = new FileInputStream(new File(fileName));
                }
                // now read the whole content
                if(stream != null) {
                    // The whole document is buffered in memory. A read or open failure leaves
                    // contentText null, so onStart displays nothing and does not reveal the
                    // button.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        StreamUtil.copyStream(stream, out);
                        contentText = new String(out.toByteArray(), StandardCharsets.UTF_8);
                    }
                    catch(Exception ex) {
                        Logger.logException(getClass(), "Cannot read content stream", ex);
                    }
                    finally {
                        StreamUtil.closeQuietly(out);
                    }
                }
            }
            catch(Exception ex) {
                Logger.logException(getClass(), "Cannot open content stream", ex);
            }
            finally {
                StreamUtil.closeQuietly(stream);
            }
        }

        // back navigation is only offered when no agreement is required
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(!agreementRequired);
            actionBar.setDisplayHomeAsUpEnabled(!agreementRequired);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(title);
        }

        // Agreeing to the default terms is recorded, and the caller (the logon) continues
        if(contentType == 1) {
            agreeButton.setOnClickListener(v -> {
                AppBootstrap.eulaPref.putInt(1);
                finish();
            });
        }
        // Agreeing to a consent message stores it for upload (ConsentOutboundTask confirms it)
        else if(contentType == 2) {
            agreeButton.setOnClickListener(v -> {
                SyncHelper.saveObject(account, consentMessage);
                finish();
            });
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if(contentText != null) {
            // A null encoding is passed to loadData together with the chosen MIME type.
            if(webView != null)
                webView.loadData(contentText, mimeType, null);
            else {
                messageView.setText(contentText);
            }
            if(agreementRequired) {
                // Runs on every onStart, so returning to the activity schedules the one-second
                // reveal again.
                agreeButton.postDelayed(() -> agreeButton.setVisibility(View.VISIBLE), 1000L);
            }
        }
    }

    static {
        DEFAULT_FLAG = 0;
    }
}
