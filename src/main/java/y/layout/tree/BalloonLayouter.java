package y.layout.tree;

import java.util.Arrays;
import java.util.Comparator;

import y.algo.TreeTool;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.base.YCursor;
import y.base.YList;
import y.geom.Geom;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.D;

/**
 * A layout algorithm for drawing graphs - that are trees - with a radial layout.
 * The algorithm tries to place the children of each node
 * as close as possible without allowing them to intersect each other or their parent.
 */
public class BalloonLayouter extends CanonicMultiStageLayouter {

    public static final byte DIRECTED_ROOT = 0;
    public static final byte CENTER_ROOT = 1;

    /**
     * Default 340 and the root default of 360 below lie outside the 1 to 359 range the setters
     * clamp to, so only the defaults can reach them.
     */
    private double preferredChildWedge = 340;
    private double preferredRootWedge = 360;
    private double minimalEdgeLength = 40;
    private boolean allowOverlaps = false;

    /**
     * Each round of the compaction loop multiplies every child distance by 1 + factor, e.g. 0.5
     * turns 40 into 60, then 90.
     */
    private double compactnessFactor = 0.5;
    private byte rootNodePolicy = DIRECTED_ROOT;

    private NodeInfo[] nodeInfo;
    protected LayoutGraph graph;

    /**
     * Defines the root node policy to be used.
     * Please use one of the constants in the class
     * i.e <code>DIRECTED_ROOT</code> or <code>CENTER_ROOT</code>
     */
    public void setRootNodePolicy(byte policy) {
        rootNodePolicy = policy;
    }

    /**
     * returns the root node policy
     * @see #setRootNodePolicy(byte)
     */
    public byte getRootNodePolicy() {
        return rootNodePolicy;
    }

    /**
     * Defines the preferred angle in degrees under which the children
     * of a node are arranged around it.
     * Values are clamped to the interval from 1 to 359.
     *
     * If the children do not fit into the specified angle, their
     * distances to the parent are enlarged until they do.
     */
    public void setPreferredChildWedge(int angle) {
        if (angle < 1)
            angle = 1;
        else if (angle > 359)
            angle = 359;
        this.preferredChildWedge = angle;
    }

    /**
     * Sets the preferred angle in degrees under which the root node sees its children.
     * Values are clamped to the interval from 1 to 359.
     */
    public void setPreferredRootWedge(int angle) {
        if (angle < 1)
            angle = 1;
        else if (angle > 359)
            angle = 359;
        this.preferredRootWedge = angle;
    }

    /**
     * Returns the preferred angle under which the root node sees its children.
     * @see #setPreferredRootWedge(int)
     */
    public int getPreferredRootWedge() {
        return (int) this.preferredRootWedge;
    }

    /**
     * Returns the preferred angle under which the children of a node
     * are arranged around it.
     * @return integer in the interval from 1 to 359
     * @see #setPreferredChildWedge(int)
     */
    public int getPreferredChildWedge() {
        return (int) this.preferredChildWedge;
    }

    /**
     * Specifies whether nodes may overlap during the layout.
     * <br>
     * A value of <code>true</code> uses a smaller radius for each node
     * (half the average of width and height). A value of <code>false</code>
     * (the default) uses a radius that encloses the whole node.
     */
    public void setAllowOverlaps(boolean allowOverlaps) {
        this.allowOverlaps = allowOverlaps;
    }

    /**
     * Returns whether nodes may overlap during the layout.
     * @see #setAllowOverlaps(boolean)
     */
    public boolean getAllowOverlaps() {
        return allowOverlaps;
    }

    /**
     * Sets the compactness factor which manages the compactness of the placement.
     * Whenever the children of a node do not fit into the preferred wedge, their
     * distances are multiplied by <code>1 + factor</code>.
     * Values not greater than 0 are replaced by 0.05, values greater than 1 by 1.0.
     * The default value is 0.5
     */
    public void setCompactnessFactor(double factor) {
        if (factor <= 0)
            factor = 0.05;
        if (factor > 1)
            factor = 1.0;
        this.compactnessFactor = factor;
    }

    /**
     * Returns the current value that manages the compactness of the placement.
     * @see #setCompactnessFactor(double)
     */
    public double getCompactnessFactor() {
        return compactnessFactor;
    }

    /**
     * Sets the minimal length of an edge in the layout.The actual used edge length
     * in the layout may vary for different edges and is greater or equal to
     * this value.
     */
    public void setMinimalEdgeLength(int minEdgeLength) {
        this.minimalEdgeLength = minEdgeLength;
    }

    /**
     * Returns the minimal length of an edge in the layout.
     * @see #setMinimalEdgeLength(int)
     */
    public int getMinimalEdgeLength() {
        return (int) this.minimalEdgeLength;
    }

    /**
     * Layout the input graph.
     * @param g a {@link y.layout.LayoutGraph}. the layout algorithm is bound to.
     */
    public void doLayoutCore(LayoutGraph g) {
        if (!TreeTool.isTree(g))
            throw new WrongGraphStructure("Graph is not a tree");

        graph = g;
        // Determine the root of the tree
        Node root = determineRoot();

        // direct the tree away from the root and store the reversed edges
        EdgeList backEdgeList = TreeTool.directTree(graph, root);
        // Old bends are dropped, so every edge is drawn straight between node centers.
        LayoutTool.resetPaths(graph);

        // Indexed by Node.index(), so node indices must run from 0 to nodeCount - 1 while the
        // layout runs.
        nodeInfo = new BalloonLayouter.NodeInfo[graph.nodeCount()];
        NodeCursor nc = graph.nodes();

        // Initialize the structures for every node
        while (nc.ok()) {
            Node v = nc.node();
            if (v != root) {
                // After directTree a non-root node has exactly one predecessor, its parent.
                // Example: a 30x30 parent without overlaps has radius 1.41 * 15 = 21.15, so the
                // start distance is 40 + 21.15 = 61.15.
                setInfo(v, new BalloonLayouter.NodeInfo(minimalEdgeLength + getRadius(v.predecessors().node())));
            }
            else {
                setInfo(v, new BalloonLayouter.NodeInfo(minimalEdgeLength));
            }
            nc.next();
        }

        // start the main routine at the root node
        calcLayoutInfo(root);

        //calculate and correct the coordinates of the nodes
        graph.setCenter(root, 0, 0);
        // Child offsets are relative to the parent center, so the root center must be set before
        // the descent.
        assignCoords(root);

        // restore the reversed edges
        while (!backEdgeList.isEmpty())
            graph.reverseEdge(backEdgeList.popEdge());
    }

    public boolean canLayoutCore(LayoutGraph graph) {
        return TreeTool.isTree(graph);
    }

    /**
     * Retrieves the associated <code>NodeInfo</code> data object for
     * <code>Node v</code>.
     */
    protected NodeInfo getInfo(Node v) {
        return nodeInfo[v.index()];
    }

    /**
     * Determines the root of the tree
     */
    protected Node determineRoot() {
        Node root = null;
        switch (rootNodePolicy) {
            case CENTER_ROOT:
                root = TreeTool.getCenterRoot(graph);
                break;
            case DIRECTED_ROOT:
            default:
                root = TreeTool.getRoot(graph);
        }

        return root;
    }

    /**
     * Only reached for nodes with children, so the division by outDegree below never divides by
     * zero.
     */
    protected void calcChildArrangement(Node v) {
        double maxWedge = getPreferredChildWedge(v);
        double wedgeSum = calcAngles(v);

        // The compaction-loop
        while (wedgeSum > maxWedge) {
            // Enlarge the distance of all children to this node.
            NodeCursor children = v.successors();
            while (children.ok()) {
                Node child = children.node();
                getInfo(child).dist *= (1 + compactnessFactor);
                children.next();
            }
            // Calculate the angles between the nodes for the new lengths.
            wedgeSum = calcAngles(v);
        }

        // The available space left between the current wedgeSum and the maxWedge is
        // given to all children equally.
        double extraAngle = maxWedge - wedgeSum;
        // The spare angle is split over both sides of every child. Example: wedge 340, sum 240,
        // three children gives 100 / 6 = 16.67 on each side, after which the sides add up to
        // exactly 340.
        extraAngle /= 2 * v.outDegree();

        double accAngle = 0.0;
        NodeCursor children = v.successors();
        while (children.ok()) {

            NodeInfo cinf = getInfo(children.node());
            cinf.upperAngle += extraAngle;
            cinf.lowerAngle += extraAngle;

            accAngle += cinf.upperAngle + cinf.lowerAngle;

            children.next();
        }

        // After the children are spaced properly we need to sort them
        sortChildNodes(v);
    }

    protected void sortChildNodes(Node v) {
        Edge edges[] = new Edge[v.outDegree()];
        int i = 0;
        EdgeCursor ec = v.outEdges();
        while (ec.ok()) {
            edges[i] = ec.edge();
            ec.next();
            i++;
        }

        // Ascending by total angle, so the narrowest wedges come first.
        Arrays.sort(edges, new WedgeComparator());
        for (i = 0; i < edges.length; i++) {
            graph.hide(edges[i]);
        }
        // Edges are shown again in the order 0, 2, 4, ... and then the odd indices downward. Six
        // edges give 0, 2, 4, 5, 3, 1, which puts the widest wedges in the middle of that order.
        for (i = 0; i < edges.length; i += 2) {
            graph.unhide(edges[i]);
        }

        i = edges.length - 1;
        // An even last index was already shown by the first loop. A single edge gives i = -1, so
        // nothing more is shown.
        if (i % 2 == 0)
            i--;
        for (; i > 0; i -= 2) {
            graph.unhide(edges[i]);
        }
    }

    protected double getPreferredChildWedge(Node v) {
        // After directTree only the root has in-degree 0.
        if (v.inDegree() == 0)
            return preferredRootWedge;
        else if (v.outDegree() == 2) // Restrict angle to 180 degrees
            return Math.min(180, preferredChildWedge);
        else
            return preferredChildWedge;
    }

    /**
     * The parent center sits at (-dist, yoff) in the child's normalized hull coordinates. The
     * tangents from that point to the hull give the child's upper and lower angle, and their sum
     * over all children is returned.
     */
    protected double calcAngles(Node v) {

        double accAngle = 0.0;
        double ra = getRadius(v);

        EdgeCursor ec = v.outEdges();
        while (ec.ok()) {
            Node n = ec.edge().target();
            NodeInfo ninf = getInfo(n);
            double nx = -ninf.dist;
            double ny = ninf.yoff;
            YList hull = ninf.hull;

            // ***************************** min-slope-finder *****************************
            double slope = 0.0;
            // Starting above slope makes the loop body run at least once.
            double minSlope = slope + 1;

            // There has to be at least one, so .pred() is safe ...
            ListCell last = hull.firstCell();
            YPoint lastPoint = (YPoint) last.getInfo();
            ListCell next = null;
            YPoint nextPoint = null;

            // Walks backwards along the hull and stops once the hull edge leaving nextPoint is at
            // least as steep as the line from the parent to nextPoint, i.e. at the upper tangent
            // point.
            while (minSlope > slope) {
                nextPoint = lastPoint;
                last = hull.cyclicPred(last);
                lastPoint = (YPoint) last.getInfo();
                slope = (lastPoint.getY() - nextPoint.getY()) / (lastPoint.getX() - nextPoint.getX());
                minSlope = (nextPoint.getY() - ny) / (nextPoint.getX() - nx);
            }

            ninf.upperAngle = -Math.toDegrees(Math.atan(minSlope));
            // ***************************** end of min-slope-finder *****************************

            // ***************************** max-slope-finder *****************************
            slope = 0.0;
            // Starting below slope makes the loop body run at least once.
            double maxSlope = slope - 1;

            last = hull.firstCell();
            lastPoint = (YPoint) last.getInfo();

            // skip across the collapsed part
            while (((YPoint) last.succ().getInfo()).getX() == lastPoint.getX()) {
                last = last.succ();
                lastPoint = (YPoint) last.getInfo();
            }

            while (maxSlope < slope) {
                nextPoint = lastPoint;
                last = hull.cyclicSucc(last);
                lastPoint = (YPoint) last.getInfo();
                slope = (lastPoint.getY() - nextPoint.getY()) / (lastPoint.getX() - nextPoint.getX());
                maxSlope = (nextPoint.getY() - ny) / (nextPoint.getX() - nx);
            }

            ninf.lowerAngle = Math.toDegrees(Math.atan(maxSlope));
            // ***************************** end of max-slope-finder *****************************


            accAngle += ninf.upperAngle + ninf.lowerAngle;

            ec.next();
        }
        return accAngle;
    }

    void setInfo(Node v, NodeInfo aInfo) {
        nodeInfo[v.index()] = aInfo;
    }

    void calcBasisHullInfo(Node v) {
        NodeInfo nodeInfo = getInfo(v);

        YList hull = new YList();
        // A leaf's hull is the square of side 2r around a circle of radius r, e.g. radius 21.15
        // gives side 42.3, with the node center at (r, r).
        double dv = 2 * getRadius(v);
        hull.add(new YPoint(0, 0));
        hull.add(new YPoint(0, dv));
        hull.add(new YPoint(dv, dv));
        hull.add(new YPoint(dv, 0));
        nodeInfo.hull = hull;

        nodeInfo.xoff = dv / 2;
        nodeInfo.yoff = dv / 2;
    }

    void calcHullInfo(Node v) {
        if (v.outDegree() == 0) {
            calcBasisHullInfo(v);
        }
        else {
            NodeInfo nodeInfo = getInfo(v);

            double dist = getRadius(v);

            YList hull = new YList();
            // A square around v's own center, so the hull always covers v itself even when the
            // child hulls lie far away.
            hull.add(new YPoint(-dist, -dist));
            hull.add(new YPoint(-dist, dist));
            hull.add(new YPoint(dist, -dist));
            hull.add(new YPoint(dist, dist));

            NodeCursor children = v.successors();
            while (children.ok()) {
                NodeInfo childInfo = getInfo(children.node());
                hull.splice(childInfo.hull);
                children.next();
            }

            // Child hulls were already rotated into v's frame by calcLayoutInfo, so they are
            // merged here in coordinates centered on v.
            hull = Geom.calcConvexHull(hull);

            double minx = Double.MAX_VALUE;
            double miny = Double.MAX_VALUE;
            double maxx = -Double.MAX_VALUE;
            double maxy = -Double.MAX_VALUE;

            YCursor hc = hull.cursor();
            while (hc.ok()) {
                YPoint hpp = (YPoint) hc.current();
                if (hpp.getX() < minx)
                    minx = hpp.getX();
                if (hpp.getX() > maxx)
                    maxx = hpp.getX();
                if (hpp.getY() < miny)
                    miny = hpp.getY();
                if (hpp.getY() > maxy)
                    maxy = hpp.getY();
                hc.next();
            }

            //normalize the hull, i.e. move its minimum corner to the origin
            YList newHull = new YList();
            hc = hull.cursor();
            while (hc.ok()) {
                YPoint hpp = (YPoint) hc.current();
                newHull.add(new YPoint(hpp.getX() - minx, hpp.getY() - miny));
                hc.next();
            }
            hull = newHull;

            nodeInfo.hull = hull;

            // Records v's center relative to the normalized hull origin, e.g. minx = -20 gives
            // xoff = 20.
            nodeInfo.xoff = -minx;
            nodeInfo.yoff = -miny;
        }
    }

    void calcLayoutInfo(Node v) {
        if (v.outDegree() == 0) {
            calcHullInfo(v);
        }
        else {
            NodeCursor children = v.successors();
            while (children.ok()) {
                // Children are finished first: their hulls and angles must exist before v's
                // arrangement is computed.
                calcLayoutInfo(children.node());
                children.next();
            }
            calcChildArrangement(v);

            // rotate every child hull into its wedge around v
            double accAngle = 0;
            children = v.successors();
            while (children.ok()) {

                NodeInfo cinf = getInfo(children.node());

                // The first wedge starts at 180 - (360 - wedge) / 2, e.g. 170 for a 340-degree
                // wedge. Each child is then turned past the wedges before it and its own lower and
                // gap angle.
                double angle = 180 - (360 - getPreferredChildWedge(v)) / 2 - accAngle
                        - (cinf.lowerAngle + cinf.gapAngle);

                accAngle += cinf.getAngleSum();

                double co = Math.toRadians(angle);
                double si = Math.sin(co);
                double ci = Math.cos(co);

                // move the child hull to its distance and rotate it
                ListCell lc = cinf.hull.firstCell();
                while (lc != null) {
                    YPoint p1 = (YPoint) lc.getInfo();
                    // The shift moves the parent point (-dist, yoff) to the origin, so the
                    // rotation turns the hull about the parent's center.
                    double x = p1.getX() + cinf.dist;
                    double y = p1.getY() - cinf.yoff;

                    lc.setInfo(new YPoint(x * ci - si * y, x * si + ci * y));
                    lc = lc.succ();
                }

                // The child center lies at (xoff + dist, 0) in that frame. After rotation, xoff
                // and yoff become its offset from the parent center.
                double xn = cinf.xoff + cinf.dist;

                cinf.xoff = xn * ci;
                cinf.yoff = xn * si;
                children.next();
            }
            calcHullInfo(v);
        }
    }

    /*
    * Asume that the <code>parent</code> allready has coordinates.
    */
    void assignCoords(Node parent) {
        YPoint parentP = graph.getCenter(parent);
        NodeCursor children;
        Node child;

        double co = 0.0;
        if (parent.inDegree() > 0) {
            Node pre = parent.predecessors().node();
            YPoint prep = graph.getCenter(pre);

            // The offsets were computed with the parent's own incoming edge as the reference
            // direction. They are turned here by the real direction from the grandparent to the
            // parent. The root keeps angle 0 and is not turned.
            co = Math.PI + Math.atan2(prep.getY() - parentP.getY(), prep.getX() - parentP.getX());
        }

        children = parent.successors();
        while (children.ok()) {
            child = children.node();
            NodeInfo cinf = getInfo(child);
            // normalize co
            if (co != 0) {
                double cosi = Math.cos(co);
                double sini = Math.sin(co);

                double x = cinf.xoff * cosi - sini * cinf.yoff;
                double y = cinf.xoff * sini + cosi * cinf.yoff;
                cinf.xoff = x;
                cinf.yoff = y;

            }
            graph.setCenter(child, parentP.getX() + cinf.xoff, parentP.getY() + cinf.yoff);

            // Set the coordinates for all children
            assignCoords(child);
            children.next();
        }
    }

    /**
    *
    * Returns the radius of one node. The radius in case of allowOverlaps is
    * half of the average of width and height. If allowOverlap is disabled then
    * its the maximum of (width, height) times 1.41 (about sqrt(2)) divided by 2.
    */
    double getRadius(Node v) {
        if (allowOverlaps)
            return (graph.getWidth(v) + graph.getHeight(v)) / 4;
        else
            return 1.41 * (Math.max(graph.getWidth(v), graph.getHeight(v)) / 2);
    }

    void printGraph(Graph g, Object title, EdgeMap outAngle, NodeMap inAngle) {
        D.bug(title);
        D.bug("nodes: " + g.nodeCount());

        NodeCursor vc = g.nodes();
        while (vc.ok()) {
            Node v = vc.node();
            D.bug(v + " inAngle: " + inAngle.get(v));

            EdgeCursor ec = v.outEdges();
            while (ec.ok()) {
                Edge e = ec.edge();
                Node w = e.target();
                D.bug(" >edge to " + w + " outAngle: " + outAngle.get(e));
                ec.next();
            }
            vc.next();
        }
    }

    /**
     * A comparator that sorts edges by their wedgesize.
     */
    class WedgeComparator implements Comparator {

        public int compare(Object obj1, Object obj2) {
            Node n1 = ((Edge) obj1).target();
            Node n2 = ((Edge) obj2).target();

            BalloonLayouter.NodeInfo inf1 = getInfo(n1);
            BalloonLayouter.NodeInfo inf2 = getInfo(n2);

            double compResult = inf1.getAngleSum() - inf2.getAngleSum();

            if (compResult > 0.0)
                return 1;
            if (compResult < 0.0)
                return -1;
            return 0;
        }
    }

    /**
     * An instance of this class holds all the information about a
     * node of the tree.
     */
    public static class NodeInfo {
        /** the nodes convex hull*/
        YList hull;
        /** the node's upper angle*/
        public double upperAngle;
        /** the node's lower angle*/
        public double lowerAngle;
        /** the gap angle*/
        public double gapAngle;
        /**
         * Distance from the parent center to this node's hull origin along the parent's axis. It
         * starts at minimalEdgeLength plus the parent radius and only grows by compaction.
         */
        public double dist;
        /**
         * First this node's center relative to its hull origin; after calcLayoutInfo of the
         * parent, its offset from the parent center.
         */
        double xoff;
        double yoff;

        NodeInfo(double maxDisk) {
            dist = maxDisk;
            hull = new YList();
        }

        public double getAngleSum() {
            return upperAngle + lowerAngle + gapAngle;
        }
    }
}
