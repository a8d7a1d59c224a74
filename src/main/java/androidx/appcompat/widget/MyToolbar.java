/*
 * Behaves exactly like Toolbar: the three constructors only forward, and the override widens
 * getNavButtonView to public without changing its result.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's Toolbar; it sits in the Toolbar's package to hand out the navigation button, on which
 * the main screen anchors its badge.
 */
public class MyToolbar extends Toolbar {

	public MyToolbar(Context context) {
		super(context);
	}

	public MyToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public View getNavButtonView() {
		return super.getNavButtonView();
	}
}
