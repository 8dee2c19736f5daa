/*
 * Compacts an orthogonal layout by alternating one-dimensional passes over two constraint graphs,
 * one holding each node's x and one its y. The four-argument compact seeds both graphs from the
 * location map, then compacts one graph after the other, measuring total edge length through a
 * dependency graph. It stops when a pass brings no decrease and writes the coordinates back. Each
 * pass sweeps sorted segment events, links each new segment to its nearest neighbours at other
 * locations with distance 1, and hands the graph to the chosen optimizer.
 */
package y.layout.orthogonal.compaction;

import java.util.Comparator;

import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.orthogonal.general.Direction;
import y.util.D;

public class OneDimensionalCompaction implements CompactionAlgorithm {

	
	public static final int COMPACTOR_PATH = 0;
	public static final int COMPACTOR_FLOW = 1;
	
	/**
	 * Set by the four-argument compact; the flow optimizer in compact(cg, d) reads qos, so that
	 * pass depends on it having run first.
	 */
	private ExtendedQOS qos;
	private NodeMap location;
	private ConstraintGraph vcg;
	private ConstraintGraph hcg;
	/**
	 * Values other than the two constants match no case in compact(cg, d), so no optimizer runs.
	 */
	private int compactorType = COMPACTOR_FLOW;

	public OneDimensionalCompaction() {
	}
	
	public void setOptimizer(int type) {
		compactorType = type;
	}
	
	public int getOptimizer() {
		return compactorType;
	}
	
	public void compact(ConstraintGraph vcg, ConstraintGraph hcg, ExtendedQOS qos, NodeMap location) {
		this.location = location;
		this.qos = qos;
		this.vcg = vcg;
		this.hcg = hcg;

		DependencyGraph gc = new DependencyGraph(vcg,hcg);
		gc.setShape(qos);
		
		
		// initialize the locations min/max in the constraint graphs
		NodeCursor nc = qos.getGraph().nodes();
		while(nc.ok()) {
			Node v = nc.node();
			YPoint loc = (YPoint)location.get(v);
			// Coordinates are truncated by the int cast, so x 12.7 is stored as 12; the vertical
			// graph takes x and the horizontal graph y.
			vcg.segment(v).setLocation((int)loc.getX());
			hcg.segment(v).setLocation((int)loc.getY());
			nc.next();
		}
		
		// alternate compaction, until no improvement in edge length is reached
		int oldELen = Integer.MAX_VALUE;
		// 0: compact the vertical constraint graph next, 1: the horizontal one
		int next = 0;
		boolean goOn = true;
		int eLen=0;
		// The first pass always continues unless its length is Integer.MAX_VALUE; with lengths
		// 100, 90, 90 the third pass sees 90 not below 90 and ends, so the last pass applied may
		// bring no gain.
		while(goOn) {
			D.bug(this,"New Iteration: "+next);
			
			goOn = false;
			switch(next) {
				case 0:
				next = 1;
				compact(vcg,Direction.RIGHT);
				break;
				case 1:
				next = 0;
				compact(hcg,Direction.DOWN);
				break;
			}
			
			//... check if edge length decreased...
			eLen = gc.getEdgeLength();
			if( eLen < oldELen) {
				goOn = true;
			}//if
			oldELen = eLen;
			D.bug(this,"Total Edge Length: "+eLen);
		}//while
		
		// write back the positions into the layout information !!!
		NodeCursor nc2 = qos.getGraph().nodes();
		while(nc2.ok()) {
			Node v = nc2.node();
			int y = hcg.segment(v).getLocation();
			int x = vcg.segment(v).getLocation();
			location.set(v,new YPoint(x,y));
			nc2.next();
		}

	}
	
	public void compact(ConstraintGraph cg, Direction d) {

		// cleanup the constraint graph
		cg.reinitDistances();
		
		
		// create the X-Structure and the Sweepline data structure !!!
		YCursor yc = createXStruct(cg.segments()).cursor();
		Sweepline sl = new Sweepline(cg);
		
		
		// loop over the sorted X-Structure list...
		while(yc.ok()) {
			SweepEvent se = (SweepEvent)yc.current();
			switch(se.getType()) {
				case SweepEventConstants.START:
				Segment a = se.getSegment();
				// Returns the active segments directly below and above the new one, either of
				// which may be null.
				Segment[] ends = sl.addSegment(a);
				// Example: active locations 2, 5, 8 and a new segment at 5 give neighbours 2 and
				// 5; only 2 differs, so just lower-to-a gets a distance of 1.
				Segment lower = ends[0];
				Segment upper = ends[1];
				// we have to rule out links that
				// do not impose horizontal minimum spacing constraint !!!!
				if( lower != null && lower.getLocation() != a.getLocation()) {
					cg.setMinDist(lower,a,1);
				}
				if( upper != null && a.getLocation() != upper.getLocation()) {
					cg.setMinDist(a,upper,1);
				}
				break;
				case SweepEventConstants.END:
				sl.removeSegment(se.getSegment());
				break;
			}
			yc.next();
		}
		
		switch(compactorType) {
			case COMPACTOR_PATH:
				new SSPCompactor().compact(cg);
			break;
			case COMPACTOR_FLOW:
				FlowCompactor fc = new FlowCompactor();
				fc.setShape(qos);
				fc.compact(cg,d);
			break;
		}
	}
	
	protected YList createXStruct(YCursor segments) {
		// creates event struct
		YList eventList = new YList();
		while(segments.ok()) {
			Segment s = (Segment) segments.current();
			// Events use the locations of the segment's endpoints, not the segment's own location,
			// so the sweep runs along the segments.
			SweepEvent eventAlpha = new SweepEvent(s.getAlpha().getLocation(),SweepEventConstants.START, s);
			SweepEvent eventOmega = new SweepEvent(s.getOmega().getLocation(),SweepEventConstants.END, s);
			eventList.add(eventAlpha);
			eventList.add(eventOmega);
			segments.next();
		}
		
		// sorts it !!!
		eventList.sort(new EventComparator());
		
		return eventList;
	}
	
	public class EventComparator implements Comparator {
	
		public int compare(Object o1, Object o2) {
		
			SweepEvent e1 = (SweepEvent)o1;
			SweepEvent e2 = (SweepEvent)o2;
			// first: location
			if( e1.getValue() < e2.getValue()) {
				return -1;
			}
			else if( e1.getValue() > e2.getValue()) {
				return 1;
			}//if
			
			
			// second: type
			if(e1.getType() == SweepEventConstants.END && e2.getType() == SweepEventConstants.START) {
				return 1;
			}//if
			
			if(e1.getType() == SweepEventConstants.START && e2.getType() == SweepEventConstants.END) {
				return -1;
			}//if
			
			// third: segment location
			if(e1.getSegment().getLocation() < e2.getSegment().getLocation() ) {
				return -1;
			}
			else if(e1.getSegment().getLocation() > e2.getSegment().getLocation() ) {
				return 1;
			}

			
			return 0;
		}//compare
		
		public boolean equals(Object o) {
			return false;
		}//equals

	}//class
	
	/**
	 * Holds the active segments in ascending order of location.
	 */
	class Sweepline {
		
		YList ds;
		ConstraintGraph cg;
		
		Sweepline(ConstraintGraph cg) {
			ds = new YList();
			this.cg = cg;
		}
		
		public Segment[] addSegment(Segment s) {
		
			Segment[] ret = new Segment[2];
			ret[0] = null;
			ret[1] = null;

			// scan though the list to find the correct pos...
			ListCell lc = ds.firstCell();
			ListCell prev = null;
			while(lc != null ) {
				Segment s2 = (Segment)ds.getInfo(lc);
				// Stops at the first entry at or above the new location, so a new segment goes
				// before equal ones; lc is null if every entry is smaller, leaving no upper
				// neighbour.
				if( s2.getLocation() == s.getLocation() || s2.getLocation() > s.getLocation()) {
					break;
				}//if
				prev = lc;
				lc = ds.succCell(lc);
			}//while
			
			//... insert segment ...
			ds.insertBefore(s,lc);
			
			// ... return neighbours ...
			if(prev != null) {
				ret[0] = (Segment)ds.getInfo(prev);
			}//if
			if( lc != null ) {
				ret[1] = (Segment)ds.getInfo(lc);
			}//if
			
			return ret;
		}
		
		
		public void removeSegment(Segment s) {
			ds.remove(s);
		}// remove elem


	}//class


	class SweepEvent implements SweepEventConstants {
		
		private double val;
		private Segment s;
		private int type;
		
		public SweepEvent(double d, int type, Segment s) {
			this.s = s;
			this.val = d;
			this.type = type;
		}//constructor
		
		public double getValue() { return val; }//getValue
		
		public int getType() { return type; }//getType
		
		public Segment getSegment() { return s; }//getSegment
		
		public String toString() {
			if(type == START) {
				return "S: "+val+" "+s;
			}//if
			else if(type == END) {
				return "E: "+val+" "+s;
			}//
			return null;
		}//tostring

	}//class
	
	interface SweepEventConstants {
		
		int START = 0;
		int END = 1;
		
	}//constants
	
	
}
