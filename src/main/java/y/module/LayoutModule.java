package y.module;

import java.awt.Dimension;

import javax.swing.JOptionPane;

import y.algo.AlgorithmAbortedException;
import y.base.WrongGraphStructure;
import y.layout.BufferedLayouter;
import y.layout.CanonicMultiStageLayouter;
import y.layout.ComponentLayouter;
import y.layout.GraphLayout;
import y.layout.Layouter;
import y.view.Graph2D;
import y.view.LayoutMorpher;

public abstract class LayoutModule extends YModule
{
  
  public LayoutModule (String title, String author, String abbreviation)
  {
    super (title, author, abbreviation);
  }
  

  /**
   * @see #launchLayouter(y.layout.CanonicMultiStageLayouter,boolean)
   */
  protected void launchLayouter (CanonicMultiStageLayouter layouter)
  {
    launchLayouter (layouter, true);
  }


  /**
   * Launches the given {@link Layouter} on the graph associated with this module.
   * <p>If a graph view has been created (see {@link #getGraph2DView()}) and
   * <code>animate</code> is true, the specified Layouter will be wrapped by a
   * {@link y.layout.BufferedLayouter}, and its calculated layout will be displayed
   * by a {@link y.view.LayoutMorpher} in the graph view.
   * If a view exists but <code>animate</code> is false, or no view has been created
   * for this graph so far, the specified Layouter will be launched directly on the
   * graph, without any animated layout transition.
   * </p>
   * @param layouter the layouter to launch in this module
   * @param animate whether the layout change is animated in the view
   */
  protected void launchLayouter(final CanonicMultiStageLayouter layouter, final boolean animate)
  {
    if (getGraph2DView() == null) {
      launchLayouterWithoutView(layouter);
      return;
    }
    
    Graph2D graph = getGraph2D();
    // Exposes the current selection so layouters can restrict themselves to selected nodes and
    // edges.
    graph.addDataProvider (Layouter.SELECTED_NODES, graph.getNodeSelector());
    graph.addDataProvider (Layouter.SELECTED_EDGES, graph.getEdgeSelector());
    
    Dimension d = getGraph2DView().getSize();
    ((ComponentLayouter)layouter.getComponentLayouter()).setPreferredLayoutSize (d.getWidth(), d.getHeight());
    
    try
    {
      if (animate) {
        // The buffered layouter computes the result without moving the graph, and the morpher then
        // animates the view into it.
        GraphLayout layout = new BufferedLayouter(layouter).calcLayout (graph);
        new LayoutMorpher(getGraph2DView(), layout).execute();
      } else {
        layouter.doLayout (graph);
      }
    }
    catch (WrongGraphStructure gs)
    {
      // Structure errors are shown in a dialog, aborts are rethrown to the caller, and other
      // exceptions are only printed. In the last two cases, the views are still updated.
      JOptionPane.showMessageDialog(getView().getFrame(), gs.getMessage(), getModuleName(), JOptionPane.ERROR_MESSAGE);
    }
    catch (AlgorithmAbortedException ae) {
      throw ae;
    }
    catch (Exception ex) {
      ex.printStackTrace (System.err);
    }
    
    getGraph2D().updateViews ();
  }

  /**
   * @see #launchLayouter(y.layout.CanonicMultiStageLayouter)
   */
  private void launchLayouterWithoutView(Layouter layouter)
  {
    Graph2D graph = getGraph2D();
    graph.addDataProvider (Layouter.SELECTED_NODES, graph.getNodeSelector());
    graph.addDataProvider (Layouter.SELECTED_EDGES, graph.getEdgeSelector());
    layouter.doLayout (graph);
  }
    
  public boolean isAbortable()
  {
    return true; // all layouters should be abortable
  }
  
}
