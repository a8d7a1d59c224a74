/*
 * Turns a four-point annotation into a "player moves from here to there" effect on a video frame.
 * prepare maps points 0–1 and 2–3 to the canvas boxes from and to. When a frame bitmap is given,
 * it cuts and masks the player image from the from box, builds a gradient cover patch from that
 * cut's edge pixels, and computes an arrow between the two boxes' inscribed ellipses. animate then
 * stacks ImageViews in the layout: the cover over the old spot, the arrow fading in, and the
 * player moving and scaling into to. draw paints outlines only when no player bitmap was cut. All
 * transient state comes from prepare and is cleared by reset, so prepare must run before draw or
 * animate.
 */
package com.sap.sports.teamone.v2.attachment.video;

import com.sap.sports.teamone.R;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.FloatPoint;
import app.util2.IconFactory;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// PlayerMove, PlayerGhosting
public class PlayerAnimation extends Primitive implements Serializable {
	private static final long serialVersionUID = -1L;
	/**
	 * Shared by every instance; decoded lazily on the first prepare that has a frame, then reused
	 * at each size by scaling.
	 */
	public static Bitmap maskBitmap;
	/**
	 * Shared DST_IN paint: drawing the mask with it keeps the destination only where the mask is
	 * opaque.
	 */
	public static Paint maskPaint;
	
    /**
     * Transient, so after deserialization these stay null until prepare rebuilds them.
     */
    protected transient Rect arrowBox, from, to, arrow;
    protected transient Bitmap player, cover, arrowBitmap;
    
    public PlayerAnimation(final JSONObject json) throws JSONException { super(json); }

	/**
	 * Each view is added above the existing children, so the call order in animate sets the
	 * stacking.
	 */
	public ImageView addImageView(final RelativeLayout video, final Bitmap bitmap) {
		final ImageView imageView = new ImageView(video.getContext());
		imageView.setImageBitmap(bitmap);
		video.addView(imageView);
		return imageView;
	}
	
    @Override
	public void animate(final RelativeLayout video) {
		// Order matters: the cover goes lowest, hiding the player's old position, then the arrow,
		// and the moving player ends on top.
		animateCover(video);
		animateArrow(video);
		animatePlayer(video);
    }

	public void animateArrow(final RelativeLayout video) {
		if (arrowBox != null && arrowBitmap != null) { fadeInView(addImageView(video, arrowBitmap), arrowBox); }
    }

	public void animateCover(final RelativeLayout video) { if (cover != null) { positionView(addImageView(video, cover), from); } }

	public void animatePlayer(final RelativeLayout video) { if (player != null) { translateAndScaleView(addImageView(video, player), from, to); } }

	/**
	 * Finds where the center-to-center line leaves each box's inscribed ellipse and sets arrow
	 * between those points, for example from (0,0,100,50) with to centered at (250,25): the vector
	 * (200,0) normalised by radii (50,25) is (4,0) with length 4, scaled back to (50,0), so start
	 * is (100,25). Leaves arrow null when either center lies inside the other box's ellipse, or
	 * when CapStyle.ARROW.shorten returns false.
	 */
	public void createArrow(final Rect videoArea) {	
		final FloatPoint fromCenter = new FloatPoint(from.exactCenterX(), from.exactCenterY());
		final FloatPoint toCenter = new FloatPoint(to.exactCenterX(), to.exactCenterY());
		FloatPoint delta = intersectionPointVector(fromCenter, toCenter, from);
		if (delta == null) { return; }
		final FloatPoint start = new FloatPoint(fromCenter);
		start.x += delta.x;
		start.y += delta.y;
		delta = intersectionPointVector(toCenter, start, to);
		if (delta == null) { return; }
		final FloatPoint end = new FloatPoint(toCenter);
		end.x += delta.x;
		end.y += delta.y;
		if (CapStyle.ARROW.shorten(videoArea, start, end)) { arrow = new Rect(Math.round(start.x), Math.round(start.y), Math.round(end.x), Math.round(end.y)); }
    }

	/**
	 * The arrow may run in any direction, so the box is sorted and then grown by the cap radius on
	 * every side to keep the arrowhead inside the bitmap. The arrow is shifted into bitmap-local
	 * coordinates before drawing.
	 */
	public void createArrowBox(final Rect videoArea) {
		if (arrow == null) { return; }
		arrowBox = new Rect(arrow);
		arrowBox.sort();
		final int margin = (int) CapStyle.capRadius(videoArea);
		arrowBox.inset(-margin, -margin);
		
		arrowBitmap = Bitmap.createBitmap(arrowBox.width(), arrowBox.height(), Bitmap.Config.ARGB_8888);
		arrowBitmap.eraseColor(android.graphics.Color.TRANSPARENT);
		
		final Rect tempArrow = new Rect(arrow);
		tempArrow.offset(-arrowBox.left, -arrowBox.top);
		drawArrow(videoArea, new Canvas(arrowBitmap), tempArrow);
    }
	
	@Override
	public void draw(Rect videoArea, Canvas videoCanvas) {
		// With a player bitmap the effect is shown by the animated views, so nothing is painted
		// here.
		if (player != null) { return; }
		final Paint linePaint = getLinePaint(videoArea);
		videoCanvas.drawRect(from, linePaint);
		videoCanvas.drawRect(to, linePaint);
		if (arrow != null) { drawArrow(videoArea, videoCanvas, arrow); }
	}

	/**
	 * The cap is drawn at (right, bottom), the arrow's end point, oriented by the start-to-end
	 * vector.
	 */
	public void drawArrow(Rect videoArea, Canvas videoCanvas, Rect arrow) {
		videoCanvas.drawLine(arrow.left, arrow.top, arrow.right, arrow.bottom, getLinePaint(videoArea));
		CapStyle.ARROW.drawCap(videoArea, videoCanvas, getCapPaint(), arrow.right, arrow.bottom, arrow.right - arrow.left, arrow.bottom - arrow.top);
    }
	
	/**
	 * Places the view at the rect's top-left corner and fades it from invisible to opaque over
	 * 1000 ms.
	 */
	public void fadeInView(final View view, final Rect rect) {
		view.setX(rect.left);
		view.setY(rect.top);
		final Animation animation = new AlphaAnimation(0f, 1f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(1000);
		view.startAnimation(animation);
    }
	
	@Override
	public boolean frameRequested() { return true; }
	
	// Vector from point1 towards point2 that ends on the ellipse inscribed in bounds; null if point2 lies inside it
	public FloatPoint intersectionPointVector(final FloatPoint point1, final FloatPoint point2, final Rect bounds) {
		final float rx = bounds.width() / 2f;
		final float ry = bounds.height() / 2f;
		// Dividing by the radii turns the ellipse into a unit circle, so a length of 1 or less
		// means point2 is on or inside it.
		final FloatPoint vector = new FloatPoint((point2.x - point1.x) / rx, (point2.y - point1.y) / ry);
		final float length = (float) Math.hypot(vector.x, vector.y);
		if (length <= 1) { return null; }
		vector.x *= rx / length;
		vector.y *= ry / length;
		return vector;
	}

	@Override
	public boolean isValid() { return super.isValid() && points.length > 3; }
	
	/**
	 * Requires player. Two horizontal gradients run across the top and bottom rows, sampled one
	 * pixel in from the edges. A vertical gradient from transparent (0) to black masks the bottom
	 * one with SRC_IN, and the result is laid over the top one, so the fill blends from the top
	 * colors to the bottom colors.
	 */
	public Paint newCoverPaint() {
		final int videoWidth = player.getWidth();
		final int videoHeight = player.getHeight();
		
		final Shader[] shaders = new Shader[3];
		shaders[0] = new LinearGradient(0, 0, videoWidth, 0, player.getPixel(1, 1), player.getPixel(videoWidth - 2, 1), Shader.TileMode.CLAMP);
		shaders[1] = new LinearGradient(0, 0, videoWidth, 0, player.getPixel(1, videoHeight - 2), player.getPixel(videoWidth - 2, videoHeight - 2), Shader.TileMode.CLAMP);
		shaders[2] = new LinearGradient(0, 0, 0, videoHeight, 0, android.graphics.Color.BLACK, Shader.TileMode.CLAMP);
        final Paint paint = new Paint();
        paint.setShader(new ComposeShader(shaders[0], new ComposeShader(shaders[2], shaders[1], PorterDuff.Mode.SRC_IN), PorterDuff.Mode.SRC_OVER));		
		return paint;
	}

    public void positionView(final View view, final Rect rect) {
		view.setX(rect.left);
		view.setY(rect.top);
    }
	
	@Override
	public void prepare(final Rect videoArea, final Bitmap video) {
		super.prepare(videoArea, video);
		// Points 0 and 1 are opposite corners; sorting makes width and height non-negative
		// whichever way the box was dragged.
		from = new Rect(Math.round(canvasPoints[0].x), Math.round(canvasPoints[0].y), Math.round(canvasPoints[1].x), Math.round(canvasPoints[1].y));
		to = new Rect(Math.round(canvasPoints[2].x), Math.round(canvasPoints[2].y), Math.round(canvasPoints[3].x), Math.round(canvasPoints[3].y));
		from.sort();
		to.sort();
		final int width = from.width();
		final int height = from.height();
		// Runs before the early return so draw can still show the arrow when no player bitmap is
		// made.
		createArrow(videoArea);
		// An empty box or a missing frame leaves player null, which switches draw to the outline
		// path.
		if (width <= 0 || height <= 0 || video == null) { return; }
		player = Bitmap.createBitmap(video, from.left, from.top, width, height);
		cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (maskBitmap == null) { maskBitmap = IconFactory.decodeRawBitmap(R.drawable.player_mask); }
		// The mask is stretched to the exact box size so it lines up with both cover and player.
		final Bitmap mask = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
		
		final Canvas coverCanvas = new Canvas(cover);
		coverCanvas.drawPaint(newCoverPaint());
		if (maskPaint == null) { (maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); }
		// Fills the cover with the gradient, then keeps it only inside the mask shape.
		coverCanvas.drawBitmap(mask, 0, 0, maskPaint);
		
		final Canvas playerCanvas = new Canvas(player);
		if (maskPaint == null) { (maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); }
		// The same mask clips the cut-out so that only the player shape moves, not the whole
		// rectangle.
		playerCanvas.drawBitmap(mask, 0, 0, maskPaint);
		// Runs last because the arrow bitmap is built only once the player and cover exist.
		createArrowBox(videoArea);
	}
	
	@Override
	public void reset() {
		super.reset();
		arrowBitmap = null;
		cover = null;
		player = null;
		arrowBox = null;
		arrow = null;
		to = null;
		from = null;
	}
	
	/**
	 * The view's resting position centers a from-sized bitmap on to's center. The translation
	 * starts at the center offset and runs to 0, while the scale grows from 1 to the size ratio
	 * about the view's center. For example, from 100x50 centered at (50,25) and to 200x100
	 * centered at (300,200) give a view at (250,175), a translation from (-250,-175), and a scale
	 * of 2. fillAfter keeps the final state.
	 */
	public void translateAndScaleView(final View view, final Rect from, final Rect to) {
		view.setX(to.exactCenterX() - .5f * from.width());
		view.setY(to.exactCenterY() - .5f * from.height());
		final float xScale = (float) to.width() / from.width();
		final float yScale = (float) to.height() / from.height();
		final Animation translate = new TranslateAnimation(from.exactCenterX() - to.exactCenterX(), 0, from.exactCenterY() - to.exactCenterY(), 0);
		final Animation scale = new ScaleAnimation(1, xScale, 1, yScale, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		final AnimationSet animation = new AnimationSet(true);
		animation.addAnimation(scale);
		animation.addAnimation(translate);
		animation.setDuration(1000);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
