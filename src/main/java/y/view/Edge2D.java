/*
 * Ties a graph edge to an optional EdgeRealizer: the constructor binds a non-null realizer to the
 * new edge, reinsertion marks it dirty, and copying gives the new edge the realizer's createCopy
 * result.
 */
package y.view;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;

class Edge2D extends Edge
{
  EdgeRealizer realizer;


  protected Edge2D( Graph2D g, Node v, Edge adjV, Node w, Edge adjW, 
    int index1, int index2, EdgeRealizer er )
  {
    super( g, v, adjV, w, adjW, index1, index2 );
    if( er != null )
    {
      realizer = er;
      er.bindEdge( this );
    }
  }

  /**
   * Marks the realizer dirty after the edge has been reinserted.
   */
  protected void onReinsert( )
  {
    super.onReinsert( );
    // may be <code>null</code>
    if( realizer != null )
      realizer.setDirty();
  }

  public Graph2D getGraph2D()
  {
    return (Graph2D)getGraph();
  }

  public Edge createCopy( Graph g, Node v, Node w )
  {
    // A null realizer stays null in the copy rather than failing.
    return new Edge2D( (Graph2D)g, v, null, w, null, 0, 0, realizer == null ? null : realizer.createCopy() );
  }
}
