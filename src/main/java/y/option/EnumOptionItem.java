package y.option;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

/**
 * An {@link y.option.OptionItem} subclass for a choice among the elements
 * of a range, edited with a combo box.
 * Its value is the selected element.
 */
public class EnumOptionItem extends OptionItem {
  JComboBox editor;
  Object[] range;
  int index;
  int backupIndex;
  ListCellRenderer renderer;

  /**
   * Creates an item whose selected element is <code>range[index]</code>.
   */
  public EnumOptionItem(String name, Object[] range, int index) {
    super(name);
    this.range = range;
    // setValue leaves backupIndex alone, so resetValue always returns to this index.
    this.backupIndex = this.index = index;
  }

  /**
   * Creates an item whose selected element is <code>defaultItem</code>.
   */
  public EnumOptionItem(String name, Object[] range, Object defaultItem) {
    // Resolves defaultItem to its position in range.
    this(name, range, OptionHandler.getIndex(range, defaultItem));
  }

  /**
   * Returns "Enum".
   */
  public String getType() {
    return "Enum";
  }

  /**
   * Returns the selected element.
   */
  public Object getValue() {
    // Throws if index lies outside range.
    return range[index];
  }

  /**
   * Selects the given element of the range.
   */
  public void setValue(Object val) {
    index = OptionHandler.getIndex(range, val);
  }

  /**
   * Returns the index of the selected element.
   */
  public int getIndex() {
    return index;
  }

  public Object[] getEnumRange() {
    // This is the same array the item holds, so changes to it show in getValue.
    return range;
  }

  /**
   * Sets the renderer that shows the elements in the editor.
   */
  public void setRenderer(ListCellRenderer renderer) {
    // Only affects editors built afterwards; an existing combo box keeps its renderer.
    this.renderer = renderer;
  }

  public boolean adoptEditorValue() {
    // The combo box is built from range itself, so its indices are range positions.
    index = editor.getSelectedIndex();
    return true;
  }

  public void resetValue() {
    index = backupIndex;
    editor.setSelectedIndex(index);
  }

  public JComponent getEditor() {
    editor = new JComboBox(range);
    if (renderer != null) editor.setRenderer(renderer);
    // Selected after the renderer is set.
    editor.setSelectedIndex(index);
    return editor;
  }
}
