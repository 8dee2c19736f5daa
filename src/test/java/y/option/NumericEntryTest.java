/*
 * Types text into a NumericEntry's field and reads the value back, to see which typed values are
 * taken. A refused value keeps the last accepted one, and the field shows it again, so each
 * assertion depends on the ones before it.
 */
package y.option;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * NumericEntry takes a typed value only when it is a number within its bounds.
 */
public class NumericEntryTest {
  static int typeInt(NumericEntry e, String s) {
    e.getTextField().setText(s);
    return e.getIntValue();
  }

  @Test
  public void outOfRangeOrNotANumberIsRefused() {
    NumericEntry e = new NumericEntry(1, 300, 5);
    assertEquals(42, typeInt(e, "42"));
    // 301 is above the maximum of 300, so the earlier 42 stays, and the text field is set back to
    // it.
    assertEquals(42, typeInt(e, "301"));
    assertEquals("42", e.getTextField().getText());
    assertEquals(42, typeInt(e, "0"));
    assertEquals(42, typeInt(e, "abc"));
    assertEquals(42, typeInt(e, "2.5"));
    // 300 equals the maximum and is taken, so the bound is inclusive.
    assertEquals(300, typeInt(e, "300"));
    e.allowMaxOverFlow(true);
    e.allowMinUnderFlow(true);
    assertEquals(500, typeInt(e, "500"));
    assertEquals(-4, typeInt(e, "-4"));
    // With overflow allowed on both sides any integer is taken, but text that is not a number is
    // still refused.
    assertEquals(-4, typeInt(e, "x"));

    NumericEntry d = new NumericEntry(0.1, 10.0, 1.0, 2);
    assertEquals(1.0, d.getDoubleValue(), 0);
    assertEquals("1.0", d.getTextField().getText());
    d.getTextField().setText("10.5");
    assertEquals(1.0, d.getDoubleValue(), 0);
    d.getTextField().setText("x");
    assertEquals(1.0, d.getDoubleValue(), 0);
    d.getTextField().setText("7.25");
    assertEquals(7.25, d.getDoubleValue(), 1e-12);
    // 0.57 * 100 is 56.99999999999999: the slider must not truncate it
    assertEquals(0.57, new NumericEntry(0.0, 2.0, 0.57, 2).getDoubleValue(), 0);
    assertEquals(0.57, new NumericEntry(0.0, 0.57, 0.57, 2).getDoubleValue(), 0);
  }

  @Test
  public void undefinedIntItemKeepsItsValue() {
    IntOptionItem it = new IntOptionItem("I", 9, 0, 10);
    it.setValueUndefined(true);
    NumericEntry e = (NumericEntry)it.getEditor();
    assertEquals("", e.getTextField().getText());
    assertTrue(it.adoptEditorValue());
    // An undefined value shows an empty field, and adopting that empty text succeeds while keeping
    // 9.
    assertEquals(new Integer(9), it.getValue());
    // a number typed in and not confirmed with Enter is taken
    JTextField t = e.getTextField();
    t.setText("7");
    // Only the key listeners receive the 7 key, and no Enter follows, yet adopting takes the typed
    // 7 and clears the undefined state.
    for (KeyListener k : t.getKeyListeners()) k.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_7, '7'));
    assertTrue(it.adoptEditorValue());
    assertFalse(it.isValueUndefined());
    assertEquals(new Integer(7), it.getValue());
  }
}
