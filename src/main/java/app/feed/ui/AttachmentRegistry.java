/*
 * Collects attachments picked for sending in a static list shared by all callers. addFromUri reads
 * size and MIME type through the content resolver, refuses files of 262144000 bytes or more with a
 * toast, falls back to the URL extension for the type, and relabels octet-stream data as JPEG when
 * it starts with the JPEG marker. register stores the URI path on the attachment, which isAttached
 * uses to spot a URI already added.
 */
package app.feed.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.core.AppBootstrap;
import app.sync.SyncManagerBase;
import app.util.Logger;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public abstract class AttachmentRegistry
{
	public static final ArrayList<FeedItemAttachment> attachments = new ArrayList<FeedItemAttachment>();

	public static String pendingPath;

	public static void register(FeedItemAttachment att, Uri uri)
	{
		att.originalPath = null == uri ? null : uri.getPath();
		attachments.add(att);
	}

	public static void addFromUri(Uri uri, String mimeType)
	{
		String[] columns = { MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.MIME_TYPE };
		ContentResolver resolver = SyncManagerBase.contentResolver;
		Cursor cursor = resolver.query(uri, columns, null, null, null);
		// Stays 0 when the cursor is null, empty or lacks the size column, so an unknown size
		// passes the limit.
		long attSize = 0L;
		if (cursor != null)
		{
			boolean hasRow = cursor.moveToFirst();
			int sizeIndex = cursor.getColumnIndex(columns[0]);
			if (hasRow && sizeIndex >= 0)
			{
				attSize = cursor.getLong(sizeIndex);
			}
			int mimeIndex = cursor.getColumnIndex(columns[1]);
			if (hasRow && mimeIndex >= 0)
			{
				// A type from the resolver replaces the one the caller passed.
				mimeType = cursor.getString(mimeIndex);
			}
			cursor.close();
		}
		// 250 MB
		if (attSize < 262144000L)
		{
			if (null == mimeType)
			{
				String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
			}
			if (Logger.isDebugEnabled())
			{
				Logger.debug(AttachmentRegistry.class, "Adding attachment for uri = " + String.valueOf(uri) //
					+ ", mimeType = " + mimeType);
			}
			if ("application/octet-stream".equals(mimeType))
			{
				// data of unknown type that starts with the JPEG marker FF D8 is taken as a JPEG image
				boolean isJpegImgHeader = false;
				InputStream inStream = null;
				try
				{
					inStream = resolver.openInputStream(uri);
					byte[] buf = new byte[2];
					// Fewer than two bytes read, or any exception while opening or reading, leaves
					// the flag false and the type unchanged.
					isJpegImgHeader = inStream.read(buf) == 2 && buf[0] == -1 && buf[1] == -40;
				}
				catch (Exception ignore)
				{
				}
				finally
				{
					if (null != inStream)
					{
						try
						{
							inStream.close();
						}
						catch (IOException e)
						{
						}
					}
				}
				if (isJpegImgHeader)
				{
					if (Logger.isDebugEnabled())
					{
						Logger.debug(AttachmentRegistry.class, "Overriding mimeType to image/jpeg for uri = " + String.valueOf(uri));
					}
					mimeType = "image/jpeg";
				}
			}
			FeedItemAttachment att = new FeedItemAttachment(uri, mimeType, null);
			register(att, uri);
		}
		else
		{
			AppBootstrap.showToast(R.string.attachSizeExceeded);
		}
	}

	public static boolean isAttached(Uri uri)
	{
		// Paths are compared with Objects.equals, so a null URI matches an attachment registered
		// with a null URI.
		String path = null == uri ? null : uri.getPath();
		for (Object source : attachments)
		{
			if (Objects.equals(path, ((FeedItemAttachment)source).originalPath))
			{
				return true;
			}
		}
		return false;
	}
}
