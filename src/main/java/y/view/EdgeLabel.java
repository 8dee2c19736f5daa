package y.view;

import y.base.Edge;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DiscreteEdgeLabelModel;
import y.layout.EdgeLabelModel;
import y.layout.EdgeLabelLayout;

/**
 * A label of an edge. Its offset is taken from the centre of the source
 * node; unless the label is placed freely, it follows from the label
 * model and the model parameter whenever the edge changes.
 */
public class EdgeLabel extends YLabel implements EdgeLabelLayout
{
  /** On the middle of the edge. */
  public static final byte CENTERED = 1;
  /** Anywhere: the offset is kept as it is set. */
  public static final byte FREE = 4;

  /** The gap between label and edge in the centred model. */
  private static final double DISTANCE = 2;

  private EdgeRealizer owner;
  private EdgeLabelModel labelModel;
  private Object modelParameter;
  /**
   * 2 is neither 0 nor 1, so a new label prefers the middle.
   */
  private byte ranking = 2;

  /** A label with the text, on the middle of the edge. */
  public EdgeLabel(String text)
  {
    setModel(CENTERED);
    setText(text);
  }

  /** A copy of this label, not bound to a realizer. */
  EdgeLabel createCopy()
  {
    EdgeLabel l = new EdgeLabel(getText());
    // The field is set directly, not through setModel, so the copied label model and parameter
    // replace the fresh ones the constructor made.
    l.model = model;
    l.labelModel = labelModel;
    l.modelParameter = modelParameter;
    l.ranking = ranking;
    l.setFont(getFont());
    l.setTextColor(getTextColor());
    l.setAlignment(getAlignment());
    l.setIcon(getIcon());
    l.setVisible(isVisible());
    l.setBackground(isBackgroundOn());
    // Only a free label keeps its offset. Any other label is placed anew once bound, because
    // bindRealizer marks the offset dirty.
    if (model == FREE)
      l.setOffset(getOffsetX(), getOffsetY());
    return l;
  }

  void bindRealizer(EdgeRealizer owner)
  {
    this.owner = owner;
    setOffsetDirty();
  }

  /** The realizer of the edge; null while the label is not added to one. */
  public EdgeRealizer getOwner()
  {
    return owner;
  }

  public Edge getEdge()
  {
    return owner == null ? null : owner.getEdge();
  }

  /**
   * Sets the label model by its code: CENTERED puts the label on the middle
   * of the edge; FREE keeps the model and the offset.
   */
  public void setModel(byte model)
  {
    this.model = model;
    // FREE changes nothing but the code, keeping the current label model, parameter and offset.
    if (model == FREE)
      return;
    // Every code but FREE, not only CENTERED, installs a fresh model with its default parameter.
    // This drops any model set by setLabelModel.
    labelModel = new DiscreteEdgeLabelModel(16, DISTANCE);
    modelParameter = labelModel.getDefaultParameter();
    setOffsetDirty();
  }

  public EdgeLabelModel getLabelModel()
  {
    return labelModel;
  }

  public void setLabelModel(EdgeLabelModel labelModel)
  {
    this.labelModel = labelModel;
    setOffsetDirty();
  }

  public Object getModelParameter()
  {
    return modelParameter;
  }

  public void setModelParameter(Object param)
  {
    modelParameter = param;
    setOffsetDirty();
  }

  /**
   * Where a labeling should prefer the label: 0 near the source, 1 near
   * the target, anything else in the middle, the default.
   */
  public byte getRanking()
  {
    return ranking;
  }

  /** Places the label by its model, unless it is free or unbound. */
  public void calculateOffset()
  {
    // With no edge there are no end nodes to place against, so the offset stays as it is.
    if (model == FREE || owner == null || owner.getEdge() == null)
      return;
    NodeRealizer sr = owner.getSourceRealizer();
    YPoint p = labelModel.getLabelPlacement(new YDimension(getWidth(), getHeight()), owner, sr,
                                            owner.getTargetRealizer(), modelParameter);
    // The offset is kept relative to the source centre: a placement at (110, 50) with the source
    // centre at (100, 40) gives (10, 10).
    setOffset(p.getX() - sr.getCenterX(), p.getY() - sr.getCenterY());
  }

  /** The upper left corner: the offset from the centre of the source node. */
  public YPoint getLocation()
  {
    // Unbound, the offset is taken as the absolute location.
    if (owner == null || owner.getEdge() == null)
      return new YPoint(getOffsetX(), getOffsetY());
    NodeRealizer sr = owner.getSourceRealizer();
    return new YPoint(sr.getCenterX() + getOffsetX(), sr.getCenterY() + getOffsetY());
  }

  public YRectangle getBox()
  {
    YPoint p = getLocation();
    return new YRectangle(p.getX(), p.getY(), getWidth(), getHeight());
  }
}
