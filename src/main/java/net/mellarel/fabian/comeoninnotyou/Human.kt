/*
 * Models a circular human whose heading, speed and confidence drive its motion. changeDirection
 * may pick a new heading, steering back toward the origin when the human is outside the vessel's
 * radius. step moves along that heading unless another Physical overlaps the target spot.
 * Confidence rises on each choice or collision, falls by 0.1 per unit of delay, and decides how
 * often changeDirection acts.
 */
package net.mellarel.fabian.comeoninnotyou

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.util.Random
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Human(x: Double, y: Double, val radius: Double, val maxSpeed: Double, val weight: Int, val bounty: Int, val maxBounty: Int)
    : Movable(x, y) {

    companion object {
        val random = Random()
        val colorHuman = Color(0,0,0)
    }

    /**
     * Integer math needs 0 ≤ bounty ≤ maxBounty; Color rejects channels outside 0..255. A
     * maxBounty of 0 counts as 1, so humans without bounty are white. Example: bounty 50 of 200
     * gives Color(255, 192, 192), and the top bounty is pure red.
     */
    private val color = Color(255, 255 - 255 * bounty / maxOf(maxBounty, 1), 255 - 255 * bounty / maxOf(maxBounty, 1))

    private var direction: Int = 0
    private var speed: Double = 0.0
    private var confidence: Double = 0.0

    override fun isMouseOver(mouseX: Double, mouseY: Double) : Boolean {
        val dX = mouseX - x
        val dY = mouseY - y
        return Math.sqrt(dX*dX + dY*dY) < radius
    }

    override fun collides(x: Double, y: Double, radius: Double) : Boolean {
        val dx = this.x - x
        val dy = this.y - y
        // Touching edges, where the distance equals the radius sum, is not a collision.
        return this.radius + radius > sqrt(dx * dx + dy * dy)
    }

    override fun draw(g2d: Graphics2D, converter: Converter, mouseX: Double, mouseY: Double) {
        g2d.color = color
        g2d.fillOval(converter.toPanelX(x - radius), converter.toPanelY(y + radius),
            converter.toPanelXDist(2 * radius), converter.toPanelYDist(-2 * radius))

        g2d.color = colorHuman
        // Outline width is 3 per 100 weight, so weight 50 gives 1.5.
        g2d.stroke = BasicStroke(3f * weight / 100)

        g2d.drawOval(converter.toPanelX(x - radius), converter.toPanelY(y + radius),
            converter.toPanelXDist(2 * radius), converter.toPanelYDist(-2 * radius))

        g2d.stroke = BasicStroke( 3f * confidence.toFloat())
        // The heading line reaches where the human would be after one unit of delay, and its width
        // shows confidence.
        g2d.drawLine(converter.toPanelX(x), converter.toPanelY(y),
            converter.toPanelX(x + cos(Math.toRadians(direction.toDouble())) * speed),
            converter.toPanelY(y + sin(Math.toRadians(direction.toDouble())) * speed))   }

    fun changeDirection(vessel: Vessel) {
        // At confidence 0.3 the random draw beats it about 70% of the time; at 1.0 or more the
        // heading never changes here.
        if (confidence < 1.0 && random.nextDouble() > confidence) {
            val distanceFromOrigin = sqrt(x * x + y * y)
            if (distanceFromOrigin > vessel.radius) {
                // Adding 180 to the origin-to-human angle points back toward the origin, with
                // -30..29 degrees of jitter. Confidence 1.2 needs two units of delay to fall below
                // 1.0.
                direction = 180 + Math.toDegrees(atan2(y, x)).toInt() + random.nextInt(60) - 30
                confidence = 1.2
                speed = (0.5 + random.nextDouble() * 0.5) * maxSpeed
            } else {
                direction = random.nextInt(360)
                confidence = 0.8
                speed = (0.2 + random.nextDouble() * 0.8) * maxSpeed
            }
        }
    }

    override fun step(delay: Double, objects: List<Physical>) {
        val theoricX = x + cos(Math.toRadians(direction.toDouble())) * speed * delay
        val theoricY = y + sin(Math.toRadians(direction.toDouble())) * speed * delay

        // The identity check skips the human's own circle, which would otherwise block any move
        // shorter than its diameter.
        if (!objects.any { it !== this && it.collides(theoricX, theoricY, this.radius) }) {
            x = theoricX
            y = theoricY
        } else {
            // A blocked move turns a quarter. direction is never wrapped, which cos and sin
            // tolerate.
            direction += 90
            confidence = 1.1
        }

        confidence -= 0.1 * delay
    }
}
