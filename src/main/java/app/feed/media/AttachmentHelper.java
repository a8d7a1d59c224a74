/*
 * Binds feed attachments to list tiles and schedules their downloads. downloadAttachments counts
 * the downloads a batch needs, then starts one task per download; each task reports to a wrapper,
 * and all the wrappers share one countdown for the caller's listener. bindAttachment picks a
 * placeholder icon or a cached preview for each attachment type, and starts a background load when
 * nothing is cached. showIcon and showBitmapInView then call updateOverlays, which redraws the
 * caption, the type badge and the play symbol from three things: the attachment type, the state
 * from videoDownloadState, and whether a placeholder is showing. bindPreviewImage, showBitmap and
 * setCaption do the same for the larger preview holder.
 */
package app.feed.media;

import app.feed.ImageHolder;
import span.IconTypefaceSpan;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.account.AccountRecord;
import app.core.AppBootstrap;
import app.media.AttachmentDownloader;
import app.media.AttachmentThumbnailTask;
import app.media.ImageFileLoader;
import app.media.PdfThumbnailTask;
import app.media.PictureCropTask;
import app.media.UrlImageTask;
import app.media.VideoDownloadTask;
import app.media.VideoPreviewTask;
import app.sync.SyncManagerBase;
import app.task.NetworkTask;
import app.util.BitmapUtils;
import app.util.Logger;
import app.util2.IconFactory;
import app.feed.ImageLoader;
import com.sap.sports.teamone.base.util.IconManager.ICON;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.feed.ScoutingRequest;
import widget.AvatarView;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Has only static members, and is abstract, so it is not instantiated.
 */
public abstract class AttachmentHelper {
	/**
	 * A shared zero-length array for places that need an attachment array but have nothing to put
	 * in it.
	 */
	public static final FeedItemAttachment[] EMPTY_ATTACHMENTS = new FeedItemAttachment[0];

	/**
	 *
	 * @param accountRecord		the account record
	 * @param priority			the priority
	 * @param attachments		the attachments to be downloaded
	 * @param videoDownloadMode	the video download mode (1 = previews only, 2 = video files only, otherwise both)
	 * @param listener			the listener
	 *
	 */
	public static void downloadAttachments(
			final AccountRecord accountRecord,
			final byte priority,
			final AbstractList<FeedItemAttachment> attachments,
			final int videoDownloadMode, 
			final AttachmentListener listener) {
		// Works in two passes over the same list: the first only counts tasks, the second starts
		// them. The count seeds the AtomicInteger shared by every CountingAttachmentListener, so
		// the first pass must count exactly the tasks the second pass schedules. Both switches
		// list the same types under the same conditions.
		if (Logger.isDebugEnabled()) {
			Logger.debug(AttachmentHelper.class, "requested # attachments = " + attachments.size() + ", video download mode = " + videoDownloadMode);
		}
		/*
		 * Collect the items and check the number of attachments to be downloaded
		 */
		int numberOfItems = 0;
		for (FeedItemAttachment attachment : attachments) {
			switch (attachment.attachmentType()) {
				case 1:
				case 3:
				case 4:
				case 10:
				case 11:
				case 12:
				/*
				 * One download per item
				 */
					numberOfItems++;
					break;
				case 2:
				/*
				 * Preview unless mode 2, video file unless mode 1
				 */
					if (videoDownloadMode != 2) {
						numberOfItems++;
					}
					if (videoDownloadMode != 1) {
						numberOfItems++;
					}
					break;
				case 7:
				case 8:
				case 9:
					// Types 7 to 9 need a non-null scoutingRequest. Each side counts once when it
					// has a file id or a logo id, which matches the if/else-if below that starts
					// at most one crop per side. A side with neither id adds nothing.
					final ScoutingRequest scoutRequest = attachment.scoutingRequest;
					if ((scoutRequest.homeTeamFileId != null) || (scoutRequest.homeTeamLogoId != null)) {
						numberOfItems++;
					}
					if ((scoutRequest.awayTeamFileId != null) || (scoutRequest.awayTeamLogoId != null)) {
						numberOfItems++;
					}
					break;
				/*
				 * Items of other types are not downloaded
				 */
				default:
					break;
			}
		}
		/*
		 * Schedule the download tasks and fire the listener at the end
		 */
		if (numberOfItems > 0) {
			final AtomicInteger counter = new AtomicInteger(numberOfItems);
			for (FeedItemAttachment attachment : attachments) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(AttachmentHelper.class, "retrieving attachment = " + attachment.fileId + ", video download mode = " + videoDownloadMode);
				}
				// A wrapper is made for each attachment, and all of them share the one counter. A
				// video in mode 0 hands the same wrapper to both of its tasks.
				final CountingAttachmentListener countingListener = new CountingAttachmentListener(listener, counter, attachment);
				switch (attachment.attachmentType()) {
					case 1:
						// Every task is scheduled with the caller's priority. The byte passed to
						// the constructor varies: 3 for the video file, 1 for types 10 and 12, and
						// 2 for the rest.
						new ImageFileLoader(accountRecord, attachment, (byte) 2, countingListener).schedule(priority);
						break;
					case 2:
						if (videoDownloadMode != 2) {
							new VideoPreviewTask(accountRecord, attachment, (byte) 2, countingListener).schedule(priority);
						}
						if (videoDownloadMode != 1) {
							new VideoDownloadTask(accountRecord, attachment, (byte) 3, countingListener).schedule(priority);
						}
						break;
					case 3:
						new PdfThumbnailTask(accountRecord, attachment, (byte) 2, countingListener).schedule(priority);
						break;
					case 4:
						new AttachmentThumbnailTask(accountRecord, attachment, (byte) 2, countingListener).schedule(priority);
						break;
					case 7:
					case 8:
					case 9:
						// A file id wins over a logo id. The boolean passed with it is true for
						// file ids and false for logo ids, and the crops are stored in
						// profileStorage.
						if (attachment.scoutingRequest.homeTeamFileId != null) {
							new PictureCropTask(accountRecord, attachment.scoutingRequest.homeTeamFileId, true, null, accountRecord.profileStorage, countingListener).schedule(priority);
						} else if (attachment.scoutingRequest.homeTeamLogoId != null) {
							new PictureCropTask(accountRecord, attachment.scoutingRequest.homeTeamLogoId, false, null, accountRecord.profileStorage, countingListener).schedule(priority);
						}
						if (attachment.scoutingRequest.awayTeamFileId != null) {
							new PictureCropTask(accountRecord, attachment.scoutingRequest.awayTeamFileId, true, null, accountRecord.profileStorage, countingListener).schedule(priority);
						} else if (attachment.scoutingRequest.awayTeamLogoId != null) {
							new PictureCropTask(accountRecord, attachment.scoutingRequest.awayTeamLogoId, false, null, accountRecord.profileStorage, countingListener).schedule(priority);
						}
						break;
					case 10:
					case 12:
						// Types 10 and 12 share the same downloader arguments. Type 11 differs in
						// both the byte and the trailing int.
						new AttachmentDownloader(accountRecord, attachment, (byte) 1, countingListener, 1).schedule(priority);
						break;
					case 11:
						new AttachmentDownloader(accountRecord, attachment, (byte) 2, countingListener, 0).schedule(priority);
						break;
					default:
						break;
				}
			}
		} else {
			if (Logger.isDebugEnabled()) {
				Logger.debug(AttachmentHelper.class, "no items for download");
			}
			// With nothing to download, including an empty list, the listener is called at once on
			// the calling thread, because no task exists to report back.
			listener.onFinished();
		}
	}

	/**
	 * Shows an attachment on a tile at once and, when needed, starts a background load at priority
	 * 4 that fills the tile in later. The holder is tagged with the attachment id first, recording
	 * which attachment it now displays. Each branch ends in showIcon or showBitmapInView, so the
	 * overlays are refreshed on every bind.
	 */
	public static void bindAttachment(
			final AccountRecord accountRecord,
			final FeedItemAttachment attachment,
			final ImageHolder imageHolder,
			final int videoDownloadState) {
		imageHolder.boundAttachmentId = attachment.attachmentId;
		// The attachment text is set first. Types 5, 6 and 7 to 9 replace it below with their own
		// title or match description.
		if (imageHolder.textView != null) {
			((TextView) imageHolder.textView).setText(attachment.text);
		}
		final int kind = attachment.attachmentType();
		final AvatarView avatar = (AvatarView) imageHolder.avatar;
		switch (kind) {
			case 2: // video
				// showCachedOrIcon returns true only when no cached preview was found and an icon
				// is showing; only then is a load started. A stored preview is read back with
				// UrlImageTask; otherwise a VideoPreviewTask is scheduled.
				if (showCachedOrIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.VIDEO_BG)) {
					final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 1);
					if (accountRecord.previewStorage.contains(attachment.fileId)) {
						new UrlImageTask(accountRecord, attachment.fileId, accountRecord.previewStorage, listener).startWithPriority((byte) 4);
					} else {
						new VideoPreviewTask(accountRecord, attachment, (byte) 2, listener).schedule((byte) 4);
					}
				}
				break;
			case 3: // pdf
				if (showCachedOrIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.PDF_BG)) {
					final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 1);
					if (accountRecord.previewStorage.contains(attachment.fileId)) {
						new UrlImageTask(accountRecord, attachment.fileId, accountRecord.previewStorage, listener).startWithPriority((byte) 4);
					} else {
						// When the metadata marks the download as blocked and the file is already
						// in attachment storage, a fixed crash icon is shown instead of starting a
						// thumbnail task. Null metadata goes on to the thumbnail task.
						final SportsFileMetadata info = (SportsFileMetadata) DownloadMetadataCache.forFileId(accountRecord, attachment.fileId).load();
						if (info != null && info.downloadIsBlocked && accountRecord.attachmentStorage.contains(attachment.fileId)) {
							showBitmapInView(accountRecord, attachment, imageHolder, videoDownloadState, IconFactory.getIconBitmap(ICON.CRASH), false);
						} else {
							new PdfThumbnailTask(accountRecord, attachment, (byte) 2, listener).schedule((byte) 4);
						}
					}
				}
				break;
			case 1: // image
				if (showCachedOrIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.PHOTO_BG)) {
					// For images, the callback's last argument is 1 when reading a stored preview
					// and 0 when loading the image file itself.
					if (accountRecord.previewStorage.contains(attachment.fileId)) {
						final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 1);
						new UrlImageTask(accountRecord, attachment.fileId, accountRecord.previewStorage, listener).startWithPriority((byte) 4);
					} else {
						final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 0);
						new ImageFileLoader(accountRecord, attachment, (byte) 2, listener).schedule((byte) 4);
					}
				}
				break;
			case 4: // link
				if (showCachedOrIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.LINK_BG)) {
					final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 1);
					if (accountRecord.previewStorage.contains(attachment.fileId)) {
						new UrlImageTask(accountRecord, attachment.fileId, accountRecord.previewStorage, listener).startWithPriority((byte) 4);
					} else {
						new AttachmentThumbnailTask(accountRecord, attachment, (byte) 2, listener).schedule((byte) 4);
					}
				}
				break;
			case 10:
				// Shows a drawable chosen by getTileResId, loaded through the context of the
				// avatar's primary image. The file is downloaded in the background only if
				// attachment storage lacks it, and the tile does not wait for that download.
				showBitmapInView(accountRecord, attachment, imageHolder, videoDownloadState,
						BitmapUtils.drawableToBitmap(BitmapUtils.getCachedDrawable(((ImageView) avatar.primaryImage).getContext(), attachment.getTileResId())), false);
				if (!accountRecord.attachmentStorage.contains(attachment.fileId)) {
					new AttachmentDownloader(accountRecord, attachment).schedule((byte) 4);
				}
				break;
			case 12: // document
				// Keeps the document icon and downloads the file only if it is not stored yet.
				showIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.DOCUMENT_BG);
				if (!accountRecord.attachmentStorage.contains(attachment.fileId)) {
					new AttachmentDownloader(accountRecord, attachment).schedule((byte) 4);
				}
				break;
			case 11: // audio
				if (showCachedOrIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.AUDIO_BG)) {
					final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 1);
					if (accountRecord.previewStorage.contains(attachment.fileId)) {
						new UrlImageTask(accountRecord, attachment.fileId, accountRecord.previewStorage, listener).startWithPriority((byte) 4);
					} else {
						// Without a stored preview, audio goes through AttachmentDownloader with
						// the same arguments downloadAttachments uses for type 11.
						new AttachmentDownloader(accountRecord, attachment, (byte) 2, listener, 0).schedule((byte) 4);
					}
				}
				break;
			case 5: { // questionnaire
				if (imageHolder.textView != null) {
					((TextView) imageHolder.textView).setText(attachment.questionnaire.title);
				}
				// The icon goes up first so the tile is not empty while the cover loads. A cover
				// is used only when it is of type 1. It is looked up in memory, then in the stored
				// previews, and otherwise loaded from the cover's own file. Any other cover leaves
				// the icon in place.
				showIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.QUESTIONNAIRE_BG);
				final FeedItemAttachment cover = attachment.questionnaire.cover;
				if (cover != null && cover.attachmentType() == 1) {
					final Bitmap preview = (Bitmap) accountRecord.previewStorage.getCached(attachment.questionnaire.cover.fileId);
					if (preview != null) {
						showBitmapInView(accountRecord, attachment, imageHolder, videoDownloadState, preview, false);
					} else if (accountRecord.previewStorage.contains(attachment.questionnaire.cover.fileId)) {
						final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 1);
						new UrlImageTask(accountRecord, attachment.questionnaire.cover.fileId, accountRecord.previewStorage, listener).startWithPriority((byte) 4);
					} else {
						final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 0);
						new ImageFileLoader(accountRecord, attachment.questionnaire.cover, (byte) 2, listener).schedule((byte) 4);					
					}
				}
				break;
			}
			case 6: { // info package
				if (imageHolder.textView != null) {
					((TextView) imageHolder.textView).setText(attachment.infoPackage.title);
				}
				// Same cover lookup as for type 5, but using the info package cover.
				showIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.INFOPACKAGE_BG);
				if (attachment.infoPackage.cover != null && attachment.infoPackage.cover.attachmentType() == 1) {
					final Bitmap preview = (Bitmap) accountRecord.previewStorage.getCached(attachment.infoPackage.cover.fileId);
					if (preview != null) {
						showBitmapInView(accountRecord, attachment, imageHolder, videoDownloadState, preview, false);
					} else if (accountRecord.previewStorage.contains(attachment.infoPackage.cover.fileId)) {
						final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 1);
						new UrlImageTask(accountRecord, attachment.infoPackage.cover.fileId, accountRecord.previewStorage, listener).startWithPriority((byte) 4);
					} else {
						final TileImageCallback listener = new TileImageCallback(accountRecord, attachment, imageHolder, videoDownloadState, 0);
						new ImageFileLoader(accountRecord, attachment.infoPackage.cover, (byte) 2, listener).schedule((byte) 4);					
					}
				}
				break;
			}
			case 7:
			case 8:
			case 9: { // scouting request
				if (imageHolder.textView != null) {
					((TextView) imageHolder.textView).setText(attachment.getMatchDescription());
				}
				// Shows only a drawable from getTileResId; unlike downloadAttachments, no crop or
				// download is started here.
				final Bitmap preview = BitmapUtils.drawableToBitmap(BitmapUtils.getCachedDrawable(((ImageView) avatar.primaryImage).getContext(), attachment.getTileResId()));
				showBitmapInView(accountRecord, attachment, imageHolder, videoDownloadState, preview, false);
				break;
			}
			default:
				// Unknown types fall back to the document icon, with no download.
				showIcon(accountRecord, attachment, imageHolder, videoDownloadState, ICON.DOCUMENT_BG);
		}
	}

	/**
	 * Shows the cached preview if there is one, otherwise the given icon.
	 *
	 * @param accountRecord		the account record
	 * @param attachment		the attachment
	 * @param imageHolder		the UI element
	 * @param videoSizeState	the video download state
	 * @param iconId			the associated icon
	 * @return					true if an icon was shown
	 */
	public static boolean showCachedOrIcon(
			final AccountRecord accountRecord,
			final FeedItemAttachment attachment,
			final ImageHolder imageHolder,
			final int videoSizeState,
			final ICON iconId) {
		// On a memory-cache hit the bitmap is drawn as a final image (preview false), and false
		// tells the caller not to load. On a miss the icon is shown, which also draws the overlays
		// as for a placeholder.
		final Bitmap cached = (Bitmap) accountRecord.previewStorage.getCached(attachment.fileId);
		if (cached != null) {
			showBitmapInView(accountRecord, attachment, imageHolder, videoSizeState, cached, false);
			return false;
		} else {
			showIcon(accountRecord, attachment, imageHolder, videoSizeState, iconId);
			return true;
		}
	}

	/**
	 *
	 * @param accountRecord		the account record
	 * @param attachments		the attachments
	 * @return					0 - No payload video, 1 - Downloaded, 2 - Need download, 3 - Currently downloading
	 */
	public static int videoDownloadState(
			final AccountRecord accountRecord,
			final List<FeedItemAttachment> attachments) {
		// Returns the highest state found across all attachments, but any pending download returns
		// 3 at once. Example: one stored video (1) and one missing video that is not pending (2)
		// give 2. A null list, or one with no downloadable video, gives 0.
		int result = 0;
		if (attachments != null) {
			for (FeedItemAttachment attachment : attachments) {			
				if (attachment.isDownloadableVideo()) {
					if (accountRecord.attachmentStorage.contains(attachment.fileId)) {
						result = Math.max(result, 1);
					} else {
						/*
						 * If the video is potentially downloadable, we want to know whether it is being downloaded!
						 */
						result = Math.max(result, 2);
						// The key joins the VideoDownloadTask simple name, the account id and the
						// file id. pendingTasks is read while holding its own lock.
						final String key = NetworkTask.joinKeys(VideoDownloadTask.class.getSimpleName(), accountRecord.accountId, attachment.fileId);
						final boolean pending;
						synchronized (accountRecord.pendingTasks) {
							pending = accountRecord.pendingTasks.containsKey(key);
						}
						if (pending) {
							return 3;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Shows a cached bitmap at once if there is one, then loads from the image file. The caption
	 * appears only together with a bitmap. A short-term cache hit returns early with no load. A
	 * long-term hit is shown, but the ImageFileLoader still runs, and its PreviewImageCallback
	 * also gets the text and the holder.
	 */
	public static void bindPreviewImage(
			final AccountRecord accountRecord,
			final FeedItemAttachment attachment,
			final String text,
			final PreviewImageHolder holder) {
		// hide caption until image is loaded
		setCaption(holder, null);
		((View) holder.progressView).setVisibility(View.INVISIBLE);
		final Bitmap cached1 = (Bitmap) AppBootstrap.shortCache.get(attachment.fileId);
		if (cached1 != null) {
			/*
			 * Short term cache has the highest priority
			 */
			showBitmap(holder, cached1);
			setCaption(holder, text);
			return;
		}
		final Bitmap cached2 = (Bitmap) accountRecord.previewStorage.getCached(attachment.fileId);
		if (cached2 != null) {
			/*
			 * Long term cache is next...
			 */
			showBitmap(holder, cached2);
			setCaption(holder, text);
		}
		/*
		 * Runs in any case
		 */
		final PreviewImageCallback previewImageCallback = new PreviewImageCallback(accountRecord, attachment, text, holder);
		new ImageFileLoader(accountRecord, attachment, (byte) 2, previewImageCallback).schedule((byte) 4);
	}

	/**
	 * Sets an icon bitmap as the avatar placeholder, then refreshes the overlays with placeholder
	 * true, which hides most type badges and the play symbol.
	 */
	public static void showIcon(
			final AccountRecord accountRecord,
			final FeedItemAttachment attachment,
			final ImageHolder imageHolder,
			final int videoSizeState,
			final ICON iconId) {
		final AvatarView avatar = (AvatarView) imageHolder.avatar;
		avatar.setPlaceholder(IconFactory.getIconBitmap(iconId));
		updateOverlays(accountRecord, attachment, imageHolder, videoSizeState, true);
	}

	/**
	 * Redraws the caption, the type badge in iconView and the play symbol in playView; any of
	 * these views may be null and is then skipped. videoDownloadState uses the codes returned by
	 * videoDownloadState(), so 2 (need download) suppresses most badges and the play symbol.
	 */
	public static void updateOverlays(
			final AccountRecord accountRecord,
			final FeedItemAttachment attachment,
			final ImageHolder imageHolder,
			final int videoDownloadState,
			final boolean placeholder) {
		final int kind = attachment.attachmentType();
		/*
		 * Update text view with scene information
		 */
		if (imageHolder.textView != null) {
			final TextView textView = (TextView) imageHolder.textView;
			// For video scenes the text becomes an entry of ImageLoader.typeIcons followed by the
			// formatted startAtMillis, and is shown whatever the download state.
			if (attachment.isVideoScene()) {
				final int startAtMillis = attachment.startAtMillis;
				final AppBootstrap bootstrap = SyncManagerBase.monitor;
				final String sceneText = ImageLoader.typeIcons[3] + ImageLoader.formatDuration(startAtMillis);
				final Spannable spannable = Spannable.Factory.getInstance().newSpannable(sceneText);
				// the leading symbol is drawn with the icon typeface
				spannable.setSpan(new IconTypefaceSpan(IconFactory.getIconTypeface(), 1), 0, 1, 18);
				textView.setText(spannable);
				textView.setVisibility(View.VISIBLE);
			} else {
				// Otherwise the existing text is shown only when the state is 0 and the text is
				// not empty.
				textView.setVisibility(videoDownloadState == 0 && textView.getText() != null && textView.getText().length() != 0 ? View.VISIBLE : View.GONE);
			}
		}
		/*
		 * Handle icon here...
		 */
		final ImageView iconView = (ImageView) imageHolder.iconView;
		if (iconView != null) {
			// Both views are cleared and hidden before the switch, so nothing from an earlier bind
			// remains when no case sets them.
			iconView.setImageBitmap(null);
			iconView.setVisibility(View.GONE);
			switch (kind) {
				case 1:
					if (attachment.isGif() && videoDownloadState != 2 && !placeholder) {
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.GIF));					
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					// The cloud badge for video ignores the placeholder flag. It shows whenever
					// the state is 0 and the file is not in attachment storage.
					if ((videoDownloadState == 0) && !accountRecord.attachmentStorage.contains(attachment.fileId)) {
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.CLOUD));
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					if (videoDownloadState != 2 && !placeholder) {					
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.PDF));
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				case 11:
					if (videoDownloadState != 2 && !placeholder) {
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.AUDIO));
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				case 4:
					if (videoDownloadState == 0 && !placeholder) {
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.EXTERNAL));
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					if (videoDownloadState != 2 && !placeholder) {
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.QUESTIONNAIRE));
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				case 6:
					if (videoDownloadState != 2 && !placeholder) {
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.INFOPACKAGE));
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				case 7:
				case 8:
				case 9:
					// A removed scouting request gets no external badge.
					if ((videoDownloadState == 0) && !placeholder && !attachment.scoutingRequest.isRemoved()) {
						iconView.setImageBitmap(IconFactory.getIconBitmap(ICON.EXTERNAL));
						iconView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
		/*
		 * Handle play view here... (adds a play symbol on top)
		 */
		final ImageView playView = (ImageView) imageHolder.playView;
		if (playView != null) {
			playView.setImageBitmap(null);
			playView.setVisibility(View.GONE);
			switch (kind) {
				case 2:
				case 11:
					if (videoDownloadState != 2 && !placeholder) {
						playView.setImageBitmap(IconFactory.getIconBitmap(ICON.PLAY));
						playView.setVisibility(View.VISIBLE);
					}
					break;
				case 4:
					if (videoDownloadState != 2 && !placeholder) {
						// A link gets a play symbol only when its download metadata says so;
						// missing metadata means no symbol.
						final SportsFileMetadata info = (SportsFileMetadata) DownloadMetadataCache.forFileId(accountRecord, attachment.fileId).load();
						if (info != null && info.linkHasPlayIcon) {
							playView.setImageBitmap(IconFactory.getIconBitmap(ICON.PLAY));
							playView.setVisibility(View.VISIBLE);
						}
					}			
					break;
				default:
					break;
			}
		}
	}

	public static void showBitmap(
			final PreviewImageHolder holder,
			final Bitmap bitmap) {
		final ImageView imageView = (ImageView) holder.imageView;
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(bitmap);
		// Example: an 800x600 bitmap on a 1080-pixel-wide display gets a 1080x810 view (600 * 1080
		// / 800). Without scaleToWidth the view keeps its size.
		if (holder.scaleToWidth && (bitmap != null)) {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			final int displayWidth = BitmapUtils.getDisplayMetrics().widthPixels;
			/*
			 * Scale to the display width, keeping the aspect ratio
			 */
			final int newHeight = height * displayWidth / width;
			BitmapUtils.setViewSize(imageView, displayWidth, newHeight);
		}
	}

	public static void setCaption(
			final PreviewImageHolder holder,
			final String text) {
		// Does nothing unless both caption views exist. Non-empty text gets two trailing line
		// breaks and shows the container; null or empty text clears the caption and hides the
		// container.
		if ((holder.captionContainer != null) && (holder.captionView != null)) {
			((TextView) holder.captionView).setText(text != null && !text.isEmpty() ? text + "\n\n" : null);
			((View) holder.captionContainer).setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the bitmap in the given UI element
	 *
	 * @param accountRecord		the account record
	 * @param attachment		the attachment
	 * @param bitmap			the bitmap to be shown
	 * @param videoSizeState	the video download state
	 */
	public static void showBitmapInView(
			final AccountRecord accountRecord,
			final FeedItemAttachment attachment,
			final ImageHolder imageHolder,
			final int videoSizeState,
			final Bitmap bitmap,
			final boolean preview) {
		((AvatarView) imageHolder.avatar).setBitmap(bitmap, preview);
		// Overlays are drawn as for a real image (placeholder false), whatever the preview flag
		// is.
		updateOverlays(accountRecord, attachment, imageHolder, videoSizeState, false);
	}
}
