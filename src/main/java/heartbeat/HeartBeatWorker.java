/*
 * Runs one heartbeat job on the controller's executor, with the job chosen by mode. Mode 0 appends
 * the current timestamp and user agent to the store, and any other mode drains the store into a
 * compressed payload. Every job locks on the controller, so a record and a drain from different
 * threads never interleave.
 */
package heartbeat;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platform.UserAgent;

public final class HeartBeatWorker implements Callable {
    public final int mode;
    public final HeartBeatController controller;

    public HeartBeatWorker(HeartBeatController heartBeatController, int i) {
        this.mode = i;
        this.controller = heartBeatController;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.mode) {
            case 0: {
                HeartBeatController controller = this.controller;
                synchronized (controller) {
                    ((HeartBeatStore) controller.storage.get()).add(System.currentTimeMillis(), ((UserAgent) controller.provider.get()).getUserAgent());
                }
                return null;
            }
            default: {
                HeartBeatController controller = this.controller;
                synchronized (controller) {
                    HeartBeatStore store = (HeartBeatStore) controller.storage.get();
                    ArrayList results = store.getResults();
                    // Clearing right after reading means each stored result is read into at most
                    // one payload; the results are already removed if building the JSON below
                    // throws.
                    store.clear();
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < results.size(); i++) {
                        HeartBeatResult result = (HeartBeatResult) results.get(i);
                        JSONObject entry = new JSONObject();
                        entry.put("agent", result.userAgent);
                        entry.put("dates", new JSONArray(result.usedDates));
                        array.put(entry);
                    }
                    // The payload has the form {heartbeats:[{agent, dates}], version:"2"}, with
                    // one entry for each stored result, in the order getResults returned them.
                    JSONObject payload = new JSONObject();
                    payload.put("heartbeats", array);
                    payload.put("version", "2");
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // 11 = URL_SAFE | NO_WRAP | NO_PADDING; the JSON is gzipped before encoding
                    try (Base64OutputStream base64 = new Base64OutputStream(output, 11);
                         OutputStream gzip = new GZIPOutputStream(base64)) {
                        // Try-with-resources closes gzip before base64, so the gzip trailer and
                        // the last Base64 group are written into output before it is read below.
                        gzip.write(payload.toString().getBytes("UTF-8"));
                    }
                    return output.toString("UTF-8");
                }
            }
        }
    }
}
