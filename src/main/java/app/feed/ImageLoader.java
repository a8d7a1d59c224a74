/*
 * Rendering and image-binding helpers for feed and room views: building a feed item's styled
 * preview text, drawing PDF pages, video frames and initials avatars into bitmaps, and loading
 * pictures into avatar views or Compose state. Each load method first checks the in-memory cache
 * of a BitmapFileSerializer. If the storage holds the file, it schedules a UrlImageTask; otherwise
 * it schedules a crop task that fetches and crops the picture. A callback then delivers the result
 * to the target. initDisplayMetrics fills the static size fields and must run before they are
 * read. All PdfRenderer work is serialized on renderLock.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.runtime.MutableState;

import app.account.AccountRecord;
import app.account.SessionLoadCallback;
import app.core.AppBootstrap;
import app.media.FaceCropTask;
import app.media.PictureCropTask;
import app.media.UrlImageTask;
import app.sync.SyncManagerBase;
import app.teamone.parsers.PersonCache;
import app.util.BitmapUtils;
import app.util.Logger;
import app.util2.IconFactory;

import com.sap.sports.teamone.base.util.IconManager.ICON;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.person.Person;
import com.sap.sports.teamone.v2.room.Room;

import file.cache.BitmapFileSerializer;

import span.IconTypefaceSpan;

import widget.AvatarView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public abstract class ImageLoader {
	
	/** Feed item type icon glyphs, indexed by icon slot. */
	public static final String[] typeIcons = { "\ue807 ", "\ue806 ", "\ue809 ", "\ue80c ", "\ue80a ", "\ue802 ", "\ue803 ", "\ue804 ", "\ue80b ", "\ue805 ", "\ue801 ", "\ue808 ", "\ue800 " };
	/**
	 * Maps an attachment type from FeedItemAttachment.attachmentType to a typeIcons slot. It has
	 * 13 entries, so types must lie in 0 to 12, and several types share slot 12.
	 */
	public static final int[] attachmentIconIndex = { 12, 4, 2, 12, 12, 5, 6, 9, 10, 11, 7, 8, 12 };
	
	/**
	 * These size fields stay 0 until initDisplayMetrics runs.
	 */
	public static int thumbnailSize;
	public static int previewWidth;
	public static int maxImageSize;

	public static int largeIconSize;
	public static int smallIconSize;

	/**
	 * Every PdfRenderer use in this class holds this monitor; renderPdfPage relies on its caller
	 * holding it.
	 */
	public static final Object renderLock = new Object();
	
	/** 
	 * Renders a page of a PDF file to a bitmap.
	 * Note: a synchronized block must enclose all expressions referencing the renderer!
	 */	
	public static Bitmap renderPdfPage(PdfRenderer renderer, int index) {
		PdfRenderer.Page page = renderer.openPage(index);

		int w = page.getWidth();
		int h = page.getHeight();
		int w2 = BitmapUtils.dpToPx(w);
		int h2 = BitmapUtils.dpToPx(h);
		int maxScreenDimension = BitmapUtils.getMaxScreenDimension();
		
		// Scales so the shorter side equals the largest screen dimension, keeping the page's
		// aspect ratio on the longer side. Example: a page of 1200 by 1600 px after dpToPx, on a
		// screen whose largest dimension is 2000, yields 2000 by 2666, with the height truncated
		// by integer division.
		if (h2 > w2) {
			w = maxScreenDimension;   // max size at least on one side
			h = h2 * maxScreenDimension / w2; // aspect-correct height
		} else if (h2 < w2){
			w = w2 * maxScreenDimension / h2;
			h = maxScreenDimension;
		} else {
			w = h = maxScreenDimension;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Filled white first, so areas the page does not paint show white instead of transparent.
		bitmap.eraseColor(0xffffffff);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// A page must be closed before the renderer opens another page or is closed itself.
		page.close();
		return bitmap;
	}
	
	public static Spannable toEmphasizedText(String s) {
		// Escapes s so its characters show literally, then wraps it in <em> so the result renders
		// in italics.
		return Spannable.Factory.getInstance().newSpannable(
				Html.fromHtml("<em>" + Html.escapeHtml(s) + "</em>", Html.FROM_HTML_MODE_COMPACT));
	}
	
	public static Bitmap extractVideoFrame(long ts, String fileName) {
		
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		Bitmap bmp = null;
		
		try {
			// getFrameAtTime takes ts in microseconds. Any failure leaves bmp null, and the
			// retriever is released either way.
			retr.setDataSource(fileName);
			bmp = retr.getFrameAtTime(ts);
		} catch (Exception e) {
		} finally { try { retr.release(); } catch (Exception e) {}; }
		
		return bmp;
	}
	
	public static void bindBadgeViews(AccountRecord ar, TextView vBadge, ImageView vFavoriteIcon, ImageView vHungerIcon) {


		if (vBadge != null) {
			// Shows the account's total of room badges and unread notifications, hidden at zero.
			int count = CollectionUtils.totalBadgeCount(ar);
			vBadge.setText(Integer.toString(count));
			vBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		}

		if (vFavoriteIcon != null)
			if (ar.isFavorite()) {
				vFavoriteIcon.setVisibility(View.VISIBLE);
			} else {
				vFavoriteIcon.setVisibility(View.GONE);
			}

		// The hunger icon is hidden only when the account is synced and forceHungerIcon is off.
		if (vHungerIcon != null)
			vHungerIcon.setVisibility(!ar.forceHungerIcon && ar.synced ? View.GONE : View.VISIBLE);
	}
	
	public static String formatDuration(int duration) {
		// Input is milliseconds; minutes and seconds are zero-padded, and hours appear only when
		// nonzero. Example: 3725000 becomes 3725 s, that is 1 h 2 min 5 s, formatted "1:02:05";
		// 65000 gives "1:05".
		duration /= 1000;
		int seconds = duration % 60;
		int minutes = duration / 60;
		int hours = minutes / 60;
		minutes %= 60;

		if (hours > 0)
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
			
		return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
	}
	
	/**
	 * badge may be null, but trapezoid, title and icon are used unconditionally. Private rooms
	 * show the partner's avatar, rooms with a picture show that picture, and the rest show the
	 * trimmed short name as text over a placeholder.
	 */
	public static void bindRoomHeader(AccountRecord ar, Room room, TextView badge, View trapezoid, TextView title, AvatarView icon) {
		boolean isPrivate = room != null && room.isPrivate();

		if(badge!=null) {
			badge.setText(Integer.toString(room != null ? room.badgeCount : 0));
			badge.setVisibility(room == null || room.badgeCount == 0 ? View.GONE : View.VISIBLE);
		}

		trapezoid.setVisibility(isPrivate ? View.VISIBLE : View.GONE);

		String roomName = room != null && (room.shortName != null) ? room.shortName.trim() : "";
		title.setText(roomName);

		Bitmap image = null;

		if (isPrivate) { // chat: show person picture
			title.setText(null);
			Person partner = CollectionUtils.findPrivateChatPartner(ar, room);
			// No placeholder is set when the partner's picture is already in profile storage;
			// otherwise the person placeholder shows until loadAvatar delivers.
			if (partner != null && ar.profileStorage.contains(partner.pictureId))
				image = null;
			else
				image = IconFactory.getPlaceholderBitmap(title.getContext(), ICON.PERSON_PH);
			icon.setPlaceholder(image);

			// With no partner found, loadAvatar receives null and only clears the view's
			// pictureId.
			loadAvatar(ar, partner != null ? partner.pictureId : null, icon);

		} else if (room != null && room.pictureId != null) { // group with picture: show group picture
			title.setText(null);
			if (ar.profileStorage.contains(room.pictureId))
				image = null;
			else
				image = IconFactory.getPlaceholderBitmap(title.getContext(), ICON.GROUP_PH);
			icon.setPlaceholder(image);

			loadImageWithCache(ar, room.pictureId, IconFactory.getIconBitmap(ICON.MASK), icon, ar.profileStorage);

		} else { // group or team with no picture: show initial
			String miniIcon = room != null && room.shortName != null ? room.shortName.trim() : "";
			// An empty short name gets the group placeholder; otherwise a blank placeholder is
			// shown, with the name drawn over it as title text.
			if (miniIcon.isEmpty())
				image = IconFactory.getPlaceholderBitmap(title.getContext(), ICON.GROUP_PH);
			else
				image = IconFactory.getPlaceholderBitmap(title.getContext(), ICON.EMPTY_PH);
			icon.setPlaceholder(image);
			title.setText(miniIcon);
		}
	}
	
	/**
	 * Builds "sender: " plus attachment glyphs plus text as one HTML string, then puts the icon
	 * typeface over the glyphs and mainColor over the sender prefix. A null item yields the
	 * end-of-feed message and a deleted item the deleted message, both in italics.
	 */
	public static Spannable buildFeedItemText(FeedItem i, AccountRecord ar, Context ctx, int mainColor) {
		if (i == null)
			return toEmphasizedText(ctx.getString(R.string.feed_end));

		if (i.isDeleted)
			return toEmphasizedText(ctx.getString(R.string.feed_deleted_message));

		int boldStart = 0;
		String sender = ImageLoader.senderName(ctx, i, ar);
		String senderPrefix = "";
		if (sender != null) {
			senderPrefix = sender + ": ";
			// boldStart is the prefix length as displayed after HTML parsing, which is where the
			// glyphs start in the parsed span. The raw prefix is not escaped, so markup or
			// entities in the name change this length.
			boldStart = Html.fromHtml(senderPrefix, Html.FROM_HTML_MODE_COMPACT).toString().length();
		}

		String attachments = buildAttachmentIcons(i, false);
		String text;

		if (i.attachments != null && !i.attachments.isEmpty()) {
			// Only the first attachment's mimeType decides whether a fixed label from resources
			// replaces the item's text.
			switch (i.attachments.get(0).mimeType) {
			case "application/vnd.sap.sports.matchinsightsmatch":
				text = ctx.getString(R.string.att_matchinsights);
				break;
			case "application/vnd.sap.sports.matchinsightsmatchvideo":
				text = ctx.getString(R.string.att_matchinsightsvideo);
				break;
			case "application/vnd.sap.sports.scoutingrequest":
				text = ctx.getString(R.string.att_scoutingrequest);
				break;
			default:
				text = i.text;
				break;
			}
		} else {
			text = i.text;
		}

		if (text == null || text.isEmpty())
			text = "\u2800"; // braille blank
		else
			text = Html.escapeHtml(text);

		Spannable textSpan = Spannable.Factory.getInstance().newSpannable(
				Html.fromHtml(senderPrefix + attachments + text, Html.FROM_HTML_MODE_COMPACT)
			);

		if (i.isDeleted) {
			textSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, textSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			return textSpan;
		}

		// The glyph span starts at boldStart and covers attachments.length() characters, two per
		// glyph since each glyph carries a trailing space.
		if (!attachments.isEmpty())
			textSpan.setSpan(
					new IconTypefaceSpan(IconFactory.getMessengerTypeface(), 1),
					boldStart,
					boldStart + attachments.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE
				);

		// Colors the sender name together with the ": " that follows it.
		if (sender != null)
			textSpan.setSpan(new ForegroundColorSpan(BitmapUtils.getCachedColor(ctx, mainColor)), 0, sender.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		return textSpan;
	}
	
	public static String buildAttachmentIcons(FeedItem fi, boolean includeViewed) {
		// Holds one flag per typeIcons slot. Video scenes use slot 3. Own items with includeViewed
		// use slot 0 if viewed and slot 1 if not. Setting a slot twice has no effect, so each
		// glyph appears at most once and always in slot order.
		boolean[] attachmentTypes = new boolean[14]; // more than all possible types

		// add type icons
		if (!fi.isDeleted && fi.attachments != null)
			for (FeedItemAttachment a : fi.attachments)
				attachmentTypes[a.isVideoScene() ? 3 : attachmentIconIndex[FeedItemAttachment.attachmentType(a.mimeType)]] = true;

		// add viewed/unviewed icons
		if (fi.isOwn && includeViewed)
			attachmentTypes[fi.viewedCount > 0 ? 0 : 1] = true;

		// Example: an own, viewed item whose single attachment is a video scene, with
		// includeViewed, sets slots 0 and 3 and yields typeIcons[0] followed by typeIcons[3].
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 13; i++)
			if (attachmentTypes[i])
				sb.append(ImageLoader.typeIcons[i]);

		return sb.toString();
	}
	
	public static Bitmap renderPdfThumbnail(File file) throws IOException {
		Bitmap bitmap = null;
		// all PdfRenderer use is serialized on renderLock
		synchronized (ImageLoader.renderLock) {
			// Only page 0 is rendered. The renderer is closed inside the lock, and the scaling to
			// previewWidth happens outside it.
			PdfRenderer fRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			bitmap = ImageLoader.renderPdfPage(fRenderer, 0);
			fRenderer.close();
		}
		
		bitmap = BitmapUtils.scaleToFit(bitmap, previewWidth);
		return bitmap;
	}

	public static BitmapDrawable createInitialsDrawable(Context context, String name) {

		// The circle and text are drawn on a bitmap twice the target size, then scaled down with
		// filtering to size by size pixels; the font size is doubled to match.
		int size = BitmapUtils.dpToPx(32);
		int radius = size * 2 / 2;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BitmapUtils.getCachedColor(context, R.color.facetrailColor));

		Bitmap b = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);

		canvas.drawCircle(radius, radius, radius, paint);

		canvas = new Canvas(b);

		Paint paintText = new Paint();
		paintText.setStyle(Paint.Style.FILL);
		paintText.setColor(Color.WHITE);
		float fontSize = BitmapUtils.dpToPx(16) * 2;
		paintText.setTextSize(fontSize);
		paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		Rect bounds = new Rect();
		// A fresh canvas clips to the whole bitmap, so these are the bitmap's dimensions.
		canvas.getClipBounds(bounds);
		int cHeight = bounds.height();
		int cWidth = bounds.width();

		paintText.getTextBounds(name, 0, name.length(), bounds);

		// Centers the measured text bounds; subtracting bounds.left and bounds.bottom corrects for
		// the glyph's offset from the drawing origin and baseline.
		float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
		float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;

		canvas.drawText(name, x, y, paintText);
		Bitmap shinyBitmap = Bitmap.createScaledBitmap(b, size, size, true);
		return new BitmapDrawable(SyncManagerBase.appContext.getResources(), shinyBitmap);
	}


	/**
	 * Profile pictures: a cached bitmap is shown at once, a stored file is loaded by UrlImageTask,
	 * and otherwise a FaceCropTask applies the mask. pictureId is written to the view even when
	 * null, replacing any earlier id.
	 */
	public static void loadAvatar(AccountRecord ar, String pictureId, AvatarView target) {
		Bitmap mask = IconFactory.getIconBitmap(ICON.MASK);
		if (target != null) {
			target.pictureId = pictureId;
			if (pictureId != null) {
				Bitmap bmp = (Bitmap) ar.profileStorage.getCached(pictureId);
				if (bmp != null) {
					target.setBitmap(bmp, false);
				} else if (ar.profileStorage.contains(pictureId)) {
					UrlImageTask uit = new UrlImageTask(ar, pictureId, ar.profileStorage, new SessionLoadCallback(pictureId, target));
					uit.schedule((byte) 4);
				} else {
					FaceCropTask fct = new FaceCropTask(ar, pictureId, mask, new ImageLoadCallback(pictureId, target, 1));
					fct.schedule((byte) 4);
				}
			}
		}
	}

	/**
	 * Same pattern as loadAvatar but against previewStorage, with a PictureCropTask that detects
	 * faces as requested and uses no mask.
	 */
	public static void loadImage(AccountRecord ar, String pictureId, boolean detectFaces, AvatarView target) {
		if (target != null) {
			target.pictureId = pictureId;
			if (pictureId != null) {
				Bitmap bmp = (Bitmap) ar.previewStorage.getCached(pictureId);
				if (bmp != null) {
					target.setBitmap(bmp, false);
				} else if (ar.previewStorage.contains(pictureId)) {
					UrlImageTask uit = new UrlImageTask(ar, pictureId, ar.previewStorage, new SessionLoadCallback(pictureId, target));
					uit.schedule((byte) 4);
				} else {
					PictureCropTask pct = new PictureCropTask(ar, pictureId, detectFaces, null, ar.previewStorage, new ImageLoadCallback(pictureId, target, 0));
					pct.schedule((byte) 4);
				}
			}
		}
	}

	/**
	 * Uses the shared tenant cache rather than a per-account storage. Nothing happens when the
	 * state already holds the cached bitmap; when both are null, a load task is still scheduled.
	 */
	public static void loadComposeImage(AccountRecord ar, String pictureId, MutableState target) {
		BitmapFileSerializer cache = AppBootstrap.tenantCache;

		if (target != null && pictureId != null) {
			Bitmap bmp = (Bitmap) cache.getCached(pictureId);
			if (target.getValue() == null || !target.getValue().equals(bmp)) {
				if (bmp != null) {
					target.setValue(bmp);
				} else if (cache.contains(pictureId)) {
					UrlImageTask uit = new UrlImageTask(ar, pictureId, cache, new HolderDownloadCallback(target, 1));
					uit.schedule((byte) 4);
				} else {
					PictureCropTask pct = new PictureCropTask(ar, pictureId, false, null, cache, new HolderDownloadCallback(target, 0));
					pct.schedule((byte) 4);
				}
			}
		}
	}

	/**
	 * Same pattern against a storage chosen by the caller; fallbackImg is handed to
	 * PictureCropTask.
	 */
	public static void loadImageWithCache(AccountRecord ar, String pictureId, Bitmap fallbackImg, AvatarView target, BitmapFileSerializer cache) {
		if (target != null) {
			target.pictureId = pictureId;
			if (pictureId != null) {
				Bitmap bmp = (Bitmap) cache.getCached(pictureId);
				if (bmp != null) {
					target.setBitmap(bmp, false);
				} else if (cache.contains(pictureId)) {
					UrlImageTask uit = new UrlImageTask(ar, pictureId, cache, new SessionLoadCallback(pictureId, target));
					uit.schedule((byte) 4);
				} else {
					PictureCropTask pct = new PictureCropTask(ar, pictureId, false, fallbackImg, cache, new ImageLoadCallback(pictureId, target, 1));
					pct.schedule((byte) 4);
				}
			}
		}
	}

	public static void initDisplayMetrics() {

		WindowManager wm;
		DisplayMetrics dm = BitmapUtils.displayMetrics;
		wm = SyncManagerBase.windowManager;
		// Fills BitmapUtils.displayMetrics in place before the sizes below are derived.
		wm.getDefaultDisplay().getMetrics(dm);

		Logger.i(BitmapUtils.class, "Display density: " + dm.density);
		Logger.i(BitmapUtils.class, "Display width:   " + dm.widthPixels);
		Logger.i(BitmapUtils.class, "Display height:  " + dm.heightPixels);

		// The larger screen dimension, capped at 3840. Example: 2400 gives previewWidth 2400/8*3 =
		// 900 and thumbnailSize 600.
		maxImageSize = Math.min(3840, BitmapUtils.getMaxScreenDimension());
		previewWidth = maxImageSize / 8 * 3;
		thumbnailSize = maxImageSize / 4;

		// icon sizes
		largeIconSize = BitmapUtils.dpToPx(100);
		smallIconSize = BitmapUtils.dpToPx(80);
	}

	/**
	 * Returns null for deleted items and for senders missing from the person cache, which leaves
	 * buildFeedItemText without a prefix. Own items use the localized "you" string.
	 */
	public static String senderName(Context context, FeedItem i, AccountRecord ar) {
		if (i.isDeleted)
			return null;
		if (i.isOwn)
			return context.getString(R.string.you);
		Person p = PersonCache.getPersonCache(ar).findPerson(i.personId);
		if (p == null)
			return null;
		else
			return p.getName();
	}
}
