/*
 * Copies an attachment's locally stored file into the shared MediaStore so other apps can see it.
 * compute inserts a pending entry in the collection matching the attachment type, writes the
 * file's bytes to it, then clears the pending flag and returns the entry's path. onSuccess shows a
 * toast and logs that path, and onError shows a failure dialog.
 */
package com.sap.sports.teamone.v2.application;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.task.NetworkTask;
import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class MediaStoreExportTask extends NetworkTask
{
	public final MediaSlideActivity activity;
	public final FeedItemAttachment attachment;
	
	public MediaStoreExportTask(final MediaSlideActivity activity, final AccountRecord accountRecord, final FeedItemAttachment attachment) {
        super(accountRecord, (byte)0);
        this.activity = activity;
        // Adds the file id to the task key, so exports of different attachments get different
        // keys.
        this.addKeySuffix(attachment.fileId);
        this.attachment = attachment;
    }

    @Override
    public final Object compute() throws ProcessingException, IOException {
        final AccountRecord accountRecord = (AccountRecord)this.session;
        final FeedItemAttachment attachment = this.attachment;
        final File file = accountRecord.attachmentStorage.getFile(attachment.fileId);
        // Fails before any MediaStore entry is inserted, so a missing or unreadable file leaves
        // nothing behind.
        if (file == null || !file.canRead()) {
            throw new ProcessingException("File copy error");
        }
        final String mimeType = attachment.fileMimeType();
        final ContentResolver contentResolver = this.activity.getContentResolver();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", StreamUtil.appendExtension(attachment.fileId, mimeType));
        contentValues.put("mime_type", mimeType);
        // A pending entry stays hidden from other apps until the flag is cleared after the write
        // below.
        contentValues.put("is_pending", (Integer)1);
        final int type = attachment.attachmentType();
        Uri uri;
        // Type 1 goes to the images collection and 2 to video, both under Pictures; 11 goes to
        // audio under Music; any other type lands in Downloads.
        if (type == 1) {
            contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        else if (type == 2) {
            contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
            uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        else if (type == 11) {
            contentValues.put("relative_path", Environment.DIRECTORY_MUSIC);
            uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        else {
            contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
            uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        }
        if (uri == null) {
            throw new ProcessingException("Media store error");
        }
        try (final OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            if (outputStream != null) {
                final FileInputStream in = new FileInputStream(file);
                // The whole file is read into memory and then written in one call.
                final byte[] bytes = StreamUtil.readBytes(in);
                in.close();
                outputStream.write(bytes);
                outputStream.flush();
            }
        }
        // Cleared so the update changes only the pending flag and does not rewrite name, type or
        // path.
        contentValues.clear();
        contentValues.put("is_pending", (Integer)0);
        contentResolver.update(uri, contentValues, null, null);
        // Only the path part of the content URI is returned; onSuccess logs it as the result.
        return uri.getPath();
    }
    
    @Override
    public final void onError() {
        AppBootstrap.showErrorDialog(this.activity, R.string.attachment_download, R.string.export_failed, null);
    }
    
    @Override
    public final void onSuccess() {
        AppBootstrap.showToast(R.string.export_saved);
        // Checked first so the log string is built only when debug logging is on.
        if (Logger.isDebugEnabled()) {
            final String s = (String)this.result;
            Logger.debug(MediaStoreExportTask.class, "media store url = " + s);
        }
    }
}
