/*
 * One humans group of a mission: count, size, bounty and speed range.
 */
package net.mellarel.fabian.comeoninnotyou

data class HumansDesc(val number: Int, val radius: Double, val bounty: Int, val minSpeed: Double, val maxSpeed: Double)
