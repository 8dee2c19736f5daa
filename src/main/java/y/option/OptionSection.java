/*
 * Groups option items under one section name, in insertion order, since the section is itself a
 * Vector. It builds the vertical panel of editors that the handler shows alone or as one tab.
 */
package y.option;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OptionSection extends Vector {
  String name;

  public OptionSection(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Builds a top-to-bottom column with 8-pixel struts between the rows and glue at both ends. A
   * positive editorWidth fixes each labelled row's preferred and maximum width. Otherwise the
   * maximum width is Integer.MAX_VALUE, so rows stretch sideways but keep their preferred height.
   */
  public JComponent getEditor(int editorWidth) {
    JPanel sec = new JPanel();
    sec.setLayout(new BoxLayout(sec, BoxLayout.Y_AXIS));
    sec.add(Box.createVerticalStrut(8));
    sec.add(Box.createGlue());
    for (int k = 0; k < size(); k++) {
      OptionItem item = item(k);

      if (item.wantsVisibleName()) {
        JPanel b = new JPanel(new BorderLayout());
        // The BorderLayout is replaced at once by a one-row, two-column grid, so the label and the
        // editor get equal halves of the row.
        b.setLayout(new GridLayout(1, 2, 10, 10));

        JLabel label = new JLabel(item.getName(), JLabel.RIGHT);
        label.setVerticalAlignment(JLabel.TOP);
        // Each call builds a fresh editor, which the shown items keep as their current editor.
        final JComponent comp = item.getEditor();
        label.setToolTipText(item.getTipText());

        b.add(label);
        b.add(comp);
        Dimension bp = b.getPreferredSize();
        bp.width = Integer.MAX_VALUE;
        if (editorWidth > 0) {
          bp.width = editorWidth;
          b.setPreferredSize(bp);
        }
        b.setMaximumSize(bp);
        sec.add(b, BorderLayout.CENTER);
      } else {
        sec.add(item.getEditor());
      }
      sec.add(Box.createVerticalStrut(8));
    }
    sec.add(Box.createGlue());
    return sec;
  }

  public int itemCount() {
    return size();
  }

  public OptionItem item(int i) {
    return (OptionItem)elementAt(i);
  }
}
