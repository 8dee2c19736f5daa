/*
 * Runs a labeling algorithm supplied by a subclass on the current graph. createOptionHandler seeds
 * the dialog from the algorithm's settings. init writes the choices back and registers a
 * LabelSetDP under the key "INPUT" that decides which labels are placed. mainrun labels, drops
 * that provider, replaces any candidate boxes from an earlier run and refreshes the views.
 * CandidateBox draws one candidate rectangle, and LabelSetDP filters labels by kind, visibility,
 * label model and selection.
 */
package y.module;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import y.base.DataProviderAdapter;
import y.base.YCursor;
import y.layout.LabelCandidate;
import y.layout.labeling.AbstractLabelingAlgorithm;
import y.option.OptionHandler;
import y.view.Drawable;
import y.view.EdgeLabel;
import y.view.Graph2D;
import y.view.LabelRanking;
import y.view.NodeLabel;
import y.view.YLabel;

public abstract class LabelingModule extends YModule
{
  /**
   * Must return the same instance on every call, since init writes the options into it and mainrun
   * then runs it.
   */
  protected abstract AbstractLabelingAlgorithm getLabelingAlgorithm();
    
  public LabelingModule (String title, String author, String abbreviation)
  {
    super (title, author, abbreviation);
  }
  
  public OptionHandler createOptionHandler()
  {
    AbstractLabelingAlgorithm algo = getLabelingAlgorithm();
    OptionHandler oh = new OptionHandler (getModuleName());

    oh.useSection ("Scope");
    oh.addBool ("Place node labels", true);
    oh.addBool ("Place edge labels", true);
    oh.addBool ("Consider only selected features", false);
    oh.addBool ("Consider not visible labels", false);
    
    oh.useSection ("Overlapp");
    // The dialog asks whether overlaps are allowed while the algorithm stores whether they are
    // removed, so the value is negated in both directions.
    oh.addBool ("Allow node overlapp", !algo.getRemoveNodeOverlapps());
    oh.addBool ("Allow edge overlapp", !algo.getRemoveEdgeOverlapps());
    
    oh.useSection ("Debug");
    oh.addBool ("Show candidate rectangles", algo.isStoreRects());
    
    oh.useSection("Info");
    oh.addComment("The labelling algorithm family is a research\neffort in our group on graphs.\n");

    return oh;
  }

  public void init ()
  {
    OptionHandler oh = getOptionHandler();
    AbstractLabelingAlgorithm algo = getLabelingAlgorithm();
    
    algo.setRemoveNodeOverlapps (!oh.getBool ("Allow node overlapp"));
    algo.setRemoveEdgeOverlapps (!oh.getBool ("Allow edge overlapp"));
    algo.setStoreRects (oh.getBool ("Show candidate rectangles"));
    
    // mainrun passes the key "INPUT" to label and removes the provider right afterwards, so this
    // registration only lives for one run.
    LabelSetDP labelDP = new LabelSetDP (
      getGraph2D(),
      oh.getBool ("Consider only selected features"),
      oh.getBool ("Place node labels"),
      oh.getBool ("Place edge labels"),
      oh.getBool ("Consider not visible labels")
    );
    getGraph2D().addDataProvider ("INPUT", labelDP);
    
    // candidates are ranked by a LabelRanking
    algo.setProfitModel (new LabelRanking ());
  }
  
  public void mainrun()
  {
    AbstractLabelingAlgorithm algo = getLabelingAlgorithm();
    algo.label (getGraph2D(), "INPUT");
    getGraph2D().removeDataProvider ("INPUT");

    // Boxes left by an earlier run are taken off the graph first, so with the debug option off no
    // stale rectangles remain.
    YCursor cursor = getGraph2D().drawables ();
    while (cursor.ok())
    {
      Object o = cursor.current();
      if (o instanceof CandidateBox)
      {
        getGraph2D().removeDrawable ((Drawable)o);
      }
      
      cursor.next();
    }
    // candidate rectangles can be stored in the algorithm after calculation
    // for each candidate a candidate box is created for visualizing
    if (algo.isStoreRects())
    {
      // Each stored LabelCandidate gets one CandidateBox, and the boxes stay in the graph until
      // the next run removes them.
      YCursor c = algo.getRects ().cursor();    
      while (c.ok ())
      {
        getGraph2D ().addDrawable (
          new CandidateBox ((LabelCandidate)c.current())
        );
        c.next ();
      }
    }
    
    getGraph2D().updateViews();
  }

  
  /**
   * Drawable that outlines a label candidate rectangle, colored by its state.
   */
  public class CandidateBox implements Drawable 
  {
    private LabelCandidate  candidate;
    private LabelRanking    ranking = new LabelRanking ();
    private Rectangle       rect    = new Rectangle ();

    CandidateBox (LabelCandidate candidate)
    {
      this.candidate = candidate;
    }

    public void paint (Graphics2D graphics)
    {
      // The rectangle is rebuilt from the candidate on every paint and in getBounds, so both
      // reflect the candidate's current position and size.
      rect.setRect (candidate.getX(), candidate.getY(), candidate.getWidth(), candidate.getHeight());

      // Later checks override earlier ones: a propagated candidate is red even with an overlap
      // penalty, a penalized one is yellow, and any other is green.
      graphics.setColor (  Color.green);
      if (candidate.getOverlappPenalty () > 0) {
        graphics.setColor (Color.yellow);
      }
      if (candidate.isPropagated ()) {
        graphics.setColor (Color.red);
      }
      
      graphics.draw (rect);
    }

    public Rectangle getBounds()
    {
      rect.setRect (candidate.getX(), candidate.getY(), candidate.getWidth(), candidate.getHeight());
      return rect.getBounds ();
    }

    public void setCenter (double x, double y)
    {
    }
  }
  
  /**
   * The DataProvider is used for extracting the certain set of labels from
   * the graph that are taken as input for the labeling algorithms.
   */
  class LabelSetDP extends DataProviderAdapter 
  {
    // if true only the selected nodes/edges have to be considered in extracting data
    private boolean considerOnlySelected;
    // graph (needed if we have to check against selection)
    private Graph2D graph;
    // node labels are considered
    private boolean nodes;
    // edge labels are considered   
    private boolean edges;
    /**
     * When true, labels whose isVisible is false still count as input.
     */
    private boolean unvisible;

    LabelSetDP (Graph2D graph, boolean considerOnlySelected, boolean nodes, boolean edges, boolean unvisible)
    {
      this.considerOnlySelected = considerOnlySelected;
      this.graph = graph;
      this.nodes = nodes;
      this.edges = edges;
      this.unvisible = unvisible;
    }

    /**
     * Returns whether the given label belongs to the input of the labeling algorithm.
     */
    public boolean getBool (Object n)
    {
      // regarding visibility
      if ( ! ((YLabel)n).isVisible () && ! unvisible) {
        // An invisible label is rejected only when unvisible is false, and this check runs before
        // every other filter.
        return false;
      }
      // node labels with the INTERNAL label model are skipped
      if (n instanceof NodeLabel) {
        NodeLabel nl = (NodeLabel)n;
        // INTERNAL node labels are excluded even when node labels are enabled and their node is
        // selected.
        if (nl.getModel () == NodeLabel.INTERNAL) {
          return false;
        }
      }
      
      // Example: with selection mode on and both kinds enabled, an edge label counts only if its
      // edge is selected, while a node label with nodes off falls through to the final false.
      if (considerOnlySelected) 
      {
        if (n instanceof NodeLabel && nodes) 
        {
          NodeLabel nl = (NodeLabel)n;
          if (graph.isSelected (nl.getNode ())) {
            return true;
          }
          else {
            return false;
          }
        } 
        else if (n instanceof EdgeLabel && edges) 
        {
          EdgeLabel el = (EdgeLabel)n;
          if (graph.isSelected (el.getEdge ())) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          return false;
        }
      } 
      else 
      {
        if (n instanceof NodeLabel && nodes) {
          return true;
        }
        else if (n instanceof EdgeLabel && edges) {
          return true;
        }
        else {
          return false;
        }
      }
    }
  }
}
