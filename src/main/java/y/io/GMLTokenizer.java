package y.io;

import java.util.StringTokenizer;

public class GMLTokenizer extends StringTokenizer {

	protected int depth = 0;

	public GMLTokenizer(String str) {
		super(str);
	}

	public String nextToken() {
		String sut=super.nextToken();
		handleDepth(sut);
		return sut;
	} 

	public String nextToken(String str) {
		String sut=super.nextToken(str);
		return sut;
	} 

	private void handleDepth(String sut) {
		if (sut.equals("[")) {
			depth++;
		} else if (sut.equals("]")) {
			depth--;
		} else {
			String tmp=new String(sut);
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
