package y.view;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * A view of a {@link Graph2D}. A graph keeps the views registered with it
 * and updates them on {@link Graph2D#updateViews()}.
 */
public interface View
{
  /** Repaints the view to show the current state of its graph. */
  void updateView();

  /** The frame the view is shown in, or null. */
  Frame getFrame();

  /** The graph this view shows. */
  Graph2D getGraph2D();

  /** The Swing component of this view. */
  JComponent getComponent();
}
