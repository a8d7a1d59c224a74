/*
 * Copies a stored attachment into the file given by the activity's getSharedFile, then offers it
 * to other apps. On success it builds the share intent and, when some app can handle it, launches
 * a chooser through the activity's permissionLauncher. Both success and error reset the activity's
 * shareInProgress flag so a new share can start.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import storage.FileStore;
import app.task.NetworkTask;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.File;

public final class ShareFileTask extends NetworkTask {

    public final MediaSlideActivity slideActivity;
    public final String fileName;
    public final String mimeType;
    public final String subject;

    public ShareFileTask(MediaSlideActivity activity, AccountRecord account,
                  String fileId, String mimeType, String subject) {
        super(account, (byte) 0);
        this.slideActivity = activity;
        // fileId, MIME type and subject are all passed to addKeySuffix.
        addKeySuffix(fileId, mimeType, subject);
        this.fileName = fileId;
        this.mimeType = mimeType;
        this.subject = subject;
    }

    @Override
    public final Object compute() throws ProcessingException {
        final FileStore attachmentStorage = ((AccountRecord) session).attachmentStorage;
        final File source = attachmentStorage.getFile(fileName);
        if(source != null && source.canRead()) {
            // The target comes from getSharedFile with the same name and MIME type that
            // getShareIntent receives in onSuccess.
            boolean result = StreamUtil.copyFile(source, slideActivity.getSharedFile(fileName, mimeType));
            if(result) {
                return null;
            }
        }
        throw new ProcessingException("File copy error");
    }

    @Override
    public final void onError() {
        // The flag is reset before the dialog so a retry is possible.
        slideActivity.shareInProgress.set(false);
        AppBootstrap.showErrorDialog(slideActivity, R.string.error, R.string.media_save_error, null);
    }

    @Override
    public final void onSuccess() {
        slideActivity.shareInProgress.set(false);
        Intent intent = slideActivity.getShareIntent(fileName, mimeType, subject);
        final PackageManager pm = slideActivity.getPackageManager();
        // With no app resolving the intent, the task ends silently after resetting the flag.
        if(intent.resolveActivity(pm) != null) {
            final String messageText = slideActivity.getString(R.string.share_message);
            // The chooser is titled with the share_message string.
            intent = Intent.createChooser(intent, messageText);
            slideActivity.permissionLauncher.launch(intent);
        }
    }
}
