/*
 * Straight wall segment between two points, with a factory that chooses the subclass by
 * orientation. draw colours the stroke through Wall.setColor, then draws the segment.
 */
package net.mellarel.fabian.comeoninnotyou

import java.awt.Graphics2D
import kotlin.math.abs

abstract class LinearWall(isDoor: Boolean, isOpen: Boolean): Wall(isDoor, isOpen) {
    abstract val fromX: Double
    abstract val fromY: Double
    abstract val toX: Double
    abstract val toY: Double

    companion object {
        fun createLinearWallDoor(fromX: Double, fromY: Double, toX: Double, toY: Double, isDoor: Boolean, isOpen: Boolean): LinearWall {
            // Only a strictly wider x span gives a HorizontalWall, so ties, including zero-length
            // walls, go to VerticalWall.
            if (abs(toX-fromX) > abs(toY-fromY))
                return HorizontalWall(fromX, fromY, toX, toY, isDoor, isOpen)
            else
                return VerticalWall(fromX, fromY, toX, toY, isDoor, isOpen)
        }
    }

    override fun draw(g2d: Graphics2D, converter: Converter, mouseX: Double, mouseY: Double) {
        this.setColor(g2d, mouseX, mouseY, 3f)

        g2d.drawLine(converter.toPanelX(fromX), converter.toPanelY(fromY),
            converter.toPanelX(toX), converter.toPanelY(toY))
    }
}
