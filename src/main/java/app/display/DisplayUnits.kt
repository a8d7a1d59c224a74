package app.display

import android.content.res.Resources

/**
 * A length in screen pixels expressed in dp of the display, e.g. 300 px at density 2.0 gives 150.
 * The feed context menu takes its offsets in dp, so screen coordinates go through this.
 */
val Int.dp2px: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()
