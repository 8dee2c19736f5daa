package y.layout;

/**
 * The layout of a node label.
 */
public interface NodeLabelLayout extends LabelLayout
{
  /** The model that places this label. */
  NodeLabelModel getLabelModel();
}
