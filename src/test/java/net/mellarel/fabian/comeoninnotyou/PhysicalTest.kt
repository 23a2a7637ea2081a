package net.mellarel.fabian.comeoninnotyou

import kotlin.math.cos
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PhysicalTest {
    /**
     * Checks a closed wall lying from -5 to 5 along one axis at 0 across it; `at(along, across)`
     * gives the point in game coordinates.
     */
    private fun checkLinear(wall: Wall, at: (Double, Double) -> Pair<Double, Double>) {
        fun collides(along: Double, across: Double) = at(along, across).let { (x, y) -> wall.collides(x, y, 1.0) }
        fun hovered(along: Double, across: Double) = at(along, across).let { (x, y) -> wall.isMouseOver(x, y) }
        assertTrue(collides(0.0, 0.5))
        // At 1.5 across, the circle of radius 1 falls short of the wall.
        assertFalse(collides(0.0, 1.5))
        // The length is widened by the radius, so a circle past an end still touches it.
        assertTrue(collides(5.5, 0.5))
        // 6.5 lies more than the radius past the end at 5.
        assertFalse(collides(6.5, 0.0))
        // Hovering reaches 1 unit across the wall.
        assertTrue(hovered(0.0, 0.9))
        assertFalse(hovered(0.0, 1.1))
        // Unlike collision, hovering is not widened past the ends.
        assertFalse(hovered(5.5, 0.0))
    }

    @Test
    fun linearWallsCollideAndHoverAlongTheirLongerAxis() {
        val vertical = LinearWall.createLinearWallDoor(0.0, -5.0, 0.0, 5.0, isDoor = false, isOpen = false)
        val horizontal = LinearWall.createLinearWallDoor(-5.0, 0.0, 5.0, 0.0, isDoor = false, isOpen = false)
        assertTrue(vertical is VerticalWall && horizontal is HorizontalWall)
        checkLinear(vertical) { along, across -> Pair(across, along) }
        checkLinear(horizontal) { along, across -> Pair(along, across) }
    }

    @Test
    fun arcAcrossZeroCollidesAndHoversNearItsCurveAndEnds() {
        val arc = ArcalWall(10.0, 330, 30, isDoor = false, isOpen = false)
        fun onCircle(degrees: Double) = Pair(10 * cos(Math.toRadians(degrees)), 10 * sin(Math.toRadians(degrees)))
        // (9.5, 0) is at 0°, inside the arc across zero and 0.5 from the circle.
        assertTrue(arc.collides(9.5, 0.0, 1.0))
        assertTrue(onCircle(-20.0).let { (x, y) -> arc.collides(x, y, 1.0) })
        // 8.5 is 1.5 from the circle, more than the radius.
        assertFalse(arc.collides(8.5, 0.0, 1.0))
        // 90° lies outside the arc and far from both ends.
        assertFalse(onCircle(90.0).let { (x, y) -> arc.collides(x, y, 1.0) })
        // A circle just past an end touches the end; one further round does not.
        assertTrue(onCircle(32.0).let { (x, y) -> arc.collides(x, y, 1.0) })
        // At 40° the chord to the end at 30° is 2 · 10 · sin 5° ≈ 1.74, over the radius. At 32° it
        // is about 0.35.
        assertFalse(onCircle(40.0).let { (x, y) -> arc.collides(x, y, 1.0) })
        assertTrue(arc.isMouseOver(10.9, 0.0))
        assertFalse(arc.isMouseOver(11.1, 0.0))
        // (-10, 0) lies on the circle but at 180°, outside the arc, about 19.3 from either end.
        assertFalse(arc.isMouseOver(-10.0, 0.0))
    }

    @Test
    fun openDoorLetsCirclesThroughAndWillNotCloseOnAHuman() {
        val doors = listOf(ArcalWall(10.0, 330, 30, isDoor = true, isOpen = true),
            LinearWall.createLinearWallDoor(10.0, -5.0, 10.0, 5.0, isDoor = true, isOpen = true))
        for (door in doors) {
            // An open door lets a circle sit right in it.
            assertFalse(door.collides(10.0, 0.0, 1.0))
            val human = Human(10.0, 0.0, 1.0, 1.0, 50, 10, 100)
            // With the human in the doorway, the toggle leaves the door open.
            door.toggle(listOf(human))
            assertTrue(door.open)
            human.x = 14.0
            // With the human moved 4 away, closing succeeds and reports true.
            assertTrue(door.close(listOf(human)))
            assertTrue(door.collides(10.0, 0.0, 1.0))
        }
    }

    @Test
    fun humanMovesWhenFreeAndTurnsWhenBlocked() {
        val vessel = Vessel.fromXml(java.io.File("vessels/vessel.xml"))
        // Outside the vessel a human heads back toward the origin, here within 30° of -x.
        val free = Human(20.0, 0.0, 1.0, 10.0, 50, 10, 100)
        free.changeDirection(vessel)
        // With no objects given, nothing blocks the step.
        free.step(0.1, emptyList())
        assertTrue(free.x < 20.0)

        val blocked = Human(20.4, 0.0, 1.0, 10.0, 50, 10, 100)
        blocked.changeDirection(vessel)
        // The step toward the wall at x = 19 would collide, so the human stays where it was.
        blocked.step(0.1, listOf(VerticalWall(19.0, -10.0, 19.0, 10.0, isDoor = false, isOpen = false)))
        assertEquals(Pair(20.4, 0.0), Pair(blocked.x, blocked.y))
        // Turned by 90°, it now moves mostly along y.
        blocked.step(0.1, emptyList())
        assertTrue(Math.abs(blocked.y) > Math.abs(blocked.x - 20.4))
    }
}
