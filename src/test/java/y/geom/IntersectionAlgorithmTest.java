package y.geom;

import static org.junit.Assert.*;

import java.util.TreeSet;

import org.junit.Test;

import y.base.YList;

/**
 * The sweep that reports the pairs of intersecting boxes.
 */
public class IntersectionAlgorithmTest
{
  /**
   * A plane object is given only by its bounding box.
   */
  static class Box implements PlaneObject
  {
    String name;
    YRectangle box;

    Box(String name, double x, double y, double w, double h)
    {
      this.name = name;
      box = new YRectangle(x, y, w, h);
    }

    public YRectangle getBoundingBox()
    {
      return box;
    }
  }

  @Test
  public void reportsEachIntersectingPairOnce()
  {
    YList boxes = new YList();
    boxes.add(new Box("long", 0, 100, 500, 10));   // active all the sweep long
    boxes.add(new Box("a", 0, 0, 10, 10));
    boxes.add(new Box("e", 450, 95, 10, 10));      // reaches into long
    boxes.add(new Box("b", 5, 5, 10, 10));         // overlaps a
    boxes.add(new Box("c", 10, 0, 5, 4));          // touches a, lies above b
    boxes.add(new Box("d", 2, 2, 2, 2));           // inside a
    boxes.add(new Box("f", 200, 0, 10, 300));      // crosses long
    final TreeSet pairs = new TreeSet();
    new IntersectionAlgorithm().intersect(boxes, new IntersectionAlgorithm.IntersectionHandler() {
      public void checkIntersection(Object p, Object q)
      {
        String s = ((Box) p).name, t = ((Box) q).name;
        // add returns false for a pair seen before, in either order, so a second report fails.
        assertTrue(pairs.add(s.compareTo(t) < 0 ? s + "-" + t : t + "-" + s));
      }
    });
    // a and c share only the line x = 10 and are not reported. b overlaps neither c nor d.
    assertEquals("[a-b, a-d, e-long, f-long]", pairs.toString());
  }
}
