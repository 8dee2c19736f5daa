package y.algo;

import java.util.Arrays;
import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
 * Kruskal's algorithm for finding a minimum spanning tree in an undirected graph.
 * It also works with directed graphs but will always compute an undirected spanning tree.
 */
public class KruskalMST extends Algorithm
{
	
  private KMSTEvent    event = new KMSTEvent();
  private EdgeMap      W;

  
  /**
   * Returns an edge map that is true for each edge of the MST.
   */
  public EdgeMap start(Graph g, EdgeMap weight) {
		
    W = weight;
		
    NodeMap   set  = g.createNodeMap(); // is node in set, if so which set?
    EdgeMap   tree = g.createEdgeMap(); // all spanning tree edges

    event.set = set;
    event.tree = tree;

    Comparator c = new Comparator() {
      public int compare (Object a, Object b) {
        Edge ea = (Edge) a;
        Edge eb = (Edge) b;
        double wa = W.getDouble(ea);
        double wb = W.getDouble(eb);
        if (wa == wb) {
          // equal weights are ordered by hash code
          int ha = ea.hashCode();
          int hb = eb.hashCode();
          return ha < hb ? -1 : (ha == hb ? 0 : 1);
        } else if (wa < wb) {
          return -1;
        } else {
          return 1;
        }
      }
    };

    Edge edges[] = new Edge[g.edgeCount()];
    int i = 0;
    EdgeCursor ec = g.edges();
    for (ec.toFirst(); ec.ok(); ec.next()) {
      edges[i++] = ec.edge();
    }
    Arrays.sort(edges, c);
		
    // Every node starts in its own set, numbered 0 to nodeCount-1; tree edges are those joining
    // two different sets.
    int node_nr = 0;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      SimpleSet sn = new SimpleSet(node_nr, nc.node());
      set.set(nc.node(), sn);
      node_nr++;
    }

    emit(event.init());

    for (i = 0; i < edges.length; i++) {
			
      emit(event.checkEdge(edges[i]));
			
      SimpleSet s1 = (SimpleSet) set.get(edges[i].source());
      int set_1 =  s1.getSetNumber();
			
      emit(event.find(edges[i].source()));
			
      SimpleSet s2 = (SimpleSet) set.get(edges[i].target());
      int set_2 =  s2.getSetNumber();
			
      emit(event.find(edges[i].target()));
			
      // A self-loop always has set_1 == set_2 and is never added.
      if (set_1 != set_2) {
				
	tree.setBool(edges[i], true);
				
	emit(event.addNewEdge(edges[i]));
				
	SimpleSet sourceSet, targetSet;
	sourceSet = (SimpleSet) set.get(edges[i].source());
	targetSet =  (SimpleSet) set.get(edges[i].target());
				
	// Always merges roots: the target's root is hung under the source's root; with no path
	// compression or union by size, later lookups walk the whole parent chain.
	sourceSet.getSet().merge(targetSet.getSet());
				
	emit(event.merge(edges[i]));
				
      } else {
	emit(event.noAdd(edges[i]));
      }
			
    }
    
    emit(event.finish());
    // The caller owns the returned map and must dispose it; event.set is disposed here.
    g.disposeNodeMap(set);
		
    return tree;
  }
	
	
  /**
   * A single instance is reused and returned by every step, so listeners must copy its fields to
   * keep them; edge and node keep their last value across event types.
   */
  public class KMSTEvent implements AlgorithmEvent, KMSTEventConstants {
		
    public NodeMap set  = null; // is node in set, if so which set?
    public EdgeMap tree = null; // all spanning tree edges
    public Edge    edge = null;
    public Node node = null;
    public int type;

    /**
     * Creates a new instance of Event
     */
    public KMSTEvent() {
    }
		
    public KMSTEvent init() {
      type = INIT;
      return this;
    }
		
    public KMSTEvent find(Node n){
      type = FIND;
      node = n;
      return this;
    }
		
    public KMSTEvent checkEdge(Edge e){
      type = CHECK_EDGE;
      edge = e;
      return this;
    }
		
    public KMSTEvent addNewEdge(Edge e){
      type = ADD_NEW_EDGE;
      edge = e;
      return this;
    }

    public KMSTEvent noAdd(Edge e){
      type = NO_NEW_EDGE;
      edge = e;
      return this;
    }

    public KMSTEvent merge(Edge e){
      type = MERGE;
      edge = e;
      return this;
    }

    public KMSTEvent finish(){
      type = FINISHED;
      return this;
    }
		
  }

  interface KMSTEventConstants {
    int INIT = 0;
    int FIND = 1;
    int ADD_NEW_EDGE = 2;
    int FINISHED = 3;
    int MERGE = 4;
    int CHECK_EDGE = 5;
    int NO_NEW_EDGE = 6;
  }
	
  /**
   * size counts all elements under this set including merged ones, while members holds only its
   * own; elements of merged sets are reached through subSets.
   */
  public class SimpleSet {
		
    protected SimpleSet parent;  // union-find
    protected int number;
    protected int size;
    protected YList members;
    protected YList subSets;
    protected  int levels;
		
    public SimpleSet(int number, Object member) {
      this.number = number;
      this.parent = null;
			
      this.members = new YList();
      this.subSets = new YList();
			
      this.add(member);
      this.levels = 1;
    }

    public SimpleSet(int number) {
      this(number, null);
    } 
		
    /**
     * Adds an element to this disjoint set.
     *
     * @param member the element to be added to
     * this disjoint set; <code>null</code> is ignored.
     */
    public void add(Object member){
      if (member == null)
        return;
      this.size++;
      members.addFirst(member);
    }
		
    /**
     * Merges this disjoint set with second one.
     *
     * @param s the second disjoint set to merged with this one.
     */
    public void merge(SimpleSet s){
      // s must be a root different from this set's root; otherwise the parent chain becomes a
      // cycle and the root lookups never end.
      this.size = this.size + s.size;
      this.levels += s.levels;
      s.parent = this;
      subSets.addFirst(s);
    }
		
    public int  getSize(){
      return this.size;
    }
		
    /**
     * Returns a cursor that iterates over the elements of the disjoint set
     * this set belongs to.
     *
     * @return a cursor over the disjoint set's elements.
     */
    public YCursor getElements(){
      SimpleSet se = this;
      while(se.parent!=null){
        se = se.parent;
      }
      return se.getSubElements();
    }
		
    protected YCursor getSubElements(){
      YList l = new YList(members.cursor());
      YCursor cur = this.subSets.cursor();
      for (cur.toFirst(); cur.ok(); cur.next()) {
        SimpleSet s = (SimpleSet) cur.current();
        YCursor it = s.getSubElements();
        for (it.toFirst(); it.ok(); it.next()) {
          l.addFirst(it.current());
        }
      }
      return l.cursor();
    }
		
    public int getSetNumber(){
      SimpleSet se = this;
      while(se.parent!=null){
        se = se.parent;
      }
      return se.number;
    }
		
    public SimpleSet getSet(){
      SimpleSet se = this;
      while(se.parent!=null){
        se = se.parent;
      }
      // se is the top/root simpleset;
      return se;
    }
  }
}
