/*
 * Splits GML text into tokens while tracking bracket nesting, so a parser can read a block until
 * getDepth falls below the depth after its opening bracket.
 */
package y.io;

import java.util.StringTokenizer;

public class GMLTokenizer extends StringTokenizer {

	protected int depth = 0;

	public GMLTokenizer(String str) {
		super(str);
	}

	public String nextToken() {
		String token=super.nextToken();
		handleDepth(token);
		return token;
	} 

	/**
	 * Switches the delimiters for this and all later calls, and leaves depth unchanged.
	 */
	public String nextToken(String str) {
		return super.nextToken(str);
	} 

	private void handleDepth(String token) {
		if (token.equals("[")) {
			depth++;
		} else if (token.equals("]")) {
			depth--;
		} else {
			// A token such as 100]] closes two levels, so each ']' inside it lowers depth by one.
			String tmp=new String(token);
			int index=0;
			do {
				index=tmp.indexOf(']');
				if (index>=0) {
					depth--;
					tmp=tmp.substring(index+1);
				}
			} while (index>=0);
		}
		if (depth<0) {
			System.out.println("GML warning: bracket depth negative!!");
		}
	}

	public int getDepth() {
		return depth;
	}
}
