/*
 * Loads a mission (time, maximum weight, objective and human groups) from an XML file and spawns
 * its humans around a vessel. fromXml reads each attribute with XPath and builds one HumansDesc
 * per /mission/humans element, in document order. getHumans then creates desc.number humans per
 * group. It places each one in a ring outside the vessel's radius where it overlaps no human made
 * before it.
 */
package net.mellarel.fabian.comeoninnotyou

import java.io.File
import java.util.Random
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import kotlin.math.cos
import kotlin.math.sin
import org.w3c.dom.NodeList

class Mission private constructor(val time: Double, val maxWeight: Int, val objective: Int, val humansDescs: List<HumansDesc>) {

    companion object {
        val random = Random()
        fun fromXml(file: File): Mission {
            val docBuilderFactory = DocumentBuilderFactory.newInstance()
            // Keep the parser from resolving external entities and DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            docBuilderFactory.isExpandEntityReferences = false
            val docBuilder = docBuilderFactory.newDocumentBuilder()
            val doc = docBuilder.parse(file)

            val xPathFactory = XPathFactory.newInstance()
            val xpath = xPathFactory.newXPath()

            // Numeric XPath gives NaN for a missing attribute, so time stays NaN, while toInt
            // turns the other values into 0.
            val time = xpath.compile("/mission/@time").evaluate(doc, XPathConstants.NUMBER) as Double
            val maxWeight = xpath.compile("/mission/@maxweight").evaluate(doc, XPathConstants.NUMBER) as Double
            val objective = xpath.compile("/mission/@objective").evaluate(doc, XPathConstants.NUMBER) as Double

            val humansNodes = xpath.compile("/mission/humans").evaluate(doc, XPathConstants.NODESET) as NodeList
            val humansDescs = (0 until humansNodes.length).map { humansNodeId ->
                val humansNode = humansNodes.item(humansNodeId)
                val number = xpath.compile("./@number").evaluate(humansNode, XPathConstants.NUMBER) as Double
                val radius = xpath.compile("./@radius").evaluate(humansNode, XPathConstants.NUMBER) as Double
                val bounty = xpath.compile("./@bounty").evaluate(humansNode, XPathConstants.NUMBER) as Double
                val minSpeed = xpath.compile("./@minspeed").evaluate(humansNode, XPathConstants.NUMBER) as Double
                val maxSpeed = xpath.compile("./@maxspeed").evaluate(humansNode, XPathConstants.NUMBER) as Double
                HumansDesc(number.toInt(), radius, bounty.toInt(), minSpeed, maxSpeed)
            }

            return Mission(time, maxWeight.toInt(), objective.toInt(), humansDescs)
        }
    }

    private fun generateHuman(humans: List<Human>, vessel : Vessel, desc: HumansDesc, maxBounty: Int) : Human {
        // Spawn distance from the origin lies between 1.1 and 1.6 vessel radii, so humans start
        // outside the vessel.
        val radius = 1.1 * vessel.radius +
                random.nextDouble() * vessel.radius / 2
        val angle = random.nextDouble() * 360
        val x = cos(angle) * radius
        val y = sin(angle) * radius
        // Only earlier humans are checked, and an overlap draws a new position recursively. Weight
        // becomes 50..99, and speed is uniform between minSpeed and maxSpeed.
        if (humans.any { it.collides(x, y, desc.radius) })
            return generateHuman(humans, vessel, desc, maxBounty)
        else
            return Human(x, y, desc.radius,
                desc.minSpeed + random.nextDouble() * (desc.maxSpeed - desc.minSpeed),
                50 + random.nextInt(50), desc.bounty, maxBounty)
    }

    fun getHumans(vessel: Vessel) : List<Human> {
        // Bounties 10 and 40 give maxBounty 40, so the 10-bounty group is drawn as Color(255, 192,
        // 192).
        val maxBounty = humansDescs.map { it.bounty }.maxOrNull() ?: 0
        val humans = ArrayList<Human>()
        humansDescs.forEach { desc ->
            (1..desc.number).forEach {
                // Passing the growing list lets each new human avoid all earlier ones, across
                // groups.
                humans.add(generateHuman(humans, vessel, desc, maxBounty))
            }
        }
        return humans
    }
}
