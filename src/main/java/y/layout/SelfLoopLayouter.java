package y.layout;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;

/**
 * A layout stage implementation that places the self loops of a graph properly.
 * This implementation layouts self loops centered on nodes in such a way, that
 * they do not lay over any other edges.
 * A core layouter can be specified, which is applied to the elements of
 * the graph before the self loops are placed. The self loops will be hidden
 * while the core layouter works on the layout graph.
 */
public class SelfLoopLayouter extends AbstractLayoutStage {
  /**
   * Holds the self loops hidden by hideSelfLoops until unhideSelfLoops pops them again, so it is
   * empty between calls.
   */
  private EdgeList hiddenEdges = new EdgeList();

  /** 
   * Instantiates a new layouter that does not apply a core layout algorithm.
   * It only places self loop edges around their incident nodes according to
   * the edge layout.
   */
  public SelfLoopLayouter() {
  }

  /**
   * Instantiates a new layouter that applies the given core layout algorithm.
   */
  public SelfLoopLayouter(Layouter coreLayouter) {
    this();
    setCoreLayouter(coreLayouter);
  }

  /**
   * This implementation will hide all self loops from the layout graph, so
   * that an installed core layouter can assume that there are no self loops
   * in the graph.
   * Afterwards, this method restores the layout graph and places all
   * self loops in such a way, that they lay around their incident nodes
   * without overlapping other edges.
   */
  public void doLayout(LayoutGraph graph) {
    if (getCoreLayouter() != null) {
      // Self loops are hidden only while the core layouter runs. They are restored before
      // layoutSelfLoops, which places just the loops it finds among each node's outgoing edges.
      hideSelfLoops(graph);
      doLayoutCore(graph);
      unhideSelfLoops(graph);
      layoutSelfLoops(graph);
    } else {
      layoutSelfLoops(graph);
    }
  }
    
  public boolean canLayout(LayoutGraph graph) {
    if (getCoreLayouter() == null) {
      return true;
    } else {
      // The loops are hidden here as well, so the core layouter is judged on the same loop-free
      // graph that doLayout would give it.
      hideSelfLoops(graph);
      boolean result = canLayoutCore(graph);
      unhideSelfLoops(graph);
      return result;
    }
  }

  protected void layoutSelfLoops(LayoutGraph graph) {
    // Index i is 0 when an edge leaves toward smaller x and 1 otherwise. Index j is 0 for smaller
    // y and 1 otherwise.
    int [][] quadrantCount = new int[2][2];
    int [] chosenQuadrant = new int[2];
      
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      getQuadrantCount(graph, node, quadrantCount);
        
      // find free quadrant for self loops
      int minNumber = Integer.MAX_VALUE;
      chosenQuadrant[0] = 0;
      chosenQuadrant[1] = 0;
      for (int i = 0; i < 2; i++) {
        for (int j = 0; j < 2; j++) {
          // The strict comparison keeps the first minimum in the order (0,0), (0,1), (1,0), (1,1).
          // A node with no other edges therefore gets the (-1,-1) quadrant.
          if (quadrantCount[i][j] < minNumber) {
            // remember position;
            chosenQuadrant[0] = (i == 0 ? -1 : 1);
            chosenQuadrant[1] = (j == 0 ? -1 : 1);
            minNumber = quadrantCount[i][j];
          }
        }
      }
        
      // place self loops
      EdgeCursor ec = node.outEdges();
      while (ec.ok()) {
        Edge ea = ec.edge();
        
        if (ea.isSelfLoop()) {
          EdgeLayout el = graph.getLayout(ea);
          NodeLayout nl = graph.getLayout(ea.source());
          
          double x = nl.getX();
          double y = nl.getY();
          double w = nl.getWidth();
          double h = nl.getHeight();
          
          YPoint pos = null;
          // Every loop of a node gets the same bends and ports, so several loops at one node are
          // drawn on top of each other.
          el.clearPoints();
          // Ports lie a quarter of the width and height from the center toward the chosen corner.
          // Bends lie 20 units outside the border. For a node at (0,0) sized 40x20 this gives
          // bends (10,-20), (-20,-20), (-20,5).
          if (chosenQuadrant[0] == -1 && chosenQuadrant[1] == -1) {
            pos = new YPoint(-w/4, -h/4);
            el.addPoint(x+w/4, y-20);
            el.addPoint(x-20, y-20);
            el.addPoint(x-20, y+h/4);
          }
          else if (chosenQuadrant[0] == -1 && chosenQuadrant[1] == 1) {
            pos = new YPoint(-w/4, h/4);
            el.addPoint(x+w/4, y+h+20);
            el.addPoint(x-20, y+h+20);
            el.addPoint(x-20, y+h-h/4);
          }
          else if (chosenQuadrant[0] == 1 && chosenQuadrant[1] == -1) {
            pos = new YPoint(w/4, -h/4);
            el.addPoint(x+w-w/4, y-20);
            el.addPoint(x+w+20, y-20);
            el.addPoint(x+w+20, y+h/4);   
          }
          else if (chosenQuadrant[0] == 1 && chosenQuadrant[1] == 1) {
            pos = new YPoint(w/4, h/4);
            el.addPoint(x+w-w/4, y+h+20);
            el.addPoint(x+w+20, y+h+20);
            el.addPoint(x+w+20, y+h-h/4);
          }
          el.setSourcePoint(pos);
          el.setTargetPoint(pos);
        }
          ec.next();
      }
      nc.next();
    }
  }
    
  /**
   * Counts the non-loop edges of n per quadrant, judged by the direction from n's center to the
   * edge's bend nearest n, or to the opposite port when the edge has no bends.
   */
  private void getQuadrantCount(LayoutGraph graph, Node n, int[][] quadrantCount) {
    quadrantCount[0][0] = quadrantCount[0][1] = quadrantCount[1][0] = quadrantCount[1][1] = 0;
      
    EdgeCursor ec = n.edges();
    while (ec.ok()) {
      Edge ea = ec.edge();
        
      if (!ea.isSelfLoop()) {
        YPoint targetPoint;
        YPoint nodePos = graph.getCenter(n);
          
        EdgeLayout el = graph.getLayout(ea);
        if (el.pointCount() == 0) {
          if (ea.source() == n) {
            targetPoint = graph.getTargetPointAbs(ea);
          } else {
            targetPoint = graph.getSourcePointAbs(ea); 
          }
        } else {
          if (ea.source() == n) {
            targetPoint = el.getPoint(0);
          } else {
            targetPoint = el.getPoint(el.pointCount()-1);
          }
        }

        // A difference of exactly 0 counts toward index 1.
        quadrantCount[(targetPoint.getX()-nodePos.getX()) < 0 ? 0 : 1][(targetPoint.getY()-nodePos.getY()) < 0 ? 0 : 1]++;
      }
      ec.next();
    }
  }

  private void hideSelfLoops(LayoutGraph graph) {
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      if (ec.edge().isSelfLoop()) {
        hiddenEdges.push(ec.edge());
        graph.hide(ec.edge());
      }
      ec.next();
    }
  }

  private void unhideSelfLoops(LayoutGraph graph) {
    while (!hiddenEdges.isEmpty()) {
      // Pops in reverse order of hiding.
      graph.unhide(hiddenEdges.popEdge());
    }
  }
}
