/*
 * Builds a speech-bubble outline: a rounded rectangle whose top edge holds a semicircular arc of
 * radius arrowSize at its horizontal center. createOutline converts the three dp sizes to pixels,
 * traces one closed path from the top left corner around the edge, and wraps it in a generic
 * Outline.
 */
package app.bubble

import android.content.res.Resources

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class BubbleShape(
    val height: Float, // in dp
    val arrowSize: Float, // in dp
    val cornerRadius: Float // in dp
) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // Scale comes from the system display metrics, not from the density argument. Each dp
        // value is cut to a whole dp first, and the pixel result is cut again. For example, 6.7 dp
        // at 2.75 gives 6 × 2.75 = 16.5, stored as 16 px.
        val pixelsPerDp = Resources.getSystem().displayMetrics.density


        // update sizes from dp to pixels
        val arrowSize = (arrowSize.toInt() * pixelsPerDp).toInt().toFloat()
        val cornerRadius = (cornerRadius.toInt() * pixelsPerDp).toInt().toFloat()

        // The bottom edge is drawn at this converted height, not at size.height, so the outline's
        // depth does not follow the measured size.
        val height = (height.toInt() * pixelsPerDp).toInt().toFloat()

        val middle = size.width / 2f
        val leftStart = middle - arrowSize
        val rightStart = middle + arrowSize

        val path = Path()


        // 1. start with the left top corner
        path.apply {
            reset()
            moveTo(0f, cornerRadius)
            // Corner rects are cornerRadius wide and high, so each corner arc has radius
            // cornerRadius / 2; the straight segments bridge to the arc ends.
            arcTo(
                rect = Rect(0f, 0f, cornerRadius, cornerRadius),
                startAngleDegrees = 180f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            // The next arc spans leftStart to rightStart and is centered on the top edge. It
            // starts at 180° with a negative sweep, so it passes through the point arrowSize below
            // the top edge at the middle.
            lineTo(leftStart, 0f)

            //smaller circle
            arcTo(
                rect = Rect(leftStart, -arrowSize, rightStart, arrowSize),
                startAngleDegrees = 180f,
                sweepAngleDegrees = -180f,
                forceMoveTo = false
            )
            lineTo(size.width - cornerRadius, 0f)

            //bigger arc on the right top
            arcTo(
                rect = Rect(
                    size.width - cornerRadius,
                    0f,
                    size.width,
                    cornerRadius
                ),
                startAngleDegrees = -90f,
                sweepAngleDegrees = 100f,
                forceMoveTo = false
            )

            //right border
            lineTo(size.width, height - cornerRadius)

            //bottom right corner
            arcTo(
                rect = Rect(
                    size.width - cornerRadius,
                    height - cornerRadius,
                    size.width,
                    height
                ),
                startAngleDegrees = 0f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            lineTo(0f + cornerRadius, height)

            //bottom left corner
            arcTo(
                rect = Rect(
                    0f,
                    height - cornerRadius,
                    cornerRadius,
                    height
                ),
                startAngleDegrees = 90f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            lineTo(0f, cornerRadius)
            close()
        }
        return Outline.Generic(path)
    }
}
