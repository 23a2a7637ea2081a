/*
 * Checks that the shipped mission and vessel files, read from the working directory, give the
 * expected values and humans. It also checks that a mission without humans groups or bounties
 * still loads. The vessel is read once per test instance and passed to getHumans, which places the
 * humans around it.
 */
package net.mellarel.fabian.comeoninnotyou

import java.io.File
import kotlin.math.hypot
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class MissionTest {
    private val vessel = Vessel.fromXml(File("vessels/vessel.xml"))

    @Test
    fun shippedMissionPlacesEachGroupInTheRingWithoutOverlap() {
        val mission = Mission.fromXml(File("missions/mission.xml"))
        assertEquals(60.0, mission.time)
        assertEquals(400, mission.maxWeight)
        assertEquals(300, mission.objective)
        // The first group of four humans has bounty 100; the second group of twelve has bounty 10.
        assertEquals(listOf(HumansDesc(4, 1.0, 100, 2.0, 4.0), HumansDesc(12, 0.8, 10, 1.0, 3.0)), mission.humansDescs)

        val humans = mission.getHumans(vessel)
        assertEquals(listOf(100, 100, 100, 100) + List(12) { 10 }, humans.map { it.bounty })
        for (human in humans) {
            // Every human starts between 11 and 16 from the origin, outside the vessel's radius of
            // 10.
            assertTrue(hypot(human.x, human.y) in 11.0..16.0)
            // No human overlaps another at its own radius.
            assertTrue(humans.none { it !== human && it.collides(human.x, human.y, human.radius) })
        }
    }

    @Test
    fun missionWithoutHumansGroupsOrBountiesStillStarts() {
        // One temporary file is reused and overwritten for both cases.
        val file = File.createTempFile("mission", ".xml")
        file.writeText("""<mission time="10" maxweight="100" objective="50"/>""")
        assertEquals(emptyList(), Mission.fromXml(file).getHumans(vessel))
        // With no bounty anywhere, the largest bounty is 0.
        file.writeText("""<mission time="10" maxweight="100" objective="0"><humans number="2" radius="1" minspeed="1" maxspeed="2"/></mission>""")
        assertEquals(listOf(0, 0), Mission.fromXml(file).getHumans(vessel).map { it.bounty })
    }

    @Test
    fun shippedVesselHasArcsAndLinearWallsWithDoors() {
        assertEquals(10.0, vessel.radius)
        val kinds = vessel.walls.map { it::class.simpleName }
        // The four arcs come first and the two linear walls last; doors are at 1, 3 and 5, and
        // only wall 3 starts open.
        assertEquals(List(4) { "ArcalWall" } + listOf("HorizontalWall", "VerticalWall"), kinds)
        assertEquals(listOf(false, true, false, true, false, true), vessel.walls.map { it.isDoor })
        assertEquals(listOf(vessel.walls[3]), vessel.walls.filter { it.open })
        // The third arc has no radius of its own and takes the floor's.
        assertEquals(10.0, (vessel.walls[2] as ArcalWall).radius)
    }
}
