/*
 * Maps a value through a table of points by piecewise linear interpolation that is symmetric about
 * zero. |x| is looked up in the sorted xData, and the point pair around it gives a y: the origin
 * is used below the first point, and the last point's ratio above the table. The sign of x is then
 * put back. xData and yData are read at the same indices, so they must have the same length.
 */
package app.sync3

import java.util.Arrays

/*  Library code (compose ui-unit: FontScaleConverterTable.lookupAndInterpolate) that the shrinker merged into
 *  SyncHelper, moved here unchanged.
 */
object FontScaleInterpolation
{
    /** Piecewise linear lookup of |x| in xData/yData, with the sign of x. */
    @JvmStatic
    fun interpolate(x: Float, xData: FloatArray, yData: FloatArray): Float {
      val mirrored = Math.abs(x)
      val sign = Math.signum(x)

      // Arrays.binarySearch needs xData sorted ascending; it is searched with |x|, and an exact
      // hit returns the matching y with the sign of x restored.
      var i = Arrays.binarySearch(xData, mirrored)
      if (i >= 0) {
        // Example: a table point (3, 6) and x = -3 give -6.
        return sign * yData[i]
      }
      // A miss returns -(insertionPoint) - 1, so these two steps recover the insertion point i;
      // xData[i] is the first point above |x| and j = i - 1 the last point below it.
      i++
      i = -i
      val j = i - 1
      // An empty xData reaches the next branch with j and l both -1, and reading xData[l] then
      // throws.
      val l = xData.size - 1

      var iUpper = 0.0f
      var iLower = 0.0f
      var x0 = 0.0f
      var x1 = 0.0f

      val finalS: Float

      // |x| lies past the last point, so the result keeps the slope through the origin of the last
      // point. Example: last point (4, 2) and x = -6 give 2 / 4 * -6 = -3.
      if (j >= l)
      {
        // beyond the last point: scale x by the ratio of the last point
        x0 = xData[l]
        iUpper = yData[l]
        // A last x of zero would divide by zero, so the result is 0 instead.
        if (x0 == 0.0f) {
          return 0.0f
        }
        // This uses x, not |x|, so the sign comes from x itself and sign is not applied again.
        return iUpper / x0 * x

      } else if (j == -1)
      {
        // |x| lies below the first point, so the segment runs from (0, 0) to the first point;
        // iLower stays 0.
        x1 = xData[0]
        // Example: a first point (2, 4) and x = 1 give s = 0.5 and y = 2.
        iUpper = yData[0]
        x0 = 0.0f
      } else
      {
        x0 = xData[j]
        x1 = xData[i]
        iLower = yData[j]
        iUpper = yData[i]
      }

      var s = 0.0f
      // Equal x values would divide by zero; s stays 0 and the result is the lower y.
      if (x0 == x1) {
        // Avoid a division by zero.
        finalS = s
      }

      else
      {
        // Fraction of the way along the segment. Example: points (2, 10) and (4, 20) with x = 3
        // give s = 0.5 and y = 15.
        s = (mirrored - x0) / (x1 - x0)
        finalS = s
      }

      // s is clamped to 0..1 so y never leaves the segment's y range.
      s = Math.min(1.0f, finalS)
      s = Math.max(0.0f, s)
      val y = (iUpper - iLower) * s + iLower
      // An x of 0 always gives 0, since its sign is 0.
      return y * sign
    }
}
