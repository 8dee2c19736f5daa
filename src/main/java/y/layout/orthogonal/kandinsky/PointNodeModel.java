/*
 * Node model that shrinks every vertex of the shape to a point: vertices get minimum and maximum
 * width and height of zero and no border, while other nodes get no bounds. setQuasiOrthogonalShape
 * only stores the shape, which isSplit and the has-bound queries read, so it must run before them.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Node;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;

class PointNodeModel implements NodeModel
{
    private QuasiOrthogonalShape qos;
    
    public boolean	isChangingSize()
    {
	return true;
    }
    
    public void		setQuasiOrthogonalShape(QuasiOrthogonalShape qos) {
	
	D.bug(this, "Point Node Model !");
	
	this.qos = qos;
    }
    
    public boolean	isSplit(Node n) {
	return qos.isVertex(n);
    }
    
    public int	getMinWidth(Node n) {
	return 0;
    }
    
    public int	getMinHeight(Node n) {
	return 0;
    }
    
    public boolean hasMinWidth(Node n)
    {
	return qos.isVertex(n);
    }
    
    public boolean hasMinHeight(Node n)
    {
	return qos.isVertex(n);
    }
    
    public int	getMaxWidth(Node n) {
	return 0;
    }
    
    public int	getMaxHeight(Node n) {
	return 0;
    }
    
    public boolean hasMaxWidth(Node n)
    {
	return qos.isVertex(n);
    }
    
    public boolean hasMaxHeight(Node n)
    {
	return qos.isVertex(n);
    }
    
    /**
     * The grid factor is a constant 1, unlike the degree-based factor of the Kandinsky model.
     */
    public double		getNewGridFactor() {
	return 1.0D;
    }
    
    public int	getNodeGrid() {
	return 1;
    }
    
    public boolean	centerEdges() {
	return true;
    }
    
    public void	dispose() {
    }
    
    public int	getBorderWidth(Node n) {
	return 0;
    }
    
    public int	getBorderHeight(Node n) {
	return 0;
    }
    
}
