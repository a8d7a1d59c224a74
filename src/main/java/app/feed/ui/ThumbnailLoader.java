/*
 * Background task that fills an attachment's thumbnail bitmap and then shows it. The constructor
 * clears any earlier thumbnail, doWork builds a new one, and onResult puts it into the image view
 * and reveals the optional overlay. Local attachments are rendered from their temporary file by
 * attachment type; others are decoded from the account's preview storage. Failures leave the
 * thumbnail null, which onResult treats as nothing to show.
 */
package app.feed.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import app.account.AccountRecord;
import app.feed.ImageLoader;
import app.media.AttachmentThumbnailTask;
import app.sync.SyncManagerBase;
import app.task.BackgroundTask;
import app.util.BitmapUtils;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

public final class ThumbnailLoader extends BackgroundTask
{
	public final AccountRecord app;
	public final FeedItemAttachment attachment;
	public final ImageView thumbView;
	public final ImageView overlay;

	public ThumbnailLoader(AccountRecord app, FeedItemAttachment attachment, ImageView view, ImageView overlay)
	{
		super();
		this.app = app;
		this.attachment = attachment;
		this.thumbView = view;
		this.overlay = overlay;
		// Cleared here so a bitmap from an earlier load is not shown if this one produces none.
		attachment.thumbnail = null;
	}

	@Override
	public final void doWork()
	{
		FeedItemAttachment att = attachment;
		if (att.isLocal)
		{
			File file = att.temporaryFileDescriptor();
			if (file != null && file.canRead())
			{
				try
				{
					generateThumbnail(file);
				}
				catch (Exception e)
				{
					Logger.error(ThumbnailLoader.class, "Error while generating thumbnail: " + e.getMessage());
				}
			}
			else
			{
				Logger.error(ThumbnailLoader.class, "Error reading content file while generating thumbnail");
			}
		}
		else
		{
			File file = app.previewStorage.getFile(att.fileId);
			// A missing or unreadable preview is skipped without logging, leaving no thumbnail.
			if (file != null && file.canRead())
			{
				try
				{
					att.thumbnail = BitmapUtils.decodeScaledFile(file, ImageLoader.thumbnailSize);
				}
				catch (Exception e)
				{
					Logger.error(ThumbnailLoader.class, "Error while generating thumbnail from preview: " + e.getMessage());
				}
			}
		}
	}

	@Override
	public final void onResult()
	{
		Bitmap bmp = attachment.thumbnail;
		if (bmp != null)
		{
			thumbView.setImageBitmap(bmp);
			if (overlay != null)
			{
				overlay.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void generateThumbnail(File file) throws HttpException, ProcessingException, IOException, JSONException
	{
		FeedItemAttachment att = attachment;
		// Type 1 decodes the file, 2 takes a video frame, 11 uses the picture embedded in the
		// media metadata, 4 loads thumbnail bytes using the file's text, and 3 renders a PDF
		// thumbnail; other types get no thumbnail.
		switch (att.attachmentType())
		{
			case 1:
				att.thumbnail = BitmapUtils.decodeScaledFile(file, ImageLoader.thumbnailSize);
				return;
			case 2:
			{
				Uri uri = Uri.fromFile(file);
				String vidPath = uri.getPath();
				ContentResolver resolver = SyncManagerBase.contentResolver;
				// The DATA column, when the resolver returns a row, replaces the path taken from
				// the file URI; otherwise the file's own path is used.
				Cursor c = resolver.query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
				if (null != c)
				{
					int columnIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					if (c.moveToFirst())
						vidPath = c.getString(columnIndex);
					c.close();
				}
				Bitmap bitmap = ImageLoader.extractVideoFrame(-1L, vidPath);
				// Unlike type 1, which is only scaled, the frame is cropped to a square of
				// thumbnailSize, as are the results of types 11, 4 and 3.
				att.thumbnail = BitmapUtils.cropSquareWithMask(bitmap, null, ImageLoader.thumbnailSize, null);
				return;
			}
			case 11:
			{
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				// Exceptions from here propagate to doWork, which logs them.
				retriever.setDataSource(file.getPath());
				byte[] data = retriever.getEmbeddedPicture();
				// No embedded picture leaves the thumbnail null.
				if (null != data)
				{
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, new BitmapFactory.Options());
					att.thumbnail = BitmapUtils.cropSquareWithMask(bitmap, null, ImageLoader.thumbnailSize, null);
				}
				return;
			}
			case 4:
			{
				// the file holds text from which the thumbnail bytes are loaded
				FileInputStream stream = new FileInputStream(file);
				// The whole file is read into memory and decoded as UTF-8 before being passed on.
				byte[] data = StreamUtil.readBytes(stream);
				stream.close();
				String content = new String(data, StandardCharsets.UTF_8);
				byte[] resp = AttachmentThumbnailTask.loadThumbnailBytes(app, null, content);
				if (null != resp)
				{
					Bitmap bitmap = BitmapUtils.decodeBitmapWithOrientation(resp);
					att.thumbnail = BitmapUtils.cropSquareWithMask(bitmap, null, ImageLoader.thumbnailSize, null);
				}
				return;
			}
			case 3:
				att.thumbnail = BitmapUtils.cropSquareWithMask(ImageLoader.renderPdfThumbnail(file), null, ImageLoader.thumbnailSize, null);
				return;
		}
	}
}
