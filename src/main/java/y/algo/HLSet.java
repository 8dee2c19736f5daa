package y.algo;

import y.base.Node;
import y.base.NodeList;

/**
 * Implements a bucket data structure for a
 * priority queue with a range of node priorities from 0 to max (inclusive) and extraction
 * of a node with maximal priority.
 *
 * Every node is hereby associated with a level which is used as its priority.
 * <p/>
 * Nodes with the same level are realized as a node list.
 * <p/>
 * The class doesn't provide a data structure which stores any key value pairs
 *
 */


class HLSet implements ActiveNodeSet {

    private int maxLevel;
    /**
     * Highest level that may be non-empty, or -1; delete and isEmpty lower it lazily past emptied
     * buckets.
     */
    private int max;
    private NodeList[] hLStruct;


    /**
     * Defines a bucket data structure for a range of priorities from 0 to max (inclusive max)
     *
     * @param max - the highest priority
     */

    public HLSet(int max) {
        this.maxLevel = max;
        this.max = -1;
        // Levels run 0..max, so max+1 buckets; a level outside that range throws
        // ArrayIndexOutOfBoundsException.
        hLStruct = new NodeList[max + 1];
        for (int i = 0; i < max + 1; i++)
            hLStruct[i] = new NodeList();
    }


    /**
     * Removes and Returns a node with maximal priority
     *
     * @return Node with maximal priority, or null if there is none
     */
    public Node delete() {
        while (this.max >= 0 && hLStruct[this.max].isEmpty())
            max--;
        if (this.max >= 0)
            return hLStruct[this.max].popNode();
        else
            return null;
    }

    /**
     * Allows inserting any node with a predefined priority
     *
     * @param v        - node inserted into the data structure
     * @param level    - value which corresponds to the priority of the inserted node
     */
    public void insert(Node v, int level) {
        this.hLStruct[level].push(v);
        if (level > this.max)
            this.max = level;
    }


    /**
     * Appends a node to the bucket of the given priority without updating
     * the current maximal priority.
     *
     * @param v - node inserted into the data structure
     * @param i - priority of the inserted node
     */
    public void insert0(Node v, int i) {
        // Since max is unchanged, a node put above max stays invisible to delete and isEmpty until
        // an insert raises max to that level or higher.
        this.hLStruct[i].add(v);
    }


    /**
     * @return - true if the data structure does not contain any node
     */
    public boolean isEmpty() {
        while (this.max >= 0 && hLStruct[this.max].isEmpty())
            max = max - 1;
        return (max < 0);
    }

    /**
     * Use to purge all nodes in the data structure.
     */
    public void clear() {
        // Runs up to maxLevel, the array bound, not up to max.
        for (int i = 0; i <= maxLevel; i++)
            hLStruct[i].clear();
        max = -1;
    }
}
