/*
 * Per-node sizing policy bound to a quasi-orthogonal shape by setQuasiOrthogonalShape, which then
 * answers min and max sizes with flags that say whether each bound applies, border sizes, whether
 * a node is split, and grid settings.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Node;
import y.layout.orthogonal.general.QuasiOrthogonalShape;

interface NodeModel {
    
    void 	setQuasiOrthogonalShape(QuasiOrthogonalShape qos);
    boolean	isChangingSize();
    boolean	isSplit(Node n);
    double	getNewGridFactor();
    int		getNodeGrid();
    boolean	centerEdges();
    void	dispose();
    boolean	hasMinWidth(Node n);
    boolean	hasMinHeight(Node n);
    int		getMinWidth(Node n);
    int		getMinHeight(Node n);
    boolean	hasMaxWidth(Node n);
    boolean	hasMaxHeight(Node n);
    int		getMaxWidth(Node n);
    int		getMaxHeight(Node n);
    int		getBorderWidth(Node n);
    int		getBorderHeight(Node n);
    
}
