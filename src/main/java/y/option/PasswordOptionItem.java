/*
 * Option whose string value is edited in a masked password field. The constructor's value is kept
 * as the backup that reset goes back to; setValue leaves that backup unchanged.
 */
package y.option;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PasswordOptionItem extends OptionItem {
  JTextField editor;
  String value;
  String backupValue;

  public PasswordOptionItem(String name, String value) {
    super(name);
    this.backupValue = value;
    this.value = value;
  }

  public String getType() {
    return "Password";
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
   * Writes to the editor field, so getEditor must have run before this is called.
   */
  public void resetValue() {
    value = backupValue;
    editor.setText(value);
  }

  public JComponent getEditor() {
    editor = new JPasswordField(value);
    final Dimension prefDim = editor.getPreferredSize();
    // A width of 1000 lets the field widen in a box layout while keeping its preferred height.
    prefDim.width = 1000;
    editor.setMaximumSize(prefDim);
    return editor;
  }
}
