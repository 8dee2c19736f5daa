package y.option;

/**
 * An {@link y.option.OptionItem} that shows a fixed text without a name label:
 * a {@link StringOptionItem} whose text area is not editable.
 * Its value is the text.
 */
public class CommentOptionItem extends StringOptionItem {

  /**
   * Creates a comment shown in a text area with the given number of rows.
   */
  public CommentOptionItem(String text, int rows) {
    // The empty name is never shown, because wantsVisibleName returns false.
    super("", text, rows);
    // Cleared after the superclass constructor, which takes no editable flag.
    editable = false;
  }

  /**
   * Returns "Comment".
   */
  public String getType() {
    return "Comment";
  }

  /**
   * Returns false: a comment is shown without its name.
   */
  public boolean wantsVisibleName() {
    return false;
  }
}
