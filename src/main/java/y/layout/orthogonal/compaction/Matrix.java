/*
 * Wraps a fixed-size int grid; the segment overload uses the two segments' indices as row and
 * column.
 */
package y.layout.orthogonal.compaction;

class Matrix {

	private int[][] mat;

	public Matrix(int size) {
		mat = new int[size][size];
	}

	public Matrix(int size, int size2) {
		mat = new int[size][size2];
	}

	public void set(int x, int y, int value) {
		mat[x][y] = value;
	}
	
	public int get(int x, int y) {
		return mat[x][y];
	}
	
	public int get(Segment s1, Segment s2) {
		return get(s1.index(), s2.index());
	}
	
}
