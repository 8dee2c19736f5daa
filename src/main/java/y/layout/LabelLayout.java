package y.layout;

import y.geom.YRectangle;

/**
 * The layout of a label: its box and the parameter by which its label
 * model places it.
 */
public interface LabelLayout
{
  /** The box of the label in absolute coordinates. */
  YRectangle getBox();

  /** The parameter by which the label model places this label. */
  Object getModelParameter();

  /** Sets the parameter by which the label model places this label. */
  void setModelParameter(Object param);
}
