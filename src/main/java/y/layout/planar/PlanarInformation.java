package y.layout.planar;

import java.util.Comparator;
import java.util.HashMap;

import y.algo.GraphComponentTool;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
 * The combinatorial embedding of a graph, held in the graph itself.
 * <p>
 * <b>Darts.</b> Every undirected edge is drawn by two edges of the graph, its darts:
 * the edge itself and its reverse, made by {@link #createReverse}, which runs from
 * its target back to its source. {@link #getReverse} pairs them both ways and
 * {@link #isInsertedEdge} tells the reverse from the edge.
 * </p>
 * <p>
 * <b>Rotation.</b> The order of <code>v.outEdges()</code> is the clockwise order of
 * the darts leaving v.
 * </p>
 * <p>
 * <b>Faces.</b> A face is the cyclic list of the darts that have it on their left.
 * The dart after e in its face is the cyclic successor of <code>getReverse(e)</code>
 * in <code>e.target().outEdges()</code>, so inner faces run counterclockwise and
 * the outer face runs clockwise. A graph with c components that have edges and
 * i nodes without edges is embedded planarly if V - E + F = 2c + i, E counting
 * each pair of darts once ({@link #isPlanar}).
 * {@link #calcFaces} builds all faces anew; {@link #splitFace}, {@link #bridgeFace},
 * {@link #subdivideEdge} and {@link #splitFaceWithSelfLoop} change the rotation and
 * the faces together, and the faces they do not touch stay the same objects.
 * </p>
 * <p>
 * <b>Edge recovery.</b> An edge crossed by {@link #subdivideEdge} leaves the graph
 * (hidden if it was there at the start or marked by {@link #markAsOriginalEdge},
 * else removed), and an edge inserted with crossings stays out of it
 * ({@link #updateEdgeRecoveryInfo}). {@link #getChain} gives the darts that now draw
 * such an edge, from its source to its target, and {@link #isCrossing} tells the
 * nodes made at crossings. {@link CombinatorialEmbedder} tells how to restore the
 * graph.
 * </p>
 */
public class PlanarInformation
{
  private Graph graph;

  /** dart -&gt; paired dart */
  private EdgeMap reverse;
  /** true for the darts made as reverses */
  private EdgeMap inserted;
  /** true for the edges there at the start or marked as original */
  private EdgeMap original;
  /** dart -&gt; its face */
  private EdgeMap faceMap;
  /** dart -&gt; the edge whose chain it belongs to, if not itself */
  private EdgeMap owner;
  /** edge -&gt; the EdgeList of darts drawing it, if not itself */
  private EdgeMap chain;
  /** true for the nodes made by subdivideEdge */
  private NodeMap crossing;
  /**
   * Only stored and read back by the accessors below.
   */
  private NodeMap firstIncoming;
  private NodeMap firstOutgoing;

  private YList faceList = new YList();
  private Face outerFace;

  /**
   * Creates an empty embedding of the given graph. Its present edges count as
   * original edges.
   */
  public PlanarInformation(Graph graph)
  {
    this.graph = graph;
    reverse = graph.createEdgeMap();
    inserted = graph.createEdgeMap();
    original = graph.createEdgeMap();
    faceMap = graph.createEdgeMap();
    owner = graph.createEdgeMap();
    chain = graph.createEdgeMap();
    crossing = graph.createNodeMap();
    firstIncoming = graph.createNodeMap();
    firstOutgoing = graph.createNodeMap();
    // Edges present now count as original, so crossing one hides it instead of removing it.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
      original.setBool(ec.edge(), true);
  }

  /** The embedded graph. */
  public Graph getGraph()
  {
    return graph;
  }

  /*
   * Darts
   *************************************************************************/

  /**
   * Creates the reverse dart of e, from its target to its source, at the end of
   * the out-edges of e's target.
   */
  public Edge createReverse(Edge e)
  {
    Edge r = graph.createEdge(e.target(), e.source());
    pair(e, r);
    return r;
  }

  private void pair(Edge e, Edge r)
  {
    reverse.set(e, r);
    reverse.set(r, e);
    // Only r is marked, so isInsertedEdge tells the reverse from the edge it was made for.
    inserted.setBool(r, true);
  }

  /** The dart paired with e. */
  public Edge getReverse(Edge e)
  {
    return (Edge) reverse.get(e);
  }

  /** Whether e is a reverse dart, made by this embedding. */
  public boolean isInsertedEdge(Edge e)
  {
    return inserted.getBool(e);
  }

  /** Lets an edge created later count as original, see {@link #getChain}. */
  public void markAsOriginalEdge(Edge e)
  {
    original.setBool(e, true);
  }

  /*
   * Faces
   *************************************************************************/

  /** The dart after e in its face. */
  private Edge next(Edge e)
  {
    Edge r = getReverse(e);
    EdgeCursor ec = e.target().outEdges();
    // The reverse of e always leaves e.target. cyclicNext wraps: with out-darts [a, r, b] the next
    // dart is b, and with [a, b, r] it is a.
    while (ec.edge() != r)
      ec.next();
    ec.cyclicNext();
    return ec.edge();
  }

  /** Creates the face that holds the given dart, following the rotation. */
  private Face trace(Edge start)
  {
    Face f = new Face();
    Edge e = start;
    // Follows next until it returns to start, giving every dart met this face.
    do {
      f.darts.add(e);
      faceMap.set(e, f);
      e = next(e);
    } while (e != start);
    // A face with a cell is live; rebuild and larger treat a null cell as gone.
    f.cell = faceList.add(f);
    return f;
  }

  /**
   * Builds all faces anew from the rotation. The outer face is then the largest
   * face that holds a dart of the former outer face; without one, the largest
   * face.
   */
  public void calcFaces()
  {
    // old is a copy, since rebuild removes cells from faceList while walking it.
    rebuild(new YList(faceList.cursor()), graph.edges());
  }

  /**
   * Replaces the faces in old by the faces now through the given darts (those in
   * the graph); the other faces stay. If the outer face is among old, it passes to
   * the largest new face holding one of its darts; failing that, and if there is
   * no outer face, to the largest new face.
   * @return the new faces, in the order of the darts they were found from
   */
  private Face[] rebuild(YList old, EdgeCursor darts)
  {
    for (YCursor c = old.cursor(); c.ok(); c.next()) {
      Face f = (Face) c.current();
      // A null cell marks the face as gone, even though its darts may still point to it.
      if (f.cell != null)
        faceList.removeCell(f.cell);
      f.cell = null;
    }
    YList result = new YList();
    for (; darts.ok(); darts.next()) {
      Edge d = darts.edge();
      // Darts that left the graph are skipped. A dart is traced if it has no face or its face is
      // gone. trace gives every dart of the new face that face, so each face is traced once.
      if (d.getGraph() == graph && (faceOf(d) == null || faceOf(d).cell == null))
        result.add(trace(d));
    }
    // The outer face changes only when there is none or it has just been dropped.
    if (outerFace == null || outerFace.cell == null) {
      Face best = null;
      // Darts of the dropped outer face still in the graph point to new faces. The largest of
      // these becomes outer, so the outer side stays outer.
      for (EdgeCursor ec = outerFace == null ? null : outerFace.edges(); ec != null && ec.ok(); ec.next()) {
        if (ec.edge().getGraph() == graph)
          best = larger(best, faceOf(ec.edge()));
      }
      Face largest = null;
      for (YCursor c = result.cursor(); c.ok(); c.next())
        largest = larger(largest, (Face) c.current());
      outerFace = best != null ? best : largest;
    }
    Face[] faces = new Face[result.size()];
    for (int i = 0; i < faces.length; i++)
      faces[i] = (Face) result.elementAt(i);
    return faces;
  }

  /** The larger of the two faces, leaving out null and faces no longer there. */
  private static Face larger(Face a, Face b)
  {
    if (b == null || b.cell == null)
      return a;
    // Strict > keeps the one found first when sizes tie.
    return a == null || b.darts.size() > a.darts.size() ? b : a;
  }

  /** Replaces the faces f1 and f2 (either may be null) by the faces through the darts e and r. */
  private Face[] retrace(Face f1, Face f2, Edge e, Edge r)
  {
    YList old = new YList();
    if (f1 != null)
      old.add(f1);
    // f2 equals f1 when a split or a loop stays within one face; it is listed once.
    if (f2 != null && f2 != f1)
      old.add(f2);
    // After a split, a bridge or a loop, every dart of the old faces lies on a face through e or
    // r. Tracing from these two therefore covers them all.
    EdgeList darts = new EdgeList(e);
    darts.add(r);
    return rebuild(old, darts.edges());
  }

  /** The face that has the dart on its border. */
  public Face faceOf(Edge dart)
  {
    return (Face) faceMap.get(dart);
  }

  /** A cursor over all faces, as they are now. */
  public FaceCursor faces()
  {
    // The cursor walks a copy of the list, so later updates neither disturb it nor show in it.
    return new FaceList(faceList.cursor()).new ListFaceCursor();
  }

  public Face getOuterFace()
  {
    return outerFace;
  }

  public void setOuterFace(Face f)
  {
    outerFace = f;
  }

  /**
   * Whether the faces follow the rotation, every dart has its reverse, and
   * V - E + F = 2c + i holds (c components with edges, i nodes without).
   */
  public boolean isPlanar()
  {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge r = getReverse(e);
      // Each dart needs a reverse in the graph that points back to it and runs the other way.
      if (r == null || r.getGraph() != graph || getReverse(r) != e || r.source() != e.target())
        return false;
    }
    int darts = 0;
    for (YCursor c = faceList.cursor(); c.ok(); c.next()) {
      Face f = (Face) c.current();
      for (ListCell cell = f.darts.firstCell(); cell != null; cell = cell.succ()) {
        Edge e = (Edge) cell.getInfo();
        darts++;
        if (faceOf(e) != f || e.getGraph() != graph || next(e) != f.darts.cyclicSucc(cell).getInfo())
          return false;
      }
    }
    // The faces must list as many darts as the graph has.
    if (darts != graph.edgeCount())
      return false;
    int isolated = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().degree() == 0)
        isolated++;
    }
    NodeMap comp = graph.createNodeMap();
    int components = GraphComponentTool.markComponentNodes(graph, comp);
    graph.disposeNodeMap(comp);
    // markComponentNodes counts isolated nodes as components too, so 2 * components - isolated is
    // 2c + i. A triangle plus an isolated node: 4 - 3 + 2 = 3 = 2 * 2 - 1.
    return graph.nodeCount() - darts / 2 + faceList.size() == 2 * components - isolated;
  }

  /**
   * Orders the out-edges of every node as the faces say: after the reverse of
   * each dart comes the dart after it in its face.
   */
  public void calcOrdering()
  {
    HashMap succ = new HashMap();
    for (YCursor c = faceList.cursor(); c.ok(); c.next()) {
      Face f = (Face) c.current();
      for (ListCell cell = f.darts.firstCell(); cell != null; cell = cell.succ())
        succ.put(getReverse((Edge) cell.getInfo()), f.darts.cyclicSucc(cell).getInfo());
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Edge first = nc.node().firstOutEdge();
      HashMap pos = new HashMap();
      // Positions follow succ from the first out-dart until a dart repeats.
      for (Edge e = first; e != null && !pos.containsKey(e); e = (Edge) succ.get(e))
        pos.put(e, Integer.valueOf(pos.size()));
      sortOutEdges(nc.node(), pos);
    }
  }

  /** Sorts the out-edges of v by the Integer positions given. */
  private static void sortOutEdges(Node v, final HashMap pos)
  {
    v.sortOutEdges(new Comparator() {
      public int compare(Object a, Object b)
      {
        // Positions are small and non-negative, so the difference cannot overflow.
        return ((Integer) pos.get(a)).intValue() - ((Integer) pos.get(b)).intValue();
      }
    });
  }

  /** Moves the dart in the out-edges of its source right after the dart after. */
  private static void place(Edge dart, Edge after)
  {
    // Without a corner the dart keeps its place, at the end where it was made.
    if (after == null)
      return;
    HashMap pos = new HashMap();
    for (EdgeCursor ec = dart.source().outEdges(); ec.ok(); ec.next()) {
      if (ec.edge() != dart)
        pos.put(ec.edge(), Integer.valueOf(2 * pos.size()));
    }
    pos.put(dart, Integer.valueOf(((Integer) pos.get(after)).intValue() + 1));
    sortOutEdges(dart.source(), pos);
  }

  /** The dart before d in its face. */
  private Edge before(Edge d)
  {
    YList darts = faceOf(d).darts;
    return (Edge) darts.cyclicPred(darts.findCell(d)).getInfo();
  }

  private static boolean enters(Edge d, Node v)
  {
    return d != null && d.target() == v;
  }

  private static boolean leaves(Edge d, Node v)
  {
    return d != null && d.source() == v;
  }

  /**
   * The out-dart of v after which a new dart leaving v is put: the corner after
   * a or b if one enters v, else the corner before a or b if one leaves v, else
   * the first corner of face f at v, else the corner before the first out-dart
   * of v other than skip. Null if v has no dart but skip.
   */
  private Edge corner(Node v, Face f, Edge a, Edge b, Edge skip)
  {
    Edge d = enters(a, v) ? a : enters(b, v) ? b : null;
    if (d == null && (leaves(a, v) || leaves(b, v)))
      d = before(leaves(a, v) ? a : b);
    for (EdgeCursor ec = f == null ? null : f.edges(); d == null && ec != null && ec.ok(); ec.next()) {
      if (ec.edge().target() == v)
        d = ec.edge();
    }
    // skip keeps e out: it already leaves its source but has no face yet.
    for (EdgeCursor ec = v.outEdges(); d == null && ec.ok(); ec.next()) {
      if (ec.edge() != skip)
        d = before(ec.edge());
    }
    // d enters v. A dart placed right after its reverse follows d in d's face (see next), so it
    // sits in the corner after d.
    return d == null ? null : getReverse(d);
  }

  /*
   * Updates
   *************************************************************************/

  /**
   * Splits face f by the new edge e, whose ends lie on f, and creates its reverse.
   * a and b pick the corners of f that e joins, at whichever end of e they
   * touch: a dart entering the end picks the corner after it, a dart leaving
   * the end the corner before it; null stands for the first corner of f at that
   * end.
   * @return the two new faces, the one of e first
   */
  public Face[] splitFace(Face f, Edge e, Edge a, Edge b)
  {
    return splitFace(f, e, a, b, null);
  }

  /**
   * As {@link #splitFace(Face, Edge, Edge, Edge)}; the direction of the reverse
   * of e in dirs (if given) mirrors that of e: 0 stays, 1 and 2 swap.
   */
  public Face[] splitFace(Face f, Edge e, Edge a, Edge b, EdgeMap dirs)
  {
    // Both corners are read before e gets its reverse and its place, while the rotation and faces
    // are as they stand.
    Edge cs = corner(e.source(), f, a, b, e);
    Edge ct = corner(e.target(), f, a, b, e);
    Edge r = createReverse(e);
    if (dirs != null) {
      int d = dirs.getInt(e);
      // 1 and 2 swap and 0 stays: d = 1 gives 2, d = 2 gives 1.
      dirs.setInt(r, d == 0 ? 0 : 3 - d);
    }
    place(e, cs);
    place(r, ct);
    return retrace(f, f, e, r);
  }

  /**
   * Joins two parts of the embedding by the edge e (already in the graph), which
   * crosses nothing, and creates its reverse. a and b pick corners as for
   * {@link #splitFace}; without them e starts at a corner of the outer face, if
   * its end lies on it. The two faces become one.
   */
  public void bridgeFace(Edge e, Edge a, Edge b)
  {
    Edge cs = corner(e.source(), outerFace, a, b, e);
    Edge ct = corner(e.target(), outerFace, a, b, e);
    // cs is the reverse of the dart entering the corner, whose face is the corner's face. fs and
    // ft are null where an end has no darts.
    Face fs = cs == null ? null : faceOf(getReverse(cs));
    Face ft = ct == null ? null : faceOf(getReverse(ct));
    Edge r = createReverse(e);
    place(e, cs);
    place(r, ct);
    retrace(fs, ft, e, r);
  }

  /**
   * Puts the self-loop loop (already in the graph) and its new reverse into the
   * rotation right before the out-dart at, in the face of at.
   */
  public void splitFaceWithSelfLoop(Edge at, Edge loop)
  {
    // The reverse of the dart before at comes right before at in the rotation (see next), so loop
    // and then r go between them.
    Edge after = getReverse(before(at));
    Face f = faceOf(at);
    Edge r = createReverse(loop);
    place(loop, after);
    place(r, loop);
    retrace(f, f, loop, r);
  }

  /**
   * Splits the dart e, not an inserted one, and its reverse at a new node, a
   * crossing. Both darts leave the graph; two new darts each take their places in
   * the rotation, in their faces, in the chain of the edge they draw and in dirs.
   * The new node has two darts entering and two leaving it.
   * @return the new node
   */
  public Node subdivideEdge(Edge e, EdgeMap dirs)
  {
    Edge r = getReverse(e);
    Node x = graph.createNode();
    crossing.setBool(x, true);
    // Each new dart goes next to the dart it replaces, which then leaves, so it takes that dart's
    // place in the rotation. x has just two out-darts, and any order of two is the same cycle, so
    // they get no reference.
    Edge e1 = graph.createEdge(e.source(), e, x, null, 0, 0);
    Edge e2 = graph.createEdge(x, null, e.target(), null, 0, 0);
    Edge r1 = graph.createEdge(r.source(), r, x, null, 0, 0);
    Edge r2 = graph.createEdge(x, null, r.target(), null, 0, 0);
    // e1 runs from the source to x and r2 runs from x back, so they pair; likewise e2 and r1. The
    // second of each pair is marked inserted, as r was.
    pair(e1, r2);
    pair(e2, r1);
    dirs.setInt(e1, dirs.getInt(e));
    dirs.setInt(e2, dirs.getInt(e));
    dirs.setInt(r1, dirs.getInt(r));
    dirs.setInt(r2, dirs.getInt(r));
    // e1 then e2 take e's spot in its face, and r1 then r2 take r's spot, so consecutive darts
    // still meet, at x.
    replace(faceOf(e).darts, e, e1, e2);
    replace(faceOf(r).darts, r, r1, r2);
    faceMap.set(e1, faceOf(e));
    faceMap.set(e2, faceOf(e));
    faceMap.set(r1, faceOf(r));
    faceMap.set(r2, faceOf(r));
    // In the owner's chain, which is [e] if e was never split, e is replaced by e1 and e2: [a, b]
    // with b crossed becomes [a, b1, b2]. Only forward darts are in chains.
    Edge o = getOwner(e);
    EdgeList ch = (EdgeList) chain.get(o);
    if (ch == null)
      chain.set(o, ch = new EdgeList(e));
    replace(ch, e, e1, e2);
    owner.set(e1, o);
    owner.set(e2, o);
    // e and r leave last, since the new darts were placed against them and their faces and owner
    // were read above.
    leave(e);
    leave(r);
    return x;
  }

  /** Replaces the element old of the list by a followed by b. */
  private static void replace(YList list, Object old, Object a, Object b)
  {
    ListCell c = list.findCell(old);
    c.setInfo(a);
    list.insertAfter(b, c);
  }

  /** Takes the edge out of the graph: hides an original edge, removes others. */
  private void leave(Edge e)
  {
    if (original.getBool(e))
      graph.hide(e);
    else
      graph.removeEdge(e);
  }

  /*
   * Edge recovery
   *************************************************************************/

  /**
   * Records that the edge orig, which is not in the graph, is drawn by the chain
   * of new darts from its source to its target through crossings.
   * @param mode 0, the only mode: the chain stands for the whole edge
   */
  public void updateEdgeRecoveryInfo(Edge orig, EdgeList chainDarts, int mode)
  {
    // Copies the list, so later changes to chainDarts leave the record as it is.
    chain.set(orig, new EdgeList(chainDarts.edges()));
    for (EdgeCursor ec = chainDarts.edges(); ec.ok(); ec.next())
      owner.set(ec.edge(), orig);
  }

  /** The edge whose chain the dart belongs to. */
  private Edge getOwner(Edge dart)
  {
    Edge o = (Edge) owner.get(dart);
    return o == null ? dart : o;
  }

  /**
   * The darts that draw the edge now, in order from its source to its target;
   * the nodes between them are crossings. Just the edge itself if it has never
   * been crossed or inserted with crossings.
   */
  public EdgeList getChain(Edge e)
  {
    EdgeList ch = (EdgeList) chain.get(e);
    // A copy, so callers may change it without touching the record.
    return ch == null ? new EdgeList(e) : new EdgeList(ch.edges());
  }

  /** Whether v was made at a crossing by {@link #subdivideEdge}. */
  public boolean isCrossing(Node v)
  {
    return crossing.getBool(v);
  }

  /**
   * Takes the chain of the edge e out of the embedding, e staying hidden: each
   * crossing on it is undone by joining the two darts of the other edge there
   * into one. The faces around it are built anew.
   */
  void removeChain(Edge e)
  {
    EdgeList ch = getChain(e);
    chain.set(e, null);
    YList old = new YList();
    EdgeList darts = new EdgeList();
    for (EdgeCursor ec = ch.edges(); ec.ok(); ec.next()) {
      // The faces on both sides of each dart, and their darts, are gathered before the dart is
      // removed.
      Face[] sides = {faceOf(ec.edge()), faceOf(getReverse(ec.edge()))};
      for (int i = 0; i < 2; i++) {
        if (!old.contains(sides[i])) {
          old.add(sides[i]);
          darts.addAll(sides[i].edges());
        }
      }
      graph.removeEdge(getReverse(ec.edge()));
      graph.removeEdge(ec.edge());
    }
    // Each dart of the chain but the last ends at a crossing, which is undone; the loop stops at
    // e's target.
    for (EdgeCursor ec = ch.edges(); ec.ok(); ec.next()) {
      Node x = ec.edge().target();
      if (x == e.target())
        break;
      Edge in = null, out = null;
      // With e's darts gone, two out-darts of the crossed edge remain at x. The reverse of the one
      // marked inserted enters x (in); the other leaves x (out).
      for (EdgeCursor xc = x.outEdges(); xc.ok(); xc.next()) {
        if (inserted.getBool(xc.edge()))
          in = getReverse(xc.edge());
        else
          out = xc.edge();
      }
      // m takes the place of in at its source, and rm the place of out's reverse at out's target,
      // so the rotation at both ends is kept.
      Edge m = graph.createEdge(in.source(), in, out.target(), null, 0, 0);
      Edge rm = graph.createEdge(out.target(), getReverse(out), in.source(), null, 0, 0);
      pair(m, rm);
      darts.add(m);
      darts.add(rm);
      Edge o = getOwner(in);
      EdgeList och = (EdgeList) chain.get(o);
      // in was made by subdivideEdge, so its owner has a chain. There m replaces in and out drops
      // out: [a, in, out, b] gives [a, m, b].
      och.findCell(in).setInfo(m);
      och.remove(out);
      owner.set(m, o);
      // Removing x also removes in, out and their reverses.
      graph.removeNode(x);
    }
    // rebuild skips the removed darts among those gathered, and traces the rest, with m and rm,
    // anew.
    rebuild(old, darts.edges());
  }

  /*
   * Plain storage for upward embeddings
   *************************************************************************/

  public Edge getFirstIncoming(Node v)
  {
    return (Edge) firstIncoming.get(v);
  }

  public Edge getFirstOutgoing(Node v)
  {
    return (Edge) firstOutgoing.get(v);
  }

  public void setFirstIncoming(Node v, Edge e)
  {
    firstIncoming.set(v, e);
  }

  public void setFirstOutgoing(Node v, Edge e)
  {
    firstOutgoing.set(v, e);
  }

  /** A list of faces, with its face cursor. */
  private static class FaceList extends YList
  {
    FaceList(YCursor c)
    {
      super(c);
    }

    class ListFaceCursor extends ListCursor implements FaceCursor
    {
      public Face face()
      {
        return (Face) current();
      }
    }
  }

}
