package y.layout;

import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * A place a label model offers a label: a box, and the model parameter
 * that puts the label there.
 */
public class LabelCandidate
{
  private YPoint location;
  private YDimension size;
  private Object param;
  private LabelLayout owner;
  private boolean propagated;
  private double overlapPenalty;

  /**
   * @param location the upper left corner of the box
   * @param size the size of the box
   * @param param the model parameter that places the label in the box
   * @param owner the label
   */
  public LabelCandidate(YPoint location, YDimension size, Object param, LabelLayout owner)
  {
    // The location and size objects are stored as given; later changes to them show up in this
    // candidate.
    this.location = location;
    this.size = size;
    this.param = param;
    this.owner = owner;
  }

  /** The x-coordinate of the upper left corner. */
  public double getX()
  {
    return location.getX();
  }

  /** The y-coordinate of the upper left corner. */
  public double getY()
  {
    return location.getY();
  }

  public double getWidth()
  {
    return size.getWidth();
  }

  public double getHeight()
  {
    return size.getHeight();
  }

  /** The upper left corner. */
  public YPoint getLocation()
  {
    return location;
  }

  /** The box of this candidate. */
  public YRectangle getBoundingBox()
  {
    return new YRectangle(getX(), getY(), getWidth(), getHeight());
  }

  /** The model parameter of this candidate. */
  public Object getParameter()
  {
    return param;
  }

  /** The model parameter of this candidate; the same as {@link #getParameter()}. */
  public Object getModelParameter()
  {
    return param;
  }

  /** The label this candidate is for. */
  public LabelLayout getOwner()
  {
    return owner;
  }

  /** Moves the label to this candidate by setting its model parameter. */
  public void propagate()
  {
    // Only the parameter is written to the label, not this candidate's location or size, so those
    // must agree with where the model puts the label for this parameter.
    owner.setModelParameter(param);
    // Once set, the flag stays true; nothing here clears it.
    propagated = true;
  }

  /** Whether this candidate has been applied to its label. */
  public boolean isPropagated()
  {
    return propagated;
  }

  /** How much the box overlaps other things; 0 if it overlaps nothing. */
  public double getOverlappPenalty()
  {
    return overlapPenalty;
  }

  /**
   * Any value is stored, with no range check.
   */
  public void setOverlappPenalty(double penalty)
  {
    overlapPenalty = penalty;
  }
}
