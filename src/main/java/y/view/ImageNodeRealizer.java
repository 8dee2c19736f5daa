package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A node realizer drawn as an image scaled to its box.
 */
public class ImageNodeRealizer extends NodeRealizer
{
  private URL imageURL;
  private Image image;

  /** A realizer without image; it is drawn as an empty box. */
  public ImageNodeRealizer()
  {
  }

  /** A copy sharing the image of r. */
  public ImageNodeRealizer(ImageNodeRealizer r)
  {
    super(r);
    imageURL = r.imageURL;
    image = r.image;
  }

  public NodeRealizer createCopy()
  {
    return new ImageNodeRealizer(this);
  }

  public URL getImageURL()
  {
    return imageURL;
  }

  /**
   * Reads the image from the URL.
   * @throws IllegalArgumentException if the image cannot be read
   */
  public void setImageURL(URL url)
  {
    Image read;
    try {
      // ImageIO.read returns null, rather than throwing, when no registered reader accepts the
      // data. The check below handles that case.
      read = ImageIO.read(url);
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot read image " + url + ": " + e.getMessage());
    }
    if (read == null)
      throw new IllegalArgumentException("no image format fits " + url);
    // The fields are set only after a successful read, so a failed call leaves the old URL and
    // image in place.
    imageURL = url;
    image = read;
  }

  /** Gives the node the size of its image, if it has one. */
  public void setToImageSize()
  {
    if (image != null)
      setSize(image.getWidth(null), image.getHeight(null));
  }

  protected void paintNode(Graphics2D g)
  {
    if (image != null) {
      // The image is stretched to the box, whatever its own aspect ratio. The coordinates are
      // truncated to whole pixels.
      g.drawImage(image, (int) getX(), (int) getY(), (int) getWidth(), (int) getHeight(), null);
    } else {
      g.setStroke(LineType.LINE_1);
      g.setColor(Color.black);
      g.draw(new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()));
    }
  }
}
