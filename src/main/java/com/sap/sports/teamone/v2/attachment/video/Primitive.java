/*
 * Base of the video annotation shapes. It reads a color and a list of fractional points from JSON,
 * and prepare maps them to canvas coordinates for draw. Paints are built lazily from the color and
 * the line and fill styles, cached in transient fields, and cleared by reset. draw and animate do
 * nothing here; subclasses override them along with the default styles.
 */
package com.sap.sports.teamone.v2.attachment.video;

import com.sap.sports.teamone.R;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.RelativeLayout;

import app.util2.FloatPoint;
import app.util2.IconFactory;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtils;

public abstract class Primitive implements Serializable {
	private static final long serialVersionUID = -1L;
    public static PrimitiveParser jsonParser = new PrimitiveParser();
	/**
	 * Dash and gap lengths of 16 px each.
	 */
	protected static final float[] dashPattern = { 16, 16 };
	public static final float nullNorm = 1.5f;
	/**
	 * Hatch shader shared by all SHADED fills; its bitmap is decoded once, on first use.
	 */
	public static BitmapShader fillShader;
	
    protected Color color;
    /**
     * The initializers call overridable methods, so each subclass's defaults apply, such as
     * Polygon's SHADED fill with no line.
     */
    protected LineStyle lineStyle = defaultLineStyle();
    protected FillStyle fillStyle = defaultFillStyle();
    protected Point[] points;

    /**
     * Rebuilt by prepare; null before that and after reset or deserialization.
     */
    protected transient FloatPoint[] canvasPoints;
    public transient Paint fillPaint, linePaint, capPaint;

    public Primitive(final JSONObject json) throws JSONException {
        this.color = new Color(JsonUtils.optJSONObject(json, "color"));
        final LinkedList<Point> pointList = Point.jsonParser.parseList(JsonUtils.optJSONArray(json, "points"));
        // Stays null when "points" is absent, which isValid rejects.
        this.points = pointList == null ? null : pointList.toArray(new Point[pointList.size()]);
    }
    
    public void animate(final RelativeLayout video) {}
    
    public void draw(final Rect videoArea, Canvas videoCanvas) {}
    
    public FillStyle defaultFillStyle() { return FillStyle.SEMI; }
    
    public LineStyle defaultLineStyle() { return LineStyle.SOLID; }
    
    public boolean frameRequested() { return false; }
    
    public Paint getCapPaint() {
		if (capPaint == null) {
			(capPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setStyle(Paint.Style.FILL);
			// SRC_IN tints whatever the cap drawing covers with the primitive's color, keeping the
			// drawing's own alpha shape.
			capPaint.setColorFilter(new PorterDuffColorFilter(color.toArgb(), PorterDuff.Mode.SRC_IN));
		}
		return capPaint;
	}
    
    /**
     * NONE returns null without caching. SHADED tints a repeating hatch bitmap with the color; any
     * other style fills with the color at alpha 127.
     */
    public Paint getFillPaint() {
        if (fillPaint == null) {
			if (fillStyle == FillStyle.NONE) { return null; }
			(fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setStyle(Paint.Style.FILL);
			if (fillStyle == FillStyle.SHADED) {
				fillPaint.setColorFilter(new PorterDuffColorFilter(color.toArgb(), PorterDuff.Mode.SRC_IN));
				fillPaint.setShader(fillShader == null ? (fillShader = new BitmapShader(IconFactory.decodeRawBitmap(R.drawable.hatch_pattern), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)) : fillShader);
			}
			else { fillPaint.setColor(color.toArgb(127)); }
        }
        return fillPaint;
    }
    
    /**
     * Returns null for NONE. The cached paint keeps the width from the first videoArea it saw
     * until reset.
     */
    public Paint getLinePaint(final Rect videoArea) {
        if (linePaint == null) {
			if (lineStyle == LineStyle.NONE) { return null; }
			linePaint = newLinePaint(videoArea);
			if (lineStyle == LineStyle.DASHED) { linePaint.setPathEffect(new DashPathEffect(dashPattern, 0)); }
        }
        return linePaint;
    }
    
	/**
	 * At least two points; subclasses that need more add their own checks.
	 */
	public boolean isValid() { return points != null && points.length > 1; }
	
    public Paint newLinePaint(final Rect videoArea) {
        final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(color.toArgb());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke scales with the area: a width of 960 px gives a 2 px line.
        linePaint.setStrokeWidth(videoArea.width() / 480f);
        return linePaint;
    }
    
	public void prepare(final Rect videoArea, final Bitmap video) { prepareCanvasPoints(videoArea); }

	public void prepareCanvasPoints(final Rect videoArea) {
		// Assumes points is non-null, so it should only run on a primitive that passes isValid.
		canvasPoints = new FloatPoint[points.length];
		for (int i = 0; i < points.length; i++) { canvasPoints[i] = points[i].transformTo(videoArea); }
	}
    
	public void reset() {
		canvasPoints = null;
		capPaint = null;
		fillPaint = null;
		linePaint = null;
	}
    
    /**
     * Builds an open polyline through the canvas points; it is empty when prepare has not run.
     */
    public Path toPath(final Rect videoArea) {
        final Path fillPath = new Path();
		if (canvasPoints != null) {
			fillPath.moveTo(canvasPoints[0].x, canvasPoints[0].y);
			for (int i = 1; i < canvasPoints.length; i++) { fillPath.lineTo(canvasPoints[i].x, canvasPoints[i].y); }
        }
        return fillPath;
    }
}
