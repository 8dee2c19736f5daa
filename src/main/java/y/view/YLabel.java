package y.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;

import y.geom.YPoint;
import y.layout.LabelLayout;

/**
 * A label: a text, possibly several lines, and an optional icon, drawn
 * in a box. Where the box goes is up to the subclass: it keeps an offset
 * from its owner, computed lazily by {@link #calculateOffset()} from the
 * label model whenever it has been marked dirty.
 */
public abstract class YLabel implements LabelLayout
{
  /** Lines are centred in the box. */
  public static final byte ALIGN_CENTER = 0;
  /** Lines start at the left of the box. */
  public static final byte ALIGN_LEFT = 1;
  /** Lines end at the right of the box. */
  public static final byte ALIGN_RIGHT = 2;

  /** The space between the box and its content. */
  private static final double INSET = 2;
  /**
   * Measurements use this fixed context, not that of the Graphics the label is painted on.
   */
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  /** The label model code of the subclass. */
  protected byte model;
  /** The position code of the subclass. */
  protected byte placement;
  /** The offset of the box from the owner, valid unless marked dirty. */
  protected double offsetX;
  protected double offsetY;

  /**
   * The offset starts dirty, so the first read computes it.
   */
  private boolean offsetDirty = true;
  private String text = "";
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  private Color textColor = Color.black;
  private byte alignment = ALIGN_CENTER;
  private Icon icon;
  private boolean visible = true;
  private boolean backgroundOn;
  /** The size of the box; negative while it has to be measured. */
  private double width = -1;
  private double height;

  public YLabel()
  {
  }

  /** The upper left corner of the box in world coordinates. */
  public abstract YPoint getLocation();

  /** Sets the label model by its code. */
  public abstract void setModel(byte model);

  /**
   * Computes the offset from the label model and the model parameter,
   * by calling {@link #setOffset(double, double)}.
   */
  public abstract void calculateOffset();

  public byte getModel()
  {
    return model;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
    // New text changes the size, and with it the offset.
    setSizeDirty();
  }

  public Font getFont()
  {
    return font;
  }

  public void setFont(Font font)
  {
    this.font = font;
    setSizeDirty();
  }

  public Color getTextColor()
  {
    return textColor;
  }

  public void setTextColor(Color textColor)
  {
    // The text colour does not affect the size, so nothing is marked dirty.
    this.textColor = textColor;
  }

  /** One of ALIGN_CENTER, ALIGN_LEFT and ALIGN_RIGHT. */
  public byte getAlignment()
  {
    return alignment;
  }

  public void setAlignment(byte alignment)
  {
    // Alignment moves lines within the box but leaves its size alone.
    this.alignment = alignment;
  }

  public Icon getIcon()
  {
    return icon;
  }

  /** Sets an icon shown left of the text; null for none. */
  public void setIcon(Icon icon)
  {
    this.icon = icon;
    setSizeDirty();
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  /** Whether the box is filled white below the text. */
  public boolean isBackgroundOn()
  {
    return backgroundOn;
  }

  public void setBackground(boolean on)
  {
    backgroundOn = on;
  }

  /** The x-offset of the box from the owner. */
  public double getOffsetX()
  {
    if (offsetDirty)
      calculateOffset();
    return offsetX;
  }

  /** The y-offset of the box from the owner. */
  public double getOffsetY()
  {
    if (offsetDirty)
      calculateOffset();
    return offsetY;
  }

  /** Sets the offset of the box from the owner. */
  public void setOffset(double x, double y)
  {
    offsetX = x;
    offsetY = y;
    // Any offset set here counts as valid until the next change marks it dirty.
    offsetDirty = false;
  }

  /** Makes the next read of the offset recompute it. */
  protected void setOffsetDirty()
  {
    offsetDirty = true;
  }

  private void setSizeDirty()
  {
    width = -1;
    setOffsetDirty();
  }

  /** The width of the box. */
  public double getWidth()
  {
    measure();
    return width;
  }

  /** The height of the box. */
  public double getHeight()
  {
    measure();
    return height;
  }

  /** The lines of the text. */
  private String[] lines()
  {
    // The limit of -1 keeps trailing empty lines, so "a\n" counts as two lines.
    return text.split("\n", -1);
  }

  private void measure()
  {
    if (width >= 0)
      return;
    String[] lines = lines();
    double w = 0;
    for (int i = 0; i < lines.length; i++)
      w = Math.max(w, font.getStringBounds(lines[i], FRC).getWidth());
    // Every line gets the height of "X". Three lines of height 15 give 45, and the box becomes 49.
    double h = lines.length * font.getLineMetrics("X", FRC).getHeight();
    if (icon != null) {
      // The gap between icon and text is added only if there is text width. Text 40 wide with a
      // 16-wide icon gives 58, and the box becomes 62.
      w += icon.getIconWidth() + (w > 0 ? INSET : 0);
      h = Math.max(h, icon.getIconHeight());
    }
    width = w + 2 * INSET;
    height = h + 2 * INSET;
  }

  /** Paints the box: background, icon and text, unless invisible. */
  public void paint(Graphics2D g)
  {
    if (!visible)
      return;
    YPoint p = getLocation();
    double w = getWidth();
    double h = getHeight();
    if (backgroundOn) {
      g.setColor(Color.white);
      g.fill(new Rectangle2D.Double(p.getX(), p.getY(), w, h));
    }
    double x = p.getX() + INSET;
    if (icon != null) {
      // The icon is centred vertically in the box.
      icon.paintIcon(null, g, (int) x, (int) (p.getY() + (h - icon.getIconHeight()) / 2));
      x += icon.getIconWidth() + INSET;
    }
    // This is the room right of the icon that the lines are aligned within.
    double textWidth = p.getX() + w - INSET - x;
    g.setFont(font);
    g.setColor(textColor);
    LineMetrics lm = font.getLineMetrics("X", FRC);
    String[] lines = lines();
    for (int i = 0; i < lines.length; i++) {
      double free = textWidth - font.getStringBounds(lines[i], FRC).getWidth();
      double lx = x + (alignment == ALIGN_LEFT ? 0 : alignment == ALIGN_RIGHT ? free : free / 2);
      // drawString takes the baseline, so the ascent is added to the top of each line.
      g.drawString(lines[i], (float) lx, (float) (p.getY() + INSET + i * lm.getHeight() + lm.getAscent()));
    }
  }

  /** Writes text, appearance, model and offset. */
  public void write(ObjectOutputStream out) throws IOException
  {
    // The icon is not part of the stream.
    out.writeByte(0); // version
    out.writeUTF(text);
    out.writeObject(font);
    out.writeObject(textColor);
    out.writeByte(alignment);
    out.writeBoolean(visible);
    out.writeBoolean(backgroundOn);
    out.writeByte(model);
    out.writeByte(placement);
    // The getters compute a dirty offset before it is written.
    out.writeDouble(getOffsetX());
    out.writeDouble(getOffsetY());
  }

  /** Reads what {@link #write(ObjectOutputStream)} wrote. */
  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // The version byte is read and ignored.
    in.readByte();
    // The setters for text and font mark the size dirty; the colour is set directly because it has
    // no effect on size.
    setText(in.readUTF());
    setFont((Font) in.readObject());
    textColor = (Color) in.readObject();
    alignment = in.readByte();
    visible = in.readBoolean();
    backgroundOn = in.readBoolean();
    setModel(in.readByte());
    placement = in.readByte();
    // This is set last, after the setters above have marked the offset dirty, so the stored offset
    // stands. Arguments are evaluated left to right, so x is read before y.
    setOffset(in.readDouble(), in.readDouble());
  }
}
