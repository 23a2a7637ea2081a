/*
 * Gives every wall a door flag and an open state that can be read across threads. toggle either
 * opens the wall or tries to close it, and a close is refused while any human stands close to the
 * wall. setColor picks the stroke and colour for drawing from the door flag, mouse hover and open
 * state.
 */
package net.mellarel.fabian.comeoninnotyou

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D

abstract class Wall(val isDoor: Boolean, @Volatile var open: Boolean = false) : Physical() {
  fun toggle(humans: List<Human>) {
    if (open) close(humans) else open()
  }

  fun open() {
    open = true
  }

  // The door stays open while a human is in the way; returns whether it closed
  fun close(humans: List<Human>): Boolean {
    open = false
    // The reach is widened to 1.5 human radii, so a human of radius 10 keeps the door open within
    // 15.
    open = humans.any { collides(it.x, it.y, 1.5 * it.radius) }
    return !open
  }

  fun setColor(g2d: Graphics2D, mouseX: Double, mouseY: Double, stroke: Float) {
    g2d.stroke = BasicStroke(stroke)
    g2d.color = when {
      !isDoor -> Color.green
      // Non-doors are caught first, so they stay green even when the mouse is over them.
      this.isMouseOver(mouseX, mouseY) && open -> Color(255, 100, 100)
      this.isMouseOver(mouseX, mouseY) && !open -> Color(100, 100, 255)
      open -> Color(255, 0, 0)
      else -> Color.blue
    }
  }
}
