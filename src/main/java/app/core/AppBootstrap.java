/*
 * Builds the process-wide monitor once: initialize stores it and the application context in
 * SyncManagerBase, then fills that class's static fields with system services, paths, version data
 * and an encryption key before logging the environment, which reads those fields. It also sizes
 * the worker tables and the four LRU memory caches from the heap limit, sets up the tenant bitmap
 * cache and notification channels, and starts network monitoring. The instance methods serve the
 * rest of the app through SyncManagerBase.monitor: cache eviction for memory callbacks, encryption
 * and media download checks, and escalation of account errors to the activity found through
 * ActivityTracker. Static helpers show dialogs and toasts and send the log file by mail.
 */
package app.core;

import androidx.preference.PreferenceManager;

import app.account.server.Navigator;

import app.util.DateUtils2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsControllerCompat;

import app.calendar.AccountUtils;

import com.sap.sports.mobile.android.network.ex.PaymentRequiredException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.base.logon.LogonActivity;
import com.sap.sports.teamone.base.logon.NavigationActivity;

import app.log.LogWriter;
import support.Setting;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.security.auth.x500.X500Principal;

import org.joda.time.DateTimeZone;

import notification.RoomRemover;

import app.sync.SyncManagerBase;
import app.sync.SyncNetworkCallback;
import app.sync3.SyncHelper;
import app.feed.ImageLoader;
import app.util.Logger;
import app.util2.TimeZoneProvider;
import app.account.AccountCache;
import app.account.AccountRecord;
import app.account.server.Account2;
import app.consent.NotificationConfigSyncTask;
import security.KeyPasswordHelper;
import file.cache.BitmapFileSerializer;
import file.cache.LruMemoryCache;

/**
 * Application level singeton that manages application level helpers like caches and so on.
 */
public final class AppBootstrap extends SyncManagerBase {
    /**
     * Clamps the processor count to 1..4; e.g. 8 cores give 4 and a single core gives 1.
     * sharedWorkerCount is half of that rounded up: 4 gives 2, 3 gives 2, 1 gives 1.
     */
    private static final int workerCount = Math.min(Math.max(Runtime.getRuntime().availableProcessors(), 1), 4);
    public static final int sharedWorkerCount = (workerCount + 1) / 2;

    /**
     * Every value in the rows lies between 0 and 7, and lockSizes below has one entry per value:
     * value 0 is sized workerCount, values 1 and 2 sharedWorkerCount, and 3 to 7 one each. Rows 0
     * to 5 all include value 0.
     */
    public static final int[][] lockTable = {new int[]{0}, new int[]{0, 1}, new int[]{0, 1, 2}, new int[]{0, 1, 3}, new int[]{0, 1, 4}, new int[]{0, 5}, new int[]{6}, new int[]{7}};
    public static final int[] lockSizes = {workerCount, sharedWorkerCount, sharedWorkerCount, 1, 1, 1, 1, 1};

    /**
     * Reminder setting for timed events.
     */
    public static Setting reminderStdPref;
    /**
     * Reminder setting for all day events.
     */
    public static Setting reminderAlldayPref;
    /**
     * Flag indicating if the notification rationale is already displayed.
     */
    public static Setting notificationRationalePref;
    /**
     * Date of the current app start.
     */
    public static long startTime;
    /**
     * Date of the previous app start.
     */
    public static long previousStartTime;
    /**
     * Bitmap cache for tenants.
     */
    public static BitmapFileSerializer tenantCache;
    /**
     * Flag that indicates if the instance was initialized.
     */
    public static boolean initialized = false;
    // Memory caches L1-L3
    public static LruMemoryCache largeCache;
    public static LruMemoryCache mediumCache;
    public static LruMemoryCache shortCache;
    public static LruMemoryCache smallCache;
    /**
     * Setting for the end user license agreement.
     */
    public static Setting eulaPref;

    /**
     * Sets the appearance of the status bar of the given window.
     *
     * @param window     the window for which the status bar should be changed
     * @param systemUiVisibility the mode value; the light appearance is used for any value other than 32
     */

    public static void setLightStatusBar (Window window, int systemUiVisibility) {

        View decorView = window.getDecorView();
        boolean isStatusBarLight = systemUiVisibility != 32;
        // The window controller used depends on the API level; WindowInsetsControllerCompat picks it.
        new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(isStatusBarLight);
    }

    /**
     * Initializes the application instance.
     */
    public static void initialize(Context applicationContext) {
        // It's already initialised.
        if (SyncManagerBase.monitor != null) {
            // SyncManagerBase.monitor is assigned just below before any other work, so every later
            // call returns here; the initialized field plays no part in this check.
            return;
        }

        AppBootstrap monitor = new AppBootstrap();
        SyncManagerBase.appContext = applicationContext;
        SyncManagerBase.monitor = monitor;

        // writeEnvironment indexes Logger.levelNames with this level, so it must be a valid index
        // before the start of the log is written.
        Logger.level = 2;

        //Create Sync Helper Object
        SyncHelper.instance = new SyncHelper();

        // Register the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // Start time and environment logging
        previousStartTime = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getLong("prefStartup", 0L);
        // previousStartTime was read just above, before this overwrite, so it holds the prior
        // launch time, or 0 on the first launch.
        startTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).edit();
        editor.putLong("prefStartup", startTime);
        editor.apply();

        // Settings for eula and reminder
        eulaPref = new Setting(SyncManagerBase.appContext, 0, "prefEula");
        notificationRationalePref = new Setting(SyncManagerBase.appContext, 0, "prefNotificationRationale");

        reminderStdPref = new Setting(SyncManagerBase.appContext, 21, "prefReminderStd");
        reminderAlldayPref = new Setting(SyncManagerBase.appContext, 197, "prefReminderAllday");

        //Change Day or Night Mode for the app
        String dayNightMode = PreferenceManager
                .getDefaultSharedPreferences(SyncManagerBase.appContext)
                .getString("prefDayNightMode", "2");
        // The stored value defaults to "2" when never set. Under "0" and "1" the mode is fixed to
        // 1 or 2; any other value uses -1, following the system, on Android P and later, and 0
        // before it.
        switch (dayNightMode) {
            case "0":
                AppCompatDelegate.setDefaultNightMode(1);
                break;
            case "1":
                AppCompatDelegate.setDefaultNightMode(2);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ?
                        -1 :
                        0);
        }

        // Get some system services
        SyncManagerBase.keyguardManager = (KeyguardManager) SyncManagerBase.appContext.getSystemService(Context.KEYGUARD_SERVICE);
        // isEncrypted, called below before the key handling and again in writeEnvironment, reads
        // devicePolicyManager, and writeEnvironment also uses powerManager and accountManager, so
        // these lookups must stay ahead of both.
        SyncManagerBase.devicePolicyManager = (DevicePolicyManager) SyncManagerBase.appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        SyncManagerBase.connectivityManager = (ConnectivityManager) SyncManagerBase.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        SyncManagerBase.powerManager = (PowerManager) SyncManagerBase.appContext.getSystemService(Context.POWER_SERVICE);
        SyncManagerBase.windowManager = (WindowManager) SyncManagerBase.appContext.getSystemService(Context.WINDOW_SERVICE);
        SyncManagerBase.accountManager = (AccountManager) SyncManagerBase.appContext.getSystemService(Context.ACCOUNT_SERVICE);
        SyncManagerBase.notificationManager = (NotificationManager) SyncManagerBase.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        SyncManagerBase.inputMethodManager = (InputMethodManager) SyncManagerBase.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        SyncManagerBase.contentResolver = SyncManagerBase.appContext.getContentResolver();

        // Basic paths
        SyncManagerBase.storageDir = SyncManagerBase.appContext.getFilesDir();
        SyncManagerBase.externalDir = SyncManagerBase.appContext.getCacheDir();

        // Application identity
        SyncManagerBase.serverUrl = SyncManagerBase.appContext.getApplicationContext().getPackageName();
        SyncManagerBase.sessionId = SyncManagerBase.appContext.getString(R.string.startup_account);
        SyncManagerBase.accountName = SyncManagerBase.appContext.getString(R.string.app_name);
        Settings.Secure.getString(SyncManagerBase.contentResolver, Settings.Secure.ANDROID_ID);
        try {
            PackageInfo packageInfo = SyncManagerBase.appContext.getPackageManager()
                    .getPackageInfo(SyncManagerBase.appContext.getPackageName(), 0);
            // Example: versionName "4.2" with versionCode 57 yields clientId "4.2.57". If the
            // package lookup fails, retryCount keeps its prior value and both strings become
            // "unknown".
            SyncManagerBase.retryCount = packageInfo.versionCode;
            SyncManagerBase.deviceToken = packageInfo.versionName;
            SyncManagerBase.clientId = SyncManagerBase.deviceToken + "." + SyncManagerBase.retryCount;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithCause(AppBootstrap.class, "Cannot determine app version", e);
            SyncManagerBase.deviceToken = "unknown";
            SyncManagerBase.clientId = "unknown";
        }

        // waitFor blocks startup until the command finishes; any failure is only logged and
        // startup continues.
        try {
            // Disable other apps from reading from the log.
            Runtime.getRuntime().exec("logcat -P '" + android.os.Process.myUid() + "'").waitFor();
        } catch (Exception e) {
            Logger.errorWithCause(AppBootstrap.class, "Error calling logcat -P", e);
        }

        // Start logging environment
        LogWriter log = new LogWriter(AppBootstrap.class);
        log.writeLine("----------------    Start application    ----------------");
        // Runs after clientId, the log level and the system services are set, since the
        // environment lines read them.
        monitor.writeEnvironment(log);

        // We don't allow any cookie access outside the respective account sessions.
        CookieHandler.setDefault(null);

        // The key stays null when storage counts as encrypted, because the keystore handling below
        // runs only for unencrypted storage.
        SyncManagerBase.encryptionKey = null;

        // Register with Android keystore
        String encryptionKey = null;
        if (!monitor.isEncrypted()) {
            // Read the password from the key stored in the Android keystore
            String storedKey;
            // The labeled block gives a single exit: finding a private key entry breaks out with
            // its derived password, which may itself be null, while every other path (no entry, a
            // wrong entry type or an exception) falls through to the null assignment.
            readPassword:
            {
                try {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    try {
                        KeyStore.Entry entry = keyStore.getEntry("db", null);
                        if (entry != null) {
                            if (entry instanceof KeyStore.PrivateKeyEntry) {
                                storedKey = KeyPasswordHelper.passwordFromKey(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
                                if (storedKey == null) {
                                    Logger.error(KeyPasswordHelper.class, "getPassword: password is null");
                                } else {
                                    Logger.info(KeyPasswordHelper.class, "getPassword: got password of length " + storedKey.length());
                                }
                                break readPassword;
                            }
                            Logger.error(KeyPasswordHelper.class, "getPassword: corrupt keystore entry. Did not expect " + entry.getClass());
                        }
                    } catch (Exception e) {
                        Logger.errorWithCause(KeyPasswordHelper.class, "getPassword: corrupt keystore entry", e);
                    }
                } catch (Exception e) {
                    Logger.errorWithCause(KeyPasswordHelper.class, "getPassword: cannot access keystore", e);
                }
                Logger.error(KeyPasswordHelper.class, "getPassword: null exit");
                storedKey = null;
            }
            encryptionKey = storedKey;
            SyncManagerBase.encryptionKey = encryptionKey;

            // A null key from the read step, whether the entry is absent or no password could be
            // derived from it, leads to generating a new key pair under the same alias.
            if (encryptionKey == null) {
                // Create a new key pair in the Android keystore and derive the password from it
                String generatedKey = null;
                try {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // The old entry is deleted first so the new pair takes its place under the
                    // alias that the read step looks up on later launches.
                    keyStore.deleteEntry("db");
                    InputStream stream = SyncManagerBase.appContext.getAssets().open("cert.bks");
                    Certificate[] certificates = new Certificate[1];
                    KeyStore bundledStore = KeyStore.getInstance("BKS");
                    bundledStore.load(stream, "KEYSTORE_PASSWORD".toCharArray());
                    // The bundled certificate becomes the one-element chain stored with the new
                    // private key by setKeyEntry below.
                    certificates[0] = bundledStore.getCertificate("mykeystore");
                    long now = System.currentTimeMillis();
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    // 3153600000000 ms is 36,500 days, so the generated certificate stays valid
                    // for about a century from now.
                    generator.initialize(new KeyPairGeneratorSpec.Builder(SyncManagerBase.appContext).setAlias("db")
                            .setStartDate(new Date(now))
                            .setEndDate(new Date(now + 3153600000000L))
                            .setSubject(new X500Principal("cn=db")).setSerialNumber(BigInteger.ONE).build());
                    KeyPair pair = generator.generateKeyPair();
                    keyStore.setKeyEntry("db", pair.getPrivate(), null, certificates);
                    String password = KeyPasswordHelper.passwordFromKey(pair.getPrivate());
                    if (password == null) {
                        Logger.error(KeyPasswordHelper.class, "generatePassword: password is null");
                    } else {
                        Logger.info(KeyPasswordHelper.class, "generatePassword: got password of length " + password.length());
                    }
                    generatedKey = password;
                } catch (Exception e) {
                    Logger.errorWithCause(KeyPasswordHelper.class, "generatePassword: cannot access keystore", e);
                    Logger.error(KeyPasswordHelper.class, "generatePassword: null exit");
                }
                encryptionKey = generatedKey;
                SyncManagerBase.encryptionKey = encryptionKey;

                // Without a key from either step the process exits with status -1, so no later
                // step runs without a key on storage not reported as encrypted.
                if (encryptionKey == null) {
                    Logger.error(AppBootstrap.class, "Could not establish encryption key");
                    System.exit(-1);
                    return;
                }
            }
            Logger.info(AppBootstrap.class, "Obtained encryption key of length " + encryptionKey.length());
        }

        // Register Joda access to custom timezone DB
        try {

            // Joda then resolves zones through this provider; if creation fails, the error is
            // logged and setProvider is never called.
            TimeZoneProvider provider = new TimeZoneProvider();
            DateTimeZone.setProvider(provider);
        } catch (Exception e) {
            Logger.error(AppBootstrap.class, "Could not initialize timezone DB");
        }

        // Example: a 512 MB heap limit with sharedWorkerCount 2 reserves 3 x 50 MB, leaving 362 MB
        // for caches; if the reserve exceeds the limit, the result clamps to 0.
        long maxMemory = Runtime.getRuntime().maxMemory();

        // Reserve 50 MB for each shared worker plus one
        long cacheMemory = Math.max(maxMemory - (sharedWorkerCount + 1) * 52428800L, 0L);

        Logger.info(AppBootstrap.class, "max memory   = " + maxMemory);
        Logger.info(AppBootstrap.class, "cache memory = " + cacheMemory);
        // Determine available processors
        int cpus = Runtime.getRuntime().availableProcessors();
        Logger.info(AppBootstrap.class, "cpu number   = " + cpus);

        // Create the various LRU caches
        long quantum = cacheMemory >> 7;
        // The quantum is cache memory divided by 128, and the shares 7 + 60 + 60 + 1 add up to 128
        // quanta, so together the caches use the whole budget. Example: 362 MB gives a quantum of
        // about 2.8 MB, large about 19.8 MB, medium and short about 170 MB each, small about 2.8
        // MB. With a budget under 128 bytes the caches stay null, which evictCaches checks for.
        if (quantum > 0) {
            largeCache = new LruMemoryCache(7 * quantum);
            mediumCache = new LruMemoryCache(60 * quantum);
            shortCache = new LruMemoryCache(60 * quantum);
            smallCache = new LruMemoryCache(1 * quantum);
        }

        // Some singletons and caches
        new Navigator();
        new AccountCache(0);
        File tmpTenantDir = new File(SyncManagerBase.externalDir, "default");
        // The tenant file is moved out of the cache directory before that directory is emptied
        // further down and before tenantCache opens the tenants location; doing it after the wipe
        // would find nothing to move.
        StreamUtil.moveFile(
                new File(tmpTenantDir, "tenant"),
                new File(SyncManagerBase.storageDir, "tenants"));
        // smallCache may be null here when the cache budget was too small for any quantum.
        tenantCache = new BitmapFileSerializer(SyncManagerBase.storageDir, "tenants", smallCache);
        int etc = tenantCache.entryCount();
        Logger.info(AppBootstrap.class, "Entries in tenant cache    : " + etc);

        // delete old notification channels
        for (NotificationChannel channel : SyncManagerBase.notificationManager.getNotificationChannels()) {
            String channelId = channel.getId();

            // Only these five IDs are kept; any other existing channel is deleted, and the five
            // are then created below.
            if (!("Contacts".equals(channelId) || "Rooms".equals(channelId) || "Account".equals(channelId) || "App".equals(channelId) || "Notifications".equals(channelId))) {
                SyncManagerBase.notificationManager.deleteNotificationChannel(channelId);
                Logger.info(RoomRemover.class, "Notification channel " + channelId + " was deleted");
            } else {
                Logger.info(RoomRemover.class, "Notification channel " + channelId + " found");
            }
        }

        // Create the notification channel for all users for Android O and above
        RoomRemover.createChannel(R.string.notification_channel_contact, R.string.notification_channel_contact_desc, NotificationManager.IMPORTANCE_DEFAULT, "Contacts");
        RoomRemover.createChannel(R.string.notification_channel_room, R.string.notification_channel_room_desc, NotificationManager.IMPORTANCE_DEFAULT, "Rooms");
        RoomRemover.createChannel(R.string.notification_channel_account, R.string.notification_channel_account_desc, NotificationManager.IMPORTANCE_DEFAULT, "Account");
        RoomRemover.createChannel(R.string.notification_channel_app, R.string.notification_channel_app_desc, NotificationManager.IMPORTANCE_MIN, "App");
        RoomRemover.createChannel(R.string.notification_channel_notifications, R.string.notification_channel_notifications_desc, NotificationManager.IMPORTANCE_DEFAULT, "Notifications");

        ImageLoader.initDisplayMetrics();
        // Empty the cache directory on start up
        StreamUtil.wipeDirectory(SyncManagerBase.externalDir);

        // Register a callback to check for network connectivity
        monitor.refreshNetworkStatus();
        monitor.refreshWifiStatus();
        NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        // The request matches only networks with internet capability, so the callback reports
        // changes of those networks.
        SyncManagerBase.connectivityManager.registerNetworkCallback(networkRequest, new SyncNetworkCallback(monitor, 0));
    }


    /**
     * Returns false before initialize has fetched the power manager; afterwards true means the
     * system is not exempting this package from battery optimizations.
     */
    @SuppressWarnings("deprecation")
    public static boolean isBatteryOptimizationEnabled() {
        if (SyncManagerBase.powerManager != null) {
            return !SyncManagerBase.powerManager.isIgnoringBatteryOptimizations(SyncManagerBase.serverUrl);
        } else {
            return false;
        }
    }

    /**
     * Creates a new mail to support with the log file attached.
     */
    public static void sendLogEmail(Activity activity, int requestCode) {
        try {
            final String type = "text/plain";
            // The log file is exposed through the package's FileProvider authority, so the
            // receiving app gets a content URI instead of a file path.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", SyncManagerBase.monitor.createLogFile("log.txt", "crash.txt"));

            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setType(type);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@helpdesk.example"});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Team One " + SyncManagerBase.clientId + " Android " + SyncManagerBase.osVersion + " on " + SyncManagerBase.deviceModel);
            mailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            String label = "Team One Log";
            String[] mimeTypes = new String[]{type};
            ClipData.Item item = new ClipData.Item(uri);
            // The URI is placed both as EXTRA_STREAM and as ClipData, and the read flag grants
            // access to the ClipData URI to whichever app the user picks in the chooser.
            mailIntent.setClipData(new ClipData(label, mimeTypes, item));
            mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(mailIntent, SyncManagerBase.appContext.getString(R.string.app_menu_mail));
            activity.startActivityForResult(chooser, requestCode);
        } catch (Exception e) {
            // Any exception from building the URI or starting the chooser is shown in a
            // non-cancelable dialog; getMessage can return null, which leaves the message empty.
            final String message = e.getMessage();
            final Context context = new ContextThemeWrapper(activity, R.style.AlertDialog);
            new AlertDialog.Builder(context)
                    .setTitle(activity.getString(R.string.error_title))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.OK, null)
                    .setMessage(message)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Show an error dialog.
     *
     * @param context The context to run in.
     * @param title   The title.
     * @param message The message.
     * @param listener The listener of the positive button.
     */
    public static void showErrorDialog(Context context, int title, int message, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the dialog closes only through the OK button, whose listener may be
        // null.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialog))
                .setTitle(context.getString(title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.OK, listener)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    /**
     * Show toast.
     *
     * @param message The message to show.
     */
    public static void showToast(int message) {
        // Uses the application context, so it works without an activity but requires initialize to
        // have run.
        Toast toast = Toast.makeText(SyncManagerBase.appContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeEnvironment(LogWriter log) {
        log.writeLine("Timestamp   : " + DateUtils2.formatIso(System.currentTimeMillis()));
        log.writeLine("App version : " + SyncManagerBase.clientId);
        log.writeLine("OS version  : " + SyncManagerBase.osVersion);
        log.writeLine("Device type : " + SyncManagerBase.deviceModel);
        log.writeLine("Encryption  : " + (isEncrypted() ? "ENC" : "NOENC"));
        log.writeLine("Log Level   : " + Logger.levelNames[Logger.level]);
        NotificationManagerCompat notificationManagerWrapper = NotificationManagerCompat.from(SyncManagerBase.appContext);
        log.writeLine("Push Enabled: " + (notificationManagerWrapper.areNotificationsEnabled()));
        boolean batteryOptimizationEnabled = isBatteryOptimizationEnabled();
        log.writeLine("Battery Opt : " + (batteryOptimizationEnabled));

        StringBuilder calendarsLine = new StringBuilder();
        List<String> accountIds = new LinkedList<String>();
        // The read lock is held only while collecting account IDs and is released in finally even
        // if the account manager throws; the log line is written after release.
        ReentrantReadWriteLock.ReadLock itr = AccountUtils.lock.readLock();
        // Acquire shared lock for the calendar sync adapter(s)
        itr.lock();
        try
        {
            Iterator<Account> accounts = Arrays.asList(SyncManagerBase.accountManager.getAccountsByType("com.sap.sports.calendar"))
                    .iterator();
            while (accounts.hasNext())
            {
                // getUserData can return null for an account without this key, which then appears
                // as "null" in the list.
                accountIds.add(SyncManagerBase.accountManager.getUserData(accounts.next(), "accountId"));
            }
        }
        finally
        {
            // Release shared lock for the calendar sync adapter(s)
            itr.unlock();
        }

        // The list's own formatting is used, e.g. "[a1, a2]", or "[]" when no calendar account
        // exists.
        calendarsLine.append(accountIds);
        log.writeLine("Calendars   : " + calendarsLine.toString());
    }

    /**
     * Determines if storage is encrypted.
     *
     * @return The flag indicating encryption.
     */
    public boolean isEncrypted() {
        // Dirty little cheat to auto-encrypt when debugging
        if ((SyncManagerBase.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        // Check the encryption status reported by Android
        int st = SyncManagerBase.devicePolicyManager == null
                ? DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED
                : SyncManagerBase.devicePolicyManager.getStorageEncryptionStatus();
        // Without a device policy manager the status counts as unsupported, so the result is
        // false; only the three active states count as encrypted.
        return st == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || st == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
                || st == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;
    }


    /**
     * Evict caches using the given level.
     */
    public void evictCaches(int level) {
        Logger.info(AppBootstrap.class, "Evicting memory, eviction level " + level);
        // Levels are cumulative: 1 clears the short cache, 2 adds medium, 3 adds large and 4 or
        // more adds the small cache; 0 or a negative level clears nothing. The null checks cover
        // caches never created when the memory budget was too small.
        if (level >= 1) {
            if (shortCache != null)
                shortCache.evictAll();
            if (level >= 2) {
                if (mediumCache != null)
                    mediumCache.evictAll();
                if (level >= 3) {
                    if (largeCache != null)
                        largeCache.evictAll();
                    if (level >= 4) {
                        if (smallCache != null)
                            smallCache.evictAll();
                    }
                }
            }
        }
    }

    /**
     * Handles account errors by escalating them to the user interface where possible.
     *
     * @param account   The account affected.
     * @param exception The exception causing the call.
     */
    public void handleAccountError(Account2 account, Exception exception) {
        // Payment required: request the consent
        if (exception instanceof PaymentRequiredException) {
            // A payment-required error only schedules the consent task and skips the activity
            // escalation below.
            new NotificationConfigSyncTask((AccountRecord) account, "consent", null).schedule((byte) 4);
            return;
        }

        Activity activity = ActivityTracker.currentActivity();

        // Escalate if in background
        if ((!(activity instanceof NavigationActivity) && !(activity instanceof LogonActivity))) {
            Intent intent = activity == null ? null : activity.getIntent();
            String uiAccountId = intent == null ? null : intent.getStringExtra("accountId");
            // account.accountId must not be null; uiAccountId may be null.
            if (account.accountId.equals(uiAccountId))
                NavigationActivity.restartAppForAccount("credentials", activity, (AccountRecord) account);
            else
                Logger.error(AppBootstrap.class, "Unhandled account state escalation for accountId/uiAccountId " + account.accountId + "-" + uiAccountId);
            return;
        }

        // When the top activity is a navigation or logon screen, the restart happens without the
        // account ID check.
        NavigationActivity.restartAppForAccount("credentials", activity, (AccountRecord) account);
    }

    /**
     * Determines if rich media should be downloaded.
     *
     * @return the indication flag
     */
    public boolean isMediaDownloadEnabled() {
        // Unset values default to "1", which ties downloads to the result of refreshWifiStatus;
        // "2" always allows them and any other value disables them.
        String value = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString("prefMediaDownload", "1");
        if ("1".equals(value))
            return refreshWifiStatus();
        if ("2".equals(value))
            return true;

        return false;
    }
}
