package net.mellarel.fabian.comeoninnotyou

import java.awt.Graphics2D
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * The arc of the circle of the given radius around the origin, counter-clockwise from angle `from`
 * to angle `to`, in degrees; 330 to 30 crosses 0.
 */
class ArcalWall(val radius: Double, from: Int, to: Int, isDoor: Boolean, isOpen: Boolean): Wall(isDoor, isOpen) {
    val from = Utils.normalize(from)
    val extent = Utils.normalize(to - from)

    /**
     * The distance to the nearest point of the arc: to the circle where the point's angle lies
     * within the arc, else to the nearer end.
     */
    private fun distance(x: Double, y: Double): Double {
        // Adding 720 keeps the sum positive, since Kotlin's % keeps the sign. The result is the
        // point's angle counted from `from`: with from 330, a point at 10° gives 400 % 360 = 40,
        // inside an extent of 60.
        val angle = (Math.toDegrees(atan2(y, x)) - from + 720) % 360
        if (angle <= extent) return Math.abs(hypot(x, y) - radius)
        // from + extent can pass 360 (330 + 60 = 390); cos and sin do not mind.
        return minOf(distanceToEnd(x, y, from), distanceToEnd(x, y, from + extent))
    }

    private fun distanceToEnd(x: Double, y: Double, angle: Int): Double {
        val radians = Math.toRadians(angle.toDouble())
        return hypot(x - radius * cos(radians), y - radius * sin(radians))
    }

    override fun isMouseOver(mouseX: Double, mouseY: Double): Boolean = distance(mouseX, mouseY) <= 1

    override fun collides(x: Double, y: Double, radius: Double): Boolean = !open && distance(x, y) < radius

    override fun draw(g2d: Graphics2D, converter: Converter, mouseX: Double, mouseY: Double) {
        this.setColor(g2d, mouseX, mouseY, 3f)

        // drawArc takes the top-left corner and a size. The height of -2 * radius becomes positive
        // through toPanelYDist's flipped scale.
        g2d.drawArc(converter.toPanelX(-radius), converter.toPanelY(radius),
            converter.toPanelXDist(2 * radius), converter.toPanelYDist(-2 * radius), from, extent)
    }
}
