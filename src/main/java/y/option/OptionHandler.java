package y.option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;

import y.util.D;
import y.util.YUtil;

/**
 *	Option Handler to manage (storing and editing) options.
 *	<h4>Sections</h4>
 *	Options are grouped into collections of sections.
 *	Each option belongs to one section.
 *	Since options with the same name are allowed, but must belong
 *	to different sections, options can be identified with category and name.
 *	<h4>Options</h4>
 *	Options can have values of one of the following types:
 *  <ul>
 *  <li>integers</li>
 *  <li>doubles</li>
 *  <li>booleans</li>
 *  <li>strings</li>
 *  <li>files</li>
 *  <li>color</li>
 *  <li>enumerations (of objects)</li>
 *  </ul>
 *	A name string is used to identify the option.
 *	<h4>Specifications of options</h4>
 *	This handler can serialize its sections and options
 *  as XML into a stream.
 *  Values of option items are written as strings.
 *  <br>
 */
public class OptionHandler {
  /**
   * Placeholder section that holds items added before any useSection call. The first useSection
   * replaces it, write emits no SECTION tag for it, and getEditor shows it without tabs.
   */
  private OptionSection dummySection;
  String name;
  Vector sections;
  OptionSection currentSection;
  boolean wasSuccess;
  JDialog dialog;
  boolean editorDisabled;
  int editorWidth;

  public final static byte OK_RESET_CANCEL_BUTTONS = 0;
  public final static byte OK_APPLY_CANCEL_BUTTONS = 1;
  public final static byte OK_CANCEL_BUTTONS = 2;
  public final static byte OK_RESET_APPLY_CANCEL_BUTTONS = 3;

  /**
   * Creates and initializes an empty handler.
   */
  public OptionHandler(String name) {
    // Starts with the unnamed dummy section so the add methods work before any section is chosen.
    this.name = name;
    sections = new Vector(10);
    currentSection = dummySection = new OptionSection("");
    sections.add(currentSection);
  }

  /**
   * Creates a handler from a valid option file.
   */
  public OptionHandler(InputStream is) {
    StringBuffer sb = new StringBuffer();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
      // Reads the whole stream into memory first, decoding with the platform default charset,
      // because the tokenizer needs one string.
      for (int c;(c = r.read()) != -1;) sb.append((char)c);
    } catch (IOException ioex) {
      throw new UncheckedIOException(ioex);
    }
    sections = new Vector(10);
    name = new String("");
    currentSection = dummySection = new OptionSection("");
    sections.add(currentSection);
    /*parse*/
    XMLToolTokenizer tk = new XMLToolTokenizer(sb.toString());
    Properties p = XMLTools.findTag(tk, "OPTIONHANDLER");
    // The handler name comes from the OPTIONHANDLER tag's attributes, with NONAME if it has no
    // name attribute.
    setName(p.getProperty("name", "NONAME"));
    // The loop only ends when nextTag returns null; reading is never set to false.
    for (boolean reading = true;reading;) {
      p = new Properties();
      // A fresh Properties object per tag keeps attributes from leaking between tags. Tags other
      // than SECTION and ITEM are ignored.
      String tag = XMLTools.nextTag(tk, p);
      if (tag == null) break;
      else if (tag.equals("SECTION")) {
        // The first SECTION tag replaces the dummy section; a repeated section name switches back
        // to the existing section.
        useSection(p.getProperty("name", "NONAME"));
      } else if (tag.equals("ITEM")) {
        String name = p.getProperty("name", "NONAME");
        String type = p.getProperty("type", "String");
        String value = p.getProperty("value", "");
        // Types not listed here add no item.
        if (type.equals("String")) {
          addString(name, value);
        } else if (type.equals("Int")) {
          try {
            // A value that does not parse is reported through D.show and no item is added, so a
            // later getInt for that name throws.
            addInt(name, Integer.parseInt(value));
          } catch (NumberFormatException nfex) {
            D.show(nfex);
          }
        } else if (type.equals("Bool")) {
          // Anything other than "true", ignoring case, reads as false.
          addBool(name, Boolean.valueOf(value));
        } else if (type.equals("Enum")) {
          String range = p.getProperty("range", "");
          // Range entries are separated by ':', and empty entries are skipped. If value matches no
          // entry the index stays 0. For range "a:b:c" and value "b", the index is 1.
          StringTokenizer tkr = new StringTokenizer(range, ":");
          String[] list = new String[tkr.countTokens()];
          int index = 0;
          for (int i = 0; i < list.length; i++) {
            list[i] = tkr.nextToken();
            if (list[i].equals(value)) index = i;
          }
          addEnum(name, list, index);
        } else if (type.equals("Double")) {
          try {
            addDouble(name, Double.parseDouble(value));
          } catch (NumberFormatException nfex) {
            D.show(nfex);
          }
        } else if (type.equals("Comment")) {
          // For comments the text is taken from the value attribute; the name attribute is not
          // used.
          addComment(value);
        } else if (type.equals("File")) {
          addFile(name, value);
        }
      }
    }
    D.bug(this, "Option handler read:");
    D.bug(this, toString());
  }

  /**
   * Sets the name of this OptionHandler.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the name of this OptionHandler
   */
  public String getName() {
    return name;
  }

  /**
   * Creates an entry in the current section with the given
   * name and value of type String pointing to a file.
   */
  public FileOptionItem addFile(String name, String val) {
    FileOptionItem it = new FileOptionItem(name, val);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name and int value.
   */
  public OptionItem addInt(String name, int val) {
    IntOptionItem it = new IntOptionItem(name, val);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name, minimum value and maximum value and int value.
   */
  public OptionItem addInt(String name, int val, int min, int max) {
    IntOptionItem it = new IntOptionItem(name, val, min, max);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name and double value.
   */
  public OptionItem addDouble(String name, double val) {
    DoubleOptionItem it = new DoubleOptionItem(name, val);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name, minimum value and maximum value and double value.
   */
  public OptionItem addDouble(String name, double val, double min, double max) {
    DoubleOptionItem it = new DoubleOptionItem(name, val, min, max);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name, minimum value, maximum value and double value.
   */
  public OptionItem addDouble(String name, double val, double min, double max, int precision) {
    DoubleOptionItem it = new DoubleOptionItem(name, val, min, max, precision);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name and array of enumertive entries.
   * The given index is used to set the currently selected item.
   */
  public EnumOptionItem addEnum(String name, Object[] vals, int index) {
    EnumOptionItem item = new EnumOptionItem(name, vals, index);
    currentSection.add(item);
    return item;
  }

  /**
   * Creates an entry in the current section with the given
   * name and array of enumertive entries.
   * Additionally a renderer can be installed to handle the view of the value.
   */
  public EnumOptionItem addEnum(String name, Object[] vals, Object defItem, ListCellRenderer cr) {
    EnumOptionItem item = new EnumOptionItem(name, vals, defItem);
    item.setRenderer(cr);
    currentSection.add(item);
    return item;
  }

  /**
   * Creates an entry in the current section with the given
   * name and boolean value.
   */
  public OptionItem addBool(String name, boolean val) {
    BoolOptionItem it = new BoolOptionItem(name, val);
    currentSection.add(it);
    return it;
  }

  /**
   * Adds the given item to the current section.
   */
  public OptionItem addItem(OptionItem it) {
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name and String value.
   */
  public OptionItem addString(String name, String val) {
    StringOptionItem it = new StringOptionItem(name, val);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name and String value.
   */
  public OptionItem addString(String name, String val, int rows) {
    StringOptionItem it = new StringOptionItem(name, val, rows);
    currentSection.add(it);
    return it;
  }

  /**
   * Creates an entry in the current section with the given
   * name and color value.
   */
  public OptionItem addColor(String name, Object val) {
    // Any non-Color value, null included, gives a white item flagged as undefined, which shows
    // with the undefined background.
    OptionItem it;
    if (val instanceof Color) it = new ColorOptionItem(name, (Color)val);
    else {
      it = new ColorOptionItem(name, Color.white);
      it.setValueUndefined(true);
    }
    addItem(it);
    return it;
  }

  /**
   * Adds a comment to the current section.
   */
  public void addComment(String comment, int rows) {
    CommentOptionItem item = new CommentOptionItem(comment, rows);
    currentSection.add(item);
  }

  /**
   * Adds a comment with default size to the current section.
   */
  public void addComment(String comment) {
    // 14 is the default row count for comments.
    addComment(comment, 14);
  }

  /**
   * Sets the first item with this name, searching sections in order; throws if there is none.
   */
  public void set(String name, Object val) {
    getItem(name).setValue(val);
  }

  /**
   * Returns the <I>int</I> value of the entry with the given section and name.
   */
  public int getInt(String category, String name) {
    return YUtil.getInt(get(category, name));
  }

  /**
   * Returns the <I>int</I> value of the entry with the given name.
   */
  public int getInt(String name) {
    return YUtil.getInt(get(name));
  }

  /**
   * Returns the <I>double</I> value of the entry with the given section and name.
   */
  public double getDouble(String category, String name) {
    return YUtil.getDouble(get(category, name));
  }

  /**
   * Returns the <I>double</I> value of the entry with the given name.
   */
  public double getDouble(String name) {
    return YUtil.getDouble(get(name));
  }

  /**
   * Returns the <I>boolean</I> value of the entry with the given name.
   */
  public boolean getBool(String name) {
    return YUtil.getBool(get(name));
  }

  /**
   * Returns the <I>boolean</I> value of the entry with the given section and name.
   */
  public boolean getBool(String category, String name) {
    return YUtil.getBool(get(category, name));
  }

  /**
   * Returns the <I>String</I> value of the entry with the given name.
   */
  public String getString(String name) {
    return (String)get(name);
  }

  /**
   * Returns the <I>String</I> value of the entry with the given section and name.
   */
  public String getString(String category, String name) {
    return (String)get(category, name);
  }

  /**
   * Returns the selected index of the enumeration entry with the given name.
   */
  public int getEnum(String name) {
    return ((EnumOptionItem)getItem(name)).getIndex();
  }

  /**
   * Returns the value from the OptionItem identified by the two
   * names, the section name and the item name.
   * <B>Throws a RuntimeException</B> if no item can be found.
   */
  public Object get(String category, String name) {
    return getItem(category, name).getValue();
  }

  /**
   * The result is cast to byte, so indices above 127 wrap: index 200 comes back as -56. Returns -1
   * when no entry equals elm. A null entry in range throws.
   */
  public static byte getIndex(Object[] range, Object elm) {
    for (int i = 0; i < range.length; i++) {
      if (range[i].equals(elm)) return (byte)i;
    }
    return -1;
  }

  /**
   * Returns the OptionItem identified by the two
   * names, the section name and the item name.
   * <B>Throws a RuntimeException</B> if no item can be found.
   */
  public OptionItem getItem(String category, String name) {
    // Takes the first section with this name and the first item in it with this name. A missing
    // section throws the same exception as a missing item.
    OptionItem o = null;
    OptionSection s = section(category);
    if (s != null) {
      for (int i = 0; i < s.size(); i++) {
        if (s.item(i).getName().equals(name)) {
          o = s.item(i);
          break;
        }
      }
    }
    if (o == null) throw new RuntimeException("No such Option: [" + category + "," + name + "]");
    else return o;
  }

  /**
   * Returns the value from the OptionItem identified by the
   * item name.
   * <B>Throws a RuntimeException</B> if no item can be found.
   */
  public Object get(String name) {
    return getItem(name).getValue();
  }

  /**
   * Returns the OptionItem identified by the
   * name.
   * <B>Throws a RuntimeException</B> if no item can be found.
   */
  public OptionItem getItem(String name) {
    OptionItem o = null;
    // Sections are searched in insertion order and the first match wins. In main, getItem("Rows")
    // returns the Basic item, not the Advanced one.
    for (int j = 0; j < sections.size() && o == null; j++) {
      OptionSection s = section(j);
      for (int i = 0; i < s.size(); i++) {
        if (s.item(i).getName().equals(name)) {
          o = s.item(i);
          break;
        }
      }
    }
    if (o == null) throw new RuntimeException("No such Option: [" + name + "]");
    else return o;
  }

  /**
   * Sets the preferred width of the editor GUI components.
   */
  public void setPreferredEditorWidth(int w) {
    editorWidth = w;
  }

  /**
   * Clears this handler by removing all sections and items.
   */
  public void clear() {
    sections.clear();
    currentSection = dummySection = new OptionSection("");
    sections.add(currentSection);
  }

  /**
   * Tells the handler that all options following the
   * statement are for the section with the given name.
   */
  public OptionSection useSection(String sectionName) {
    // While only the dummy section exists, the sections list is cleared and the dummy section is
    // replaced by the named one.
    if (currentSection == dummySection) {
      sections.clear();
      currentSection = new OptionSection(sectionName);
      sections.add(currentSection);
    } else {
      OptionSection o = section(sectionName);
      if (o != null) currentSection = o;
      else {
        currentSection = new OptionSection(sectionName);
        sections.add(currentSection);
      }
    }
    return currentSection;
  }

  /**
   * Returns the section with the given index.
   * <B>Throws a RuntimeException</B> if the index is out of valid range.
   */
  public OptionSection section(int i) {
    // An index out of range throws ArrayIndexOutOfBoundsException from Vector.
    return (OptionSection)sections.elementAt(i);
  }

  /**
   * Returns the number of sections handled by this handler.
   */
  public int sectionCount() {
    return sections.size();
  }

  /**
   * Returns the section with the given name.
   * If no such section exist, this method returns <B>null</B>
   */
  public OptionSection section(String name) {
    for (int i = 0; i < sections.size(); i++) {
      OptionSection d = (OptionSection)sections.elementAt(i);
      if (d.getName().equals(name)) return d;
    }
    return null;
  }

  /**
   * Shows the option editor in a separate modal dialog.
   * @return true iff editor was closed with OK button.
   */
  public boolean showEditor() {
    return showEditor(null);
  }

  /**
   * Shows the option editor in a separate modal dialog.
   * This dialog is associated with the given parent frame.
   * @return true iff editor was closed with OK button.
   */
  public boolean showEditor(Frame f) {
    return showEditor(f, OK_RESET_CANCEL_BUTTONS);
  }

  /**
   * Shows the option editor in a separate modal dialog associated
   * with the given parent frame.
   * @param buttonConfiguration the desired button configuration <B>const byte</B>
   * @return true iff editor was closed with OK button.
   */
  public boolean showEditor(Frame f, final byte buttonConfiguration) {
    // While the editor is disabled, reports success without showing a dialog.
    if (editorDisabled) return true;
    wasSuccess = false;
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Every button press clears the flag. Only OK with valid values sets it, so Cancel, Apply,
        // Reset or closing the window all yield false.
        wasSuccess = false;
        final String cmd = ae.getActionCommand();
        if (cmd.equals("Ok")) {
          // All items are checked before any value is committed, so invalid input never leads to a
          // partial commit.
          if (checkValues()) {
            commitValues();
            wasSuccess = true;
            closeDialog();
          }
        } else if (cmd.equals("Cancel")) {
          closeDialog();
        } else if (cmd.equals("Reset")) {
          resetValues();
        } else if (cmd.equals("Apply")) {
          commitValues();
        }
      }
    };
    Container p = new JPanel(new BorderLayout());
    JComponent c = getEditor();
    Container q = new JPanel();
    JButton ko = new JButton("Ok");
    ko.addActionListener(l);
    q.add(ko);
    ko.requestFocus();
    if (buttonConfiguration == OK_RESET_CANCEL_BUTTONS ||
      buttonConfiguration == OK_RESET_APPLY_CANCEL_BUTTONS) {
      JButton kr = new JButton("Reset");
      kr.addActionListener(l);
      q.add(kr);
    }
    if (buttonConfiguration == OK_APPLY_CANCEL_BUTTONS ||
      buttonConfiguration == OK_RESET_APPLY_CANCEL_BUTTONS) {
      JButton ka = new JButton("Apply");
      ka.addActionListener(l);
      q.add(ka);
    }
    JButton kc = new JButton("Cancel");
    kc.addActionListener(l);
    q.add(kc);
    p.add(c, "Center");
    p.add(q, "South");
    // Empty options remove JOptionPane's own buttons so only the panel's buttons appear.
    JOptionPane op = new JOptionPane(p);
    op.setOptions(new Object[]{});
    // createDialog gives a modal dialog, so setVisible blocks until closeDialog or the window is
    // closed; wasSuccess is read only after that.
    dialog = op.createDialog(f, "Options");
    dialog.setVisible(true);
    dialog.dispose();
    return wasSuccess;
  }

  /**
   * Returns the GUI component of this handler designed for option editing.
   */
  public JComponent getEditor() {
    // The first section can only be the dummy if no section was ever named, so the dummy is the
    // only section and needs no tabs.
    if (sections.elementAt(0) == dummySection) {
      OptionSection sec = section(0);
      JComponent editor = sec.getEditor(editorWidth);
      editor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createRaisedBevelBorder()));
      return editor;
    } else {
      JTabbedPane tabPane = new JTabbedPane();
      for (int i = 0; i < sections.size(); i++) {
        OptionSection sec = section(i);
        // Each call builds new editor components. Items keep references to the latest ones, which
        // commitValues, checkValues and resetValues then read.
        tabPane.add(sec.getName(), sec.getEditor(editorWidth));
      }
      return tabPane;
    }
  }

  /**
   * Disposing the dialog ends the modal setVisible call in showEditor.
   */
  void closeDialog() {
    dialog.dispose();
  }

  /**
   * Copies each editor's content into its item. Requires getEditor to have been called, since
   * items read their editor components.
   */
  public void commitValues() {
    for (int i = 0; i < sections.size(); i++) {
      OptionSection sec = section(i);
      for (int j = 0; j < sec.size(); j++) {
        OptionItem item = sec.item(j);
        item.adoptEditorValue();
      }
    }
  }

  /**
   * Stops at the first item whose editor holds an invalid value and shows an error dialog with no
   * parent.
   */
  public boolean checkValues() {
    for (int i = 0; i < sections.size(); i++) {
      OptionSection sec = section(i);
      for (int j = 0; j < sec.size(); j++) {
        OptionItem item = sec.item(j);
        if (!item.checkEditorValue()) {
          JOptionPane.showMessageDialog(null, "Illegal Input Value!!!", "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Resets all values of all options.
   */
  public void resetValues() {
    // Restores each item's reset value. For string and password items this also rewrites the
    // editor text, so an editor must exist.
    for (int i = 0; i < sections.size(); i++) {
      OptionSection sec = section(i);
      for (int j = 0; j < sec.size(); j++) {
        OptionItem item = sec.item(j);
        item.resetValue();
      }
    }
  }

  /**
   * Writes this handler as a XML formatted stream to the
   * given output stream. This puts the handler in a serialized state.
   */
  public void write(OutputStream out) {
    // Closing this PrintStream at the end also closes the given stream.
    PrintStream ps = new PrintStream(out);
    String q = "\"";
    ps.println("<OPTIONHANDLER name=" + q + getName() + q + ">");
    for (int i = 0; i < sections.size(); i++) {
      OptionSection g = section(i);
      /*
       * if the section is the dummy section
       * do not mark them with a section flag
       */
      if (g != dummySection) ps.println("<SECTION name=" + q + g.getName() + q + ">");
      for (int j = 0; j < g.size(); j++) {
        OptionItem it = g.item(j);
        // Only the value is escaped. '&' is replaced first so the entities added next are not
        // escaped again. For example, a"b becomes a&amp;quot;b only if the order is changed; as
        // written it becomes a&quot;b.
        ps.print("<ITEM name=" + q + it.getName() + q + " " +
          "value" + "=" + q + String.valueOf(it.getValue()).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + q + " " +
          "type" + "=" + q + it.getType() + q);
        // Enum ranges are joined with ':', which matches how the reading constructor splits them.
        // The range must hold at least one entry.
        if (it instanceof EnumOptionItem) {
          ps.print(" range=" + q);
          Object[] range = ((EnumOptionItem)it).getEnumRange();
          for (int k = 0; k < range.length - 1; k++) ps.print(range[k] + ":");
          ps.print(range[range.length - 1] + q);
        }
        ps.print(">");
        ps.println("</ITEM>");
      }
      if (g != dummySection) ps.println("</SECTION>");
    }
    ps.println("</OPTIONHANDLER>");
    ps.close();
  }

  /**
   * Returns a string representation of this option handler in XML format.
   */
  public String toString() {
    // Writes into a byte buffer and decodes it with the platform default charset.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    write(bos);
    return bos.toString();
  }

  /**
   * Demo: the same item names appear in two sections, so values are read with the section name
   * given.
   */
  public static void main(String[] args) {
    OptionHandler oh = new OptionHandler("Grid");
    oh.useSection("Basic");
    oh.addInt("Rows", 5, 1, 300);
    oh.addInt("Columns", 5, 1, 20);
    String[] models = new String[]{"Random", "Deterministic", "Buba"};
    oh.addEnum("Model", models, 2);
    oh.addBool("BlaFasel options", true);
    oh.addInt("Good Rows", 300, -1, 300);
    oh.addInt("Bad Columns", 5, -1, 20);
    oh.useSection("Advanced");
    oh.addInt("Rows", 5);
    oh.addInt("Columns", 5, 1, 100);
    oh.addComment("Well, here is a useless Comment.");
    oh.addDouble("Good Rows", 300.0, -1.0, 300.0);
    oh.addComment("Well, here is a another useless Comment.\nThis time multilined");
    oh.addDouble("Bad Columns", 5.0);
    oh.addFile("File", "blafasel");
    oh.useSection("Info");
    oh.addComment("This is a useless waste of time.\nthis is a useless line.\nThis is it.");
    if (oh.showEditor()) {
      D.bug("B Row = " + oh.getInt("Basic", "Rows"));
      D.bug("A Row = " + oh.getInt("Advanced", "Rows"));
    } else {
      D.bug("cancelled");
    }
    System.out.println(oh);
    // Exits explicitly because the Swing event thread would keep the JVM running.
    System.exit(0);
  }
}
