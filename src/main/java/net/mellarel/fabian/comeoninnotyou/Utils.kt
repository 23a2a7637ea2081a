/*
 * Wraps any integer angle into 0 to 359, so -30 becomes 330.
 */
package net.mellarel.fabian.comeoninnotyou

class Utils {
    companion object {
        fun normalize(angle: Int): Int = (angle % 360 + 360) % 360
    }
}
