/*
 * Node model that fixes every vertex of the quasi-orthogonal shape at 2 by 2 and sizes the border
 * and grid from the largest degree entry found. setQuasiOrthogonalShape must run first: it stores
 * the shape, resizes each vertex in the layout graph to 1.5 grid units square, and sets maxDegree
 * and size, which every later query reads.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;

class KandinskyNodeModel implements NodeModel
{
    private QuasiOrthogonalShape qos;
    private int size = 0;
    private int grid;
    private int maxDegree;
    
    public KandinskyNodeModel(int grid)
    {
	this.grid = grid;
    }
    
    public boolean	isChangingSize()
    {
	return false;
    }
    
    public void		setQuasiOrthogonalShape(QuasiOrthogonalShape qos) {
	
	D.bug(this, "Kandinsky Node Model !");
	
	this.qos = qos;
	
	// Starting at 1 keeps the grid factor at 2 or more even if there are no vertices or every
	// entry read is zero.
	maxDegree = 1;
	
	LayoutGraph graph = (LayoutGraph) qos.getGraph();
	
	for (NodeCursor nc = qos.getGraph().nodes(); nc.ok(); nc.next()) {
	    Node n = nc.node();
	    if (qos.isVertex(n)) {
		
		// The sizes are written to the shape's graph, so that graph must be a LayoutGraph or the
		// cast above throws ClassCastException.
		graph.setSize(nc.node(), grid * 1.5, grid * 1.5);
		
		int[][] dd = qos.getDetailedDirectionDegrees(n);
		
		// Maximum over columns 0 and 2 of rows 0 to 3; for example, a largest entry of 5 gives a
		// grid factor of 10 and a border of 5.
		maxDegree = Math.max(maxDegree, dd[0][0]);
		maxDegree = Math.max(maxDegree, dd[1][0]);
		maxDegree = Math.max(maxDegree, dd[2][0]);
		maxDegree = Math.max(maxDegree, dd[3][0]);
		maxDegree = Math.max(maxDegree, dd[0][2]);
		maxDegree = Math.max(maxDegree, dd[1][2]);
		maxDegree = Math.max(maxDegree, dd[2][2]);
		maxDegree = Math.max(maxDegree, dd[3][2]);
	    } 
	}
	
	// graph node size
	size = 2;
    }
    
    public boolean	isSplit(Node n) {
	return qos.isVertex(n);
    }
    
    public int	getMinWidth(Node n) {
	return size;
    }
    
    public int	getMinHeight(Node n) {
	return size;
    }
    
    /**
     * Bounds apply only to vertices, so other nodes stay unconstrained.
     */
    public boolean hasMinWidth(Node n) {
	return isSplit(n);
    }
    
    public boolean hasMinHeight(Node n) {
	return isSplit(n);
    }
    
    public int	getMaxWidth(Node n) {
	return size;
    }
    
    public int	getMaxHeight(Node n) {
	return size;
    }
    
    public boolean hasMaxWidth(Node n) {
	return isSplit(n);
    }
    
    public boolean hasMaxHeight(Node n) {
	return isSplit(n);
    }
    
    public double		getNewGridFactor() {
	// This returns 0 if it is called before setQuasiOrthogonalShape.
	return 2 * maxDegree;
    }
    
    public int	getNodeGrid() {
	return 2;
    }
    
    public boolean	centerEdges() {
	return true;
    }
    
    public void	dispose() {
    }
    
    public int	getBorderWidth(Node n)
    {
	return maxDegree;
    }
    
    public int	getBorderHeight(Node n)
    {
	return maxDegree;
    }
    
}
