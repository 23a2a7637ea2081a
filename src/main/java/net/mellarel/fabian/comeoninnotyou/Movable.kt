package net.mellarel.fabian.comeoninnotyou

/**
 * A Physical with a position that changes as the game steps.
 */
abstract class Movable(var x: Double, var y: Double) : Physical() {
    /**
     * objects are the Physicals it may run into during this step.
     */
    abstract fun step(delay: Double, objects: List<Physical>)
}
