/*
 * Copies an attachment's locally stored file into a public external directory in the background.
 * Type 1 goes to Pictures and everything else goes to Downloads, with the name built from fileId
 * plus an extension from the MIME type. For type 1, compute also inserts the copy into the
 * MediaStore and returns the resulting URL string as the task result, which onSuccess logs. A
 * missing or unreadable source or a failed copy throws ProcessingException, and onError then shows
 * an error dialog over the activity.
 */
package com.sap.sports.teamone.v2.application;

import android.os.Environment;
import android.provider.MediaStore;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import storage.FileStore;
import app.task.NetworkTask;
import app.util.Logger;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Asynchronously saves attachment file to the public shared location.
 */
public final class SaveTask extends NetworkTask {

    public final MediaSlideActivity slideActivity;
    public final FeedItemAttachment attachment;
    /**
     * Set in compute and read in onSuccess; it is null if compute failed before choosing the
     * target.
     */
    public File savedFile; // holds saved file address

    public SaveTask(MediaSlideActivity slideActivity, AccountRecord account, FeedItemAttachment attachment) {
        super(account, (byte) 0);
        this.slideActivity = slideActivity;
        addKeySuffix(attachment.fileId);
        this.attachment = attachment;
    }

    @Override
    public final Object compute() throws ProcessingException, FileNotFoundException {
        // The account given to the constructor is the session, and its attachment storage holds
        // the downloaded file.
        FileStore attachmentStorage = ((AccountRecord) session).attachmentStorage;

        final File source = attachmentStorage.getFile(attachment.fileId);
        // A missing or unreadable source falls through to the ProcessingException.
        if(source != null && source.canRead()) {
            int type = attachment.attachmentType();
            String directory = type == 1 ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS;
            savedFile = new File(Environment.getExternalStoragePublicDirectory(directory),
                    StreamUtil.appendExtension(attachment.fileId, attachment.fileMimeType()));
            // A false result from the copy also reaches the exception below.
            boolean result = StreamUtil.copyFile(source, savedFile);
            if(result) {
                if(type == 1) {
                    // make the image known to the media store
                    return MediaStore.Images.Media.insertImage(slideActivity.getContentResolver(),
                            savedFile.getAbsolutePath(), savedFile.getName(), null);
                }
                // Non-image saves finish with a null result.
                return null;
            }
        }
        throw new ProcessingException("File copy error");
    }

    @Override
    public final void onError() {
        AppBootstrap.showErrorDialog(slideActivity, R.string.error, R.string.media_save_error, null);
    }

    @Override
    public final void onSuccess() {
        AppBootstrap.showToast(R.string.save_successful);
        if(Logger.isDebugEnabled()) {
            String saved = savedFile.getAbsolutePath();
            Logger.debug(SaveTask.class, "published to file " + saved);
            // For non-image attachments the result is null, so "null" is logged.
            String url = (String)result;
            Logger.debug(SaveTask.class, "media store url = " + url);
        }
    }
}
