/*
 * Runs the play screen as a Swing panel. An animator thread starts when the panel becomes
 * displayable, then loops calling cycle to advance the humans and the countdown, and repaint to
 * draw the vessel, humans, status bar and overlays. Mouse releases on the event thread toggle a
 * door under the cursor or end the game through take-off, and key releases change speed, pausing
 * and the help, restart and exit overlays. The flags and timeRemaining are volatile because the
 * animator thread reads them while the event thread writes them. A Converter maps between pixels
 * and game coordinates and is rebuilt on every resize.
 */
package net.mellarel.fabian.comeoninnotyou

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.ComponentEvent
import java.awt.event.ComponentListener
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.JPanel
import kotlin.math.max
import kotlin.math.min

class PlayPanel(
    val vessel: Vessel,
    val humans: MutableList<Human>,
    @Volatile var timeRemaining: Double,
    val game: Game
) : JPanel(true), Runnable {

    val takeOffButtonWidth = 70
    val maxFrameRate = 30
    @Volatile var paused = false
    @Volatile var speedMultiplier = 1.0
    @Volatile var showHelp = false
    @Volatile var showExit = false
    @Volatile var showRestart = false

    /**
     * Integer division gives 33 ms per frame, not exactly a thirtieth of a second.
     */
    private val delay = 1000 / maxFrameRate
    private val animator = Thread(this)
    /**
     * The bottom 30 pixels hold the status bar, so the game area converts only height minus this.
     */
    private val statusHeight = 30;

    /**
     * The same list object as humans, seen as movables.
     */
    private val movables: List<Movable> = humans
    /**
     * Kotlin's plus copies humans and walls into a new list once, at construction.
     */
    private val physicals: List<Physical> = humans.plus(vessel.walls)

    /**
     * The view spans 1.5 vessel radii each side of the origin, with top positive, so radius 10
     * shows -15 to 15 on both axes.
     */
    var left = -1.5 * vessel.radius
    var right = 1.5 * vessel.radius
    var top = 1.5 * vessel.radius
    var bottom = -1.5 * vessel.radius
    /**
     * Rebuilt in componentResized, because the size at construction need not be the shown size.
     */
    var converter = Converter(left, right, top, bottom, width, height - statusHeight)

    init {
        isFocusable = true

        addComponentListener(object : ComponentListener {
            override fun componentResized(e: ComponentEvent?) {
                converter = Converter(left, right, top, bottom, width, height - statusHeight)
                repaint()
            }

            override fun componentHidden(p0: ComponentEvent?) {
            }

            override fun componentMoved(p0: ComponentEvent?) {
            }

            override fun componentShown(p0: ComponentEvent?) {
            }
        })

        addMouseListener(object : MouseListener {

            // Doors take priority: the first door under the cursor toggles and the take-off check
            // is skipped.
            override fun mouseReleased(e: MouseEvent) {
                val x = converter.toGameX(e.point.x.toDouble())
                val y = converter.toGameY(e.point.y.toDouble())
                for (door in vessel.allDoors) {
                    if (door.isMouseOver(x, y)) {
                        door.toggle(humans)
                        return
                    }
                }
                // The take-off hit box spans 5 to 25 pixels into the status bar and 80 to 10 pixels
                // from the right edge, matching the drawn rectangle.
                if (height - statusHeight + 5 <= e.point.y && height - statusHeight + 25 >= e.point.y) {
                    // With width 800 the button spans x 720 to 790, that is 800 - 70 - 10 up to
                    // 800 - 10.
                    if (width - takeOffButtonWidth - 10 <= e.point.x && width - 10 >= e.point.x) {
                        val (bounty, weight) = getBountyAndWeight()
                        game.end(bounty, weight, timeRemaining, vessel)
                    }
                }
            }

            override fun mouseEntered(e: MouseEvent?) {

            }

            override fun mouseClicked(e: MouseEvent) {
            }

            override fun mousePressed(e: MouseEvent) {

            }

            override fun mouseExited(e: MouseEvent?) {
            }

        })

        addKeyListener(object : KeyAdapter() {
            val panel = this@PlayPanel
            override fun keyReleased(e: KeyEvent) {
                // Plus scales by 1.25 up to 3.0 and minus by 0.8 down to 0.33, so 1.0 becomes 1.25
                // and then 1.5625; S resets to 1.0.
                panel.speedMultiplier = when (e.keyCode) {
                    KeyEvent.VK_PLUS -> { min(1.25 * panel.speedMultiplier, 3.0) }
                    KeyEvent.VK_MINUS -> { max(0.8 * panel.speedMultiplier, 0.33) }
                    KeyEvent.VK_S -> { 1.0 }
                    else -> { panel.speedMultiplier }
                }

                if (e.keyCode == KeyEvent.VK_SPACE) panel.paused = !paused
                if (e.keyCode == KeyEvent.VK_H) panel.showHelp = !panel.showHelp
                if (e.keyCode == KeyEvent.VK_R) panel.showRestart = true
                if (e.keyCode == KeyEvent.VK_Q) panel.showExit = true

                // Escape closes every overlay and unpauses when any of them is active, and
                // otherwise opens help.
                if (e.keyCode == KeyEvent.VK_ESCAPE && (panel.showExit || panel.showRestart || panel.showHelp || panel.paused)) {
                    panel.showRestart = false
                    panel.showExit = false
                    panel.showHelp = false
                    panel.paused = false
                } else if (e.keyCode == KeyEvent.VK_ESCAPE) {
                    panel.showHelp = true
                }

                // Enter acts only while the exit or restart overlay shows, and exit wins when both
                // show.
                if (e.keyCode == KeyEvent.VK_ENTER && panel.showExit) {
                    System.exit(0)
                } else if (e.keyCode == KeyEvent.VK_ENTER && panel.showRestart) {
                    game.restart()
                }
            }
        })

    }

    /**
     * While paused or while any overlay shows, nothing moves and the countdown freezes.
     */
    fun cycle() {
        if (paused) return
        if (showHelp) return
        if (showExit) return
        if (showRestart) return

        // Once time is negative, game.lose is called, but the rest of this step still runs.
        if (timeRemaining < 0) game.lose()

        // Every human first picks a direction from the vessel, and only then do all the movables
        // step against the same physicals.
        for (human in humans) human.changeDirection(vessel)
        // Game seconds per frame equal 33 / 1000 times the multiplier, so 0.033 at 1.0 and 0.099
        // at 3.0.
        val elapsed = delay / 1000.0 * speedMultiplier
        for (movable in movables) movable.step(elapsed, physicals)

        timeRemaining -= elapsed
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        val g2d = g as Graphics2D
        val rh = RenderingHints(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON)
        rh[RenderingHints.KEY_RENDERING] = RenderingHints.VALUE_RENDER_QUALITY
        g2d.setRenderingHints(rh)

        g2d.color = Color.white
        g2d.fillRect(0, 0, width, height)
        // getMousePosition gives null when the cursor is outside the panel, and positive infinity
        // is then passed as the cursor position.
        val x = getMousePosition()?.let {converter.toGameX(it.x.toDouble())} ?: Double.POSITIVE_INFINITY
        val y = getMousePosition()?.let {converter.toGameY(it.y.toDouble())} ?: Double.POSITIVE_INFINITY
        vessel.draw(g2d, converter, x ,y)
        for (movable in movables) movable.draw(g2d, converter, x, y)

        val statusTextHeight = height - statusHeight + 20
        val (bounty, weight) = getBountyAndWeight()

        g2d.color = Color(230, 230, 230)
        // Drawn after the vessel and humans, so the status bar covers anything that reaches into
        // its strip.
        g2d.fillRect(0, height - statusHeight, width, height)
        g2d.color = Color.black
        g2d.drawString("Total bounty: $bounty / ${game.mission.objective} - Total weight: $weight / ${game.mission.maxWeight}", 10, statusTextHeight)
        // The remaining time is truncated to whole seconds and drawn left of the take-off label.
        g2d.drawString("${timeRemaining.toInt()}", width - takeOffButtonWidth * 2, statusTextHeight)
        g2d.drawString("Take-off!", width - takeOffButtonWidth, statusTextHeight)
        // Matches the hit box in mouseReleased, so changing one means changing the other.
        g2d.drawRect(width - takeOffButtonWidth - 10, height - statusHeight + 5, takeOffButtonWidth, 20)

        // Overlays are drawn last and centred, so they sit over everything; alpha 200 leaves the
        // game faintly visible.
        if (showHelp) {
            val w = 300
            val h = 400
            val x = (width - w) / 2
            val y = (height - h) / 2
            g2d.color = Color(0, 0, 0, 200)
            g2d.fillRect(x, y, w, h)
            g2d.color = Color.white
            g2d.drawString("Commands", x + 20, y + 20)
            g2d.drawString("+", x + 30, y + 50)
            g2d.drawString("Faster", x + 100, y + 50)
            g2d.drawString("-", x + 30, y + 70)
            g2d.drawString("Slower", x + 100, y + 70)
            g2d.drawString("S", x + 30, y + 90)
            g2d.drawString("Standard speed", x + 100, y + 90)
            g2d.drawString("H", x + 30, y + 110)
            g2d.drawString("Help", x + 100, y + 110)
            g2d.drawString("Q", x + 30, y + 130)
            g2d.drawString("Quit", x + 100, y + 130)
            g2d.drawString("R", x + 30, y + 150)
            g2d.drawString("Restart", x + 100, y + 150)
            g2d.drawString("space", x + 30, y + 170)
            g2d.drawString("Pause", x + 100, y + 170)
        }

        if (showRestart) {
            val w = 300
            val h = 100
            val x = (width - w) / 2
            val y = (height - h) / 2
            g2d.color = Color(0, 0, 0, 200)
            g2d.fillRect(x, y, w, h)
            g2d.color = Color.white
            g2d.drawString("Restart?", x + 130, y + 20)
            g2d.drawString("Enter", x + 30, y + 50)
            g2d.drawString("Yes", x + 100, y + 50)
            g2d.drawString("Escape", x + 30, y + 70)
            g2d.drawString("No", x + 100, y + 70)
        }

        if (showExit) {
            val w = 300
            val h = 100
            val x = (width - w) / 2
            val y = (height - h) / 2
            g2d.color = Color(0, 0, 0, 200)
            g2d.fillRect(x, y, w, h)
            g2d.color = Color.white
            g2d.drawString("Exit?", x + 130, y + 20)
            g2d.drawString("Enter", x + 30, y + 50)
            g2d.drawString("Yes", x + 100, y + 50)
            g2d.drawString("Escape", x + 30, y + 70)
            g2d.drawString("No", x + 100, y + 70)
        }
    }

    /**
     * A human counts only if its distance from the origin is strictly below the vessel radius, so
     * one at (3, 4), distance 5, counts for radius 6 but not for radius 5.
     */
    fun getBountyAndWeight(): Pair<Int, Int> {
        val humansInVessel = humans.filter { Math.sqrt(it.x * it.x + it.y * it.y) < vessel.radius }
        val bounty = run {
            var sum = 0
            for (human in humansInVessel) sum += human.bounty
            sum
        }
        val weight = run {
            var sum = 0
            for (human in humansInVessel) sum += human.weight
            sum
        }
        return Pair(bounty, weight)
    }

    /**
     * The loop subtracts the time spent in cycle and repaint from the 33 ms delay and always
     * sleeps at least 2 ms, so a 40 ms frame still sleeps 2. The loop never exits, and an
     * interrupt is only logged.
     */
    override fun run() {
        var currentTime = System.currentTimeMillis()
        var timeDiff: Long
        var sleep: Long

        while (true) {

            cycle()
            repaint()

            timeDiff = System.currentTimeMillis() - currentTime
            sleep = max(2, delay - timeDiff)

            try {
                Thread.sleep(sleep)
            } catch (e: InterruptedException) {
                println("Thread interrupted: " + e.message)
            }

            currentTime = System.currentTimeMillis()

        }
    }

    /**
     * Starts the animator only once the panel has a native peer, so painting never begins before
     * then.
     */
    override fun addNotify() {
        super.addNotify()
        animator.start()
    }

}
