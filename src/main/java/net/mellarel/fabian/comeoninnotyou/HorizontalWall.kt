package net.mellarel.fabian.comeoninnotyou

/**
 * A straight wall along x. Its checks are a VerticalWall's, with the axes swapped.
 */
class HorizontalWall(override val fromX: Double, override val fromY: Double, override val toX: Double,
                     override val toY: Double, isDoor: Boolean, isOpen: Boolean): LinearWall(isDoor, isOpen) {

    // With x and y swapped the wall is vertical. The swapped copy stays closed: this wall's own
    // open state decides.
    private val swapped = VerticalWall(fromY, fromX, toY, toX, isDoor, false)

    override fun isMouseOver(mouseX: Double, mouseY: Double): Boolean = swapped.isMouseOver(mouseY, mouseX)

    override fun collides(x: Double, y: Double, radius: Double): Boolean = !open && swapped.collides(y, x, radius)
}
