/*
 * Builds a vessel from an XML file and draws it. Only the first floor element is read: its radius
 * becomes the vessel radius, and its arcal and linear children become walls. Each wall keeps its
 * own door and open flags. The wall list holds all arcal walls first, then all linear walls, and
 * drawing keeps that order.
 */
package net.mellarel.fabian.comeoninnotyou

import java.awt.Graphics2D
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.NodeList

/**
 * The constructor is private, so fromXml is the only way to build a vessel.
 */
class Vessel private constructor(val radius: Double, val walls: List<Wall>) {

  /**
   * Computed once at construction. The list holds the same wall objects, so later open or close
   * changes on those walls show through it.
   */
  val allDoors = walls.filter { it.isDoor }

  companion object {
    fun fromXml(file: File): Vessel {
      val factory = DocumentBuilderFactory.newInstance()
      // Do not resolve external entities or DTDs from the vessel file
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
      factory.isXIncludeAware = false
      factory.isExpandEntityReferences = false
      val builder = factory.newDocumentBuilder()
      val doc = builder.parse(file)
      val xPathFactory = XPathFactory.newInstance()
      val xpath = xPathFactory.newXPath()
      // XPath positions start at 1, so this selects the first floor, and any later floors are
      // ignored.
      val firstFloor = xpath.compile("/vessel/floor[1]").evaluate(doc, XPathConstants.NODE)
      // XPath converts a missing attribute to NaN, not zero, which is what the isNaN check on each
      // arcal relies on.
      val radius = xpath.compile("./@radius").evaluate(firstFloor, XPathConstants.NUMBER) as Double
      val arcalNodes = xpath.compile("./arcal").evaluate(firstFloor, XPathConstants.NODESET) as NodeList
      val arcals = (0 until arcalNodes.length).map {
        val arcalNode = arcalNodes.item(it)
        val arcalRadius = xpath.compile("./@radius").evaluate(arcalNode, XPathConstants.NUMBER) as Double
        // An arcal without its own radius uses the floor radius
        val innerRadius = if (arcalRadius.isNaN()) radius else arcalRadius
        val from = xpath.compile("./@from").evaluate(arcalNode, XPathConstants.NUMBER) as Double
        val to = xpath.compile("./@to").evaluate(arcalNode, XPathConstants.NUMBER) as Double
        // An XPath boolean of an attribute node-set is true whenever the attribute exists,
        // whatever its text. An absent door or open attribute gives false.
        val door = xpath.compile("./@door").evaluate(arcalNode, XPathConstants.BOOLEAN) as Boolean
        val open = xpath.compile("./@open").evaluate(arcalNode, XPathConstants.BOOLEAN) as Boolean
        // toInt truncates toward zero, so from="45.9" becomes 45, and a missing from or to (NaN)
        // becomes 0.
        ArcalWall(innerRadius, from.toInt(), to.toInt(), door, open)
      }
      val linearNodes = xpath.compile("./linear").evaluate(firstFloor, XPathConstants.NODESET) as NodeList
      val linears = (0 until linearNodes.length).map {
        val linearNode = linearNodes.item(it)
        val door = xpath.compile("./@door").evaluate(linearNode, XPathConstants.BOOLEAN) as Boolean
        val open = xpath.compile("./@open").evaluate(linearNode, XPathConstants.BOOLEAN) as Boolean
        val fromX = xpath.compile("./from/@x").evaluate(linearNode, XPathConstants.NUMBER) as Double
        val fromY = xpath.compile("./from/@y").evaluate(linearNode, XPathConstants.NUMBER) as Double
        val toX = xpath.compile("./to/@x").evaluate(linearNode, XPathConstants.NUMBER) as Double
        val toY = xpath.compile("./to/@y").evaluate(linearNode, XPathConstants.NUMBER) as Double
        LinearWall.createLinearWallDoor(fromX, fromY, toX, toY, door, open)
      }

      // Arcal walls come first in this list, so they are drawn before, and under, the linear
      // walls.
      return Vessel(radius, arcals + linears)
    }
  }

  fun draw(g2d: Graphics2D, converter: Converter, mouseX: Double, mouseY: Double) {
    walls.forEach { it.draw(g2d, converter, mouseX, mouseY) }
  }
}
