package y.algo;

import y.base.DataProvider;
import y.base.DataProviderAdapter;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;

/**
 * Buckets in pq hold consecutive ascending keys; they are only added or removed at the ends, so a
 * bucket's neighbour cell always has key one higher or lower.
 */
public class ListIntNodePQ implements IntNodePQ {

// we maintain a linked list of buckets with consecutive keys.
    // each bucket holds a NodeList of nodes. Each node refers to the
    // linked list cell of its bucket and to its own cell in that bucket.
    NodeMap bucketMap; // cell of the node within its bucket
    NodeMap pqMap; // pointer to bucket
    Graph graph; // for disposal of bucketMap and pqMap
    YList pq;
    int count;

    /**
     * Constructs an IntNodePQ containing all nodes of <CODE>graph</CODE>,
     * each keyed by its degree.
     *
     * @param graph The graph that defines the domain of this priority queue.
     */
    public ListIntNodePQ(Graph graph) {
        // Keys range from 0 to the maximum degree, at least 1, so even an edgeless graph gets two
        // buckets.
        this(graph, new DegreeProvider(), 0, getMaxDegree(graph));
    }

    /**
     * Constructs an IntNodePQ containing all nodes of <CODE>graph</CODE>,
     * each keyed by the value of <CODE>weight</CODE>.
     *
     * @param graph           The graph to define the domain.
     * @param weight          Node map describing an integral weight.
     * @param minPriority     Minimum key value.
     * @param maxPriority     Maximum key value.
     */
    public ListIntNodePQ(final Graph graph, final DataProvider weight, final int minPriority, final int maxPriority) {
        // DegreeProvider as pick returns true for every node, so all nodes are queued.
        this(graph, weight, minPriority, maxPriority, new DegreeProvider());
    }

    public ListIntNodePQ(final Graph graph, final DataProvider weight, final int minPriority,
                         final int maxPriority, DataProvider pick) {
        this.graph = graph;
        final int dif = maxPriority - minPriority;
        // One bucket per key, empty ones included. Example: min 2, max 5 gives four buckets and
        // weight 4 goes to ba[2]; weights outside the range throw.
        final NodeList[] ba = new NodeList[dif + 1];

        // create all buckets
        for (int i = minPriority; i <= maxPriority; i++) {
            ba[i - minPriority] = new BucketNodeList(i);
        }

        bucketMap = graph.createNodeMap();
        pqMap = graph.createNodeMap();
        count = 0;
        // fill all buckets according to weight of each picked node
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node v = nc.node();
            // Unpicked nodes get no pqMap entry, so contains reports false for them.
            if (pick.getBool(v)) {
                final int w = weight.getInt(v);
                bucketMap.set(v, ba[w - minPriority].addFirst(v));
                count++;
            }
        }
        // fill the linked list
        pq = new YList();
        for (int i = 0; i < ba.length; i++) {
            final NodeList nl = ba[i];
            ListCell lc = pq.addLast(nl);
            for (NodeCursor bc = nl.nodes(); bc.ok(); bc.next()) {
                // each node refers to its linked list cell
                pqMap.set(bc.node(), lc);
            }
        }
    }

    public void dispose(){
        graph.disposeNodeMap(pqMap);
        graph.disposeNodeMap(bucketMap);
    }



    /**
     * Returns <CODE>true</CODE> if this priority queue contains no nodes.
     *
     * @return <CODE>true</CODE> if this priority queue contains no nodes.
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Returns <CODE>true</CODE> if the specified node is an element of this
     * priority queue.
     *
     * @param v The node to be tested.
     * @return <CODE>true</CODE> if <CODE>v</CODE> is an element of this priority
     * queue.
     */
    public boolean contains(Node v) {
        return (pqMap.get(v) != null);
    }

    public int size() {
        return count;
    }

    /**
     * Insert a node v into the priority queue and store it in a bucket according
     * to its cost.
     *
     * @param v the node to insert
     * @param d the key of v
     */
    public void insert(Node v, int d) {
        // v must not already be queued; its map entries would be overwritten and its old cell
        // would stay behind.
        count++;
        if (pq.isEmpty()) {// build the first bucket
            BucketNodeList b0 = new BucketNodeList(d);
            link(pq.addFirst(b0), b0.add(v), v);
            return;
        }
        BucketNodeList bucket = (BucketNodeList) pq.first();
        if (bucket.getKey() > d) {// need to push buckets at front without
            // iterating over all intermediate buckets.
            while (bucket.getKey() > d) {
                bucket = new BucketNodeList(bucket.getKey() - 1);
                pq.addFirst(bucket);
            }
            link(pq.firstCell(), bucket.add(v), v);
            return;
        }
        bucket = (BucketNodeList) pq.last();
        if (bucket.getKey() < d) {// need to push buckets at end without
            // iterating over all intermediate buckets.
            while (bucket.getKey() < d) {
                bucket = new BucketNodeList(bucket.getKey() + 1);
                pq.addLast(bucket);
            }
            link(pq.lastCell(), bucket.add(v), v);
            return;
        }
        // need to search list for the right bucket
        ListCell lc = pq.firstCell();
        // d lies between the first and last key here, so consecutive keys guarantee a match.
        while (lc != null) {
            bucket = (BucketNodeList) lc.getInfo();
            if (bucket.getKey() == d) {
                break;
            }
            lc = lc.succ();
        }
        link(lc, bucket.add(v), v);
    }

    private void link(ListCell lc, ListCell nc, Node n) {
        pqMap.set(n, lc);
        bucketMap.set(n, nc);
    }

    /**
     * Decreases the priority of a node by moving it to another bucket.
     *
     * @param v the node
     * @param d the (new) key
     */
    public void decreaseKey(Node v, int d) {
        ListCell bc = (ListCell) pqMap.get(v);
        BucketNodeList bucket = (BucketNodeList) bc.getInfo();
        int key = bucket.getKey();
        // Moves one bucket per step, so cost grows with the key difference; a d not below the
        // current key changes nothing.
        while (d < key) {
            decrementKey(v);
            key--;
        }
    }

    public void increaseKey(Node v, int d) {
        ListCell bc = (ListCell) pqMap.get(v);
        BucketNodeList bucket = (BucketNodeList) bc.getInfo();
        int key = bucket.getKey();
        while (d > key) {
            incrementKey(v);
            key++;
        }
    }

    /**
     * Returns a node with the smallest key without removing it.
     */
    public Node getMin() {
        // Empty leading buckets left by delete or key changes are discarded here; the queue must
        // not be empty.
        while (((NodeList) pq.first()).isEmpty()) {
            pq.pop();
        }
        return ((NodeList) pq.first()).firstNode();
    }

    /**
     * Clear this priority queue.
     */
    public void clear() {
        // Map entries are nulled before the buckets go, so contains is false for every former
        // member.
        for (ListCell lc = pq.firstCell(); lc != null; lc = lc.succ()) {
            for (NodeCursor nc = ((NodeList) lc.getInfo()).nodes(); nc.ok(); nc.next()) {
                pqMap.set(nc.node(), null);
                bucketMap.set(nc.node(), null);
            }
        }
        pq.clear();
        count = 0;
    }

    /**
     * Delete a node v from the priority queue.
     *
     * @param v the node to delete
     */
    public void delete(Node v) {
        // v must be queued, as its cells are read unchecked. The bucket it leaves stays in pq,
        // even if emptied, until a pop or getMin discards it at an end.
        ListCell nc = (ListCell) bucketMap.get(v);
        ListCell bc = (ListCell) pqMap.get(v);
        bucketMap.set(v, null);
        pqMap.set(v, null);
        ((NodeList) bc.getInfo()).removeCell(nc);
        count--;
    }

    /**
     * Extract the node with the smallest key from the priority queue.
     *
     * @return the removed node
     */
    public Node extractMin() {
        return popMinNode();
    }

    public Node popMinNode() {
        while (((NodeList) pq.first()).isEmpty()) {
            pq.pop();
        }
        count--;
        Node v = ((NodeList) pq.first()).popNode();
        pqMap.set(v, null);
        bucketMap.set(v, null);
        return v;
    }

    public Node popMaxNode() {
        while (((NodeList) pq.last()).isEmpty()) {
            pq.popLast();
        }
        count--;
        Node v = ((NodeList) pq.last()).popNode();
        pqMap.set(v, null);
        bucketMap.set(v, null);
        return v;
    }

    public void incrementKey(Node v) {
        ListCell nc = (ListCell) bucketMap.get(v);
        ListCell bc = (ListCell) pqMap.get(v);
        BucketNodeList bucket = (BucketNodeList) bc.getInfo();
        NodeList nl;
        ListCell succ = bc.succ();
        // The successor cell holds key+1 because keys are consecutive; past the last bucket a new
        // one is appended.
        if (succ != null) {
            nl = (NodeList) succ.getInfo();
            pqMap.set(v, succ);
        } else {
            nl = new BucketNodeList(bucket.getKey() + 1);
            ListCell lc = pq.addLast(nl);
            pqMap.set(v, lc);
        }
        bucket.removeCell(nc);
        bucketMap.set(v, nl.addFirst(v));
    }

    public void decrementKey(Node v) {
        ListCell nc = (ListCell) bucketMap.get(v);
        ListCell bc = (ListCell) pqMap.get(v);
        BucketNodeList bucket = (BucketNodeList) bc.getInfo();
        NodeList nl;
        ListCell pred = bc.pred();
        if (pred != null) {
            nl = (NodeList) pred.getInfo();
            pqMap.set(v, pred);
        } else {
            // Creating a bucket below the first lets keys drop below the constructor's
            // minPriority.
            nl = new BucketNodeList(bucket.getKey() - 1);
            ListCell lc = pq.addFirst(nl);
            pqMap.set(v, lc);
        }
        bucket.removeCell(nc);
        bucketMap.set(v, nl.addFirst(v));
    }

    static int getMaxDegree(final Graph graph) {
        int ret = 1;
        for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            ret = Math.max(ret, nc.node().degree());
        }
        return ret;
    }

    static class BucketNodeList extends NodeList {
        int bucketKey;

        BucketNodeList(int bucketKey) {
            this.bucketKey = bucketKey;
        }

        int getKey() {
            return bucketKey;
        }
    }

    static class DegreeProvider extends DataProviderAdapter {
        public int getInt(Object dataHolder) {
            return ((Node) dataHolder).degree();
        }

        public boolean getBool(Object dataHolder) {
            return true;
        }
    }
}
