/*
 * Models a straight wall segment whose x is a linear function of y, and tests it for cursor
 * hovering and for circle collision unless open.
 */
package net.mellarel.fabian.comeoninnotyou

class VerticalWall(override val fromX: Double, override val fromY: Double, override val toX: Double,
                   override val toY: Double, isDoor: Boolean, isOpen: Boolean): LinearWall(isDoor, isOpen) {

    override fun isMouseOver(mouseX: Double, mouseY: Double): Boolean {
        // The cursor counts when it is within 1 game unit horizontally, so a wall at x 2 accepts 1
        // to 3.
        if (mouseY < from ||  mouseY > to) return false
        val center = a * mouseY + b
        val lower = center - 1
        val upper = center + 1
        return mouseX >= lower && mouseX <= upper
    }

    // The wall's x as a linear function of y: x = a * y + b
    val a = (toX - fromX) / (toY - fromY)
    val b = fromX - a * fromY
    val from = Math.min(fromY, toY)
    val to = Math.max(fromY, toY)

    override fun collides(x: Double, y: Double, radius: Double): Boolean {
        if (open) return false
        // The y range is widened by the radius, and then the horizontal gap to the wall must be
        // smaller than the radius.
        if (y < from - radius) return false
        if (y > to + radius) return false
        val wallX = a * y + b
        return Math.abs(wallX - x) < radius
    }

}
