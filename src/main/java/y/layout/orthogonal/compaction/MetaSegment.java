/*
 * Groups segments so that a minimum distance can be set between two groups at once: setMinDist
 * walks both lists and sets the same distance for every pair, with the first group's segment
 * before the second's.
 */
package y.layout.orthogonal.compaction;

import y.base.YCursor;
import y.base.YList;

public class MetaSegment {

	private YList segments;

	public MetaSegment() {
		segments = new YList();
	}
	
	public MetaSegment(Segment s) {
		this();
		addSegment(s);
	}
	
	public void addSegment(Segment s) {
		segments.add(s);
	}
	
	public YCursor segments() {
		return segments.cursor();
	}
	
	/**
	 * Returns the first segment added, since a fresh cursor starts at the head of the list.
	 */
	public Segment getSegment() {
		return (Segment)segments().current();
	}
	
	public static void setMinDist(ConstraintGraph cg, MetaSegment s1, MetaSegment s2, int dist) {
		YCursor y1 = s1.segments();
		while(y1.ok()) {
			Segment se1 = (Segment)y1.current();
			YCursor y2 = s2.segments();
			while(y2.ok()) {
				Segment se2 = (Segment)y2.current();
				cg.setMinDist(se1, se2, dist);
				y2.next();
			}
			y1.next();
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		YCursor y1 = segments();
		while(y1.ok()) {
			Segment s=(Segment)y1.current();
			sb.append(s.toString()+"  ");
			y1.next();
		}
		return sb.toString();
	}
	
	
	
}
