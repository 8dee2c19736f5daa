package y.layout;

import java.util.Vector;

import y.base.EdgeCursor;
import y.base.Node;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * Places the label of a node on the node's border, on the side opposite
 * to where its edges leave: its centre is where the ray from the node
 * centre against the mean direction of the edges meets the border. A
 * node without edges gets its label on the top border. The placement
 * depends on the edges only, so the model parameter is not used; its
 * default is null.
 */
public class EdgeOppositeNodeLabelModel implements NodeLabelModel
{
  private LayoutGraph graph;
  private Node owner;

  /**
   * @param graph the graph of the node; null if the label is not bound
   * yet
   * @param node the node of the label; null if the label is not bound yet
   */
  public EdgeOppositeNodeLabelModel(LayoutGraph graph, Node node)
  {
    this.graph = graph;
    this.owner = node;
  }

  public Object getDefaultParameter()
  {
    return null;
  }

  public YPoint getLabelPlacement(YDimension labelSize, NodeLayout node, Object param)
  {
    double cx = node.getX() + node.getWidth() / 2;
    double cy = node.getY() + node.getHeight() / 2;
    // the sum of the unit directions in which the edges leave the centre
    double sx = 0;
    double sy = 0;
    // An unbound model places the label as it does for a node without edges.
    if (graph != null && owner != null) {
      Vector dirs = new Vector();
      for (EdgeCursor ec = owner.outEdges(); ec.ok(); ec.next())
        dirs.add(graph.getPath(ec.edge()).toVector().get(1));
      for (EdgeCursor ec = owner.inEdges(); ec.ok(); ec.next()) {
        Vector path = graph.getPath(ec.edge()).toVector();
        dirs.add(path.get(path.size() - 2));
      }
      for (int i = 0; i < dirs.size(); i++) {
        YPoint p = (YPoint) dirs.get(i);
        double len = Math.hypot(p.getX() - cx, p.getY() - cy);
        // A point at the centre gives no direction and is skipped.
        if (len > 0) {
          sx += (p.getX() - cx) / len;
          sy += (p.getY() - cy) / len;
        }
      }
    }
    double ux = -sx;
    double uy = -sy;
    // With no edges, or directions that cancel out, the label goes to the top border, since y
    // grows downward.
    if (ux == 0 && uy == 0)
      uy = -1;
    // The sum need not be a unit vector, so t is the ray parameter where the ray meets the nearer
    // border. For example, a node 40 wide with u = (2, 0) gives t = 10, which is the right border.
    double t = Math.min(ux != 0 ? node.getWidth() / 2 / Math.abs(ux) : Double.MAX_VALUE,
                        uy != 0 ? node.getHeight() / 2 / Math.abs(uy) : Double.MAX_VALUE);
    // Centres the label on the point where the ray meets the border.
    return new YPoint(cx + t * ux - labelSize.getWidth() / 2, cy + t * uy - labelSize.getHeight() / 2);
  }

  /** The one place this model has for the label. */
  public YList getLabelCandidates(NodeLabelLayout label, NodeLayout node)
  {
    return NodeLabelCandidate.currentPlace(this, label, node);
  }
}
