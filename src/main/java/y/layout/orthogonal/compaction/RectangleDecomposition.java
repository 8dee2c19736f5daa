/*
 * Adds separation constraints face by face: the edges of each face become a list of corner
 * records, which a stack-based matcher then reduces. A match of three consecutive corners of types
 * 1, 0, 0 merges them into one corner. It also sets a minimum distance of 1 between the segment
 * groups around them, in the vertical or horizontal constraint graph depending on the direction of
 * the first corner.
 */
package y.layout.orthogonal.compaction;

import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.layout.orthogonal.general.Direction;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.util.D;

public class RectangleDecomposition implements SeparationHeuristic {

	private ExtendedQOS qos;
	private ConstraintGraph vcg;
	private ConstraintGraph hcg;

	public RectangleDecomposition() {
	}
	
	public void separate(ExtendedQOS qos, ConstraintGraph vcg, ConstraintGraph hcg) {
		this.qos = qos;
		this.vcg = vcg;
		this.hcg = hcg;
		rectDecomp();
	}
	
	public void rectDecomp() {

		FaceCursor fc = qos.faces();
		while(fc.ok()) {
			Face f = fc.face();
			YList cornerList = createCornerList(f);
			rectDecomp(cornerList);
			fc.next();
		}
	}

	private void rectDecomp(YList corners) {

	// stack-based pattern matching
	Vector stack = new Vector();
	YCursor yc = corners.cursor();
	int counter = 0;
	// counter counts rotations since the last match once the input is used up; with three corners
	// left, match always fails, so four rotations run and counter 4 exceeds size 3 to end the
	// loop.
	while (counter <= stack.size()) {
		if(!match(stack)) {
			if(!yc.ok()) {
				Object elem = stack.elementAt(0);
				stack.removeElementAt(0);
				stack.addElement(elem);
				counter++;
			} else {
			stack.add(yc.current());
			yc.next();
			}
		} else counter = 0;
	}
	}

	private YList createCornerList(Face f) {
		// create cornerlist
		YList corners = new YList();
		EdgeCursor ec = f.edges();
		while(ec.ok()) {
			Edge e = ec.edge();
			int index = -1;
			// Edges with angle value 2 add no corner; angle 4 adds two.
			if( qos.getAngle(e) != 2) {
				Node co = e.source();
				Segment s1 = qos.getSegment(e);
				MetaSegment ms1 = new MetaSegment(s1);
				// segment orientation index: 0 for horizontal, 1 for vertical
				if( s1.isHorizontal()) {
					index = 0;
				} else {
					index = 1;
				}
				Segment s2 = qos.getSegment(co,index);
				MetaSegment ms2 = new MetaSegment(s2);

				// corner types: 0 = alpha, 1 = omega; priority 2
				switch(qos.getAngle(e)) {
					case 1:
					corners.add(new FaceCorner(ms2,ms1,0,qos.getDirection(e),qos.getSplitable(e),2));
					break;
					
					case 3:
					corners.add(new FaceCorner(ms2,ms1,1,qos.getDirection(e),qos.getSplitable(e),2));
					break;
				
					case 4:
					// For angle 4 the first corner swaps the segment order and uses the direction
					// turned counterclockwise, and both corners are marked splittable.
					Direction d = qos.getDirection(e).getTurnCCW();
					corners.add(new FaceCorner(ms1,ms2,1,d,true,2));
					corners.add(new FaceCorner(ms2,ms1,1,qos.getDirection(e),true,2));
					break;
					
					default:
						System.err.println("Impossible Angle !");
				}//switch
				
			}//if
			ec.next();
		}//while
		
		return corners;
	}
	
	public boolean match(Vector stack) {
		// rules:
		// first: no loop pair can be factored out
		if( stack.size() < 4) {
			return false;
		}//if
		
		// reduced case analysis :-)
		// common loop
		// take the last element and the 3 elements before it
		FaceCorner FC1 = (FaceCorner)stack.elementAt(stack.size()-1);
		FaceCorner FC2 = (FaceCorner)stack.elementAt(stack.size()-2);
		FaceCorner FC3 = (FaceCorner)stack.elementAt(stack.size()-3);
		FaceCorner FC4 = (FaceCorner)stack.elementAt(stack.size()-4);
		
		// FC1's type is not checked; it stays on the stack and the merged corner is inserted
		// before it, shrinking the stack by two.
		if( FC4.getType() == 1 && FC3.getType() == 0 && FC2.getType() == 0) {
		// build match of
		// 4-1 + 3-2

		// now we have to do the match by rearranging the stack
		// replace 3 in stack
			stack.removeElementAt(stack.size()-2);
			stack.removeElementAt(stack.size()-2);
			stack.removeElementAt(stack.size()-2);
			stack.insertElementAt(
			new FaceCorner(FC4.getPrevSegment(),FC2.getSuccSegment(),0,FC2.getDirection(),true,2),stack.size()-1);

			// add constraint if necessary !!!
			FC4.getSuccSegment();
			MetaSegment ms1 = FC4.getPrevSegment();
			MetaSegment ms2 = FC1.getSuccSegment();
			
			// LEFT and UP put FC4's previous group before FC1's successor group, RIGHT and DOWN
			// the reverse; left and right constrain the vertical graph, up and down the horizontal
			// one.
			if( FC4.getDirection().equals(Direction.LEFT) ) {
				MetaSegment.setMinDist(vcg,ms1,ms2,1);
			} else if(FC4.getDirection().equals(Direction.RIGHT)){
				MetaSegment.setMinDist(vcg,ms2,ms1,1);
			} else if(FC4.getDirection().equals(Direction.DOWN)){
				MetaSegment.setMinDist(hcg,ms2,ms1,1);
			} else if(FC4.getDirection().equals(Direction.UP)){
				MetaSegment.setMinDist(hcg,ms1,ms2,1);
			} else {
				D.bug("Consistency Error in rect decomp.");
			}
			return true;
		}//if
		
		return false;
	}
	
}
