package y.layout;

/**
 * The layout of an edge label.
 */
public interface EdgeLabelLayout extends LabelLayout
{
  /** The model that places this label. */
  EdgeLabelModel getLabelModel();
}
