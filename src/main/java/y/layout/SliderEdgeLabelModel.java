package y.layout;

import y.base.YList;
import y.geom.LineSegment;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.geom.YPointPath;
import y.geom.YVector;

/**
 * This longview model arranges the labels along an edge path. A label can be placed center, above or below the edge P_i-P_(i+1) with distances minDist and maxDist from the edge.<br>
 * The labels are distributed along the path, such that each of the bounding box sides is meant to stay at a constant distance from the edge.
 */
public class SliderEdgeLabelModel implements EdgeLabelModel {

  /** Preferred label position at the center of an edge. */
  public final static byte CENTER_SLIDER = 0;

  /** Preferred label position above or below and edge. */
  public final static byte SIDE_SLIDER = 1;

  /** Placement of the label at the middle of the segment*/
  public final static byte CENTER_RATIO = 0;

  /**
   * Placement of the label as nearest as possible to the tail point.
   *
   */
  public final static byte TAIL_RATIO = 1;

  /**
   * Placement of the label as nearest as possible to the head point.
   *
   */
  public final static byte HEAD_RATIO = 2;

  /**
   * Placement of the label as far as possible to the left
   *
   */
  public final static byte LEFT_RATIO = 3;

  /**
   * Placement of the label as far as possible to the right
   *
   */
  public final static byte RIGHT_RATIO = 4;

  /**
   * The minimum distance scales the first candidate offset away from the segment. The maximum
   * distance bounds the outward rounds in getLabelCandidates.
   */
  private double minDistance = 1;

  private double maxDistance = 1;

  private double density = 1.0;

  private byte mode = CENTER_SLIDER;

  /**
   * Instanciate a new SliderEdgeLabelModel
   * @param mode: The preferred position of the label. Possible values: CENTER_SLIDER and SIDE_SLIDER
   */
  public SliderEdgeLabelModel(byte mode) {
    // Only CENTER_SLIDER and SIDE_SLIDER yield positions in getModelPositions. Any other value
    // makes it return null.
    this.mode = mode;
  }

  /**
   * Set the distances of the label from the regarded edge segment.
   * @param minDist The minimum distance between the edge segment and the bounding box of a label.
   * @param maxDist The maximum distance between the edge segment and the bounding box of a label.
   */
  public void setDistances(double minDist, double maxDist) {
    minDistance = minDist;
    maxDistance = maxDist;
  }

  /**
   * Set the density of placement candidates.
   * Every candidate is associated with a position where to put a label
   * relative to the position of the adjacent edge segement.
   * @param density The density of the candidates created along each edge segment.
   */
  public void setDensity(double density) {
    // Density multiplies the number of ratios per segment and divides the outward step in
    // getOffsetVec.
    this.density = density;
  }

  /**
   * The default parameters the edge label model instance has.
   * This can be used when creating items interactively, in order
   * refer to an initial label model parameter.
   */
  public Object getDefaultParameter() {
    // default parameter for CENTER_SLIDER and SIDE_SLIDER
    if (mode == SIDE_SLIDER) {
      // The side default starts on segment 0 at ratio 0 with HEAD_RATIO and no offset.
      return new ModelParameter(0, 0, new YVector(0, 0), HEAD_RATIO, 0);
    } else {
      return new ModelParameter(0, 0.5, new YVector(0, 0), CENTER_RATIO, 0);
    }

  }

  /**
   * Calculates the label plaement
   * The label placement is along the path. Each candidate computes the position accordingly.
   * @param labelSize  The preferred size of the regarded label to place.
   * @param el   The layout of the associated edge.
   * @param source  The node the edge starts at.
   * @param target  The node the edge ends at.
   * @param parameter  Instance of ModelParameter, that decribes the segment of the path
   *                   that the label is associated with, the preffered position at the segment,
   *                    the distance from the edge segments end points, the placement side
   *                    according to the segment slope.
   * @return The top left position of the label.
   */
  public YPoint getLabelPlacement(YDimension labelSize, EdgeLayout el, NodeLayout source, NodeLayout target, Object parameter) {
    ModelParameter mParam = (ModelParameter) parameter;

    int segment = mParam.getSegmentNumber();
    byte position = mParam.getLabelPosition();
    double ratio =  mParam.getRatio();
    YVector off =  mParam.getOffsetVector();

    // clip ends of edge on source border ends
    YPointPath path = LayoutTool.getEdgeClippedOnBB(el, source, target, 10.0);
    LineSegment ls = path.getLineSegment(segment);
    // A segment number past the clipped path falls back to the source node's top-left corner.
    if (ls == null) return new YPoint(source.getX(), source.getY());

    YPoint sP = ls.getFirstEndPoint();
    YPoint tP = ls.getSecondEndPoint();

    // Top-left corner = segment start + offset from the ratio + stored offset vector.
    return YPoint.add(YVector.add(calcOffset(ratio, sP, tP, labelSize, position), off), sP);
  }

  /**
   * Return a list of EdgeLabelCandidate specific to this model.
   * @return the candidate list
   */
  public YList getLabelCandidates(EdgeLabelLayout labelLayout, EdgeLayout edgeLayout, NodeLayout sourceLayout, NodeLayout targetLayout) {
    byte[] modelPositions = getModelPositions(mode);
    YDimension labelSize = new YDimension(labelLayout.getBox().getWidth(), labelLayout.getBox().getHeight());
    double xWidth = labelSize.getWidth();
    double yWidth = labelSize.getHeight();

    YList candidates = new YList();

    // Calculate edge path for the label to be placed along with and belonging arrays
    // ofset values for offsetMode operations
    YPointPath path = LayoutTool.getEdgeClippedOnBB(edgeLayout, sourceLayout, targetLayout, 10.0);
    YPointCursor pC = path.points();

    if (!pC.ok()) {
      // there was just a source and no target, this must not happen here
      return candidates;
    }

    // One entry per segment: a path of n points has n-1 segments.
    double[] offsetRatios = new double[path.length() - 1];
    double[] offsetDifs = new double[path.length() - 1];
    double allLength = calculateCurveOffsetValues(path, offsetRatios, offsetDifs);

    // Each pass moves the previous point into tempSourcePoint, so the segment runs from the
    // earlier to the later path point.
    YPoint tempTargetPoint = pC.point();
    pC.next();
    YPoint tempSourcePoint;
    int segment = 0;
    while (pC.ok()) {
      tempSourcePoint = tempTargetPoint;
      tempTargetPoint = pC.point();
      double deltaXSigned = tempTargetPoint.getX() - tempSourcePoint.getX();
      double deltaYSigned = tempTargetPoint.getY() - tempSourcePoint.getY();

      double[] ratios = getPotentialRatios(deltaXSigned, deltaYSigned, xWidth, yWidth);

      for (int j = 0; j < modelPositions.length; j++) {
        boolean cornerContact = false;
        if (modelPositions[j] == CENTER_RATIO) {
          cornerContact = true;
        }

        // Offset of the label (like height) in the direction orthogonal to the edge segment
        YVector userOffset = getOffsetVec(deltaXSigned, deltaYSigned, xWidth, yWidth, modelPositions[j]);

        YVector tempMinOffset = YVector.getNormal(userOffset);
        tempMinOffset.scale(minDistance); // get a vector in the direction of orthogonal
        // to the segment with given length

        int counter = 0; // count how often the maximum offset is reached.
        // Each round shifts all candidates of this position one more userOffset outward. It stops
        // after five rounds, when the next shift would reach maxDistance, or after one round in
        // CENTER_SLIDER mode.
        do {
          counter++;
          for (int i = 0; i < ratios.length; i++) {
            // real offset of the label (ratio * (length + userWidth) )
            YPoint point = YPoint.add(YVector.add(calcOffset(ratios[i], tempSourcePoint, tempTargetPoint, labelSize, modelPositions[j]), tempMinOffset), tempSourcePoint);

            // absolute ratio
            double longRatio = ((offsetDifs[segment] / allLength) + (ratios[i] * (offsetRatios[segment])));

            // The parameter copies tempMinOffset, so the growth at the end of this round does not
            // change candidates already stored.
            ModelParameter mp = new ModelParameter(segment, ratios[i], tempMinOffset, modelPositions[j], longRatio);

            EdgeLabelCandidate  elc = new EdgeLabelCandidate(point, labelSize, mp, labelLayout, cornerContact);
            candidates.add(elc);
          }
          tempMinOffset.add(userOffset); // increase Offset distance
          // repeat while the next offset stays below maxDist.
        } while (YVector.add(tempMinOffset, userOffset).length() < maxDistance && mode != CENTER_SLIDER && counter < 5);
        // at most five rounds per position.
      }
      pC.next();
      segment++;
    }

    return candidates;
  }


  /**
   * Returns the offset vector for the given segment direction and label position.
   * Returns a zero vector for the center position.
   */
  public YVector getOffsetVec(double deltaX, double deltaY, double xWidth, double yWidth, byte offsetMode) {

    YVector userOffset;
    // Compares the segment slope with the label's height/width ratio. A vertical segment (deltaX
    // 0, deltaY not 0) takes this branch.
    if (Math.abs(deltaY / deltaX) > yWidth / xWidth) { // regard as longview (x)
      if (deltaY >= 0) {
        userOffset = new YVector(xWidth/ density, 0);
      } else {
        userOffset = new YVector(-xWidth/ density, 0);
      }
      // define how offsetMode changes with slove (denpending also of the offsetMode)
      if (deltaY > 0 && offsetMode == HEAD_RATIO) {
        offsetMode = RIGHT_RATIO;
      }
      if (deltaY <= 0 && offsetMode == HEAD_RATIO) {
        offsetMode = LEFT_RATIO;
      }
      if (deltaY > 0 && offsetMode == TAIL_RATIO) {
        offsetMode = LEFT_RATIO;
      }
      if (deltaY <= 0 && offsetMode == TAIL_RATIO) {
        offsetMode = RIGHT_RATIO;
      }
    } else { // longview (y)
      if (deltaX <= 0) {
        userOffset = new YVector(0, yWidth/ density);
      } else {
        userOffset = new YVector(0, -yWidth/ density);
      }
      if (deltaX > 0 && offsetMode == HEAD_RATIO) {
        offsetMode = LEFT_RATIO;
      }
      if (deltaX <= 0 && offsetMode == HEAD_RATIO) {
        offsetMode = RIGHT_RATIO;
      }
      if (deltaX > 0 && offsetMode == TAIL_RATIO) {
        offsetMode = RIGHT_RATIO;
      }
      if (deltaX <= 0 && offsetMode == TAIL_RATIO) {
        offsetMode = LEFT_RATIO;
      }
    }

    switch (offsetMode) {
    case CENTER_RATIO:
      userOffset = new YVector(0, 0); // its recentered in any case
      break;

    case TAIL_RATIO:
      break;

    case HEAD_RATIO:
      // Reversing the step makes the offset grow toward the opposite side.
      userOffset.scale(-1);
      break;

    case LEFT_RATIO:
      break;

    case RIGHT_RATIO:
      userOffset.scale(-1);
      break;

    default:
      System.out.println("Unknown position model");
      break;
    }

    return userOffset;
  }

  private static final byte[] getModelPositions(byte mode) {
    if (mode == CENTER_SLIDER) {
      return new byte[] {CENTER_RATIO};
    } else if (mode == SIDE_SLIDER) {
      return new byte[]{LEFT_RATIO, RIGHT_RATIO};
    }
    System.err.println("SliderEdgeLabelModel:: ERROR - placement model "+mode+" unknown!");
    return null;
  }

  // gets an array of ratio values, which indicate the placement
  // of the symmetric center of a label
  // with slope deltaY/deltaX and label width (xWidth/yWidth) of the edge source points
  private double[] getPotentialRatios(double deltaX, double deltaY, double xWidth, double yWidth) {
    deltaX = Math.abs(deltaX);
    deltaY = Math.abs(deltaY);

    double ratios[];
    int counter = 0;

    double xLen;
    double h;
    double max = 0;

    if (!(deltaX / xWidth > deltaY / yWidth)) { // longview y
      // Ratio count is floor(length along the dominant axis / label extent), at least 2, plus
      // (density-1)*(denominator-1), capped at 20. Example: deltaX 100, xWidth 20, density 1 gives
      // ratios 0, 0.25, 0.5, 0.75, 1, then -0.2 and 1.2.
      int denominator = Math.max((int) Math.floor(Math.abs(deltaY / yWidth)), 2);
      max = Math.min((int) (denominator + (density - 1) * (denominator - 1)), 20);
      h = 1.0 / (max - 1);
      xLen = yWidth / deltaY;

    } else { // longview x
      int denominator = Math.max((int) Math.floor(Math.abs(deltaX / xWidth)), 2);
      max = Math.min((int) (denominator + (density - 1) * (denominator - 1)), 20);
      h = 1.0 / (max - 1);
      xLen = xWidth / deltaX;
    }

    // Room for the evenly spaced ratios plus two per whole step of density.
    ratios = new double[(int) (max + 2 * (density))];

    for (int i = 0; i < max; i++) {
      ratios[i] = h * i;
    }

    // Extra ratios lie before 0 and beyond 1 by multiples of one label extent, so labels may slide
    // past the segment ends.
    for (int i = 1; i <= density; i++) {
      ratios[counter + (int) max] = -xLen  * (i / density);
      ratios[counter + (int) max + 1] = 1 + xLen  * (i / density);
      counter = counter + 2;
    }
    return ratios;
  }

  // assume input is in source point coordinates
  private YPoint calcOffset(double ratio, YPoint source, YPoint target, YDimension labelSize, byte preferredPosition) {
    double dX = target.getX() - source.getX();
    double dY = target.getY() - source.getY();
    double dxq = Math.abs(dX);
    double dyq = Math.abs(dY);

    double slope = dY / dX;
    // Width and height are kept at least 0.01 so slopeWidth and the offset ratios never divide by
    // zero.
    double xWidth = Math.max(0.01, labelSize.getWidth());
    double yWidth = Math.max(0.01, labelSize.getHeight());
    double slopeWidth = yWidth / xWidth;

    // the same ratio is applied to both coordinates
    double offsetRatio;

    if (dxq / xWidth > dyq / yWidth) { // longview y
      // Maps ratio 0 to 1 unit after the segment start and ratio 1 to label extent plus 1 before
      // its end. For dxq 100 and xWidth 20, ratio 1 gives 0.79, so the label's far edge stops at
      // 99.
      offsetRatio = ratio * (1 - (2 / dxq) - xWidth / dxq) + 1 / dxq;

    } else { // longview x
      offsetRatio = ratio * (1 - (2 / dyq) - yWidth / dyq) + 1 / dyq;
    }
    double sXOffset = dX * offsetRatio;
    double tYOffset = dY * offsetRatio;

    if (preferredPosition == CENTER_RATIO) { // center:
      if (Math.abs(slope) < slopeWidth) { // longview y
        if (dX < 0) {
          // On a segment running toward smaller x, the label is shifted by its full width so that
          // it stays on the same side of the segment.
          sXOffset = sXOffset - xWidth;
        }
        tYOffset = tYOffset - yWidth / 2;
      } else { // longview x
        if (dY < 0) {
          tYOffset = tYOffset - yWidth;
        }
        sXOffset  = sXOffset - xWidth / 2;
      }
    } else {
      if (Math.abs(slope) < slopeWidth) { // longview y

        boolean isUP = isUP(preferredPosition, dX, dY);
        if (dX < 0) { // flip the label around the edge's vertical
          sXOffset = sXOffset - xWidth;
        }
        if (isUP) {
          tYOffset = tYOffset - yWidth;
        }

        // correct for increasing slope
        if (slope > 0) {
          if (dX > 0 && !(isUP)) {
            tYOffset += Math.abs(slope) * xWidth;
          }
          if (dX < 0 && isUP) {
            tYOffset -= Math.abs(slope) * xWidth;
          }
        }

        // correct for decreasing slope
        if (slope < 0) {
          if (dX > 0 && isUP) {
            tYOffset -= Math.abs(slope) * xWidth;
          }
          if (dX < 0 && !(isUP)) {
            tYOffset += Math.abs(slope) * xWidth;
          }
        }

      } else { // longview x
        boolean isLEFT = isLEFT(preferredPosition, dX, dY);
        if (dY < 0) { // flip the label around the edge's horizontal
          tYOffset = tYOffset - yWidth;
        }
        if (isLEFT) {
          sXOffset = sXOffset - xWidth;
      }
        // From here on slope holds dx/dy, so the corrections below use the same form as the branch
        // above.
        slope = 1 / slope;

        // correct for increasing slope
        if (slope > 0) {
          if (dY > 0 && !(isLEFT)) {
            sXOffset += Math.abs(slope) * yWidth;
          }
          if (dY < 0 && isLEFT) {
            sXOffset -= Math.abs(slope) * yWidth;
          }
        }

        // correct for decreasing slope
        if (slope < 0) {
          if (dY > 0 && isLEFT) {
            sXOffset -= Math.abs(slope) * yWidth;
          }
          if (dY < 0 && !(isLEFT)) {
            sXOffset += Math.abs(slope) * yWidth;
          }
        }
      }
    }

    return new YPoint(sXOffset, tYOffset); // offset labels topleft point
 }

  /**
   * HEAD_RATIO is always up and TAIL_RATIO never is. LEFT_RATIO is up for dX > 0 and RIGHT_RATIO
   * for dX < 0. dX of 0 gives false.
   */
  private static boolean isUP(byte preferredPosition, double dX, double dY) {
    if (preferredPosition == HEAD_RATIO) {
      return true;
    } else if (preferredPosition == TAIL_RATIO) {
      return false;
    } else if (dX > 0 && preferredPosition == LEFT_RATIO) {
      return true;
    } else if (dX < 0 && preferredPosition == RIGHT_RATIO) {
      return true;
    }
    return false;
  }

  private static boolean isLEFT(byte preferredPosition, double dX, double dY) {
    if (preferredPosition == HEAD_RATIO) {
      return true;
    } else if (preferredPosition == TAIL_RATIO) {
      return false;
    } else if (dY > 0 && preferredPosition == RIGHT_RATIO) {
      return true;
    } else if (dY < 0 && preferredPosition == LEFT_RATIO) {
      return true;
    }
    return false;
  }

  /**
   * Fills offsetDifs[k] with the path length before segment k and offsetRatios[k] with segment k's
   * share of the total, and returns the total. If all points coincide the total is 0 and every
   * share is NaN.
   */
  private double calculateCurveOffsetValues(YPointPath path, double[] offsetRatios, double offsetDifs[]) {
    YPointCursor pC = path.points();
    double allLength = 0;

    // Count the big length of path for allLength
    if (!pC.ok()) {
      return 0.0;
    }
    YPoint tempTarget = pC.point();
    pC.next();
    YPoint tempSource;

    while (pC.ok()) {
      tempSource = tempTarget;
      tempTarget = pC.point();

      double deltaX = tempSource.getX() - tempTarget.getX();
      double deltaY = tempSource.getY() - tempTarget.getY();
      allLength += Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
      pC.next();
    }

    // Count offsetDiff & offsetRatio
    pC = path.points();
    tempTarget = pC.point();
    pC.next();
    double offsetDif = 0;
    int index = 0;

    while (pC.ok()) {
      tempSource = tempTarget;
      tempTarget = pC.point();

      double deltaX = tempSource.getX() - tempTarget.getX();
      double deltaY = tempSource.getY() - tempTarget.getY();
      double length1 = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));

      offsetDifs[index] = offsetDif;
      offsetRatios[index] = (length1 / allLength);
      offsetDif += length1;

      index++;
      pC.next();
    }

    return allLength;
  }

  /**
   * The instances of this class represent the parameter of the SliderEdgeLabelModel.
   */
  public static class ModelParameter {

    private int segmentNumber;
    private double ratio;
    private double absRatio;
    private YVector offsetVec;
    private byte labelPosition;

    public ModelParameter(int segmentNumber, double ratio, YVector vec, byte labelPosition, double absRatio) {
      this.segmentNumber = segmentNumber;
      this.ratio = ratio;
      // Copies the vector so later changes by the caller do not reach the parameter.
      this.offsetVec = new YVector(vec);
      this.labelPosition = labelPosition;
      this.absRatio = absRatio;
    }

    public int getSegmentNumber() {
      return segmentNumber;
    }



    public double getRatio() {
      return ratio;
    }



    public YVector getOffsetVector() {
      return offsetVec;
    }

    public byte getLabelPosition() {
      return labelPosition;
    }


    public double getAbsRatio() {
      return absRatio;
    }

  }

}
