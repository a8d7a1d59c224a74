/*
 * Makes a ViewPager page vertically without changing its paging logic. A page transformer moves
 * each page from its horizontal slot into a vertical one, and every touch event is mapped into
 * swapped axes before ViewPager handles it. swapXY changes the event in place, so the intercept
 * path applies it a second time after use.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically (the pages of a PDF): each page is moved from the horizontal
 * into the vertical position, and touch events have their x and y swapped, so a vertical swipe
 * turns the page.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Swaps the x and y of the event, scaled to the view's size.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Each axis is scaled by the other's ratio, so a point a fraction of the way down maps to
		// the same fraction across; in a 400 by 800 view, x 100 and y 600 become x 300 and y 200.
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// the event is handed on to the children with its own coordinates
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * Cancels the horizontal slide of each page and slides it vertically instead.
	 */
	private static final class VerticalPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			// Position 0 is the page in view and -1 and 1 are its neighbours; pages further away
			// are hidden.
			if (position < -1 || position > 1) {
				view.setAlpha(0);
			} else {
				view.setAlpha(1);
				// ViewPager shifts each page by position times its width, and this cancels that
				// shift; the next line then moves the page down by position heights, so page 1
				// sits one height below.
				view.setTranslationX(view.getWidth() * -position);
				view.setTranslationY(position * view.getHeight());
			}
		}
	}
}
