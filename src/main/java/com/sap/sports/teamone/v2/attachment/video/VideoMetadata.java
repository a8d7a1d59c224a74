/*
 * Holds the server's description of one video file: its id, whether processing is final, the
 * encoded sources, and the overlay drawings. get fetches the details JSON for a file id, parses it
 * and checks that the returned id matches. The find methods then pick a source for a purpose.
 * findResourceMatching does the filtering and size ranking; the download and streaming lookups
 * call it in a fixed order of preferences, and the preview lookup scans sources itself. The
 * original upload is used only as a last fallback.
 */
package com.sap.sports.teamone.v2.attachment.video;

import app.account.server.NavigationHolder;

import app.account.AccountRecord;
import app.util.JsonUtils;
import app.util.BitmapUtils;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.ProcessingException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMetadata implements Serializable {

	private static final long serialVersionUID = -1;
	
	public static VideoMetadataParser jsonParser = new VideoMetadataParser();
	
	public String fileId;
	public boolean isFinal;
	public long changedAt; 
	public List<VideoResource> sources;
	public List<Drawing> drawings;
	
	public VideoMetadata(JSONObject data) throws JSONException {
		fileId = JsonUtils.optString(data, "fileId", null);
		
		JSONObject details = JsonUtils.optJSONObject(data, "details");
		// Everything except fileId is read from details.v2, not from the top level.
		details = JsonUtils.optJSONObject(details, "v2");
		isFinal = JsonUtils.optBoolean(details, "isFinal");
		// This is the parse time on the device, not a value from the server.
		changedAt = System.currentTimeMillis();
		
		sources = VideoResource.jsonParser.parseList(JsonUtils.optJSONArray(details, "sources"));
		
		// A drawing parse failure is only logged and leaves drawings null, so video metadata still
		// loads; a JSONException from parsing sources above is not caught here.
		try {
			JSONObject overlayContent = JsonUtils.optJSONObject(details, "overlayContent");
			drawings = Drawing.jsonParser.parseList(JsonUtils.optJSONArray(overlayContent, "drawings"));
		} catch (JSONException e) {
			Logger.error(getClass(), "Error parsing video drawings for " + fileId, e);
		}
		// Sorting needs Drawing to be Comparable; the order it follows is defined there.
		if (drawings != null) {
			Collections.sort(drawings);
		}
	}

	/**
	 * Gets the raw video metadata from server.
	 */
	public static VideoMetadata get(AccountRecord account, String fileId) throws ProcessingException,
			UnsupportedEncodingException, JSONException {

		final String command = "/sap/sports/fnd/api/media/v1/service/rest/media/file/" + fileId + "/details";
		final JSONObject jsonResponse = NavigationHolder.instance.fetchJson(account, command);

		VideoMetadata result = new VideoMetadata(jsonResponse);
		// A response with a different fileId, or with none, is reported as unavailable rather than
		// returned.
		if (!fileId.equals(result.fileId)) {
			throw new ProcessingException("Video metadata not available");
		}

		return result;
	}
	
	public final VideoResource findOriginalResource() {
		VideoResource result = null;
		if (sources != null) {
			for (VideoResource res : sources) {
				// Only the first original source whose MIME type starts with video/ is chosen; a
				// null mimeType is skipped.
				if (res.isOriginal && (res.mimeType != null) && res.mimeType.startsWith("video/")) {
					result = res;
					break;
				}
			}
		}
		return result;
	}
	
	/** A null isAdaptive or isDownloadable matches any; a null maxSize picks the smallest match. */
	public final VideoResource findResourceMatching(Boolean isAdaptive, Boolean isDownloadable, Boolean isTrimmed, Integer maxSize) {
		VideoResource result = null;
		boolean haveResult = false;
		if (sources != null) {
			for (VideoResource res : sources) {
				if (!res.isOriginal && (res.mimeType != null) && res.mimeType.startsWith("video/")) {
					if ((isAdaptive != null) && (res.isAdaptive != isAdaptive.booleanValue())) {
						continue;
					}
					if ((isDownloadable != null) && (res.isDownloadable != isDownloadable.booleanValue())) {
						continue;
					}
					if (res.isTrimmed != isTrimmed.booleanValue()) {
						continue;
					}
					
					if (maxSize != null) {
						if ((res.width > maxSize) || (res.height > maxSize)) {
							continue;
						}
						if (haveResult && (result.width * result.height >= res.width * res.height)) {
							continue;
						}
					} else if (haveResult) {
						if (result.width * result.height <= res.width * res.height) {
							continue;
						}
					}
					
					result = res;
					haveResult = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * The lookup first tries the largest downloadable, untrimmed, non-original source that fits
	 * the screen, then the smallest such source. For final videos only, it then falls back to the
	 * original, provided that is itself downloadable and untrimmed. Otherwise it returns null.
	 */
	public VideoResource findDownloadableVideoResource() {
		VideoResource result;
		result = findResourceMatching(null, true, false, BitmapUtils.getMaxScreenDimension());
		if (result != null) {
			return result;
		}
		
		result = findResourceMatching(null, true, false, null);
		if (result != null) {
			return result;
		}

		if (isFinal) {
			result = findOriginalResource();
			if ((result != null) && result.isDownloadable && !result.isTrimmed) {
				return result;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the largest-area JPEG source, original or not, keeping the first on ties; a null
	 * mimeType never matches.
	 */
	public VideoResource findPreviewResource() {
		VideoResource result = null;
		boolean haveResult = false;
		if (sources != null) {
			for (VideoResource res : sources) {
				if (!"image/jpeg".equals(res.mimeType)) {
					continue;
				}
					
				if (haveResult && (result.width * result.height >= res.width * res.height)) {
					continue;
				}
				
				result = res;
				haveResult = true;
			}
		}
		return result;
	}

	public VideoResource findStreamableResource() {
		// Within each trim group, adaptive is tried before non-adaptive. Each is tried first as
		// the largest source within screen size, then as the smallest of any size. All eight
		// searches fail before the original, which may also be null.
		final Integer MAX_SIZE = BitmapUtils.getMaxScreenDimension();
		VideoResource result;

		//untrimmed, adaptive first

		result = findResourceMatching(true, null, false, MAX_SIZE);
		if (result != null) {
			return result;
		}
		
		result = findResourceMatching(true, null, false, null);
		if (result != null) {
			return result;
		}
		
		result = findResourceMatching(false, null, false, MAX_SIZE);
		if (result != null) {
			return result;
		}
		
		result = findResourceMatching(false, null, false, null);
		if (result != null) {
			return result;
		}
		
		//trimmed, adaptive first
		
		result = findResourceMatching(true, null, true, MAX_SIZE);
		if (result != null) {
			return result;
		}
		
		result = findResourceMatching(true, null, true, null);
		if (result != null) {
			return result;
		}
		
		result = findResourceMatching(false, null, true, MAX_SIZE);
		if (result != null) {
			return result;
		}
		
		result = findResourceMatching(false, null, true, null);
		if (result != null) {
			return result;
		}
		
		//original last
		
		return findOriginalResource();
	}
}
