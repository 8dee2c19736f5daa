package y.option;

import java.util.StringTokenizer;

class XMLToolTokenizer extends StringTokenizer {
  public XMLToolTokenizer(java.lang.String str) {
    super(str, "\t\n\r\f\"=<> ", true);
  }
}
