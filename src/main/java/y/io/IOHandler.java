package y.io;

import java.io.InputStream;
import java.io.OutputStream;

import y.view.Graph2D;

/**
 * Reads and writes a {@link Graph2D} in one file format.
 * The format is named by {@link #getFileFormatString()} and
 * {@link #getFileNameExtension()}, e.g. for file chooser filters.
 */
public abstract class IOHandler {

	/**
	 * Creates a new IO handler.
	 */
	public IOHandler() {
	}

	/**
	 * Returns a short description of the file format handled.
	 */
	public abstract String getFileFormatString();

	/**
	 * Returns the file name extension of the format handled, without the dot.
	 */
	public abstract String getFileNameExtension();

	/**
	 * Reads <code>graph</code> from <code>in</code>.
	 */
	public abstract void read(Graph2D graph, InputStream in);

	/**
	 * Writes <code>graph</code> to <code>out</code>.
	 */
	public abstract void write(Graph2D graph, OutputStream out);
}
