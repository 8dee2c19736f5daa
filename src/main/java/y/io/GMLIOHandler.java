package y.io;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Hashtable;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.util.D;
import y.view.Arrow;
import y.view.BendCursor;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.ImageNodeRealizer;
import y.view.LineType;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.PolyLineEdgeRealizer;
import y.view.Port;
import y.view.ShapeNodeRealizer;

/**
 * Writes and reads graphs to and from a stream in the Graph Modelling Language (GML) format.
 * Edge ports are written and read as GML edge anchors.
 */

public class GMLIOHandler extends IOHandler {
	/**
	 * Holds the graph being read or written; read and write both replace it.
	 */
	private Graph2D graph;
	/**
	 * Reading maps GML id strings to created nodes; writing puts Node to Integer entries into the
	 * same table.
	 */
	private Hashtable nodeTable = new Hashtable();
	private static Hashtable nodeLabelPosTable = new Hashtable(11);
	private static int nodeCount;
	private URL contextURL;

	// maps GML anchor names to node label positions
	static {
		nodeLabelPosTable.put("c", new Byte(NodeLabel.CENTER));
		nodeLabelPosTable.put("n", new Byte(NodeLabel.N));
		nodeLabelPosTable.put("nw", new Byte(NodeLabel.NW));
		nodeLabelPosTable.put("ne", new Byte(NodeLabel.NE));
		nodeLabelPosTable.put("w", new Byte(NodeLabel.W));
		nodeLabelPosTable.put("e", new Byte(NodeLabel.E));
		nodeLabelPosTable.put("sw", new Byte(NodeLabel.SW));
		nodeLabelPosTable.put("s", new Byte(NodeLabel.S));
		nodeLabelPosTable.put("se", new Byte(NodeLabel.SE));
	}

	/**
	 * Return a String tag associated with this IO handler.
	 * @return <code>GML Format</code>
	 */
	public String getFileFormatString() {
		return "GML Format";
	}

	/**
	 * Return a file name extension for GML documents, corresponding to the "gml" extension.
	 * @return <code>gml</code>
	 */
	public String getFileNameExtension() {
		return "gml";
	}

	/**
	 * Reads <code>graph</code> from <code>in</code>.
	 * @param graph
	 *            the graph to be read from <code>in</code>
	 * @param in
	 *            the stream to provide graph data
	 * @see #getURL(String)
	 */
	public void read(Graph2D graph, InputStream in) {
		// GML URIs may be specified relative to the URI of the document
		contextURL = graph.getURL();
		this.graph = graph;
		graph.clear();

		StringBuffer sbuf = new StringBuffer();
		int charCode;

		try {
			// Decodes with the platform default charset, the same one write uses for getBytes.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			while ((charCode = br.read()) != -1) {
				sbuf.append((char) charCode);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The text must pass through preprocess first, because parseNode and parseEdge read labels
		// with the quote as the only delimiter.
		parseGML(preprocess(sbuf.toString()));
	}

	// insert a space between two adjacent '"' .. "" is not tokenized properly
	private String preprocess(String buf) {
		StringBuffer sb = new StringBuffer(20000);
		int index;

		// For example a""b becomes a" "b, and """ becomes " " ". The tokenizer then returns a
		// single space as the value, which trims to an empty label.
		do {
			if ((index = buf.indexOf("\"\"")) >= 0) {
				sb.append(buf.substring(0, index + 1));
				sb.append(" ");
				buf = buf.substring(index + 1);
			}
		} while (index >= 0);

		sb.append(buf);
		return sb.toString();
	}

	public void parseGML(String source) {
		GMLTokenizer gt = new GMLTokenizer(source);
		String token;
		int countEdges = 0, countNodes = 0;

		// Only the node and edge keywords start parsing. Everything else at this level is skipped
		// token by token, including headers and brackets left unread.
		while (gt.hasMoreTokens()) {
			token = gt.nextToken();

			if (token.equals("node")) {
				countNodes++;
				parseNode(gt);
			} else if (token.equals("edge")) {
				countEdges++;
				parseEdge(gt);
			}
		}
		D.bug(this, "#nodes: " + countNodes + "  #edges: " + countEdges);
	}

	/**
	 * Keys are recognized only in this order: id, label, labelAnchor, graphics, LabelGraphics. A
	 * key out of order is not read, and its defaults stay.
	 */
	protected void parseNode(GMLTokenizer gt) {
		while (!gt.nextToken().equals("id"));

		String index = gt.nextToken();
		String keyword = gt.nextToken(); // label or something else
		String label = "";
		String labelAnchor = "c";

		if (keyword.equals("label")) {
			// With the quote as the only delimiter, this returns the text between the keyword and
			// the opening quote. The next call returns the label up to the closing quote.
			gt.nextToken("\""); // read '"'
			label = gt.nextToken().trim(); // read value
			// This switches the delimiters back to whitespace. The closing quote then comes back
			// as a token of its own and has to be skipped.
			keyword = gt.nextToken(" \t\n\r\f");

			if (keyword.equals("\"")) {
				keyword = gt.nextToken(); // read next keyword
			}
		}

		if (keyword.equals("labelAnchor")) {
			labelAnchor = removeQuotes(gt.nextToken()); // read value
			keyword = gt.nextToken(); // read next keyword
		}
		String tx = "100";
		String ty = "100";
		String tw = null;
		String th = null;
		String ttype = "rectangle";
		String tfill = "#FF0000";
		String tim = null;

		if (keyword.equals("graphics")) {
			String token;
			gt.nextToken(); // read '['

			// The depth is taken after the '[' has been counted. The block's closing ']' is
			// counted too, even inside a token such as 40.0]]. That drops the depth below this
			// value and ends the loop with the ']' already consumed.
			int depth = gt.getDepth();

			while (gt.getDepth() >= depth) {
				token = gt.nextToken();

				if (token.equals("x")) {
					tx = gt.nextToken(); // read value
				} else if (token.equals("y")) {
					ty = gt.nextToken(); // read value
				} else if (token.equals("w")) {
					tw = gt.nextToken(); // read value
				} else if (token.equals("h")) {
					th = gt.nextToken(); // read value
				} else if (token.equals("type")) {
					ttype = gt.nextToken(); // read value
				} else if (token.equals("fill")) {
					tfill = gt.nextToken(); // read value
				} else if (token.equals("image")) {
					tim = gt.nextToken(); // read value
				}
			}
			keyword = gt.nextToken(); // read next keyword
		}
		String lktype = "text";
		String tlfill = "#000000";

		if (keyword.equals("LabelGraphics")) {
			String token;

			gt.nextToken(); // read '['
			int depth = gt.getDepth();

			while (gt.getDepth() >= depth) {
				token = gt.nextToken();

				if (token.equals("type")) {
					lktype = removeQuotes(gt.nextToken()); // LabelGraphics type
				} else if (token.equals("fill")) {
					tlfill = gt.nextToken(); // read value
				} else if (token.equals("anchor")) {
					labelAnchor = removeQuotes(gt.nextToken()); // LabelGraphics anchor
				}
			}
			// The LabelGraphics ']' was consumed by the loop, so this reads the token after the
			// block.
			gt.nextToken(); // read ']'
		}
		String type = removeQuotes(ttype);

		int shapetype;

		if (type.equals("ellipse") || type.equals("oval") || type.equals("circle")) {
			shapetype = ShapeNodeRealizer.ELLIPSE;
		} else if (type.equals("rectangle")) {
			shapetype = ShapeNodeRealizer.RECT;
		} else if (type.equals("triangle")) {
			shapetype = ShapeNodeRealizer.TRIANGLE;
		} else if (type.equals("parallelogram")) {
			shapetype = ShapeNodeRealizer.PARALLELOGRAM;
		} else if (type.equals("hexagon")) {
			shapetype = ShapeNodeRealizer.HEXAGON;
		} else if (type.equals("diamond")) {
			shapetype = ShapeNodeRealizer.DIAMOND;
		} else if (type.equals("octagon")) {
			shapetype = ShapeNodeRealizer.OCTAGON;
		} else if (type.equals("roundrectangle")) {
			shapetype = ShapeNodeRealizer.ROUND_RECT;
		} else if (type.equals("rectangle3d")) {
			shapetype = ShapeNodeRealizer.RECT_3D;
		} else {
			D.bug(2, "gml: unknown node type: " + type + ". Selecting ellipse.");
			shapetype = ShapeNodeRealizer.ELLIPSE;
		}
		Color color = Color.red;
		Color tlcolor = Color.black;

		// Both decodes share one try. If the fill fails to decode, the label color is not decoded
		// either and stays black.
		try {
			color = Color.decode(removeQuotes(tfill));
			tlcolor = Color.decode(removeQuotes(tlfill));
		} catch (NumberFormatException nfe) {
		}
		NodeRealizer sr = null;

		// If the image URL can't be resolved or loaded, the node falls back to the shape realizer
		// with the parsed type.
		if (tim != null) {
			try {
				ImageNodeRealizer imageNodeRealizer = new ImageNodeRealizer();

				tim = removeQuotes(tim);
				imageNodeRealizer.setImageURL(getURL(tim));
				imageNodeRealizer.setToImageSize();
				sr = imageNodeRealizer;
			} catch (Exception e) {
				D.bug("error reading node image " + tim);
			}
		}

		if (sr == null) {
			ShapeNodeRealizer snr = new ShapeNodeRealizer();
			snr.setShapeType((byte) shapetype);
			sr = snr;
		}
		sr.setCenter(Double.parseDouble(tx), Double.parseDouble(ty));

		// With the index_label type, the GML id becomes the label text and the label value is
		// ignored.
		if (lktype.equals("index_label")) {
			sr.setLabelText(index);
		} else {
			// This unescapes in the reverse order of writeNode: &quot; first, &amp; last. Text
			// that contained a literal "&quot;" then round-trips intact.
			sr.setLabelText(removeQuotes(label).replace("&quot;", "\"").replace("&amp;", "&"));
		}
		sr.setFillColor(color);

		// Width and height apply only as a pair. Otherwise the realizer keeps its default size.
		if (tw != null && th != null) {
			sr.setSize(Double.parseDouble(tw), Double.parseDouble(th));
		}
		Node node = graph.createNode(sr);
		NodeLabel nl = sr.getLabel();
		// Any anchor name not in the table is placed at the center.
		byte ppos = ((Byte) nodeLabelPosTable.get(nodeLabelPosTable.containsKey(labelAnchor) ? labelAnchor : "c")).byteValue();
		byte pmodel = nl.getModel();

		// centered labels use model 1, all other positions model 5
		if (ppos == NodeLabel.CENTER && pmodel != NodeLabel.INTERNAL) {
			nl.setModel(NodeLabel.INTERNAL);
		} else if (ppos != NodeLabel.CENTER && pmodel != NodeLabel.EIGHT_POS) {
			nl.setModel(NodeLabel.EIGHT_POS);
		}
		nl.setPosition(ppos);
		nl.setTextColor(tlcolor);

		if (node != null) {
			// Only nodes stored here can be found later by parseEdge, by their exact id string.
			nodeTable.put(index, node);
		} else {
			System.err.println("node is null!");
		}
	}

	/**
	 * Skips to source and then to target, so source must come first. The ids must match the node
	 * id tokens exactly, for example "1" and not "1.0".
	 */
	protected void parseEdge(GMLTokenizer gt) {
		String token;
		// read nodes
		while (!gt.nextToken().equals("source"));
		String sourceIndex = gt.nextToken();
		while (!gt.nextToken().equals("target"));
		String targetIndex = gt.nextToken();
		Node source = (Node) nodeTable.get(sourceIndex);
		Node target = (Node) nodeTable.get(targetIndex);
		EdgeRealizer er = new PolyLineEdgeRealizer();
		// The edge is created before its body is read, because edgeAnchor needs the realizers of
		// its end nodes.
		Edge e = graph.createEdge(source, target, er);
		// set initial arrows
		er.setArrow(Arrow.NONE);
		er.setSourceArrow(Arrow.NONE);
		YList bendList = null;

		// Each iteration resets the delimiters to whitespace, since label switches them to the
		// quote. The stray closing-quote token matches no branch.
		while (!(token = gt.nextToken(" \t\n\r\f")).equals("]")) { // end of edge?
			if (token.equals("label")) {
				gt.nextToken("\""); // read '"'
				String label = gt.nextToken().trim(); // read value

				// A label that trims to empty, such as one written as "", adds no label.
				if ((!label.equals(" ")) & (!label.equals(""))) {
					er.addLabel(new EdgeLabel(label.replace("&quot;", "\"").replace("&amp;", "&")));
				}
			} else if (token.equals("graphics")) {
				gt.nextToken(); // read '['
				String linecolor = "#000000";
				String ltype;
				String linewidth = "1.0";

				while (!(token = gt.nextToken(" \t\n\r\f")).equals("]")) { // end of graphics?
					if (token.equals("Line")) {
						bendList = parseBends(gt);
					} else if (token.equals("fill")) {
						linecolor = gt.nextToken(); // read value
					} else if (token.equals("width")) {
						linewidth = gt.nextToken(); // read value
					} else if (token.equals("arrow")) {
						ltype = removeQuotes(gt.nextToken()); // read value

						if (ltype.equals("last")) {
							er.setArrow(Arrow.STANDARD);
						}

						if (ltype.equals("first")) {
							er.setSourceArrow(Arrow.STANDARD);
						}
					} else { // skip the value of an unknown key
						// An unknown key must have a single-token value. A nested block under such
						// a key is not skipped as a whole.
						gt.nextToken();
					}
				}

				try {
					er.setLineColor(Color.decode(removeQuotes(linecolor)));
				} catch (NumberFormatException nfe) {
				}
				// The width is truncated to an int, so 2.7 gives line type width 2.
				er.setLineType(LineType.getLineType((int) Float.parseFloat(linewidth), LineType.LINE_STYLE));
			} else if (token.equals("LabelGraphics")) {
				// skip the label graphics up to the closing bracket
				while (!gt.nextToken().equals("]"));
			} else if (token.equals("edgeAnchor")) {
				double sourceX = 0, sourceY = 0, targetX = 0, targetY = 0;
				gt.nextToken(); // read '['
				token = gt.nextToken();

				// Keys are matched only in the order xSource, ySource, xTarget, yTarget, and
				// missing ones stay 0. Each branch reads the following token, so the block's ']'
				// has always been consumed when this ends.
				if (token.equals("xSource")) {
					sourceX = Double.parseDouble(gt.nextToken()); // read value
					token = gt.nextToken(); // read next identifier
				}

				if (token.equals("ySource")) {
					sourceY = Double.parseDouble(gt.nextToken()); // read value
					token = gt.nextToken(); // read next identifier
				}

				if (token.equals("xTarget")) {
					targetX = Double.parseDouble(gt.nextToken()); // read value
					token = gt.nextToken(); // read next identifier
				}

				if (token.equals("yTarget")) {
					targetY = Double.parseDouble(gt.nextToken()); // read value
					gt.nextToken(); // read next identifier
				}
				NodeRealizer srsource = graph.getRealizer(e.source());
				NodeRealizer srtarget = graph.getRealizer(e.target());

				// Anchors are relative to half the node size. For example, xSource 1.0 on a node
				// 40 wide gives an offset of 20, the right border. An anchor of 0,0 leaves the
				// default port.
				if (!(sourceX == 0 && sourceY == 0)) {
					er.setSourcePort(new Port(sourceX * srsource.getWidth() / 2, sourceY * srsource.getHeight() / 2));
				}

				if (!(targetX == 0 && targetY == 0)) {
					er.setTargetPort(new Port(targetX * srtarget.getWidth() / 2, targetY * srtarget.getHeight() / 2));
				}
			}
		}

		if (bendList != null) {
			// The first and last points are centers, so two or fewer points add no bends.
			if (bendList.size() == 0) {
				return;
			}

			// the first and last points are the node centers, not bends
			if (bendList.size() > 2) {
				bendList.pop();
				bendList.removeCell(bendList.lastCell());
				YCursor c = bendList.cursor();

				while (c.ok()) {
					Point2D p = (Point2D) c.current();
					er.appendBend(p.getX(), p.getY());
					c.next();
				}
			}
		}
	}

	protected YList parseBends(GMLTokenizer gt) {
		YList bendList = new YList();
		gt.nextToken(); // read '['

		String token;
		double x, y;

		// Each point must read exactly [ x value y value ].
		while (!(token = gt.nextToken()).equals("]")) {
			if (token.equals("point")) {
				gt.nextToken(); // read '['
				gt.nextToken(); // read 'x'
				x = new Double(gt.nextToken()).doubleValue(); // value
				gt.nextToken(); // read 'y'
				y = new Double(gt.nextToken()).doubleValue(); // value
				gt.nextToken(); // read closing brackets
				bendList.add(new Point2D.Double(x, y));
			}
		}

		return bendList;
	}

	/**
	 * Values in compact input can carry closing brackets, so a trailing "]]" is cut before the
	 * quotes. For example "#FF0000"]] gives #FF0000. A single quote character is left as is.
	 */
	public static String removeQuotes(String s) {
		if (s == null) {
			return null;
		}
		if (s.endsWith("]]")) {
			s = s.substring(0, s.length() - 2);
		}

		if (s.length() > 1 & s.startsWith("\"") & s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Writes <code>graph</code> to <code>out</code>.
	 * @param graph
	 *            the graph to be written to <code>out</code>
	 * @param out
	 *            the stream to write the graph data to
	 */
	public void write(Graph2D graph, OutputStream out) {
		this.graph = graph;
		D.bug(this, "saving in gml format....");
		String gmlString = createGML();

		try {
			// Uses the platform default charset, which matches read only on the same default.
			byte[] gmlBytes = gmlString.getBytes();
			out.write(gmlBytes, 0, gmlBytes.length);
			D.bug(this, "done.");
		} catch (IOException e) {
			D.bug("ERROR while writing gml format to stream");
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Creates a String representation of a graph according to the GML specification.
	 * @return String representation of a graph according to the GML specification.
	 */
	public String createGML() {
		GMLStringBuffer gbuf = new GMLStringBuffer();
		// The reader ignores these header keys and reads only node and edge blocks.
		gbuf.appendLine("Creator \"Y\"");
		gbuf.appendLine("Version 1.0");
		gbuf.increaseDepth("graph");
		gbuf.appendLine("label\t\"\"");
		gbuf.appendLine("directed\t1");
		nodeCount = 0;

		NodeCursor nc = graph.nodes();

		while (nc.ok()) {
			nodeCount++;
			Node node = nc.node();
			// writing nodes in this way will *not* preserve
			// each original node's 'id' value.
			nodeTable.put(node, (new Integer(nodeCount)));
			gbuf.increaseDepth("node");
			writeNode(node, gbuf);
			gbuf.decreaseDepth();
			nc.next();
		}
		EdgeCursor ec = graph.edges();

		while (ec.ok()) {
			Edge edge = ec.edge();
			gbuf.increaseDepth("edge");
			writeEdge(edge, gbuf);
			gbuf.decreaseDepth();
			ec.next();
		}
		gbuf.decreaseDepth();
		return gbuf.toString();
	}

	/**
	 * Writes a Graph2D-style Node to a GMLStringBuffer.
	 * @param node the node to be converted to GML syntax
	 * @param gbuf a GMLStringBuffer to contain the converted Node
	 */
	public void writeNode(Node node, GMLStringBuffer gbuf) {
		NodeRealizer sr = graph.getRealizer(node);
		// Edges write node.index() as well, so source and target match these ids on reading.
		gbuf.appendLine("id\t" + node.index());

		String text = sr.getLabelText();

		// An empty label is written as one space so the reader's quote tokenizing finds a value.
		if (text.equals("")) {
			text = " ";
		}
		// & is escaped first, so the & of an inserted &quot; is not escaped again.
		gbuf.appendLine("label\t" + '"' + text.replace("&", "&amp;").replace("\"", "&quot;") + '"');
		gbuf.increaseDepth("graphics");
		gbuf.appendLine("x\t" + ((float) sr.getCenterX()));
		gbuf.appendLine("y\t" + ((float) sr.getCenterY()));
		gbuf.appendLine("w\t" + ((float) sr.getWidth()));
		gbuf.appendLine("h\t" + ((float) sr.getHeight()));

		String defaultShape = "oval";
		String shape;

		// Only shape realizers write a type, and image realizers write an image URL. A node with
		// neither is read back as a rectangle.
		if (sr instanceof ShapeNodeRealizer) {
			int shapetype = ((ShapeNodeRealizer) sr).getShapeType();

			switch (shapetype) {
				case ShapeNodeRealizer.RECT:
					shape = "rectangle";
					break;
				case ShapeNodeRealizer.ROUND_RECT:
					shape = "roundrectangle";
					break;
				case ShapeNodeRealizer.ELLIPSE:
					shape = "ellipse";
					break;
				case ShapeNodeRealizer.PARALLELOGRAM:
					shape = "parallelogram";
					break;
				case ShapeNodeRealizer.HEXAGON:
					shape = "hexagon";
					break;
				case ShapeNodeRealizer.TRIANGLE:
					shape = "triangle";
					break;
				case ShapeNodeRealizer.RECT_3D:
					shape = "rectangle3d";
					break;
				case ShapeNodeRealizer.OCTAGON:
					shape = "octagon";
					break;
				case ShapeNodeRealizer.DIAMOND:
					shape = "diamond";
					break;
				default:
					// there is no corresponding GML shape
					System.err.println("gml: shape node type unknown. selecting rectangle..");
					shape = "rectangle";
			}
			gbuf.appendLine("type\t" + '"' + shape + '"');
		} else if (sr instanceof ImageNodeRealizer) {
			ImageNodeRealizer imagesr = (ImageNodeRealizer) sr;

			if (imagesr.getImageURL() != null) {
				gbuf.appendLine("image\t" + '"' + imagesr.getImageURL().toString() + '"');
			}
		}
		gbuf.appendLine("width\t1.00000");
		gbuf.appendLine("fill\t" + '"' + convertColor(sr.getFillColor()) + "\"");
		gbuf.appendLine("outline\t\"#000000\"");
		gbuf.decreaseDepth();
	}

	/**
	 * Writes a Graph2D-style Edge to a GMLStringBuffer.
	 * @param edge the edge to be converted to GML syntax
	 * @param gbuf a GMLStringBuffer to contain the converted Edge
	 */
	public void writeEdge(Edge edge, GMLStringBuffer gbuf) {
		EdgeRealizer er = graph.getRealizer(edge);
		NodeRealizer sr_source = graph.getRealizer(edge.source());
		NodeRealizer sr_target = graph.getRealizer(edge.target());
		gbuf.appendLine("source\t" + edge.source().index());
		gbuf.appendLine("target\t" + edge.target().index());

		if (er.labelCount() > 0) {
			// Only the first edge label is written.
			gbuf.appendLine("label\t\"" + er.getLabel(0).getText().replace("&", "&amp;").replace("\"", "&quot;") + "\"");
		}
		gbuf.increaseDepth("graphics");
		// The width is written as an int, so any fractional width is lost.
		gbuf.appendLine("width\t" + (int) er.getLineType().getLineWidth());
		gbuf.appendLine("type\t\"line\"");
		gbuf.appendLine("fill\t\"" + convertColor(er.getLineColor()) + "\"");

		if (er.getArrow() != Arrow.NONE) {
			gbuf.appendLine("arrow\t\"last\"");
		}

		if (er.getSourceArrow() != Arrow.NONE) {
			gbuf.appendLine("arrow\t\"first\"");
		}

		// The points are framed by the source and target centers. parseBends and parseEdge drop
		// these two again.
		if (er.bendCount() > 0) {
			gbuf.increaseDepth("Line");
			gbuf.increaseDepth("point");
			gbuf.appendLine("x\t" + (float) sr_source.getCenterX());
			gbuf.appendLine("y\t" + (float) sr_source.getCenterY());
			gbuf.decreaseDepth();
			BendCursor bc = er.bends();

			while (bc.ok()) {
				gbuf.increaseDepth("point");
				gbuf.appendLine("x\t" + ((float) bc.bend().getX()));
				gbuf.appendLine("y\t" + ((float) bc.bend().getY()));
				gbuf.decreaseDepth();
				bc.next();
			}
			gbuf.increaseDepth("point");
			gbuf.appendLine("x\t" + ((float) sr_target.getCenterX()));
			gbuf.appendLine("y\t" + ((float) sr_target.getCenterY()));
			gbuf.decreaseDepth();
			gbuf.decreaseDepth();
		}
		gbuf.decreaseDepth();
		Port port = er.getTargetPort();
		// Anchors are written only if either port has a nonzero offset.
		boolean targetpoint = !(port.getOffsetX() == 0 && port.getOffsetY() == 0);
		port = er.getSourcePort();
		boolean sourcepoint = !(port.getOffsetX() == 0 && port.getOffsetY() == 0);

		if (sourcepoint | targetpoint) {
			double rat;
			gbuf.increaseDepth("edgeAnchor");

			// Here port is the source port. An offset of 20 on a node 40 wide writes 1.0, the
			// inverse of the scaling in parseEdge.
			if ((rat = port.getOffsetX()) != 0) {
				gbuf.appendLine("xSource\t" + ((float) (2 * rat / sr_source.getWidth())));
			}

			if ((rat = port.getOffsetY()) != 0) {
				gbuf.appendLine("ySource\t" + ((float) (2 * rat / sr_source.getHeight())));
			}
			port = er.getTargetPort();

			if ((rat = port.getOffsetX()) != 0) {
				gbuf.appendLine("xTarget\t" + ((float) (2 * rat / sr_target.getWidth())));
			}

			if ((rat = port.getOffsetY()) != 0) {
				gbuf.appendLine("yTarget\t" + ((float) (2 * rat / sr_target.getHeight())));
			}
			gbuf.decreaseDepth();
		}
	}

	/**
   * Converts a color to its corresponding gml-string representation.
	 * @param c the color to be converted to GML syntax
	 * @return a GML-String representation of the color
	 */
	public static String convertColor(Color c) {
		// Forcing the alpha byte always gives 8 hex digits, and the substring drops the alpha. For
		// example, blue 0xFF0000FF gives #0000FF.
		return '#' + Integer.toHexString(c.getRGB() | 0xFF000000).substring(2).toUpperCase();
	}

	/**
   * Returns a {@link java.net.URL} of a String-represented URL.
   * @param urlstring A String denoting an absolute or relative URL.
   * @return The {@link java.net.URL} representation of a String-represented URL. The resolution
   * of the string is done with respect to {@link #read(y.view.Graph2D,java.io.InputStream) the context URL}.
   * Thus, <code>urlstring</code> may be a relative URL.
   */
	URL getURL(String urlstring) {
		URL u = null;

		try {
			// An absolute URL is tried first, then one relative to the document URL. If both fail,
			// null is returned.
			u = new URL(urlstring);
		} catch (Exception e) {
			try {
				// resolve URL
				u = new URL(contextURL, urlstring);
			} catch (Exception e1) {
			}
		}
		return u;
	}
}
