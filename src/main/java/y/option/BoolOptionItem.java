/*
 * Holds a boolean option value, a backup of the constructed value, and a check box editor;
 * getEditor must run before adoptEditorValue or resetValue, which both use the box it creates.
 */
package y.option;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import y.util.YUtil;

/**
 * An {@link y.option.OptionItem} subclass for boolean values,
 * edited with a check box.
 */
public class BoolOptionItem extends OptionItem {
  JCheckBox editor;
  boolean value;
  boolean backupValue;

  public BoolOptionItem(String name, boolean value) {
    super(name);
    this.backupValue = this.value = value;
  }

  /**
   * Returns "Bool".
   */
  public String getType() {
    return "Bool";
  }

  public Object getValue() {
    return Boolean.valueOf(value);
  }

  public void setValue(Object val) {
    // Non-Boolean input goes through its trimmed string, so only "true" in any letter case gives
    // true, and null or other text gives false rather than failing.
    value = YUtil.getBool(val);
  }

  public boolean adoptEditorValue() {
    value = editor.isSelected();
    return true;
  }

  public void resetValue() {
    value = backupValue;
    editor.setSelected(value);
  }

  public JComponent getEditor() {
    editor = new JCheckBox();
    editor.setSelected(value);
    return editor;
  }
}
