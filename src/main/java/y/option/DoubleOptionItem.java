package y.option;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTextField;

import y.util.YUtil;

/**
 * An {@link y.option.OptionItem} subclass for double values.
 * A bounded item is edited with a {@link NumericEntry}, an unbounded one
 * with a text field.
 */
public class DoubleOptionItem extends OptionItem {
  double value;
  double backupValue;
  double min;
  double max;
  int precision;
  /**
   * Stays false for the two-argument constructor; min, max and precision are then unused.
   */
  boolean hasBounds;
  JComponent editor;

  /**
   * Creates an unbounded double option item.
   */
  public DoubleOptionItem(String name, double value) {
    super(name);
    this.backupValue = this.value = value;
  }

  /**
   * Creates a bounded double option item whose editor shows two decimals.
   */
  public DoubleOptionItem(String name, double value, double min, double max) {
    this(name, value, min, max, 2);
  }

  /**
   * Creates a bounded double option item whose editor shows
   * <code>precision</code> decimals.
   */
  public DoubleOptionItem(String name, double value, double min, double max, int precision) {
    // Sets both value and backup before the bounds.
    this(name, value);
    this.min = min;
    this.max = max;
    this.precision = precision;
    this.hasBounds = true;
  }

  /**
   * Returns "Double".
   */
  public String getType() {
    return "Double";
  }

  public Object getValue() {
    return new Double(value);
  }

  public void setValue(Object val) {
    value = YUtil.getDouble(val);
  }

  /**
   * Returns the value in the editor, or null if its text is not a number.
   */
  Double editorValue() {
    // A NumericEntry always yields a number, so a bounded item never fails checkEditorValue.
    if (editor instanceof NumericEntry) return new Double(((NumericEntry)editor).getDoubleValue());
    try {
      // The text is trimmed before parsing, so " 1e3 " gives 1000.0; any non-number text throws
      // and yields null.
      return new Double(YUtil.getDouble(((JTextField)editor).getText()));
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  public boolean checkEditorValue() {
    return editorValue() != null;
  }

  public boolean adoptEditorValue() {
    Double d = editorValue();
    // On invalid text the old value is kept and false tells the caller.
    if (d == null) return false;
    value = d.doubleValue();
    return true;
  }

  public void resetValue() {
    value = backupValue;
    if (editor instanceof NumericEntry) ((NumericEntry)editor).setValue(value);
    else ((JTextField)editor).setText("" + value);
  }

  public JComponent getEditor() {
    if (hasBounds) {
      editor = new NumericEntry(min, max, value, precision);
    } else {
      editor = new JTextField("" + value);
      Dimension d = editor.getPreferredSize();
      // Only the maximum width is capped; the height stays at the preferred height, so the field
      // does not grow taller.
      d.width = 500;
      editor.setMaximumSize(d);
    }
    return editor;
  }
}
