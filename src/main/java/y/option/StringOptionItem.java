/*
 * Option holding a string, edited in a text area. The area has the given number of rows and is
 * scrolled when there is more than one. The constructor's value is the backup that reset restores,
 * and setValue never changes that backup.
 */
package y.option;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StringOptionItem extends OptionItem {
  JTextArea editor;
  String value;
  String backupValue;
  boolean editable;
  int rows;

  /**
   * With rows 1 getEditor returns the bare text area, and with rows greater than 1 it returns the
   * area inside a JScrollPane.
   */
  public StringOptionItem(String name, String value, int rows) {
    super(name);
    this.backupValue = value;
    this.value = value;
    this.rows = rows;
    editable = true;
  }

  public StringOptionItem(String name, String value) {
    this(name, value, 1);
  }

  public String getType() {
    return "String";
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object val) {
    value = (String)val;
  }

  public boolean adoptEditorValue() {
    value = editor.getText();
    return true;
  }

  /**
   * This needs getEditor to have run first, because it also puts the backup text into the editor.
   */
  public void resetValue() {
    value = backupValue;
    editor.setText(value);
  }

  public JComponent getEditor() {
    editor = new JTextArea(rows, 5);
    // The first key press in an undefined item clears the flag and turns the background from grey
    // to white. Later presses do nothing here.
    editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (isValueUndefined()) {
          setValueUndefined(false);
          editor.setBackground(Color.white);
        }
      }
    });
    // An undefined value leaves the area empty and grey instead of showing the stored text.
    if (isValueUndefined()) editor.setBackground(OptionItem.COLOR_UNDEFINED);
    else editor.setText(value);
    final Dimension prefDim = editor.getPreferredSize();
    prefDim.width = 1000;
    editor.setMaximumSize(prefDim);
    editor.setEditable(editable);
    if (rows > 1) return new JScrollPane(editor);
    return editor;
  }
}
