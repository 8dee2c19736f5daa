/*
 * Scans XML token by token from an XMLToolTokenizer, which also returns delimiters such as "<",
 * "=", quotes and whitespace as tokens. findTag and nextTag skip to a "<" and take the token after
 * it as the tag name, then findKeyValuePairs reads name="value" attributes into Properties until
 * ">". findEndTag instead collects the skipped tokens as text up to the given tag. findString
 * reads one quoted value and unescapes its entities. Exceptions from nextToken are swallowed, so
 * every loop ends only through hasMoreTokens or a matching token.
 */
package y.option;

import java.util.Properties;

import y.util.D;

class XMLTools {
	private static int dLevel = 5;


	public static Properties findTag(XMLToolTokenizer xmlt, String tag) {
		D.bug(dLevel,"Search tag.. "+tag);
		String s = "";
		// Each pass skips to the next "<" and reads the token after it as a candidate tag name, so
		// the name must match tag exactly as a single token.
		while (xmlt.hasMoreTokens() && !s.equals(tag)) {
			D.bug(dLevel,"Search <.. ");

			while (xmlt.hasMoreTokens() && !s.equals("<")) {
				try {
					s =xmlt.nextToken();
				}
				catch (Exception e) {}
			}
			try {
				s = xmlt.nextToken();
			}
			catch (Exception e) {}
		}

		// Input ran out before any matching tag name.
		if (!s.equals(tag)) {
			D.bug(dLevel,"Tag not found !");
			return null;
		}

		D.bug(dLevel,"Tag found, search key value pairs.. "+tag);

		if (s.equals(tag)) {
			Properties p = new Properties();
			findKeyValuePairs( xmlt, p );
			return p;
		}
		return null;
	}


	public static String findEndTag(XMLToolTokenizer xmlt, String tag) {
		StringBuffer sb = new StringBuffer();
		D.bug(dLevel,"Search tag.. "+tag);
		String s = "";
		while (xmlt.hasMoreTokens() && !s.equals(tag)) {
			D.bug(dLevel,"Search <.. ");

			// Tokens before each "<" are kept as text, while the "<" itself is dropped.
			while (xmlt.hasMoreTokens() && !s.equals("<")) {
				try {
					s =xmlt.nextToken();
				}
				catch (Exception e) {}
				if (!s.equals("<"))
					sb.append(s);
			}
			try {
				s = xmlt.nextToken();
			}
			catch (Exception e) {}
			// A tag name that is not the one sought is kept in the text as well.
			if (!s.equals(tag))
				sb.append(s);

		}

		if (!s.equals(tag)) {
			D.bug(dLevel,"Tag not found !");
			return null;
		}

		D.bug(dLevel,"Tag found, search key value pairs.. "+tag);

		if (s.equals(tag)) {
			String key = "";
			Properties p = new Properties();
			while (key != null && xmlt.hasMoreTokens()) {
				key = findString(xmlt);
				if (key == null)
					return sb.toString();
				while (xmlt.hasMoreTokens() && !s.equals("=")) {
					try {
					s = xmlt.nextToken();
					}
					catch (Exception e) {}
				}
				String value = findString( xmlt );
				if (value == null)
					return sb.toString();
				p.setProperty(key, value);
			}
		}
		// Returns only the text gathered before the matching tag.
		return sb.toString();
	}


	public static String nextTag(XMLToolTokenizer xmlt, Properties properties) {
		String tagName = "";
		D.bug(dLevel,"Search tag.. ");
		String s = "";
		D.bug(dLevel,"Search <.. ");
		while (xmlt.hasMoreTokens() && !s.equals("<"))
			try {
				s = xmlt.nextToken();
			} catch (Exception e) {}
		// Returns null when the input ends before a "<" or right after one.
		if (!xmlt.hasMoreTokens())
			return null;
		try {
			tagName = xmlt.nextToken();
		} catch (Exception e) {}
		D.bug(dLevel,"Tag "+tagName+" found, search key value pairs.. "+tagName);
		findKeyValuePairs( xmlt, properties );
		return tagName;
	}


	/** sets key value pair found to properties
	 * @param xmlt the xml-content
	 * @param properties keyvaluepairs are placed here
	 */
  	private static void findKeyValuePairs( XMLToolTokenizer xmlt, Properties properties ) {
  		String last = "";
		while (xmlt.hasMoreTokens()) {
			// Starting with a whitespace token forces the loop below to read at least one token
			// and then skip any run of whitespace.
			String s = "\n";
			while (xmlt.hasMoreTokens() &&
				  ( s.equals("\t") 	||
					s.equals("\n") 	||
					s.equals("\r") 	||
					s.equals(" ") 	||
					s.equals("\f") )
			) {
				
				try { s = xmlt.nextToken(); D.bug(dLevel,"Examin token "+s);}
				catch (Exception e) {}
			}
			// A ">" in place of an attribute name closes the tag.
			if (s.equals(">")) break;
			String name = s;
			D.bug(dLevel,"Found name: "+name);
			if (!xmlt.hasMoreTokens())  break; //exit
			while (xmlt.hasMoreTokens() && !s.equals("=") && !s.equals(">"))
				try {
					 s = xmlt.nextToken();
				}catch(Exception e) {}
			if (s.equals(">")) break; //exit
			String value = findString ( xmlt );
			if (value == null) break; //exit: the tag closed before a quoted value
			properties.setProperty ( name , value );
		}
	}


	private static String findString( XMLToolTokenizer xmlt ) {
		String s  = "";
		String ss = "";

		// Skips to the opening quote, but a ">" reached first means there is no quoted value.
		while (xmlt.hasMoreTokens() && !s.equals("\""))
			try {
				 s = xmlt.nextToken();
				 if (s.equals(">") )
					 return null;
			}catch(Exception e) {}
		s = "";
		// Joins every token up to the closing quote, so spaces inside the value are kept.
		while (xmlt.hasMoreTokens() && !s.equals("\""))
			try {
				 s = xmlt.nextToken();
				 if (!s.equals("\""))
 					ss=ss+s;
			}catch(Exception e) {}

		// "&amp;" is replaced last so that "&amp;lt;" yields "&lt;" rather than "<".
		return ss.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
