package y.option;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * An {@link y.option.OptionItem} subclass for a file path.
 * The editor is the text of a {@link StringOptionItem} with a button
 * that opens a file chooser.
 */
public class FileOptionItem extends StringOptionItem {

  public FileOptionItem(String name, String path) {
    super(name, path);
  }

  /**
   * Returns "File".
   */
  public String getType() {
    return "File";
  }

  public JComponent getEditor() {
    // The listener works on the inherited editor field, not on the returned text component.
    JComponent text = super.getEditor();
    JButton browse = new JButton("...");
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The chooser opens at the path currently typed.
        JFileChooser chooser = new JFileChooser(editor.getText());
        if (chooser.showOpenDialog(editor) == JFileChooser.APPROVE_OPTION) {
          // Only the text changes; a cancelled dialog leaves it as is.
          editor.setText(chooser.getSelectedFile().getPath());
        }
      }
    });
    // Callers get this panel, not the text component.
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(text, BorderLayout.CENTER);
    panel.add(browse, BorderLayout.EAST);
    return panel;
  }
}
