/*
 * Static helpers for Android image and view work: decoding, scaling, cropping and saving bitmaps,
 * plus resource and view-size helpers. Decoding paths read the EXIF orientation from the same
 * bytes or file and pass it to applyOrientation. Scaling and square cropping both go through
 * drawScaledWithMask, which owns the drawing. Color, color-filter and drawable lookups share one
 * keying scheme, buildCacheKey, and are memoized in static maps for the life of the process. The
 * display metrics are filled lazily from SyncManagerBase.windowManager on first use.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import app.sync.SyncManagerBase;

public abstract class BitmapUtils {
	/**
	 * Shared instance that getDisplayMetrics fills once; read it through that method, since it
	 * stays zeroed until the first call.
	 */
	public static final DisplayMetrics displayMetrics = new DisplayMetrics();

	public static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Its DST_IN transfer mode is set lazily by drawScaledWithMask on first use with a mask.
	 */
	public static final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private static final HashMap<Object, Object> resourceCache = new HashMap<Object, Object>();
	/**
	 * These three caches are keyed by buildCacheKey, so one resource id gets separate entries per
	 * uiMode bit setting.
	 */
	public static final HashMap<Integer, ColorFilter> filterCache = new HashMap<Integer, ColorFilter>();
	public static final HashMap<Integer, Integer> colorCache = new HashMap<Integer, Integer>();
	public static final HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();

	/**
	 * Save bitmap to file
	 * 
	 * @param bitmap
	 * @param file
	 * @param quality
	 * @return mime type of copied file, or null
	 */
	public static String saveBitmap(Bitmap bitmap, File file, int quality) {
		if (bitmap != null && file != null) {
			OutputStream fout = null;
			String mime;

			try {
				// Chooses the format from bitmap.hasAlpha(): PNG keeps transparency, JPEG is used
				// otherwise; PNG output ignores quality. The stream is closed in finally on every
				// path, and any exception is logged and turns into a null result.
				fout = new BufferedOutputStream(new FileOutputStream(file));

				if (bitmap.hasAlpha()) {
					bitmap.compress(Bitmap.CompressFormat.PNG, quality, fout);
					mime = "image/png";
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);
					mime = "image/jpeg";
				}

				return mime;
			} catch (Exception e) {
				Logger.error(BitmapUtils.class, "cannot copy bitmap to " + file.getAbsolutePath(), e);
			} finally {
				try {
					if (fout != null)
						fout.close();
				} catch (Exception e2) {
					// 忽略
				}
			}
		}

		return null;
	}

	/**
	 * 把jpeg图像数据解码成图像，如果它包含Exif图像方向信息，即时纠正。
	 * 
	 * @param jpegData
	 * @return
	 */
	public static Bitmap decodeBitmapWithOrientation(byte[] jpegData) {
		if (jpegData == null)
			return null;

		// The whole array is decoded first; the orientation is then read from a second stream over
		// the same bytes. If reading fails, orientation stays 0, which applyOrientation treats as
		// no change.
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
		BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(jpegData));
		int exifOrientation = 0;
		try {
			exifOrientation = Logger.readExifOrientation(inputStream);
		} catch (IOException e) {
		}

		return applyOrientation(bitmap, exifOrientation);
	}

	public static DisplayMetrics getDisplayMetrics() {
		// widthPixels of 0 marks the shared metrics as not yet filled, so the display is queried
		// only until a nonzero width is stored.
		if (displayMetrics.widthPixels == 0)
			SyncManagerBase.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	public static int getMaxScreenDimension() {
		return Math.max(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// No new bitmap is made for a BitmapDrawable. Other drawables are drawn onto a fresh
		// ARGB_8888 bitmap at their intrinsic size, where sizes of 0 or less become 1 pixel.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();

		int width = drawable.getIntrinsicWidth();
		if (width <= 0)
			width = 1;

		int height = drawable.getIntrinsicHeight();
		if (height <= 0)
			height = 1;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	public static View findChildView(ViewGroup container, int... indices) {
		View v = container;
		int index;

		for (int i : indices) {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				// A negative index counts from the end: -1 picks the last child. If a
				// non-ViewGroup is reached while indices remain, the result is null.
				index = i < 0 ? i + vg.getChildCount() : i;
				v = vg.getChildAt(index);
				continue;
			}

			return null;
		}

		return v;
	}

	public static ColorFilter getCachedColorFilter(Context context, int resourceId) {
		int key = buildCacheKey(context, resourceId);
		ColorFilter filter = filterCache.get(key);
		if (filter == null) {
			int color = getCachedColor(context, resourceId);
			// MULTIPLY tints by multiplying each pixel with the cached color, so white areas take
			// the color exactly.
			filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			filterCache.put(key, filter);
		}

		return filter;
	}

	public static int getCachedColor(Context context, int resourceId) {
		int key = buildCacheKey(context, resourceId);
		Integer color = colorCache.get(key);
		if (color == null) {
			color = ContextCompat.getColor(context, resourceId);
			colorCache.put(key, color);
		}

		return color;
	}

	public static Drawable getCachedDrawable(Context context, int resourceId) {
		int key = buildCacheKey(context, resourceId);
		Drawable drawable = drawableCache.get(key);
		if (drawable == null) {
			drawable = ContextCompat.getDrawable(context, resourceId);
			drawableCache.put(key, drawable);
		}

		return drawable;
	}

	public static int buildCacheKey(Context context, int resourceId) {
		// Keeps the low 28 bits of the id and moves the uiMode bits masked by 0x30 up by 24, to
		// bits 28 and 29, so they cannot overlap. Example: mode 0x20 with id 0x7f050001 gives
		// 0x20000000 | 0xf050001 = 0x2f050001.
		int id = resourceId & 0xfffffff;
		int mode = (context.getResources().getConfiguration().uiMode & 0x30);
		int key = (mode << 24) | id;
		return key;
	}

	public static Bitmap decodeScaledFile(File filePath, int maxEdge) throws IOException {
		int[] dimension;

		{
			FileInputStream fin = new FileInputStream(filePath);

			try {
				// First pass with inJustDecodeBounds only reads the width and height, without
				// allocating pixels.
				dimension = new int[2];

				Options opts = new Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fin, null, opts);

				dimension[0] = opts.outWidth;
				dimension[1] = opts.outHeight;
			} finally {
				fin.close();
			}
		}

		int maxDimension = Math.max(dimension[0], dimension[1]);

		// A size of 0 or less means the file could not be read as an image.
		if (maxDimension <= 0)
			return null;

		Options opts = new Options();
		opts.inJustDecodeBounds = false;

		// maxEdge must be positive here, or the division throws. Example: a 4000x3000 image with
		// maxEdge 1000 asks for inSampleSize 4; the decoder then gives a smaller bitmap, and
		// scaleToFit below trims anything still over maxEdge.
		if (maxDimension > maxEdge)
			opts.inSampleSize = maxDimension / maxEdge;
		else
			opts.inSampleSize = 1;

		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (Logger.isDebugEnabled())
			Logger.debug(BitmapUtils.class, "size of content file is " + filePath.length() + " bytes" + ". Dimension is " + dimension[0] + "x" + dimension[1] + ", using scale " + opts.inSampleSize);

		Bitmap bmOrig;
		{
			FileInputStream fin = new FileInputStream(filePath);
			bmOrig = BitmapFactory.decodeStream(fin, null, opts);
			fin.close();
		}

		if (bmOrig == null)
			return null;

		if (bmOrig.getWidth() > maxEdge || bmOrig.getHeight() > maxEdge)
			bmOrig = scaleToFit(bmOrig, maxEdge);

		// Adjust Orientation for Camera
		int exifOrientation = 0;
		BufferedInputStream bis = null;
		try {
			// A third stream reads the EXIF orientation; failures are swallowed, leaving 0, so the
			// bitmap is returned unrotated.
			bis = new BufferedInputStream(new FileInputStream(filePath));
			exifOrientation = Logger.readExifOrientation(bis);
		} catch (Exception e) {
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (Exception e2) {
			}
		}

		bmOrig = applyOrientation(bmOrig, exifOrientation);

		return bmOrig;
	}

	public static int dpToPx(int dp) {
		float density = getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative values: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * density + 0.5f);
	}

	public static Bitmap applyOrientation(Bitmap bitmap, int exifOrientation) {
		if (bitmap == null)
			return null;

		Matrix m = new Matrix();
		// Only the seven EXIF rotate and flip cases build a matrix; any other value returns the
		// input bitmap itself. Otherwise a new filtered bitmap is made, and rotations by 90
		// degrees swap its width and height.
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			m.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			m.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			m.setRotate(-90);
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			m.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			m.setRotate(180);
			m.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			m.setRotate(90);
			m.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			m.setRotate(-90);
			m.postScale(-1, 1);
			break;
		default:
			return bitmap;
		}

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * Draw sub part of src on a new bitmap with size dstWidth x dstHeight
	 * 
	 * @param src
	 * @param srcLeft
	 * @param srcTop
	 * @param srcRight
	 * @param srcBottom
	 * @param dstWidth
	 * @param dstHeight
	 * @param mask
	 * @return
	 */
	public static Bitmap drawScaledWithMask(Bitmap src, int srcLeft, int srcTop, int srcRight, int srcBottom, int dstWidth, int dstHeight, Bitmap mask) {
		if (src == null)
			return null;

		// If destination area is small, draw on bigger canvas, then scale to
		// size.
		// 512x512 is threshold
		int recanvasFactor;

		// Destinations up to 512*512 = 262144 pixels are drawn at twice the size and then scaled
		// down with filtering. Example: 100x100 draws on 200x200, then scales back to 100x100.
		if (dstWidth * dstHeight <= 512 * 512)
			recanvasFactor = 2;
		else
			recanvasFactor = 1;

		Bitmap newSquarePortrait = null;

		newSquarePortrait = Bitmap.createBitmap(dstWidth * recanvasFactor, dstHeight * recanvasFactor, Bitmap.Config.ARGB_8888);

		Canvas Canvas = new Canvas();
		Canvas.setBitmap(newSquarePortrait);

		Rect srcRect = new Rect(srcLeft, srcTop, srcRight, srcBottom);
		RectF dstRect = new RectF(0, 0, dstWidth * recanvasFactor, dstHeight * recanvasFactor);
		Canvas.drawBitmap(src, srcRect, dstRect, paint);

		if (recanvasFactor != 1)
			newSquarePortrait = Bitmap.createScaledBitmap(newSquarePortrait, dstWidth, dstHeight, true);

		// Draw mask on new bitmap.
		if (mask != null) {
			Paint _maskPaint = maskPaint;

			// DST_IN keeps the destination pixels only where the mask has alpha, so the mask trims
			// the result to its shape. It is drawn unscaled at the origin, so it should match
			// dstWidth x dstHeight.
			if (_maskPaint.getXfermode() == null) {
				PorterDuffXfermode xformOp = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
				_maskPaint.setXfermode(xformOp);
			}

			Canvas maskCanvas = new Canvas();
			maskCanvas.setBitmap(newSquarePortrait);

			maskCanvas.drawBitmap(mask, 0, 0, _maskPaint);
		}

		return newSquarePortrait;
	}

	/**
	 * Scale src bitmap to fit in (maxDimension x maxDimension)
	 * 
	 * @param src
	 * @param maxDimension
	 * @return
	 */
	public static Bitmap scaleToFit(Bitmap src, int maxDimension) {
		if (src == null)
			return null;

		int srcLeft = 0;
		int srcTop = 0;
		int srcRight = src.getWidth();
		int srcBottom = src.getHeight();

		int dstWidth;
		int dstHeight;

		if (srcRight <= maxDimension && srcBottom <= maxDimension) {
			dstWidth = srcRight;
			dstHeight = srcBottom;
		} else {
			// Keeps the aspect ratio with integer math, scaling the longer side to maxDimension.
			// Example: 4000x3000 with 1000 gives 1000 x 1000*3000/4000 = 750.
			if (srcBottom < srcRight) {
				dstWidth = maxDimension;
				dstHeight = dstWidth * srcBottom / srcRight;
			} else if (srcBottom > srcRight) {
				dstHeight = maxDimension;
				dstWidth = dstHeight * srcRight / srcBottom;
			} else {
				dstWidth = maxDimension;
				dstHeight = maxDimension;
			}
		}

		return drawScaledWithMask(src, srcLeft, srcTop, srcRight, srcBottom, dstWidth, dstHeight, null);
	}

	/**
	 * Make sub-portion of the bitmap into square image of size sqaureLength x sqaureLength
	 * 
	 * @param src
	 * @param srcRect
	 *            - can be null
	 * @param squareLength
	 * @param mask
	 * @return square bitmap, can be null when src is null
	 */
	public static Bitmap cropSquareWithMask(Bitmap src, Rect srcRect, int squareLength, Bitmap mask) {
		if (src == null)
			return null;

		int srcLeft = srcRect == null ? 0 : srcRect.left;
		int srcRight = srcRect == null ? src.getWidth() : srcRect.right;
		int srcTop = srcRect == null ? 0 : srcRect.top;
		int srcBottom = srcRect == null ? src.getHeight() : srcRect.bottom;

		int srcWidth = srcRect == null ? src.getWidth() : srcRect.width();
		int srcHeight = srcRect == null ? src.getHeight() : srcRect.height();

		// Crops the longer side to a centered span equal to the shorter side. Example: left 0,
		// right 400, height 300 gives center 200, so left 50 and right 350.
		if (srcHeight < srcWidth) {
			srcLeft = (srcLeft + srcRight) >> 1;
			srcRight = srcLeft + (srcHeight >> 1);
			srcLeft = srcLeft - (srcHeight >> 1);

			return drawScaledWithMask(src, srcLeft, srcTop, srcRight, srcBottom, squareLength, squareLength, mask);
		}

		if (srcHeight > srcWidth) {
			srcTop = (srcTop + srcBottom) >> 1;
			srcBottom = srcTop + (srcWidth >> 1);
			srcTop = srcTop - (srcWidth >> 1);

			return drawScaledWithMask(src, srcLeft, srcTop, srcRight, srcBottom, squareLength, squareLength, mask);
		}

		return drawScaledWithMask(src, srcLeft, srcTop, srcRight, srcBottom, squareLength, squareLength, mask);
	}

	public static void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// setLayoutParams is called only when a value changes, which avoids extra layout passes;
		// the view must already have layout params.
		if (lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp.width == width && lp.height == height) {
			return;
		}

		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}
}
