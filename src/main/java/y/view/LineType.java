package y.view;

import java.awt.BasicStroke;
import java.util.Vector;

/**
 * Description of a linetype.
 * Information about width, stroke-type, line-style and so on
 */

public class LineType extends BasicStroke {
  /**
   * Lookup table indexed [style][width-1]. Row LINE_STYLE holds 7 entries and row DASHED_STYLE
   * holds 5.
   */
  private static LineType[][] lineTypes;

  private byte lineStyle;

  /** line with width of 1.0*/
  public final static LineType LINE_1 = new LineType(1.0f);
  /** line with width of 2.0*/
  public final static LineType LINE_2 = new LineType(2.0f);
  /** line with width of 3.0*/
  public final static LineType LINE_3 = new LineType(3.0f);
  /** line with width of 4.0*/
  public final static LineType LINE_4 = new LineType(4.0f);
  /** line with width of 5.0*/
  public final static LineType LINE_5 = new LineType(5.0f);
  /** line with width of 6.0*/
  public final static LineType LINE_6 = new LineType(6.0f);
  /** line with width of 7.0*/
  public final static LineType LINE_7 = new LineType(7.0f);

  /** dashed line with width of 1.0*/
  public final static LineType DASHED_1 = new LineType(1.0f, 0, 0, 10.0f,new float[]{4.0f}, 0.0f, LineType.DASHED_STYLE);
  /** dashed line with width of 2.0*/
  public final static LineType DASHED_2 = new LineType(2.0f, 0, 0, 10.0f,new float[]{4.0f}, 0.0f, LineType.DASHED_STYLE);
  /** dashed line with width of 3.0*/
  public final static LineType DASHED_3 = new LineType(3.0f, 0, 0, 10.0f,new float[]{4.0f}, 0.0f, LineType.DASHED_STYLE);
  /** dashed line with width of 4.0*/
  public final static LineType DASHED_4 = new LineType(4.0f, 0, 0, 10.0f,new float[]{4.0f}, 0.0f, LineType.DASHED_STYLE);
  /** dashed line with width of 5.0*/
  public final static LineType DASHED_5 = new LineType(5.0f, 0, 0, 10.0f,new float[]{4.0f}, 0.0f, LineType.DASHED_STYLE);

  /** Style of normal lines. */
  public final static byte LINE_STYLE = 0;
  /** Style of dashed lines. */
  public final static byte DASHED_STYLE = 1;

  static {
    // This block must stay below the constant declarations. Static initializers run in text order,
    // so placed earlier it would store nulls.
    lineTypes = new LineType[2][];
    lineTypes[0] = new LineType[7];
    lineTypes[1] = new LineType[5];

    lineTypes[LINE_STYLE][0] = LINE_1;
    lineTypes[LINE_STYLE][1] = LINE_2;
    lineTypes[LINE_STYLE][2] = LINE_3;
    lineTypes[LINE_STYLE][3] = LINE_4;
    lineTypes[LINE_STYLE][4] = LINE_5;
    lineTypes[LINE_STYLE][5] = LINE_6;
    lineTypes[LINE_STYLE][6] = LINE_7;

    lineTypes[DASHED_STYLE][0] = DASHED_1;
    lineTypes[DASHED_STYLE][1] = DASHED_2;
    lineTypes[DASHED_STYLE][2] = DASHED_3;
    lineTypes[DASHED_STYLE][3] = DASHED_4;
    lineTypes[DASHED_STYLE][4] = DASHED_5;
  }

  /**
   * Private constructor, since instances are only available via
   * the predefined constants.
   */
  private LineType(float width) {
    super(width);
    // The width-only constructor always yields a solid line.
    lineStyle = LINE_STYLE;
  }

  /**
   * Private constructor, since instances are only available via
   * the predefined constants.
   */
  private LineType(
    float width,
    int cap,
    int join,
    float miterlimit,
    float[] dash,
    float dash_phase,
    byte lineStyle) {
    super(width, cap, join, miterlimit, dash, dash_phase);
    this.lineStyle = lineStyle;
  }
  /**
   * Returns a pre-defined LineType with specified attributes.
   * @param lineWidth line width.
   * @param lineStyle line style.
   * @return pre-defined LineType with specified attributes.
   */
  public static LineType getLineType(int lineWidth, byte lineStyle) {
    // The width is clamped into the range the style provides: getLineType(0, LINE_STYLE) gives
    // LINE_1 and getLineType(9, DASHED_STYLE) gives DASHED_5. A style other than LINE_STYLE or
    // DASHED_STYLE throws ArrayIndexOutOfBoundsException.
    if (lineWidth <= 0) {
      lineWidth = 1;
    }
    else if (lineWidth > lineTypes[lineStyle].length) {
      lineWidth = lineTypes[lineStyle].length;
    }
    return lineTypes[lineStyle][lineWidth-1];
  }

  /**
   * Returns the line style of this line type.
   * @return the line style of this line type.
   */
  public byte getLineStyle() {
    return lineStyle;
  }

  /*
   * Returns the selectable line types in a vector
   */
  public static Vector availableLineTypes() {
    // Lists widths 1 to 5 of both styles. LINE_6 and LINE_7 are reachable only through their
    // constants or getLineType.
    Vector result = new Vector();
    result.add(LINE_1);
    result.add(LINE_2);
    result.add(LINE_3);
    result.add(LINE_4);
    result.add(LINE_5);
    result.add(DASHED_1);
    result.add(DASHED_2);
    result.add(DASHED_3);
    result.add(DASHED_4);
    result.add(DASHED_5);
    return result;
  }

}
