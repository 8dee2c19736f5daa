package y.layout;

import java.awt.Rectangle;

/**
 * The layout of a graph, looked up by its node and edge objects.
 */
public interface GraphLayout
{
  /** The layout of the node. */
  NodeLayout getNodeLayout(Object node);

  /** The layout of the edge. */
  EdgeLayout getEdgeLayout(Object edge);

  /** The layouts of the labels of the node; null or empty if it has none. */
  NodeLabelLayout[] getNodeLabelLayout(Object node);

  /** The box enclosing the layout, or null if unknown. */
  Rectangle getBoundingBox();
}
