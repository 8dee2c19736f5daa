/*
 * Contract for a layout step that gets a quasi-orthogonal shape, runs it, and reports a bend
 * count.
 */
package y.layout.orthogonal.kandinsky;

import y.layout.orthogonal.general.QuasiOrthogonalShape;

public interface Layouter {
    
    public void setQuasiOrthogonalShape(QuasiOrthogonalShape qos);
    public void layout();
    public int getBendNumber();
    
}
