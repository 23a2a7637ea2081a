package net.mellarel.fabian.comeoninnotyou

/**
 * Maps the game area (y up, the vessel at the origin) onto a panel of the given pixel size (y
 * down), and pixels back into game coordinates.
 */
class Converter(val left: Double, val right: Double, val top: Double, val bottom: Double, val width: Int, val height: Int) {
    /**
     * A position becomes a distance from the left edge: with left -20, right 20 and width 800, x =
     * 0 gives 400.
     */
    fun toPanelX(x: Double): Int = toPanelXDist(x - left)
    fun toPanelY(y: Double): Int = toPanelYDist(y - top)

    fun toPanelXDist(dist: Double): Int = (dist * width / (right - left)).toInt()
    // Game y grows upward and pixels downward, so a negative length gives a positive height.
    fun toPanelYDist(dist: Double): Int = (dist * height / (bottom - top)).toInt()

    /**
     * This inverts toPanelX only up to the pixel truncation.
     */
    fun toGameX(x: Double): Double = left + x * (right - left) / width
    fun toGameY(y: Double): Double = top + y * (bottom - top) / height
}
