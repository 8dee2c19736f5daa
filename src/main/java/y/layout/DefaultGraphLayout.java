package y.layout;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import y.geom.YPoint;

/**
 * A graph layout that holds the layouts it is given, by node and edge.
 */
public class DefaultGraphLayout implements GraphLayout
{
  private HashMap nodeLayouts = new HashMap();
  private HashMap edgeLayouts = new HashMap();
  private HashMap nodeLabelLayouts = new HashMap();

  /** Creates an empty layout. */
  public DefaultGraphLayout()
  {
  }

  public void setNodeLayout(Object node, NodeLayout layout)
  {
    nodeLayouts.put(node, layout);
  }

  public void setEdgeLayout(Object edge, EdgeLayout layout)
  {
    edgeLayouts.put(edge, layout);
  }

  public void setNodeLabelLayout(Object node, NodeLabelLayout[] layouts)
  {
    nodeLabelLayouts.put(node, layouts);
  }

  public NodeLayout getNodeLayout(Object node)
  {
    return (NodeLayout) nodeLayouts.get(node);
  }

  public EdgeLayout getEdgeLayout(Object edge)
  {
    return (EdgeLayout) edgeLayouts.get(edge);
  }

  public NodeLabelLayout[] getNodeLabelLayout(Object node)
  {
    // Null for a node whose labels were never set.
    return (NodeLabelLayout[]) nodeLabelLayouts.get(node);
  }

  /** The box enclosing the held node boxes and bends. */
  public Rectangle getBoundingBox()
  {
    // Only node boxes and bends count; ports and labels are not included.
    return calcBoundingBox(nodeLayouts.values(), edgeLayouts.values());
  }

  /**
   * The box enclosing the given node layouts and the bends of the given
   * edge layouts; (0,0,-1,-1) if there is nothing.
   */
  static Rectangle calcBoundingBox(Collection nodeLayouts, Collection edgeLayouts)
  {
    // r starts as null, so the first box or bend sets the bounds; a fixed starting rectangle would
    // pull in its own area, such as the origin.
    Rectangle2D r = null;
    for (Iterator it = nodeLayouts.iterator(); it.hasNext();) {
      NodeLayout nl = (NodeLayout) it.next();
      Rectangle2D box = new Rectangle2D.Double(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
      if (r == null)
        r = box;
      else
        r.add(box);
    }
    for (Iterator it = edgeLayouts.iterator(); it.hasNext();) {
      EdgeLayout el = (EdgeLayout) it.next();
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        if (r == null)
          r = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
        else
          r.add(p.getX(), p.getY());
      }
    }
    // getBounds rounds outward to whole numbers, e.g. x 0.5 and width 1 become x 0 and width 2.
    // The negative size marks an empty result.
    return r == null ? new Rectangle(0, 0, -1, -1) : r.getBounds();
  }
}
