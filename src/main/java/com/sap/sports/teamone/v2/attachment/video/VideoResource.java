/*
 * Describes one encoded rendition of a video as the server lists it: MIME type, codec tag, path,
 * size, duration, dimensions, flags, an optional trim window and a temporary playback url. Numbers
 * are read with 0 as the default and strings with null. VideoMetadata reads these fields to choose
 * sources for download, streaming and preview.
 */
package com.sap.sports.teamone.v2.attachment.video;

import app.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoResource implements Serializable {

	private static final long serialVersionUID = -1;

	public static VideoResourceParser jsonParser = new VideoResourceParser();
	
	public String sourceName;
	public String mimeType;
	public String fourCC;
	public String path;
	public String url;
	public int size;
	public int duration;
	public int width;
	public int height;
	public boolean isOriginal;
	public boolean isAdaptive;
	public boolean isTrimmed;
	public boolean isDownloadable;
	public int trimOffset;
	public int trimDuration;

	public VideoResource(JSONObject data) throws JSONException {
		sourceName = JsonUtils.optString(data, "sourceName", null);
		mimeType = JsonUtils.optString(data, "mimeType", null);
		fourCC = JsonUtils.optString(data, "fourCC", null);
		path = JsonUtils.optString(data, "path", null);
		size = JsonUtils.optInt(data, "size", 0);
		duration = JsonUtils.optInt(data, "duration", 0);
		width = JsonUtils.optInt(data, "width", 0);
		height = JsonUtils.optInt(data, "height", 0);
		isOriginal = JsonUtils.optBoolean(data, "isOriginal");
		isAdaptive = JsonUtils.optBoolean(data, "isAdaptive");
		isDownloadable = JsonUtils.optBoolean(data, "isDownloadable");

		final JSONObject trim = JsonUtils.optJSONObject(data, "trim");
		// Any trim object marks the resource as trimmed; its offset and duration are read with 0
		// as the default.
		isTrimmed = trim != null;
		trimOffset = JsonUtils.optInt(trim, "offset", 0);
		trimDuration = JsonUtils.optInt(trim, "duration", 0);

		//single url
		JSONObject jurl = JsonUtils.optJSONObject(data, "tempUrl");
		if (jurl != null) {
			url = JsonUtils.optString(jurl, "url", null);
		}
		//HLSv4 url from the url set, overrides the single url
		jurl = JsonUtils.optJSONObject(data, "tempUrls");
		if (jurl != null) {
			url = JsonUtils.optString(JsonUtils.optJSONObject(jurl, "HLSv4"), "url", null);
		}
	}
	
}
