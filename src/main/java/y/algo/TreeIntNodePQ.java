package y.algo;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Priority queue of nodes.
 * In its default configuration, this
 * is actually a mapping between nodes and integer values. 
 * Nodes can only be inserted once, they are removed with method extractMin.
 * Furthermore, their values can be updated.<br>
 * As a third alternative, the priority queue can be given a NodeMap of the mapping
 * node -> int, if this mapping exists for example as part of another existing algorithm.
 */

//---------------------------------------------------------------------
//  IMPLEMENTATION:
//  This priority queue is implemented as an AVLTree of nodes, where the ordering is defined by the mapping nodes -> int.
//  In addition, if no NodeMap was given in the constructor, a corresponding NodeMap is created and given to the
//  AVLTree comparator. Thus, we have a node->int Mapping even if non was passed by the user of this priority queue. 
//--------------------------------------------------------------------- 
public class TreeIntNodePQ implements IntNodePQ
{
  /**
   * This node map represents the mapping nodes->int by which this node set is ordered
   */
  private NodeMap valueMap = null;
  
  /**
   * If we got a map in the constructor, we cant be sure that it isnt used elsewhere at the moment.
   * Then we have to leave it after the destruction of the queue
   */
  private boolean disposeValueMap = false;
  
  /**
   * Null when built from a caller's map. dispose then never uses it.
   */
  private Graph graph;
  private AVLTree tree = null;
    
  /**
   * Constructs an empty priority queue for all nodes of the passed graph.
   */
  public TreeIntNodePQ(Graph graph)
  {
    this.graph = graph;
    this.valueMap = this.graph.createNodeMap();
    init(this.valueMap);
    this.disposeValueMap = true;
  }
  
  
  /**
   * Constructs a priority queue for all nodes of the passed graph, initialized with the elements
   * provided by the given DataProvider
   */
  public TreeIntNodePQ(Graph graph, DataProvider initialValues)
  {
    this.graph = graph;
    this.valueMap = this.graph.createNodeMap();
    init(this.valueMap);
    
    NodeCursor nodes = this.graph.nodes();
    while (nodes.ok())
    {
      // Every node of the graph is inserted. A new queue built this way is therefore full.
      insert(nodes.node(), initialValues.getInt(nodes.node()));
      nodes.next();
    }
    this.disposeValueMap = true;
    
  }
  
  
  /**
   * Constructs a priority queue for nodes in the passed mapping.
   * The passed map is also used to store the values of the queued nodes. 
   */
  public TreeIntNodePQ(NodeMap valueMap)
  {
    // The caller owns valueMap, so dispose leaves it in place.
    init(valueMap);
    this.graph = null;
    this.disposeValueMap = false;
  }
  
  /**
   * Initializes this queue with the passed value map. Also creates 
   * the needed AVLTree.
   */
  private void init(NodeMap valMap)
  {
    this.valueMap = valMap;
    // Ties are broken by node index, so nodes with equal values coexist in the tree.
    this.tree = new AVLTree(new Comparator(){
      public int compare(Object o1, Object o2)
      {
        Node n1 = (Node) o1;
        Node n2 = (Node) o2;
        
        int val1 = valueMap.getInt(n1);
        int val2 = valueMap.getInt(n2);
        if (val1 == val2)
          return n1.index() - n2.index();
        else if (val1 < val2)
          return -1;
        else
          return 1;
      }
    });
  }
  
  
  /**
   * @see y.algo.IntNodePQ#isEmpty()
   */
  public boolean isEmpty()
  {
    return this.tree.isEmpty();
  }

  /**
   * @see y.algo.IntNodePQ#contains(y.base.Node)
   */
  public boolean contains(Node n)
  {
    return this.tree.contains(n);
  }
  
  /**
   * @see y.algo.IntNodePQ#insert(y.base.Node, int)
   */
  public void insert(Node n, int value)
  {
    // The value must be stored before insert, because the comparator reads it to place the node.
    this.valueMap.setInt(n,value);
    this.tree.insert(n);
  }

  /**
   * @see y.algo.IntNodePQ#delete(y.base.Node)
   */
  public void delete(Node n)
  {
    this.tree.delete(n);
  }

  /**
   * @see y.algo.IntNodePQ#getMin()
   */
  public Node getMin()
  {
    return (Node) this.tree.getMin();
  }
  
  
  /**
   * @see y.algo.IntNodePQ#extractMin()
   */
  public Node extractMin()
  {
    // Removes the node that getMin returns.
    Node min = getMin();
    delete(min);
    return min;
  }
  
  /**
   * @see y.algo.IntNodePQ#decreaseKey(y.base.Node, int)
   */
  public void decreaseKey(Node n, int value)
  {
    // we have to remove the node temporarily, then change its value and reinsert it into the tree...
    this.tree.delete(n);
    // Since the node is reinserted, a larger value works as well as a smaller one.
    this.valueMap.setInt(n, value);
    this.tree.insert(n);
  }

  /**
   * @see y.algo.IntNodePQ#clear()
   */
  public void clear()
  {
    // Values stay in valueMap. Only the tree is emptied.
    this.tree.clear();
  }
  
  /**
   * @see y.algo.IntNodePQ#dispose()
   */
  public void dispose()
  {
    this.tree.clear();
    // Disposes only a map this queue created itself.
    if (this.disposeValueMap)
    {
      this.graph.disposeNodeMap(this.valueMap);
    }
  }

}
