/*
 * Two-step contract for link previews: extractId first decides whether a URL suits this source and
 * yields a token, then fetchBytes uses that token.
 */
package app.media;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.IOException;

import org.json.JSONException;

import app.account.AccountRecord;

/**
 * Source of preview image bytes for a linked URL.
 */
public interface ThumbnailSource {
    String extractId(String url);
    byte[] fetchBytes(AccountRecord account, String fileId, String url, String id) throws HttpException, ProcessingException, IOException, JSONException;
}
