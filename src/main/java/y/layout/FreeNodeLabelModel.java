package y.layout;

import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * Places a node label anywhere: the parameter is the offset of the
 * label's upper left corner from the node's upper left corner.
 */
public class FreeNodeLabelModel implements NodeLabelModel
{
  private double dx;
  private double dy;

  /** Creates a model whose default offset is (0,0). */
  public FreeNodeLabelModel()
  {
  }

  /** Sets the default offset from the node's upper left corner. */
  public void setLocation(double dx, double dy)
  {
    this.dx = dx;
    this.dy = dy;
  }

  /** A new parameter holding the default offset. */
  public Object getDefaultParameter()
  {
    // A new parameter is made on every call, so changing one parameter leaves the model's default
    // and other labels untouched.
    return new ModelParameter(dx, dy);
  }

  public YPoint getLabelPlacement(YDimension labelSize, NodeLayout node, Object param)
  {
    // The parameter must be a ModelParameter, or the cast throws. The label size is not used,
    // since the offset alone fixes the corner.
    YPoint p = ((ModelParameter) param).getPoint();
    // For example, a node at (100, 50) with offset (-20, 10) puts the label's corner at (80, 60).
    return new YPoint(node.getX() + p.getX(), node.getY() + p.getY());
  }

  /** The one place the label has now. */
  public YList getLabelCandidates(NodeLabelLayout label, NodeLayout node)
  {
    return NodeLabelCandidate.currentPlace(this, label, node);
  }

  /**
   * The parameter of this model: an offset from the node's upper left
   * corner.
   */
  public static class ModelParameter
  {
    private double dx;
    private double dy;

    public ModelParameter(double dx, double dy)
    {
      setPoint(dx, dy);
    }

    public void setPoint(double dx, double dy)
    {
      this.dx = dx;
      this.dy = dy;
    }

    public YPoint getPoint()
    {
      return new YPoint(dx, dy);
    }
  }
}
