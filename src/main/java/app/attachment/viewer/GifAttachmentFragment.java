/*
 * Shows a GIF attachment inside a WebView. onCreateView creates the WebView and inflates the GIF
 * layout, but falls back to the link layout when creating the WebView throws. In that case webView
 * stays null and initialize skips all GIF setup. Otherwise initialize sets the caption and either
 * calls showGif for an existing file or schedules an ImageFileLoader whose onSuccess calls it.
 * showGif swaps the loading view for the WebView, sizes and centres the picture from its header,
 * and loads the file. onDestroyView puts the loading view back.
 */
package app.attachment.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.ex.ValidationException;

import app.task.TaskListener;
import app.util.BitmapUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import app.media.ImageFileLoader;

/**
 * This fragment is used for showing a GIF
 */
public class GifAttachmentFragment extends AttachmentFragment implements TaskListener
{

	/**
	 * The gif 87a signature
	 */
	public static final byte[] gif87aSignature = { 'G', 'I', 'F', '8', '7', 'a' };

	/**
	 * The gif 89a signature
	 */
	public static final byte[] gif89aSignature = { 'G', 'I', 'F', '8', '9', 'a' };

	/**
	 * The swapped gif 87 signature
	 */
	public static final byte[] gif87aSwappedSignature = { 'I', 'G', '8', 'F', 'a', '7' };

	/**
	 * The swapped gif 89 signature
	 */
	public static final byte[] gif89aSwappedSignature = { 'I', 'G', '8', 'F', 'a', '9' };


	// Holds the loading view, which is swapped for the web view
	public ViewGroup container;

	public WebView webView;
	/**
	 * Holds the child removed from container while the WebView takes its place. It is non-null
	 * only after showGif has made the swap.
	 */
	public View onLoadView;



	/**
	 * Compares only the first six bytes, so both arrays must hold at least six.
	 */
	public static boolean matchesSignature(byte[] imageHeader, byte[] signature)
	{
		for (int i = 0; i < 6; ++i)
		{
			if (imageHeader[i] != signature[i])
				return false;
		}
		return true;
	}



	/**
	 * Treats both bytes as unsigned and joins them high byte first. For example, msb 0x01 and lsb
	 * 0xFF (stored as -1, raised to 255) give 256 + 255 = 511.
	 */
	public static int readUnsignedShort(byte msb, byte lsb)
	{
		int retval = 0;

		int hreb = msb;
		if (hreb < 0)
			hreb += 256;

		int lsbtemp = lsb;
		if (lsbtemp < 0)
			lsbtemp += 256;

		retval = (hreb << 8) + lsbtemp;

		return retval;
	}



	@Override
	public final void onStart2()
	{
	}



	public final void showGif()
	{
		// Returns early until initialization is complete. For a download, onSuccess calls it again
		// later.
		if (!initialized)
			return;

		try
		{
			onLoadView = container.getChildAt(0);
			container.removeViewAt(0);
			container.addView(webView, 0);
			webView.setVisibility(View.GONE);
			webView.setBackgroundColor(Color.BLACK);
			webView.setPadding(0, 0, 0, 0);
			DisplayMetrics metrics = BitmapUtils.getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;

			// The WebView does not fit the picture to the screen by itself,
			// so the picture dimensions are read from the GIF header first.
			// A header with swapped byte pairs is accepted as well; its
			// dimensions are then read in the other byte order.
			byte[] imageHeader = new byte[10];
			FileInputStream fis = new FileInputStream(gifFile);
			try
			{
				// Ensure that there are at least
				// 10 byte in the content
				int readBytes = fis.read(imageHeader, 0, 10);
				// A single read shorter than 10 bytes counts as failure. The exception is caught
				// below, so the WebView stays GONE.
				if (readBytes < 10)
					throw new ProcessingException("Too few bytes");
			}
			finally
			{
				StreamUtil.closeQuietly(fis);
			}
			boolean prolog = matchesSignature(imageHeader, gif89aSignature) ||
				matchesSignature(imageHeader, gif87aSignature);
			int imageWidth = 0;
			int imageHeight = 0;
			if (prolog)
			{
				// Width is in bytes 6 to 7 and height in bytes 8 to 9, least significant byte
				// first. Bytes 0x40 and 0x01 give a width of 320.
				imageWidth = readUnsignedShort(imageHeader[7], imageHeader[6]);
				imageHeight = readUnsignedShort(imageHeader[9], imageHeader[8]);
			}
			else if (matchesSignature(imageHeader, gif89aSwappedSignature) ||
				matchesSignature(imageHeader, gif87aSwappedSignature))
			{
				imageWidth = readUnsignedShort(imageHeader[6], imageHeader[7]);
				imageHeight = readUnsignedShort(imageHeader[8], imageHeader[9]);
			}
			else
				throw new ProcessingException("Unknown GIF file format " + Arrays.toString(imageHeader));

			// Calculate Left and Top margins (centering) and scale (fitting)
			int leftMargin = 0;
			int topMargin = 0;
			int initialScale = 0;
			int re = screenWidth * imageHeight;
			int ce = imageWidth * screenHeight;
			// Compares the aspect ratios without division. With a 1080x1920 screen and a 320x240
			// image, re = 259200 and ce = 614400, so the second branch runs. It sets topMargin =
			// (1920 - 810) >> 1 = 555 and initialScale = 100 * 1080 / 320 = 337.
			if (re > ce)
			{
				leftMargin = (screenWidth - ce / imageHeight) >> 1;
				initialScale = 100 * screenHeight / imageHeight;
			}
			else if (re < ce)
			{
				topMargin = (screenHeight - re / imageWidth) >> 1;
				initialScale = 100 * screenWidth / imageWidth;
			}
			else
			{
				// Equal ratios need no margin; the picture is only scaled to the screen width.
				initialScale = 100 * screenWidth / imageWidth;
			}

			// Set scale to fit the screen
			webView.setInitialScale(initialScale);

			// Set margins to center the image
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
			if (layoutParams != null)
			{ // If null, we do not center
				layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.leftMargin = leftMargin;
				layoutParams.topMargin = topMargin;
			}

			// File access must be allowed for the WebView to open the file URL loaded next.
			webView.getSettings().setAllowFileAccess(true);
			webView.loadUrl(Uri.fromFile(this.gifFile).toString());
			webView.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			// Every failure, including an unknown header, is only logged. No error view is shown
			// here.
			Logger.error(getClass(), "Could not load GIF", e); //$NON-NLS-1$
		}
	}



	@Override
	public final void initialize() throws ValidationException
	{
		super.initialize();

		// A null webView means the link layout was inflated, so none of the GIF views exist.
		if (webView == null)
			return;

		container = (ViewGroup)rootView.findViewById(R.id.on_load_holder);
        rootView.findViewById(R.id.fragment_attachment_gif)
            .setOnClickListener(clickListener);

		setCaption(attachment.text);

		gifFile = account.attachmentStorage.getFile(attachment.fileId);

		// Checks only that the file exists. A file that exists but cannot be read fails later
		// inside showGif and is logged.
		if (gifFile.exists())
			showGif();
		else
			new ImageFileLoader(account, attachment, (byte) 2, this).schedule((byte) 4);
	}

	public File gifFile;



	// ----- interface TaskListener ------------------------------------------

	@Override
	public final void onSuccess(Object result)
	{
		Bitmap[] pages = (Bitmap[])result;
		// The loaded bitmaps are not used; showGif reads gifFile from storage again.
		showGif();
	}



	@Override
	public final void onError(Exception e)
	{
	}



	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container2, Bundle savedInstanceState)
	{
		try
		{
			webView = new WebView(getContext());
		}
		catch (Exception e)
		{
			Logger.error(getClass(), "Android System WebView is not installed");
			rootView = inflater.inflate(R.layout.fragment_attachment_link, container2, false);
			return rootView;
		}
		rootView = inflater.inflate(R.layout.gif_attachment_fragment, container2, false);
		return rootView;
	}



	@Override
	public final void onDestroyView()
	{
		// Only a completed swap is undone. container is always set by then, because showGif runs
		// after initialize.
		if (onLoadView != null)
		{
			container.removeViewAt(0);
			container.addView(onLoadView, 0);
			onLoadView = null;
		}

		super.onDestroyView();
	}

}
