/*
 * Supplies icons from two sources and caches them in static state. For font icons, getIconChar
 * turns a name into a code point through FontRegistry, and getIconTypeface loads the icon font
 * from assets. createErrorSpan, getIconSpannable and the two render methods combine both into
 * styled text or a bitmap. For image icons, getIconBitmap switches on IconManager.ICON and fills
 * one static field per icon on first use, through loadScaledBitmap or decodeRawBitmap. Font and
 * raw loads read SyncManagerBase.appContext, so it must be set before the first such call.
 */
package app.util2;

import span.IconTypefaceSpan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import app.sync.SyncManagerBase;
import app.util.BitmapUtils;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.util.FontRegistry;
import com.sap.sports.teamone.base.util.IconManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class IconFactory {
	
	
	/**
	 * Loaded lazily by the typeface getters below; null until first use.
	 */
	public static Typeface iconTypeface;
	public static Typeface messengerTypeface; 
	
	/**
	 * Per-icon cache for getIconBitmap. Each field stays null until its icon is first requested,
	 * and stays null after a failed load, so the next call tries again.
	 */
	public static Bitmap maskBitmap;
	public static Bitmap cloudBitmap;
	public static Bitmap playBitmap;
	public static Bitmap audioBitmap;
	public static Bitmap pdfBitmap;
	public static Bitmap gifBitmap;
	public static Bitmap externalBitmap;
	public static Bitmap questionnaireBitmap;
	public static Bitmap infoPackageBitmap;
	public static Bitmap tenantBitmap;
	public static Bitmap groupBitmap;
	public static Bitmap personBitmap;
	public static Bitmap emptyBitmap;
	public static Bitmap defaultBitmap;
	public static Bitmap questionnaireTitleBitmap;
	public static Bitmap infoPackageTitleBitmap;
	public static Bitmap documentBgBitmap;
	public static Bitmap pdfBgBitmap;
	public static Bitmap linkBgBitmap;
	public static Bitmap videoBgBitmap;
	public static Bitmap photoBgBitmap;
	public static Bitmap questionnaireBgBitmap;
	public static Bitmap infoPackageBgBitmap;
	public static Bitmap audioBgBitmap;
	public static Bitmap crashBitmap;
	public static Bitmap deleteBitmap;

	public static Bitmap configBitmap;
		
	/**
	 * Keyed by icon name. getIconSpannable hands the same Spannable instance to every caller of a
	 * name, so callers share its spans.
	 */
	public static final HashMap<String, Spannable> spanCache = new HashMap<String, Spannable>();

	/**
	 * Builds the error icon glyph, followed by the given text if there is any.
	 * The icon part is styled with the icon typeface, the given color and bold.
	 * @return - SpannableString with the icon typeface on the icon part
	 */
	public static SpannableString createErrorSpan(int color, String errorString) {
		
		// The three spans cover only [0, errorIcon.length()), so appended text keeps default
		// styling. For example, errorString "Sync failed" yields the glyph, a space and "Sync
		// failed", with only the glyph colored and bold. Null or empty text yields the glyph
		// alone. The length is used rather than 1 because a code point above U+FFFF takes two
		// chars.
		String errorIcon = getIconChar("icon-error");
		SpannableString span = new SpannableString(errorString != null && !errorString.isEmpty() ? errorIcon + " " + errorString : errorIcon);
		span.setSpan(new IconTypefaceSpan(getIconTypeface(), Typeface.BOLD), 0, errorIcon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), 0, errorIcon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, errorIcon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		return span;
	}
	
	/**
	 * Draws one glyph in the given color, centered on a transparent square 32 dp wide, at a text
	 * size of 32 times the display density. Any exception, for example from an invalid code point,
	 * gives null.
	 */
	public static Bitmap renderIconBitmap(int color, String name) {
		int size = BitmapUtils.dpToPx(32);
		float textSize = 32 * BitmapUtils.getDisplayMetrics().density;
		try {
			String icon = getIconChar(name);			
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			// create a canvas and the paint
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setTypeface(getIconTypeface());
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			// find the text bounds
			Rect bounds = new Rect();
			paint.getTextBounds(icon, 0, icon.length(), bounds);
			// position the text
			float x = size * 0.5f;
			// bounds.top is negative above the baseline, so this puts the glyph's vertical center
			// mid-square. With size 64, top -40 and bottom 4, y is (64 + 40 - 4) / 2 = 50, and the
			// glyph spans 10 to 54 around 32.
			float y = (size - bounds.top - bounds.bottom) * 0.5f;
			// draw the text
			canvas.drawText(icon, x, y, paint);

			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Unlike renderIconBitmap, the glyph is always white and sized so its larger side fills the
	 * square; any exception returns null.
	 */
	public static Bitmap renderSymbolBitmap(String name) {
		int size = BitmapUtils.dpToPx(32);
		try {
			String icon = getIconChar(name);
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			// create a canvas and the paint
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTypeface(getIconTypeface());
			paint.setTextAlign(Paint.Align.CENTER);
			// measure at full size, then scale the text to fit
			Rect bounds = new Rect();
			double fullSize = size;
			paint.setTextSize((float) fullSize);
			paint.getTextBounds(icon, 0, icon.length(), bounds);
			double max = Math.max(bounds.width(), bounds.height());
			// Text size scales linearly with glyph bounds, so size * size / max brings the larger
			// side to about size. With size 64 and bounds 48 by 40 at text size 64, the new size
			// is floor(4096 / 48) = 85, and the width grows to about 64.
			double textWanted = fullSize * fullSize;

			paint.setTextSize((float) Math.floor(textWanted / max));
			// Measured again at the new size so the centering below uses the scaled bounds.
			paint.getTextBounds(icon, 0, icon.length(), bounds);
			// position the text
			float x = size * 0.5f;
			float y = (size - bounds.top - bounds.bottom) * 0.5f;
			// draw the text
			canvas.drawText(icon, x, y, paint);

			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first call per name builds and caches the span; later calls return the cached one, so
	 * the icon typeface is resolved once per name. Exceptions from getIconChar are not caught
	 * here.
	 */
	public static Spannable getIconSpannable(String name) {
		Spannable spannable = spanCache.get(name);
		if (spannable == null) {
			String icon = getIconChar(name);
			spannable = new SpannableString(icon);
			((SpannableString)spannable).setSpan(new IconTypefaceSpan(getIconTypeface(), Typeface.BOLD), 0, ((SpannableString)spannable).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spanCache.put(name, spannable);
		}
		return spannable;
	}
	
	/**
	 * Null gives null. Person and group placeholders map to their vector drawables; every other
	 * icon maps to a plain color fill.
	 */
	public static Drawable getPlaceholderDrawable(Context context, IconManager.ICON currentDrawable) {
		if (currentDrawable == null) {
			return null;
		}
		
		switch (currentDrawable) {
		case PERSON_PH:
			return BitmapUtils.getCachedDrawable(context, R.drawable.ic_person_ph_noaccess_vector);
		case GROUP_PH:
			return BitmapUtils.getCachedDrawable(context, R.drawable.ic_group_ph_noaccess_vector);
		default:
			return new ColorDrawable(BitmapUtils.getCachedColor(context, R.color.asset_bitmap_background));
		}
	}
	
	/**
	 * Reads the resource through SyncManagerBase.appContext, which must be set first. Returns null
	 * when the stream cannot be decoded into a bitmap. After decoding, the stream is closed and a
	 * failure to close is ignored.
	 */
	public static Bitmap decodeRawBitmap(int id) {
		InputStream inputStream = SyncManagerBase.appContext.getResources().openRawResource(id);
		if (inputStream == null) {
			return null;
		}
		Bitmap resized = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			// ignored
		}
		return resized;
	}
	
	/**
	 * currentDrawable must not be null: unlike getPlaceholderDrawable, a null makes the switch
	 * throw NullPointerException. Uses the non-vector drawables and passes the cached drawable
	 * through BitmapUtils.drawableToBitmap on each call, without caching the result here.
	 */
	public static Bitmap getPlaceholderBitmap(Context context, IconManager.ICON currentDrawable) {
		int id;
		switch (currentDrawable) {
		case PERSON_PH:
			id = R.drawable.ic_person_ph_noaccess;
			break;
		case GROUP_PH:
			id = R.drawable.ic_group_ph_noaccess;
			break;
		default:
			id = R.drawable.ic_asset_empty;
			break;
		}
		return BitmapUtils.drawableToBitmap(BitmapUtils.getCachedDrawable(context, id));
	}
	
	/**
	 * Most icons are decoded and scaled to a fixed dp size. The *_BG and CRASH icons are decoded
	 * at their stored size, and CONFIG is rendered from the icon font. Any value without a case
	 * falls back to defaultBitmap.
	 */
	public static Bitmap getIconBitmap(IconManager.ICON currentDrawable) {
		if (currentDrawable == null) {
			return null;
		}
		
		switch (currentDrawable) {
		case MASK:
			if (maskBitmap == null) {
				maskBitmap = loadScaledBitmap(R.drawable.bgr_mask, 80, 80);
			}
			return maskBitmap;
		case CLOUD:
			if (cloudBitmap == null) {
				cloudBitmap = loadScaledBitmap(R.drawable.ic_cloud, 40, 40);
			}
			return cloudBitmap;
		case PLAY:
			if (playBitmap == null) {
				playBitmap = loadScaledBitmap(R.drawable.ic_videoplayerplay, 60, 60);
			}
			return playBitmap;
		case AUDIO:
			if (audioBitmap == null) {
				audioBitmap = loadScaledBitmap(R.drawable.ic_audio,40, 40);
			}
			return audioBitmap;
		case PDF:
			if (pdfBitmap == null) {
				pdfBitmap = loadScaledBitmap(R.drawable.ic_pdf, 40, 40);
			}
			return pdfBitmap;
		case GIF:
			if (gifBitmap == null) {
				gifBitmap = loadScaledBitmap(R.drawable.ic_gif_black_shape, 40, 40);
			}
			return gifBitmap;
		case EXTERNAL:
			if (externalBitmap == null) {
				externalBitmap = loadScaledBitmap(R.drawable.ic_external, 40, 40);
			}
			return externalBitmap;
		case QUESTIONNAIRE:
			if (questionnaireBitmap == null) {
				questionnaireBitmap = loadScaledBitmap(R.drawable.ic_questionnaire_white_space, 40, 40);
			}
			return questionnaireBitmap;
		case INFOPACKAGE:
			if (infoPackageBitmap == null) {
				infoPackageBitmap = loadScaledBitmap(R.drawable.ic_infopackages_white_space, 40, 40);
			}
			return infoPackageBitmap;
		case TENANT_PH:
			if (tenantBitmap == null) {
				tenantBitmap = loadScaledBitmap(R.drawable.ic_database, 40, 40);
			}
			return tenantBitmap;
		case GROUP_PH:
			if (groupBitmap == null) {
				groupBitmap = loadScaledBitmap(R.drawable.ic_group_ph_noaccess,40, 40);
			}
			return groupBitmap;
		case PERSON_PH:
			if (personBitmap == null) {
				personBitmap = loadScaledBitmap(R.drawable.ic_person_ph_noaccess, 40, 40);
			}
			return personBitmap;
		case EMPTY_PH:
			if (emptyBitmap == null) {
				emptyBitmap = loadScaledBitmap(R.drawable.ic_asset_empty, 40, 40);
			}
			return emptyBitmap;
		case QUESTIONNAIRE_TITLE:
			if (questionnaireTitleBitmap == null) {
				questionnaireTitleBitmap = loadScaledBitmap(R.drawable.ic_questionnaire, 20, 20);
			}
			return questionnaireTitleBitmap;
		case INFOPACKAGE_TITLE:
			if (infoPackageTitleBitmap == null) {
				infoPackageTitleBitmap = loadScaledBitmap(R.drawable.ic_hashtag, 20, 20);
			}
			return infoPackageTitleBitmap;
		case DOCUMENT_BG:
			if (documentBgBitmap == null) {
				// No rescaling here: background bitmaps keep the pixel size stored in the
				// resource.
				documentBgBitmap = decodeRawBitmap(R.drawable.document);
			}
			return documentBgBitmap;
		case AUDIO_BG:
			if (audioBgBitmap == null) {
				audioBgBitmap = decodeRawBitmap(R.drawable.audio);
			}
			return audioBgBitmap;
		case PDF_BG:
			if (pdfBgBitmap == null) {
				pdfBgBitmap = decodeRawBitmap(R.drawable.pdf);
			}
			return pdfBgBitmap;
		case LINK_BG:
			if (linkBgBitmap == null) {
				linkBgBitmap = decodeRawBitmap(R.drawable.link);
			}
			return linkBgBitmap;
		case VIDEO_BG:
			if (videoBgBitmap == null) {
				videoBgBitmap = decodeRawBitmap(R.drawable.video);
			}
			return videoBgBitmap;
		case PHOTO_BG:
			if (photoBgBitmap == null) {
				photoBgBitmap = decodeRawBitmap(R.drawable.image);
			}
			return photoBgBitmap;
		case QUESTIONNAIRE_BG:
			if (questionnaireBgBitmap == null) {
				questionnaireBgBitmap = decodeRawBitmap(R.drawable.questionnaire);
			}
			return questionnaireBgBitmap;
		case INFOPACKAGE_BG:
			if (infoPackageBgBitmap == null) {
				infoPackageBgBitmap = decodeRawBitmap(R.drawable.infopackage);
			}
			return infoPackageBgBitmap;
		case CRASH:
			if (crashBitmap == null) {
				crashBitmap = decodeRawBitmap(R.drawable.crash);
			}
			return crashBitmap;
		case DELETE:
			if (deleteBitmap == null) {
				deleteBitmap = loadScaledBitmap(R.drawable.deleteimage, 32, 32);
			}
			return deleteBitmap;
		case CONFIG:
			if (configBitmap == null) {
				// May stay null if rendering fails, in which case the next call renders again.
				configBitmap = renderSymbolBitmap("icon-settings-2");
			}
			return configBitmap;
		default:
			if (defaultBitmap == null) {
				defaultBitmap = loadScaledBitmap(R.drawable.ic_infopackage, 40, 40);
			}
			return defaultBitmap;
		}
	}

	/**
	 * Loaded from the app's assets on the first call and reused after that; needs
	 * SyncManagerBase.appContext to be set.
	 */
	public static Typeface getMessengerTypeface() {
		if (messengerTypeface == null) {
			messengerTypeface = Typeface.createFromAsset(SyncManagerBase.appContext.getAssets(), "fonts/sapsports_messenger.ttf");
		}
		
		return messengerTypeface;
	}

	public static Typeface getIconTypeface() {
		if (iconTypeface == null) {
			iconTypeface = Typeface.createFromAsset(SyncManagerBase.appContext.getAssets(), "fonts/sap-sports.ttf");
		}
		
		return iconTypeface;
	}
	
	/**
	 * Looks the name up in FontRegistry.fonts. An unknown name maps to code point 0, so callers
	 * get a one-char string holding U+0000 rather than null.
	 */
	public static String getIconChar(String name) {
		Integer codeint = FontRegistry.fonts.get(name);
		int code = codeint == null ? 0 : codeint;
		return new String(Character.toChars(code));
	}
	
	/**
	 * Decodes through decodeRawBitmap and scales, with filtering, to the dp size converted to
	 * pixels. Gives null when decoding gives null.
	 */
	public static Bitmap loadScaledBitmap(int id, int widthDp, int heightDp) {
		Bitmap temp = decodeRawBitmap(id);
		if (temp == null) {
			DisplayMetrics displayMetrics = BitmapUtils.displayMetrics;
			return null;
		}
		Bitmap bitmap = Bitmap.createScaledBitmap(temp, BitmapUtils.dpToPx(widthDp), BitmapUtils.dpToPx(heightDp), true);
		return bitmap;
	}
}
