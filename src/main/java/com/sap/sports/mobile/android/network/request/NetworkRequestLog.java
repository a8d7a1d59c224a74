/*
 * Records HTTP requests: log writes a readable line to Logger when it is enabled and, while a file
 * store is open, saves a NetworkRequestLog entry keyed by its send time. startLogging opens the
 * store under storageDir/network, stopLogging drops it, and wipeLog clears it or deletes its
 * directory; these and log synchronize on newlineBytes so store swaps and writes do not
 * interleave. writeCsvFile later reads the stored entries back and writes them as CSV rows into
 * the app's downloads folder, keeping the previous export as a backup.
 */
package com.sap.sports.mobile.android.network.request;

import file.cache.PlainFileStore;

import app.account.server.Account2;

import app.util.DateUtils2;
import app.util.Logger;

import app.feed.SyncTask;
import app.sync.SyncManagerBase;

import com.sap.sports.mobile.android.util.StreamUtil;

import android.os.Environment;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NetworkRequestLog implements BusinessObject, Comparable<NetworkRequestLog> {
    public static final String ENTITY_TYPE = "NetworkRequest";
    /**
     * Null while logging is off; volatile so log can read it without taking the lock.
     */
    public static volatile PlainFileStore logStore;
    /**
     * Single newline byte written before each CSV row; also serves as the lock object for
     * logStore.
     */
    public static final byte[] newlineBytes = {10};
    public String email;
    public String method;
    public int statusCode;
    public long timeBody;
    public long timeHeader;
    public long timeSent;
    public String url;
    public String username;
    private static final long serialVersionUID = -1;
    public String serverUrl;
    public long sizeSent;
    public long sizeReceived;
    /**
     * Column order must match the fields appended in toCsv.
     */
    public static String csvHeader = "Server,User,Email,Time Sent,Time Header,Time Body,Latency,Total Time,Method,Url,Status,Size Sent,Size Received";

    /**
     * Copies account identity (all null when no account), request method, URL and status from the
     * connection; status stays 0 if getResponseCode throws.
     */
    public NetworkRequestLog(Account2 account, HttpURLConnection urlConnection, long timeSent, long timeHeader, long timeBody, long sizeSent, long sizeReceived) {
        this.serverUrl = account == null ? null : account.serverUrl;
        this.username = account == null ? null : account.username;
        this.email = account == null ? null : account.email;
        this.method = urlConnection.getRequestMethod();
        this.url = urlConnection.getURL().toExternalForm();
        try {
            this.statusCode = urlConnection.getResponseCode();
        } catch (Exception e) {
            // status stays 0 when no response is available
        }
        this.timeSent = timeSent;
        this.timeHeader = timeHeader;
        this.timeBody = timeBody;
        this.sizeSent = sizeSent;
        this.sizeReceived = sizeReceived;
    }

    /**
     * Elapsed time between two timestamps, or "n/a" when either is unset (zero or negative); e.g.
     * start 1000, stop 1250 gives "250 ms".
     */
    public static String formatLatency(long start, long stop) {
        return (start <= 0 || stop <= 0) ? "n/a" : (stop - start) + " ms";
    }

    public static void export() {
        new SyncTask(1).start();
    }

    public static void log(Class<?> sender, Account2 account, HttpURLConnection urlConnection, long timeSent, long timeHeader, long timeBody, long sizeSent, long sizeReceived) {
        // Logger output and file storage are independent: either, both or neither may run.
        if (Logger.isEnabled()) {
            Locale locale =  Locale.US;
            int responseCode = 0;
            try {
                responseCode = urlConnection.getResponseCode();
            } catch (Exception e) {
                // logged as status 0 when no response is available
            }
            String message = urlConnection.getRequestMethod() + " " + urlConnection.getURL().toExternalForm() + "\n" + "-> status " + responseCode + ", latency " + formatLatency(timeSent, timeHeader) + ", total " + formatLatency(timeSent, timeBody) + ", sent " + sizeSent + " bytes, received " + sizeReceived + " bytes";
            Logger.log(sender, message);
        }
        // First check skips the lock when logging is off; the second repeats it because
        // stopLogging may clear the store between them.
        if (logStore != null) {
            synchronized (newlineBytes) {
                if (logStore != null) {
                    NetworkRequestLog logEntry = new NetworkRequestLog(account, urlConnection, timeSent, timeHeader, timeBody, sizeSent, sizeReceived);
                    // Entries are keyed by timeSent, so two requests sent in the same millisecond
                    // share one id.
                    logStore.put(logEntry, logEntry.getObjectId());
                }
            }
        }
    }

    public static void startLogging() {
        synchronized (newlineBytes) {
            // Calling startLogging twice keeps the existing store.
            if (logStore == null) {
                logStore = new PlainFileStore(SyncManagerBase.storageDir, "network", null);
            }
        }
    }

    public static void stopLogging() {
        synchronized (newlineBytes) {
            logStore = null;
        }
    }

    public static void wipeLog() {
        synchronized (newlineBytes) {
            if (logStore != null) {
                logStore.clear();
            } else {
                // Without an open store the directory startLogging would use is wiped and removed
                // directly.
                File cacheDir = new File(SyncManagerBase.storageDir, "network");
                StreamUtil.wipeDirectory(cacheDir);
                cacheDir.delete();
            }
        }
    }

    @Override  // com.sap.sports.mobile.android.persistence.BusinessObject
    public String getObjectId() {
        // The send time as decimal text, also used as the store key; writeCsvFile sorts these keys
        // as strings.
        return Long.toString(this.timeSent);
    }

    @Override  // com.sap.sports.mobile.android.persistence.BusinessObject
    public String getObjectType() {
        return "NetworkRequest";
    }

    @Override  // com.sap.sports.mobile.android.persistence.BusinessObject
    public String getPersistenceType() {
        return "NetworkRequest";
    }

    // the shared DateFormat is not thread-safe, so access is synchronized on it
    private static String formatTime(long time) {
        DateFormat format = DateUtils2.isoFormatWithOffset;
        synchronized (format) {
            return format.format(new Date(time));
        }
    }

    /**
     * Builds one row in csvHeader order; null strings become empty cells, and unset times (zero or
     * negative) leave the time and duration cells empty. E.g. timeSent 1000 and timeHeader 1250
     * give a latency cell of 250.
     */
    public String toCsv() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.serverUrl == null ? "" : this.serverUrl);
        sb.append(",");
        sb.append(this.username == null ? "" : this.username);
        sb.append(",");
        sb.append(this.email == null ? "" : this.email);
        sb.append(",");
        sb.append(this.timeSent > 0 ? formatTime(this.timeSent) : "");
        sb.append(",");
        sb.append(this.timeHeader > 0 ? formatTime(this.timeHeader) : "");
        sb.append(",");
        sb.append(this.timeBody > 0 ? formatTime(this.timeBody) : "");
        sb.append(",");
        sb.append((this.timeSent <= 0 || this.timeHeader <= 0) ? "" : Long.toString(this.timeHeader - this.timeSent));
        sb.append(",");
        sb.append((this.timeSent <= 0 || this.timeBody <= 0) ? "" : Long.toString(this.timeBody - this.timeSent));
        sb.append(",");
        sb.append(this.method == null ? "" : this.method);
        sb.append(",");
        sb.append(this.url == null ? "" : this.url);
        sb.append(",");
        sb.append(this.statusCode);
        sb.append(",");
        sb.append(this.sizeSent);
        sb.append(",");
        sb.append(this.sizeReceived);
        return sb.toString();
    }

    public static void writeCsvFile() {
        // Rotates exports: any old backup.csv is deleted, current.csv becomes backup.csv, then a
        // fresh current.csv is written.
        File downloadsDir = SyncManagerBase.monitor.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File backupFile = new File(downloadsDir, "backup.csv");
        if (backupFile.exists()) {
            backupFile.delete();
        }
        File currentFile = new File(downloadsDir, "current.csv");
        if (currentFile.exists()) {
            currentFile.renameTo(backupFile);
        }
        FileOutputStream fos = null;
        BufferedOutputStream fbos = null;
        try {
            fos = new FileOutputStream(currentFile);
            fbos = new BufferedOutputStream(fos);
            byte[] buf = csvHeader.getBytes(StandardCharsets.UTF_8);
            fbos.write(buf, 0, buf.length);
            // Without an open store the file holds only the header line.
            if (logStore != null) {
                List<String> idList = logStore.keys();
                // Sorting the string ids orders rows by send time when the ids have the same
                // number of digits.
                Collections.sort(idList);
                for (String id : idList) {
                    NetworkRequestLog logEntry = (NetworkRequestLog) logStore.get(id);
                    // Ids for which get returns null are skipped.
                    if (logEntry != null) {
                        // The newline precedes each row, so the file ends without a trailing
                        // newline.
                        fbos.write(newlineBytes, 0, 1);
                        byte[] buf2 = logEntry.toCsv().getBytes(StandardCharsets.UTF_8);
                        fbos.write(buf2, 0, buf2.length);
                    }
                }
            }
        } catch (Exception e) {
            // export failures are ignored
        } finally {
            // Closing the buffered stream flushes it and closes the file stream beneath; the file
            // stream is closed directly only if wrapping it failed.
            try {
                if (fbos == null) {
                    if (fos != null) {
                        fos.close();
                    }
                } else {
                    fbos.close();
                }
            } catch (Exception e2) {
                // closing failures are ignored
            }
        }
    }

    @Override  // java.lang.Comparable
    public int compareTo(NetworkRequestLog anotherNetworkRequest) {
        // Orders entries by send time, the same value getObjectId uses.
        return Long.compare(this.timeSent, anotherNetworkRequest.timeSent);
    }
}
