package y.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints or generates <i>poster</i> of a <code>Graph2DView</code>.
 * Usually, the only method required to be used is {@link #Graph2DPrinter(Graph2DView)}.
 * In addition, they next two methods are useful:
 * <ul>
 *   <li>{@link #setPrintPosterCoords(boolean)}</li>
 *   <li>{@link #setClipType(byte)}</li> 
 * </ul>
 * The rest of the methods are used for specifying more complicated 
 * and usually unnecessary behavior.
 */
public class Graph2DPrinter implements Printable {
	private Graph2DView view;
	
	private int rows = 1, columns = 1;
	private byte clipType = CLIP_GRAPH;
	private boolean printPosterCoords = false;

	/**
	 * Creates a new <code>Graph2DPrinter</code> for the given <code>view</code>.
	 */
	public Graph2DPrinter(Graph2DView view) {
		this.view = view;
	}

	/**
	 * Specifies whether the index of the poster page (like [2,3])
	 * should be printed to every page.
	 */
	public void setPrintPosterCoords(boolean posterCoords) {
		this.printPosterCoords = posterCoords;
	}

	public boolean getPrintPosterCoords() {
		return printPosterCoords;
	}

	/**
	 * Specifies the number of the rows.
	 */
	public void setPosterRows(int rows) {
		this.rows = rows;
	}
	
	/**
	 * Specifies the number of the columns.
	 */
	public void setPosterColumns(int columns) {
		this.columns = columns;
	}
	
	public int getPosterRows() {
		return rows;
	}

	public int getPosterColumns() {
		return columns;
	}

	public void setClipType(byte clipType) {
		this.clipType = clipType;
	}
	
	public byte getClipType() {
		return this.clipType;
	}

	/**
	 * Any value other than CLIP_VIEW is treated as CLIP_GRAPH by the default branch in print.
	 */
	public static final byte CLIP_VIEW = 0;
	public static final byte CLIP_GRAPH = 1;


	/**
	 * Pages are numbered row by row. With 3 columns, page index 4 is column 1, row 1 (printed as
	 * [2,2]).
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	throws PrinterException {

		// Last page index
		if (pageIndex >= rows * columns)
			return NO_SUCH_PAGE;

		Graphics2D graphic = (Graphics2D)g;

		// Saving currently used transformation and clip
		// to restore after changing them in this method.
		final AffineTransform afOrig = graphic.getTransform();
		// The clip is saved before it is replaced below, so the caller's clip can be restored at
		// the end.
		final Rectangle clipOrig = graphic.getClipBounds();

		final double imageableX = pageFormat.getImageableX();
		final double imageableY = pageFormat.getImageableY();
		final double imageableWidth = pageFormat.getImageableWidth();
		final double imageableHeight = pageFormat.getImageableHeight();

		// Calculating size of whole poster and
		// size of the current page (rectangle clipping a poster).
		double posterWidth = imageableWidth * columns; 
		// The poster is the page's printable area repeated over all columns and rows.
		double posterHeight = imageableHeight * rows;
		final int posterX = pageIndex % columns; 
		final int posterY = pageIndex / columns;
		
		// The part of the model to be presented on the poster.
		Rectangle modelRect = null;
		switch (getClipType()) {
			case CLIP_VIEW: modelRect = view.getVisibleRect(); break;
			case CLIP_GRAPH: 
			default: modelRect = view.getGraph2D().getBoundingBox(); break;
		}
		
		final double modelWidth = modelRect.getWidth();
		final double modelHeight = modelRect.getHeight();
		final double modelX = modelRect.getX();
		final double modelY = modelRect.getY();
		
		/* Mapping model to a poster in the best way:
		 keeping the ratio between width and height of model
		 and setting minimum unused area on poster
		 */
		double zoom = 0;
		double shiftX = 0;
		double shiftY = 0;
		// The model is scaled to fit the tighter dimension and centered in the other. For example,
		// a 1000x700 poster and a 2000x1000 model give zoom 0.5 and shiftY (700-500)/2 = 100.
		if (posterWidth / posterHeight > modelWidth / modelHeight) {
			zoom = posterHeight / modelHeight;
			shiftX = (posterWidth - modelWidth * zoom) / 2;
		} else {
			zoom = posterWidth / modelWidth;
			shiftY = (posterHeight - modelHeight * zoom) / 2;
		}

		//Zooming and moving to the position on the poster
		AffineTransform afPage = new AffineTransform(afOrig);
		// The final terms shift the poster left and up by this page's offset, so only the page's
		// own tile falls in the printable area.
		afPage.translate(
			imageableX + shiftX - modelX * zoom - imageableWidth * posterX,
			imageableY + shiftY - modelY * zoom - imageableHeight * posterY);
		afPage.scale(zoom,zoom);
		graphic.setTransform(afPage);

		// Region to be printed on current page
		Rectangle rect = new Rectangle(modelRect);
		// After setTransform the clip bounds are in model coordinates, so the page clip can be
		// intersected directly with modelRect.
		if (g.getClipBounds() != null) rect = g.getClipBounds().intersection(rect);
		g.setClip(rect);


		view.getBackgroundRenderer().paint(graphic, 
										   (int)rect.getX(), (int)rect.getY(), 
										   (int)rect.getWidth(), (int)rect.getHeight());			
		double oldDetail = view.getPaintDetailThreshold();
		// A zero threshold makes the view paint full detail whatever the zoom. The old value is
		// put back afterwards.
		view.setPaintDetailThreshold(0.0d);
		view.paintGraph(graphic);
		view.paintDrawables(graphic);
		
		view.setPaintDetailThreshold(oldDetail);
		
		// The transform and clip are reset before the page label is drawn, so the label is placed
		// in page coordinates.
		graphic.setTransform(afOrig);
		g.setClip(clipOrig);
		g.setColor(Color.black);
		
		// Drawing the poster number (like [2,3]) on top of the left page corner.
		if (getPrintPosterCoords())
			drawText(graphic,
					 "[" + (posterX + 1) + ',' + (posterY + 1) + "]", 
					 (int) (imageableX + 15), (int) (imageableY + 15));
		
		if (Graph2DCanvas.isEvalVersion()) {
			Graph2DCanvas.paintEval(graphic, imageableX + 10, imageableY + imageableHeight - 14);
		}
		return PAGE_EXISTS;
	}

	private void drawText(Graphics2D graphic, String string, int x, int y) {
		// Render the text and get a Rectangle bounding the extent of the glyphs
		TextLayout layout = new TextLayout(string, graphic.getFont(), graphic.getFontRenderContext());
		graphic.setColor(Color.white);
		Rectangle2D rect = layout.getBounds();
		// The glyph bounds are moved to the drawing point and padded by 2 on every side, so the
		// white box clears the text.
		rect.setRect(rect.getX() + x - 2, rect.getY() + y - 2, rect.getWidth() + 4, rect.getHeight() + 4);
		graphic.fill(rect);
		graphic.setColor(Color.black);
		layout.draw(graphic, x, y);
	}
}
