package y.view;

import java.awt.Rectangle;

import y.base.EdgeCursor;

/**
 * A Graph2DViewMode subclass used for selecting multiple nodes, edges and bends
 * by dragging around a movable rubber band (selection box).
 * <p>
 * Pressing the shift key at mouse down time and/or constraining the selection by
 * enclosing edges prior to the selection action will override the normal selection
 * behaviour.
 * </p>
 */
public class SelectionBoxMode extends AbstractSelectionBoxMode
{  
  /**
   * Constructs a SelectionBoxMode instance and sets it as view mode
   * for the given ViewContainer's view.
   */
  public SelectionBoxMode(ViewContainer vc)
  {
    super(vc);
  }
  
  public SelectionBoxMode()
  {
    super();
  }

  /**
   * Selects the elements inside the given box.
   */
  protected void selectionBoxAction(Rectangle box, boolean shiftIsDown)
  {
    Graph2D g = getGraph2D();
    // Without shift, the box content replaces the whole selection.
    if(!shiftIsDown)
    {
      g.unselectAll();
      g.selectBoxContent(box);
    }
    else
    {
      // With shift and an edge already selected, every edge crossing the box is added. No nodes
      // are added and existing selections are kept.
      if(g.selectedEdges().ok())
      {
        EdgeCursor ec = g.edges();
        while(ec.ok()) 
        {
          if(g.getRealizer(ec.edge()).intersects(box))
            g.setSelected(ec.edge(), true);
          ec.next();
        }
      }
      else
      {
        // With shift and no edge selected, the box content is added to the current selection.
        g.selectBoxContent(box);
      }
    }
    g.updateViews();
  }

}
