/*
 * Builds option handlers, changes their values through setters and through editors, and writes
 * them as XML and reads them back. sample() builds the two-section handler that several tests
 * share. roundTrip writes a handler to a byte buffer and reads it with the stream constructor, and
 * assertAlike compares two handlers item by item. Each test that reaches an item's editor calls
 * getEditor() first; edits in an editor reach the stored value only through checkValues and
 * commitValues, or through adoptEditorValue.
 */
package y.option;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Options built, edited through their editors, and written and read as XML.
 */
public class OptionHandlerTest {
  static final String[] MODELS = {"Random", "Deterministic", "As Is"};

  static OptionHandler sample() {
    OptionHandler oh = new OptionHandler("Grid");
    oh.useSection("Basic");
    // Both sections hold an item named Rows, 5 here and 7 in Advanced, which lets the tests show
    // that a lookup without a section takes the first match.
    oh.addInt("Rows", 5, 1, 300);
    oh.addEnum("Model", MODELS, 2);
    oh.addBool("Snap", true);
    oh.addDouble("Scale", 1.0, 0.1, 10.0);
    oh.addString("Title", "a b=c");
    oh.useSection("Advanced");
    oh.addInt("Rows", 7);
    oh.addDouble("Factor", 2.5);
    // Place is set by its text, Deterministic, which is at index 1 of MODELS.
    oh.addEnum("Place", MODELS, "Deterministic", new MappedListCellRenderer(new HashMap()));
    oh.addComment("One comment.\nTwo lines.");
    oh.addFile("File", "/tmp/x.gml");
    oh.addColor("Fill", Color.red);
    oh.addColor("Line", null);
    return oh;
  }

  @Test
  public void gettersReadTheValuesBySectionAndName() {
    OptionHandler oh = sample();
    assertEquals(2, oh.sectionCount());
    assertEquals(5, oh.getInt("Basic", "Rows"));
    assertEquals(7, oh.getInt("Advanced", "Rows"));
    assertEquals(5, oh.getInt("Rows")); // the first section's
    assertEquals(2, oh.getEnum("Model"));
    assertEquals("As Is", oh.getString("Model"));
    assertEquals(1, oh.getEnum("Place"));
    assertEquals(1, OptionHandler.getIndex(MODELS, oh.getString("Place")));
    assertTrue(oh.getBool("Snap"));
    assertEquals(1.0, oh.getDouble("Basic", "Scale"), 0);
    assertEquals(2.5, oh.getDouble("Factor"), 0);
    assertEquals("a b=c", oh.getString("Basic", "Title"));
    assertEquals("/tmp/x.gml", oh.getString("File"));
    assertEquals(Color.red, oh.get("Fill"));
    assertTrue(oh.getItem("Line").isValueUndefined());
    oh.set("Model", "Random");
    // set also accepts text, which is parsed here into the boolean false.
    oh.set("Snap", "false");
    assertEquals(0, oh.getEnum("Model"));
    assertFalse(oh.getBool("Snap"));
    try {
      // Factor is in Advanced, so asking for it in Basic must throw.
      oh.get("Basic", "Factor");
      fail();
    } catch (RuntimeException ex) {
    }
  }

  @Test
  public void editorsCommitOnlyOnAdoptAndResetRestores() {
    OptionHandler oh = sample();
    assertNotNull(oh.getEditor());
    ((NumericEntry)((IntOptionItem)oh.getItem("Basic", "Rows")).editor).getTextField().setText("42");
    ((EnumOptionItem)oh.getItem("Model")).editor.setSelectedIndex(0);
    ((BoolOptionItem)oh.getItem("Snap")).editor.setSelected(false);
    ((NumericEntry)((DoubleOptionItem)oh.getItem("Scale")).editor).getTextField().setText("2.25");
    ((JTextField)((DoubleOptionItem)oh.getItem("Factor")).editor).setText("-1.5");
    ((FileOptionItem)oh.getItem("File")).editor.setText("/tmp/y.gml");
    ((ColorOptionItem)oh.getItem("Fill")).editor.setBackground(Color.blue);
    ((ColorOptionItem)oh.getItem("Line")).editor.setBackground(Color.green);
    // Cancel: nothing committed
    assertEquals(5, oh.getInt("Basic", "Rows"));
    assertEquals("As Is", oh.get("Model"));
    assertTrue(oh.getBool("Snap"));
    assertEquals(2.5, oh.getDouble("Factor"), 0);
    assertEquals(Color.red, oh.get("Fill"));
    // Ok
    assertTrue(oh.checkValues());
    // checkValues confirms that every editor holds valid text, and then commitValues writes the
    // editors into the values; Advanced Rows, whose editor was not touched, keeps 7.
    oh.commitValues();
    assertEquals(42, oh.getInt("Basic", "Rows"));
    assertEquals(7, oh.getInt("Advanced", "Rows"));
    assertEquals("Random", oh.get("Model"));
    assertFalse(oh.getBool("Snap"));
    assertEquals(2.25, oh.getDouble("Scale"), 0);
    assertEquals(-1.5, oh.getDouble("Factor"), 0);
    assertEquals("/tmp/y.gml", oh.getString("File"));
    assertEquals(Color.blue, oh.get("Fill"));
    assertTrue(oh.getItem("Line").isValueUndefined()); // not picked: stays undefined
    // Reset
    oh.resetValues();
    // resetValues restores the initial values and puts them back into the editors, so Fill's
    // editor shows red again, and the next commit writes the defaults, Factor 2.5 included.
    assertEquals(5, oh.getInt("Basic", "Rows"));
    assertEquals(2, oh.getEnum("Model"));
    assertTrue(oh.getBool("Snap"));
    assertEquals(1.0, oh.getDouble("Scale"), 0);
    assertEquals("/tmp/x.gml", oh.getString("File"));
    assertEquals(Color.red, ((ColorOptionItem)oh.getItem("Fill")).editor.getBackground());
    oh.commitValues();
    assertEquals(5, oh.getInt("Basic", "Rows"));
    assertEquals(2.5, oh.getDouble("Factor"), 0);
    assertEquals(Color.red, oh.get("Fill"));
  }

  @Test
  public void badTextIsRefusedByTheCheck() {
    OptionHandler oh = new OptionHandler("t");
    OptionItem i = oh.addInt("I", 1);
    OptionItem d = oh.addDouble("D", 1.0);
    oh.getEditor();
    ((JTextField)((IntOptionItem)i).editor).setText("1.5");
    ((JTextField)((DoubleOptionItem)d).editor).setText("x");
    // 1.5 is not an integer and x is not a number, so both checks fail.
    assertFalse(i.checkEditorValue());
    assertFalse(d.checkEditorValue());
    assertFalse(d.adoptEditorValue());
    // The failed adopt leaves the stored 1.0 in place.
    assertEquals(1.0, oh.getDouble("D"), 0);
  }

  static OptionHandler roundTrip(OptionHandler oh) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    oh.write(out);
    // The handler is read back, through the InputStream constructor, from exactly the bytes that
    // write produced.
    return new OptionHandler(new ByteArrayInputStream(out.toByteArray()));
  }

  static void assertAlike(OptionHandler a, OptionHandler b, String skipType) {
    assertEquals(a.getName(), b.getName());
    assertEquals(a.sectionCount(), b.sectionCount());
    for (int i = 0; i < a.sectionCount(); i++) {
      OptionSection s = a.section(i), t = b.section(i);
      assertEquals(s.getName(), t.getName());
      int k = 0;
      for (int j = 0; j < s.size(); j++) {
        OptionItem x = s.item(j);
        // Items of skipType in a are skipped, and k counts only the items of b that were matched,
        // so the final size check fails if b holds extra items; with a null skipType nothing is
        // skipped, because equals(null) is false.
        if (x.getType().equals(skipType)) continue;
        OptionItem y = t.item(k++);
        assertEquals(x.getName(), y.getName());
        assertEquals(x.getType(), y.getType());
        assertEquals(x.getValue(), y.getValue());
      }
      assertEquals(k, t.size());
    }
  }

  @Test
  public void writtenHandlerReadsBackAlike() {
    OptionHandler oh = sample();
    OptionHandler back = roundTrip(oh);
    assertAlike(oh, back, "Color"); // the reader knows no "Color"
    // The whole enum range survives the round trip, not just the chosen value.
    assertArrayEquals(MODELS, ((EnumOptionItem)back.getItem("Place")).getEnumRange());

    OptionHandler flat = new OptionHandler("flat");
    flat.addBool("B", false);
    flat.addInt("I", -3);
    String xml = flat.toString();
    // A handler built without useSection writes no SECTION element and still reads back alike.
    assertEquals(-1, xml.indexOf("SECTION"));
    back = roundTrip(flat);
    assertAlike(flat, back, null);
    assertFalse(back.getBool("B"));
    assertEquals(-3, back.getInt("I"));
  }

  @Test
  public void quotesInAValueAndAnUnquotedValueAreRead() {
    OptionHandler oh = new OptionHandler("q");
    oh.addString("S", "say \"hi\" <b> & &lt;");
    // The angle brackets in the value are escaped in the XML, and reading restores the string
    // exactly, including the literal text &lt;, which must not come back as a bracket.
    assertEquals(-1, oh.toString().indexOf("<b>"));
    assertEquals("say \"hi\" <b> & &lt;", roundTrip(oh).getString("S"));
    // The hand-written XML leaves the handler name unquoted, and the reader must still accept it.
    String xml = "<OPTIONHANDLER name=q>\n<ITEM name=\"B\" value=\"true\" type=\"Bool\"></ITEM>\n</OPTIONHANDLER>";
    assertTrue(new OptionHandler(new ByteArrayInputStream(xml.getBytes())).getBool("B"));
  }

  @Test
  public void aFailingStreamIsClosedAndAnError() {
    final boolean[] closed = {false};
    try {
      new OptionHandler(new InputStream() {
        public int read() throws IOException { throw new IOException("gone"); }
        public void close() { closed[0] = true; }
      });
      fail();
    } catch (UncheckedIOException expected) {
    }
    // The read fails with an IOException; the constructor reports it as an UncheckedIOException
    // and has closed the stream by then.
    assertTrue(closed[0]);
  }
}
