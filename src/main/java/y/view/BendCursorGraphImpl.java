package y.view;

import y.base.EdgeCursor;

/**
 * A cursor over the bends of all edges of a graph, taken when the cursor
 * is created: edge by edge, each from source to target.
 */
class BendCursorGraphImpl extends BendList.ListBendCursor
{
  BendCursorGraphImpl(Graph2D graph)
  {
    // Binds the inherited cursor to a new list filled here, so bends added or removed later are
    // not seen.
    allBends(graph).super();
  }

  private static BendList allBends(Graph2D graph)
  {
    BendList all = new BendList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
      for (BendCursor bc = graph.getRealizer(ec.edge()).bends(); bc.ok(); bc.next())
        all.addLast(bc.bend());
    return all;
  }
}
