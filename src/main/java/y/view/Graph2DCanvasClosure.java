package y.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Closes the label editor of a canvas when Enter is pressed.
 */
class Graph2DCanvasClosure extends KeyAdapter {
	private final Graph2DCanvas canvas;

	Graph2DCanvasClosure(Graph2DCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Only Enter closes the editor; all other keys are ignored.
	 */
	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			canvas.closeLabelEditor(true);
		}
	}
}
