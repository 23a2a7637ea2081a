/*
 * Common contract for simulation objects: a mouse hit test, a circle-collision test, and drawing
 * through a Converter.
 */
package net.mellarel.fabian.comeoninnotyou

import java.awt.Graphics2D

abstract class Physical {
    abstract fun isMouseOver(mouseX: Double, mouseY: Double) : Boolean
    abstract fun collides(x: Double, y: Double, radius: Double) : Boolean
    abstract fun draw(g2d: Graphics2D, converter: Converter, mouseX: Double, mouseY: Double)
}
