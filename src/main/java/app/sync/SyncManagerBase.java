/*
 * Serves as the base for a sync manager that keeps process-wide Android services and session
 * values in static fields, tracks online and WiFi state per instance, and builds a diagnostic log
 * file. The network callbacks act only on a real change of the online flag: they broadcast a
 * "network" intent and, on reconnect, start a resync of all work. createStore picks a plain or an
 * encrypted file store depending on whether encryptionKey is set, and splits that key into an IV
 * and an AES key. createLogFile writes the subclass environment, outbound store sizes, send
 * errors, an account dump, the logcat buffer and any saved crash file into one shared file.
 */
package app.sync;

import storage.FileStore;

import file.cache.EncryptedObjectFileSerializer;
import file.cache.PlainFileStore;

import app.util.DateUtils2;

import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.core.AppBootstrap;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.sync.Error;

import app.log.LogWriter;

import app.util.Logger;

import app.account.AccountCache;

import app.account.server.Account2;

import app.sync3.ErrorLog;

import app.sync3.SyncHelper;

import file.cache.LruMemoryCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class SyncManagerBase {
    /**
     * Indexed by an error's operation code masked to its low two bits, so every code maps to one
     * of these four labels.
     */
    public static final String[]                          OPERATION                = { "NON",
        "INS", "DEL", "UPD"
                                                                                   };

    /**
     * Static fields are shared by every instance and must be set before the methods that read them
     * run; both refresh methods, for example, call connectivityManager without a null check.
     */
    public static AppBootstrap                            monitor;
    public static Context                                 appContext;
    public static String                                  serverUrl, sessionId, accountName;
    public static String                                  clientId, deviceToken;
    public static int                                     retryCount;
    public static KeyguardManager                         keyguardManager;
    public static DevicePolicyManager                     devicePolicyManager;
    public static ConnectivityManager                     connectivityManager;
    public static PowerManager                            powerManager;
    public static WindowManager                           windowManager;
    public static AccountManager                          accountManager;
    public static NotificationManager                     notificationManager;
    public static InputMethodManager                      inputMethodManager;
    public static ContentResolver                         contentResolver;
    /**
     * externalDir is the parent of the "shared" directory that createLogFile writes into.
     */
    public static File                                     externalDir, storageDir;
    /**
     * When null, createStore makes plain stores; otherwise the key's UTF-8 bytes must number at
     * least 48.
     */
    public static String                                  encryptionKey;
    public static final String                            deviceModel              = Build.MODEL;
    public static final String                            osVersion                = Build.VERSION.RELEASE;

    /**
     * Changed only while holding this instance's lock, so each flag flip and its broadcast happen
     * together across threads.
     */
    public boolean                                        online;
    public boolean                                        onWifi;

    /**
     * Acts only on a transition from offline to online, so repeated calls send one broadcast and
     * one resync; the reason extra is always -1 here.
     */
    public final synchronized void onNetworkAvailable() {
        if (!online) {
            online = true;

            Logger.i(AppBootstrap.class, "Network status: connected");

            final Intent i = new Intent("network");
            i.putExtra("online", true);
            i.putExtra("reason", -1);
            SyncHelper.sendBroadcast(i);

            Logger.i(AppBootstrap.class, "Triggering outbound processing");

            // The resync starts after the broadcast, while this instance's lock is still held.
            SyncHelper.resyncAll();
        }
    }

    /**
     * Mirrors onNetworkAvailable for going offline, but triggers no resync.
     */
    public final synchronized void onNetworkUnavailable() {
        if (online) {
            online = false;

            Logger.i(AppBootstrap.class, "Network status: disconnected");

            final Intent i = new Intent("network");
            i.putExtra("online", false);
            i.putExtra("reason", -1);
            SyncHelper.sendBroadcast(i);
        }
    }

    /**
     * A connected active network counts as online, and a null active network counts as offline.
     * Java monitors are reentrant, so calling the synchronized transition methods here does not
     * block. Returns the flag after any transition.
     */
    public final synchronized boolean refreshNetworkStatus() {
        final NetworkInfo n = connectivityManager.getActiveNetworkInfo();

        if (n != null && n.isConnected()) {
            onNetworkAvailable();
        } else {
            onNetworkUnavailable();
        }

        return online;
    }

    /**
     * Counts as WiFi only if the active network is connected and of TYPE_WIFI; any other type
     * counts as off WiFi. Only changes are logged, and no broadcast is sent.
     */
    public final boolean refreshWifiStatus() {
        synchronized (this) {
            final NetworkInfo n = connectivityManager.getActiveNetworkInfo();

            if (n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_WIFI) {
                if (!onWifi) {
                    onWifi = true;

                    Logger.i(getClass(), "WiFi status: connected");
                }
            } else {
                if (onWifi) {
                    onWifi = false;

                    Logger.i(getClass(), "WiFi status: disconnected");
                }
            }

            return onWifi;
        }
    }

    /**
     * Writes a count line, then, if there are errors, a blank line and one line per logged error.
     */
    public static void writeSendErrors(final LogWriter w) {
        final LinkedList<Error> list = ErrorLog.getErrors();

        w.writeLine("Send Errors : " + list.size());

        if (!list.isEmpty()) {
            w.newLine();

            for (final Error err : list) {
                w.writeLine(DateUtils2.formatIso(err.timestamp) + " " + err.accountId + " "
                        + OPERATION[err.operation & 0x03] + " " + err.objectType + " "
                        + err.objectId + " " + err.message);
            }
        }
    }

    /**
     * For each active account, writes how many entries each store type holds, and leaves out
     * accounts whose store has no keys.
     */
    public static void writeOutbound(final LogWriter w) {
        final StringBuilder s = new StringBuilder("Outbound    : ");
        final LinkedList<Object> content = new LinkedList<Object>();
        final ArrayList<Account2> accounts = AccountCache.instance.active();

        for (final Account2 entry : accounts) {
            final LinkedList<String> data = new LinkedList<String>();

            // Locks the account's store so its keys and sizes are read as one consistent view
            // against other code that locks the same store.
            synchronized (entry.store) {
                final LinkedList<String> keys = entry.store.keys();

                for (final String type : keys) {
                    // The cast needs every stored value to be a Map; any other type throws
                    // ClassCastException.
                    final Map<String, Object> m = (Map<String, Object>) entry.store.get(type);

                    data.add(type + " " + m.size());
                }
            }

            if (!data.isEmpty()) {
                content.add(entry.accountId + " " + data);
            }
        }

        // Lists print in brackets: an account a1 whose type Note holds 3 entries gives "Outbound
        // : [a1 [Note 3]]".
        w.writeLine(s.append(content).toString());
    }

    /**
     * Reads encryptionKey at call time, so the key must be set before a store is created for that
     * store to be encrypted.
     */
    public static FileStore createStore(final File dir, final String name,
            final LruMemoryCache cache) {
        FileStore store;

        if (encryptionKey == null) {
            store = new PlainFileStore(dir, name, cache);
        } else {
            store = new EncryptedObjectFileSerializer(dir, name, cache);

            try {
                final byte[] b = encryptionKey.getBytes(StandardCharsets.UTF_8);

                // Needs 48 bytes, 16 for the IV plus 32 for a 256-bit AES key, and ignores any
                // bytes past 48. Length is counted in UTF-8 bytes, so a multi-byte character
                // counts more than once.
                if (b.length < 48) {
                    throw new ProcessingException("Key too short");
                }

                // First 16 bytes are the IV, the following 32 bytes the AES key
                final byte[] iv = new byte[16];
                System.arraycopy(b, 0, iv, 0, iv.length);

                final EncryptedObjectFileSerializer fs = (EncryptedObjectFileSerializer) store;

                fs.iv = new IvParameterSpec(iv);

                final byte[] key = new byte[32];
                // Key bytes start at offset 16, right after the IV, so a 48-byte key supplies
                // bytes 16 to 47.
                System.arraycopy(b, 16, key, 0, key.length);
                fs.key = new SecretKeySpec(key, "AES");

                Logger.i(EncryptedObjectFileSerializer.class,
                        "Encryption/decryption keys established");
            } catch (final Exception e) {
                Logger.f(EncryptedObjectFileSerializer.class,
                        "Catastrophic failure: could not establish encryption/decryption keys", e);

                // Any failure here, including a key that is too short, is logged as fatal and ends
                // the process, so an encrypted store is never returned without its keys set.
                System.exit(-1);
            }
        }

        return store;
    }

    /**
     * Subclasses write the first section of the log file.
     */
    public abstract void writeEnvironment(LogWriter w);

    /**
     * Returns the log file even when writing failed; the file then ends with an error section. A
     * null crashFilename skips both the crash section and the crash file deletion.
     */
    public final File createLogFile(final String logFilename, final String crashFilename) {
        final File dir = new File(externalDir, "shared");
        // The mkdirs result is ignored; if the directory is missing, opening the writer throws and
        // control goes to the catch block.
        dir.mkdirs();

        final File logFile = new File(dir, logFilename);
        logFile.delete();

        File crashFile = null;

        if (crashFilename != null) {
            crashFile = new File(dir, crashFilename);
        }

        LogWriter out = null;

        try {
            out = new LogWriter(getClass());
            out.output = new BufferedWriter(new FileWriter(logFile));

            // Order of sections in the file: environment, outbound, send errors, account dump,
            // logcat output, then the last crash.
            writeEnvironment(out);
            writeOutbound(out);
            writeSendErrors(out);

            out.newLine();

            AccountCache.instance.dumpAll(out);

            out.newLine();

            final String cmd = "logcat -d -v threadtime";

            // logcat -d dumps the current buffer and exits, so the read loop below ends at end of
            // stream; -v threadtime prefixes each line with date, time and thread ids.
            final Process process = Runtime.getRuntime().exec(cmd);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));

            String line;

            while ((line = reader.readLine()) != null) {
                out.writeLine(line);
            }

            out.newLine();
            reader.close();

            // The crash section is added only when a crash file name was given and that file
            // exists.
            if (crashFile != null && crashFile.exists()) {
                out.writeLine("-------- Last Known Crash --------");
                out.newLine();

                final BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(crashFile)));

                while ((line = fileReader.readLine()) != null) {
                    out.writeLine(line);
                }

                out.newLine();
                fileReader.close();
            }
        } catch (final Exception e) {
            Logger.f(getClass(), "Error creating log file", e);

            if (out != null) {
                try {
                    out.writeLine("-------- Error creating log file --------");
                    out.writeLine(e.toString());

                    final StringWriter s = new StringWriter();
                    final PrintWriter log = new PrintWriter(s);
                    e.printStackTrace(log);

                    out.writeLine(s.toString());
                    out.newLine();
                } catch (final Exception ignore) {}
            }
        } finally {
            // Closing flushes the buffered writer, and output is set to null so the LogWriter no
            // longer points at a closed stream.
            try {
                if (out != null && out.output != null) {
                    out.output.close();
                    out.output = null;
                }
            } catch (final Exception ignore) {}
        }

        // The crash file is deleted after it is copied, even when copying failed, so the same
        // crash is not reported in the next log.
        if (crashFile != null && crashFile.exists()) {
            crashFile.delete();
        }

        return logFile;
    }
}
