/*
 * Drives the game through its Swing objects, one Game per test, on the shipped mission and vessel
 * files. newGame builds it on the event thread; press and click hand synthetic release events
 * straight to the panel's listeners rather than going through the system event queue. waitFor then
 * polls for up to five seconds while the round's own thread catches up. outcome reads and closes
 * the single outcome dialog, then waits for restart to install a new panel. placeInside pauses
 * first so that the positions it writes are not moved by stepping.
 */
package net.mellarel.fabian.comeoninnotyou

import java.awt.Color
import java.awt.Window
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotSame
import kotlin.test.assertTrue

/**
 * Plays rounds in the game's window, as main opens it; needs a display.
 */
class GameTest {
    companion object {
        /**
         * Game's init builds and shows Swing components, so it runs on the event thread;
         * invokeAndWait blocks until the lambda has assigned the lateinit local.
         */
        fun newGame(): Game {
            lateinit var game: Game
            SwingUtilities.invokeAndWait { game = Game(File("missions/mission.xml"), File("vessels/vessel.xml")) }
            return game
        }

        /**
         * Only KEY_RELEASED events are sent, one per key in the given order, all inside one
         * event-thread task. A sequence such as R then ENTER therefore arrives with no other
         * event-thread work in between.
         */
        fun press(panel: PlayPanel, vararg keys: Int) = SwingUtilities.invokeAndWait {
            for (key in keys) panel.keyListeners.forEach {
                it.keyReleased(KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED))
            }
        }

        /** Started in a child JVM by quitKeyEndsTheProgram. */
        @JvmStatic
        fun main(args: Array<String>) = press(newGame().panel, KeyEvent.VK_Q, KeyEvent.VK_ENTER)
    }

    /**
     * JUnit makes a new test instance for each test by default, so every test starts with its own
     * window and a fresh round.
     */
    private val game = newGame()

    @AfterTest
    fun closeWindow() = SwingUtilities.invokeAndWait { game.frame.dispose() }

    /**
     * Checks the condition every 20 ms and fails with "timed out" once 5000 ms have passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end, "timed out")
            Thread.sleep(20)
        }
    }

    private fun click(x: Int, y: Int) = SwingUtilities.invokeAndWait {
        game.panel.mouseListeners.forEach { it.mouseReleased(MouseEvent(game.panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false)) }
    }

    /**
     * Until the panel has a size, the converter's width is 0 and toPanelXDist returns 0 for every
     * distance, so every click would land at pixel x 0.
     */
    private fun clickAt(x: Double, y: Double) {
        waitFor { game.panel.converter.width > 0 }
        click(game.panel.converter.toPanelX(x), game.panel.converter.toPanelY(y))
    }

    /**
     * Window.getWindows can still list dialogs that have been disposed, so only those showing
     * count.
     */
    private fun dialogs() = Window.getWindows().filter { it is JDialog && it.isShowing }

    /** Waits for the outcome, closes it and waits for the fresh round; returns the outcome's text. */
    private fun outcome(): String {
        // The old panel is kept so the wait below can tell when restart has replaced it.
        val panel = game.panel
        waitFor { dialogs().isNotEmpty() }
        val dialog = dialogs().single() as JDialog
        // The message dialog's content pane holds the JOptionPane, whose message is the string
        // that finish passed.
        val message = (dialog.contentPane.components.single() as JOptionPane).message as String
        // Disposing the modal dialog lets showMessageDialog return inside finish's invokeLater
        // block, which then calls restart.
        SwingUtilities.invokeAndWait { dialog.dispose() }
        waitFor { game.panel !== panel }
        assertTrue(panel.paused)
        return message
    }

    /** Pauses the round and puts the humans of the given indices inside the vessel, the others far out. */
    private fun placeInside(vararg indices: Int): List<Human> {
        press(game.panel, KeyEvent.VK_SPACE)
        game.panel.humans.forEachIndexed { i, human ->
            human.x = if (i in indices) 0.1 * i - 5 else 50.0
            human.y = if (i in indices) -6.0 else 50.0
        }
        return indices.map { game.panel.humans[it] }
    }

    /**
     * Two readings of timeRemaining 200 ms apart are equal only if the round did not step in
     * between.
     */
    private fun timeStandsStill(): Boolean {
        val time = game.panel.timeRemaining
        Thread.sleep(200)
        return time == game.panel.timeRemaining
    }

    @Test
    fun clickingADoorTogglesItUnlessAHumanStandsInIt() {
        placeInside()
        // Wall 1 of the shipped vessel is a door that starts closed; (-10, 0) lies on its circle
        // of radius 10 at 180 degrees.
        val door = game.panel.vessel.walls[1]
        clickAt(-10.0, 0.0)
        assertTrue(door.open)
        clickAt(-10.0, 0.0)
        assertTrue(!door.open)

        // A 1x1 image only provides a Graphics2D whose color setColor can change and the test can
        // read back.
        val g2d = BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
        door.setColor(g2d, -10.0, 0.0, 3f)
        assertEquals(Color(100, 100, 255), g2d.color)
        door.setColor(g2d, 0.0, 0.0, 3f)
        assertEquals(Color.blue, g2d.color)

        clickAt(-10.0, 0.0)
        // With human 0 standing in the open doorway, the next click must leave the door open.
        game.panel.humans[0].x = -10.0
        game.panel.humans[0].y = 0.0
        clickAt(-10.0, 0.0)
        assertTrue(door.open)
    }

    @Test
    fun statusBarCountsTheHumansInsideTheVessel() {
        val inside = placeInside(0, 5, 6)
        assertEquals(Pair(inside.sumOf { it.bounty }, inside.sumOf { it.weight }), game.panel.getBountyAndWeight())
    }

    @Test
    fun takeOffShowsTheOutcomeThenAFreshRound() {
        // The shipped objective is 300 and maximum weight 400. Humans 0 to 2 bring 3 * 100 = 300,
        // which meets the objective. Human 0 alone brings 100. All sixteen bring 520, so only the
        // weight is named.
        val cases = listOf(
            listOf(0, 1, 2) to "Mission accomplished!",
            listOf(0) to "Mission failed: the bounty is short of the objective of 300.",
            (0..15).toList() to "Mission failed: the weight is over the maximum of 400.")
        for ((indices, expected) in cases) {
            val inside = placeInside(*indices.toIntArray())
            // The click falls in the 30-pixel strip at the bottom, 40 pixels from the right edge,
            // where take-off is expected.
            click(game.panel.width - 40, game.panel.height - 15)
            val message = outcome().lines()
            assertEquals(expected, message[0])
            assertTrue(message[1].startsWith("Bounty: ${inside.sumOf { it.bounty }} - Weight: ${inside.sumOf { it.weight }}"))
            // The fresh round starts with nearly the mission's full time.
            assertTrue(game.panel.timeRemaining > game.mission.time - 1)
        }
    }

    @Test
    fun timeRunningOutEndsTheRoundOnce() {
        game.panel.timeRemaining = 0.01
        waitFor { dialogs().isNotEmpty() }
        // The extra 300 ms would show a second dialog if the round ended more than once; finish
        // pauses the panel at once to prevent that.
        Thread.sleep(300)
        assertEquals(1, dialogs().size)
        assertTrue("time ran out" in outcome())
    }

    @Test
    fun keysChangeSpeedPauseAndShowOverlays() {
        val panel = game.panel
        // One plus gives 1.25; ten more stop at 3.0. S resets to 1.0, and ten minus stop at 0.33.
        press(panel, KeyEvent.VK_PLUS)
        assertEquals(1.25, panel.speedMultiplier)
        press(panel, *IntArray(10) { KeyEvent.VK_PLUS })
        assertEquals(3.0, panel.speedMultiplier)
        press(panel, KeyEvent.VK_S)
        assertEquals(1.0, panel.speedMultiplier)
        press(panel, *IntArray(10) { KeyEvent.VK_MINUS })
        assertEquals(0.33, panel.speedMultiplier)

        assertTrue(!timeStandsStill())
        press(panel, KeyEvent.VK_SPACE)
        assertTrue(timeStandsStill())
        press(panel, KeyEvent.VK_SPACE, KeyEvent.VK_H)
        assertTrue(panel.showHelp && timeStandsStill())
        press(panel, KeyEvent.VK_ESCAPE)
        assertTrue(!panel.showHelp && !timeStandsStill())
        // With no overlay showing, Escape opens the help overlay.
        press(panel, KeyEvent.VK_ESCAPE)
        assertTrue(panel.showHelp)
        press(panel, KeyEvent.VK_ESCAPE, KeyEvent.VK_SPACE, KeyEvent.VK_ESCAPE)
        assertTrue(!panel.paused && !panel.showHelp)

        press(panel, KeyEvent.VK_Q)
        assertTrue(panel.showExit && timeStandsStill())
        // Escape leaves the exit prompt and R opens the restart prompt; the final Escape cancels
        // it, so the same panel stays.
        press(panel, KeyEvent.VK_ESCAPE, KeyEvent.VK_R)
        assertTrue(!panel.showExit && panel.showRestart && timeStandsStill())
        press(panel, KeyEvent.VK_ESCAPE)
        assertTrue(!panel.showRestart && !timeStandsStill())
        assertEquals(panel, game.panel)
    }

    @Test
    fun restartKeyGivesAFreshRoundAndStopsTheOldOne() {
        val old = game.panel
        // (0, 4) lies on wall 5, a door that starts closed, so this click opens it.
        clickAt(0.0, 4.0)
        assertTrue(old.vessel.walls[5].open)
        press(old, KeyEvent.VK_R, KeyEvent.VK_ENTER)

        val panel = game.panel
        assertNotSame(old, panel)
        // The new round reads the vessel file again, so only wall 3, which the file opens, is
        // open.
        assertEquals(listOf(false, false, false, true, false, false), panel.vessel.walls.map { it.open })
        assertTrue(panel.humans.none { it in old.humans } && panel.timeRemaining > game.mission.time - 1)
        // If the old panel's thread still stepped, a negative time would end that round, showing a
        // dialog, and the humans would move.
        old.timeRemaining = -1.0
        val positions = old.humans.map { Pair(it.x, it.y) }
        Thread.sleep(300)
        assertEquals(positions, old.humans.map { Pair(it.x, it.y) })
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun quitKeyEndsTheProgram() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The quit key ends the process, so it runs in a child JVM with the same classpath,
        // through GameTest's companion main, instead of in the test JVM.
        val child = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), GameTest::class.java.name)
            .inheritIO().start()
        assertTrue(child.waitFor(30, TimeUnit.SECONDS))
        assertEquals(0, child.exitValue())
    }

    @Test
    fun resizingTheWindowRescalesTheDrawing() {
        SwingUtilities.invokeAndWait { game.frame.setSize(500, 400) }
        // The wait lasts until layout has given the panel a width no larger than the window and
        // the converter has picked up that width.
        waitFor { game.panel.converter.width == game.panel.width && game.panel.width in 1..500 }
        // The game area's right and bottom edges map onto the panel's, above the status bar.
        assertEquals(game.panel.width, game.panel.converter.toPanelX(game.panel.right))
        assertEquals(game.panel.height - 30, game.panel.converter.toPanelY(game.panel.bottom))
    }
}
