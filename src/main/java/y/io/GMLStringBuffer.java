/*
 * Builds indented GML text: increaseDepth writes a key and an opening bracket and indents later
 * lines one tab until the matching decreaseDepth.
 */
package y.io;

public class GMLStringBuffer {

	protected StringBuffer sbuf = new StringBuffer();
	protected int depth = 0;

	public GMLStringBuffer appendLine(String line) {
		for (int i = 0; i < depth; i++) {
			sbuf.append("	");
		}
		sbuf.append(line + "\n");	
		return this;
	}

	public String toString() {
		return sbuf.toString();
	}

	public void increaseDepth(String key) {
		appendLine(key);
		appendLine("[");
		depth++;
	}

	public void decreaseDepth() {
		// Depth drops first, so the closing bracket lines up with its key.
		depth--;
		appendLine("]");
	}
}
