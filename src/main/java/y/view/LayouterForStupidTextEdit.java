package y.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Lays out the in-place label editor of a canvas: every child is put at
 * the target location with its preferred size.
 */
class LayouterForStupidTextEdit implements LayoutManager
{
  private int x;
  private int y;

  LayouterForStupidTextEdit()
  {
  }

  /** Sets where, in view coordinates, the children are put. */
  void setTargetLocation(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public void addLayoutComponent(String name, Component c)
  {
  }

  public void removeLayoutComponent(Component c)
  {
  }

  /** The current size of the parent: the children do not count. */
  public Dimension preferredLayoutSize(Container parent)
  {
    // The parent's own size is returned, so the children never make the parent ask for more room.
    return parent.getSize();
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return new Dimension();
  }

  public void layoutContainer(Container parent)
  {
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Component c = parent.getComponent(i);
      Dimension d = c.getPreferredSize();
      // Every child gets the same corner. The preferred size is read on each layout, so an editor
      // that grows as text is typed is resized here.
      c.setBounds(x, y, d.width, d.height);
    }
  }
}
