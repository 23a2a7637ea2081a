package net.mellarel.fabian.comeoninnotyou

import java.io.File
import javax.swing.JFrame
import javax.swing.JOptionPane
import javax.swing.SwingUtilities

/**
 * The window and its rounds: each round reads the vessel again and gets new humans and the full
 * time in a new PlayPanel.
 */
class Game(missionFile: File, private val vesselFile: File) {
    val mission = Mission.fromXml(missionFile)
    val frame = JFrame("Come on in, not you!")
    lateinit var panel: PlayPanel

    init {
        frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
        frame.setSize(800, 830)
        restart()
        frame.isVisible = true
    }

    fun restart() {
        // The first call, from init, comes before any panel exists.
        if (this::panel.isInitialized) {
            // The old panel's thread never ends: pausing it stops its stepping and its calls here.
            panel.paused = true
            frame.remove(panel)
        }
        // The vessel is read again so that every door is back to its state in the file.
        val vessel = Vessel.fromXml(vesselFile)
        panel = PlayPanel(vessel, mission.getHumans(vessel).toMutableList(), mission.time, this)
        frame.add(panel)
        frame.validate()
        // Without focus the new panel would not receive the keys.
        panel.requestFocusInWindow()
    }

    fun end(bounty: Int, weight: Int, timeRemaining: Double, vessel: Vessel) {
        val reasons = listOfNotNull(
            "the bounty is short of the objective of ${mission.objective}".takeIf { bounty < mission.objective },
            "the weight is over the maximum of ${mission.maxWeight}".takeIf { weight > mission.maxWeight })
        // When both limits are missed, both reasons are joined with "and".
        val outcome = if (reasons.isEmpty()) "Mission accomplished!" else "Mission failed: ${reasons.joinToString(" and ")}."
        finish("$outcome\nBounty: $bounty - Weight: $weight - Time left: ${timeRemaining.toInt()}")
    }

    fun lose() = finish("Mission failed: time ran out.")

    /**
     * Stops the round at once, so that it ends only once, then shows the outcome and starts a
     * fresh round.
     */
    private fun finish(message: String) {
        panel.paused = true
        // The modal dialog and the restart run on the event thread. The fresh round starts only
        // once the dialog is closed.
        SwingUtilities.invokeLater {
            JOptionPane.showMessageDialog(frame, message)
            restart()
        }
    }
}

fun main(args: Array<String>) {
    // Both default paths are taken relative to the working directory.
    val missionFile = File(args.getOrElse(0) { "missions/mission.xml" })
    val vesselFile = File(args.getOrElse(1) { "vessels/vessel.xml" })
    SwingUtilities.invokeLater { Game(missionFile, vesselFile) }
}
