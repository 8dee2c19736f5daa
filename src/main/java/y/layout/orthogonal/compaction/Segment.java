package y.layout.orthogonal.compaction;

import java.util.Iterator;

import y.base.Node;
import y.base.YList;

/**
 * A segment in the orthogonal representation consists of a list of connected
 * nodes in the orthogonal representation. Their defining properties are either
 * horizontally ( <code>HORIZONTAL</code>) or vertically (<code>VERTICAL</code>).
 */
public class Segment {
  
	/** This constant marks vertical segments */
	public static final short VERTICAL = 0;
	/** This constant marks horizontal segments */
	public static final short HORIZONTAL = 1;
  
	private Node minDistNode;
	private Node depNode;
	private int index;
	private short type;
	private boolean mark;
	private Segment alpha;
	private Segment omega;
	private YList nodes;
	private int location;
	/**
	 * Spacing starts at 1 unless setSpacing is called.
	 */
	private int spacing = 1;
  
	/**
	 * Constructs a new, empty and unmarked segment.
	 * 
	 * @param minDistNode the node in the grid representation where the segment starts
	 * 
	 * @param index an identifier for this Segment
	 * 
	 * @param type indicates the direction of this Segment in the topology
	 * it may either be <code> Segment.HORIZONTAL </code> or
	 * <code> Segment.VERTICAL </code>
	 */
	public Segment(Node minDistNode, int index, short type) {
		this.minDistNode = minDistNode;
		this.index = index;
		this.type = type;
		// The node list starts empty, and addNode appends, so the list keeps the order in which
		// nodes were added.
		nodes = new YList();
		mark = false;
	}
  
  /**
   * Appends a node to the node list of this segment
   */
  public void addNode(Node n) {
    nodes.add(n);
  }
  
  /**
   * Sets the node with which the Segment will be attached to the graph
   */
  public void setDepNode(Node n) {
    depNode = n;
  }
  
  /**
	 * Returns the node, with which the Segment will be attached to the graph
	 */
	public Node getDepNode() {
		return depNode;
	}
  
	/**
	 * Returns the node in the gridrepresentation, where the segment starts
	 */
	public Node getMinDistNode() {
		return minDistNode;
	}
  
	/**
	 * Returns the index of this segment
	 */
	public int index() {
		return index;
	}
  
	/**
	 * Returns the direction of the segment
	 * @return {@link #HORIZONTAL} or {@link #VERTICAL}
	 */
	public short getType() {
		return type;
	}
  
	/**
	 * Returns if the Segment is horizontal
	 * @return <code>true</code> if it is, otherwise <code>false</code> will be
	 * returned
	 */
	public boolean isHorizontal() {
		// The constructor does not check type, so a value other than HORIZONTAL or VERTICAL makes
		// both isHorizontal and isVertical return false.
		return type == HORIZONTAL;
	}
  
	/**
	 * Returns if the Segment is vertical
	 * @return <code>true</code> if it is, otherwise <code>false</code> will be
	 * returned
	 */
	public boolean isVertical() {
		return type == VERTICAL;
	}
  
  /**
   * The flag is only changed here and in unmark; the constructor clears it.
   */
  public void mark() {
    mark = true;
  }

  public void unmark() {
    mark = false;
  }

  public boolean isMarked() {
    return mark;
  }
  
	/**
	 * Sets the segments adjacent to this one.
	 */
	public void setAdjSegments(Segment alpha, Segment omega) {
		// Both neighbours are replaced together; until this is called getAlpha and getOmega return
		// null.
		this.alpha = alpha;
		this.omega = omega;
	}
  
	/**
	 * Returns the alpha-segment
	 * @return the Segment between the current one and the <b>left</b> end of
	 * its row
	 */
	public Segment getAlpha() {
		return alpha;
	}
  
	/**
	 * Returns the omega-segment
	 * @return the Segment between the current one and the <b>right</b> end of
	 * its row
	 */
	public Segment getOmega() {
		return omega;
	}
  
  /**
   * Returns the {@link y.base.YList} of the connected nodes in the
   * orthogonal representation
   */
  public YList getNodes() {
    // This is the segment's own list, so changes made through it change the segment.
    return nodes;
  }
  /**
   * Sets the coordinate of this segment in the grid.
   */
  public void setLocation(int l) {
    location = l;
  }
  
  /**
   * Returns the coordinate of this segment in the grid.
   */
  public int getLocation() {
    return location;
  }
  
  public void setSpacing(int s) {
    spacing = s;
  }
  
  public int getSpacing() {
    return spacing;
  }
  
  
  
  public String toString() {
    // Node strings are joined with "-", for example "a-b-c"; a segment without nodes gives an
    // empty string.
    String result = new String();
    Iterator it = nodes.iterator();
    boolean first = true;
    while(it.hasNext()) {
      if(!first) result += "-";
      result += it.next().toString();
      first = false;
    }
    return result;
  }
  
  
}
