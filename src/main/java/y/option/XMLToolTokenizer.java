package y.option;

import java.util.StringTokenizer;

/** tokenizes xml-content
 */
class XMLToolTokenizer extends StringTokenizer {
	/**
	 * constructs a new <code>XMLToolTokenizer</code>
	 * @param string the string to be tokenized
	 */
	public XMLToolTokenizer(String string) {
		// Delimiters are returned as tokens so that quotes, '=' and angle brackets stay visible to
		// the parser.
		super(string, "\t\n\r\f\"=<> ", true);
	}
}
