/*
 * Abstract base for one named option. A subclass holds the value, builds a Swing editor for it,
 * and moves values between the editor and the item when the handler checks, commits or resets
 * them. The base keeps the name, the tooltip text and the undefined flag.
 */
package y.option;

import java.awt.Color;

import javax.swing.JComponent;

public abstract class OptionItem {
  private String tipText;
  protected String name;
  boolean valueUndefined;
  public final static Color COLOR_UNDEFINED = Color.lightGray;
  public final static Object UNDEFINED = new Object();

  protected OptionItem() {
    name = "";
  }

  protected OptionItem(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setTipText(String tipText) {
    this.tipText = tipText;
  }

  public String getTipText() {
    return tipText;
  }

  /**
   * OptionSection reads this to choose the layout. True puts a right-aligned name label beside the
   * editor, and false lets the editor fill the row alone.
   */
  public boolean wantsVisibleName() {
    return true;
  }

  public abstract String getType();

  public abstract Object getValue();

  public abstract void setValue(Object value);

  public abstract JComponent getEditor();

  public abstract boolean adoptEditorValue();

  public abstract void resetValue();

  /**
   * The handler calls this on every item before committing on Ok, and any false blocks the commit.
   * By default every value is accepted.
   */
  public boolean checkEditorValue() {
    return true;
  }

  public void setValueUndefined(boolean b) {
    valueUndefined = b;
  }

  public boolean isValueUndefined() {
    return valueUndefined;
  }
}
