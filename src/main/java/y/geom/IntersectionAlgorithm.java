package y.geom;

import java.util.Arrays;
import java.util.Comparator;

import y.base.ListCell;
import y.base.YList;

/**
 * Finds the pairs of plane objects whose bounding boxes intersect, that
 * is share an inner point (see {@link YRectangle#intersects}).
 * <p>
 * A line sweeps the plane from left to right. It meets the boxes in the
 * order of their left sides; each box it meets is checked against the
 * boxes it still crosses, and joins them.
 * </p>
 */
public class IntersectionAlgorithm
{
  /**
   * Receives the pairs found by {@link IntersectionAlgorithm#intersect}.
   */
  public static interface IntersectionHandler
  {
    /**
     * Called once for each pair of objects whose bounding boxes
     * intersect; a is the one the sweep line met first.
     */
    void checkIntersection(Object a, Object b);
  }

  public IntersectionAlgorithm()
  {
  }

  /**
   * Reports every pair of {@link PlaneObject}s of the list whose bounding
   * boxes intersect to the handler.
   */
  public void intersect(YList planeObjects, IntersectionHandler handler)
  {
    // Bounding boxes are read once. Each element must be a PlaneObject, or the cast throws.
    Object[] objects = planeObjects.toArray();
    final YRectangle[] box = new YRectangle[objects.length];
    // The sort works on indices, so box[i] and objects[i] stay paired.
    Integer[] order = new Integer[objects.length];
    for (int i = 0; i < objects.length; i++) {
      box[i] = ((PlaneObject) objects[i]).getBoundingBox();
      order[i] = Integer.valueOf(i);
    }
    // Arrays.sort on objects is stable, so boxes with equal left sides keep their list order.
    Arrays.sort(order, new Comparator() {
      public int compare(Object a, Object b)
      {
        return Double.compare(box[((Integer) a).intValue()].getX(), box[((Integer) b).intValue()].getX());
      }
    });

    // the boxes the sweep line crosses
    YList active = new YList();
    for (int k = 0; k < order.length; k++) {
      int i = order[k].intValue();
      double x = box[i].getX();
      ListCell cell = active.firstCell();
      while (cell != null) {
        // Taken before the cell may be removed.
        ListCell next = cell.succ();
        int j = ((Integer) cell.getInfo()).intValue();
        // A box ending at or left of x can meet neither this box nor any later one, since later
        // boxes start at x or to its right. So it leaves for good. Touching counts as no
        // intersection.
        if (box[j].getX() + box[j].getWidth() <= x)
          active.removeCell(cell);
        else if (YRectangle.intersects(box[j], box[i]))
          handler.checkIntersection(objects[j], objects[i]);
        cell = next;
      }
      // Added only after the checks, so a box is never paired with itself and each pair is
      // reported once.
      active.add(order[k]);
    }
  }
}
