package y.option;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * An {@link y.option.OptionItem} subclass for colors.
 * The editor is a button painted in the chosen color; pressing it opens
 * a color chooser. An undefined value is painted in COLOR_UNDEFINED.
 */
public class ColorOptionItem extends OptionItem {
  JButton editor;
  Color value;
  Color backupValue;

  public ColorOptionItem(String name, Color value) {
    super(name);
    this.backupValue = this.value = value;
  }

  /**
   * Returns "Color".
   */
  public String getType() {
    return "Color";
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object val) {
    value = (Color)val;
  }

  /**
   * Adopts the color shown by the editor, unless the value is still undefined.
   */
  public boolean adoptEditorValue() {
    // While undefined, the button shows the COLOR_UNDEFINED placeholder, which must not become the
    // value. Picking a color clears the flag first, so a picked color is adopted.
    if (!isValueUndefined()) value = editor.getBackground();
    return true;
  }

  public void resetValue() {
    value = backupValue;
    showValue();
  }

  /**
   * Needs the editor built by getEditor.
   */
  void showValue() {
    editor.setBackground(isValueUndefined() ? COLOR_UNDEFINED : value);
  }

  public JComponent getEditor() {
    editor = new JButton(" ");
    editor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Cancelling the chooser gives null, which leaves both the button and the undefined flag
        // unchanged.
        Color c = JColorChooser.showDialog(editor, getName(), editor.getBackground());
        if (c != null) {
          setValueUndefined(false);
          editor.setBackground(c);
        }
      }
    });
    showValue();
    return editor;
  }
}
