package y.layout.planar;

import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;

/**
 * A face of a planar embedding: the cyclic list of the darts that have it on their
 * left (see {@link PlanarInformation}). Consecutive darts meet: the target of one
 * is the source of the next.
 */
public class Face
{
  /** The darts in their order around the face. */
  final EdgeList darts = new EdgeList();

  /** The cell of this face in the face list of its embedding. */
  ListCell cell;

  /**
   * A new cursor over the darts of this face; it always starts at the same dart
   * and its cyclicNext goes round the face.
   */
  public EdgeCursor edges()
  {
    return darts.edges();
  }

  /** Whether the node lies on the border of this face. */
  public boolean contains(Node v)
  {
    // Consecutive darts meet, so every node on the border is the source of some dart. An empty
    // face holds no node.
    for (EdgeCursor ec = darts.edges(); ec.ok(); ec.next()) {
      if (ec.edge().source() == v)
        return true;
    }
    return false;
  }

  public String toString()
  {
    return "Face" + darts;
  }
}
