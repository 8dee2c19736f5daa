package demo;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import y.base.Node;
import y.io.GMLIOHandler;
import y.module.GraphTransformerModule;
import y.module.GreedyLabelingModule;
import y.module.LaunchModuleAction;
import y.module.OrganicLayoutModule;
import y.module.OrthogonalLayoutModule;
import y.module.ParallelEdgeLayoutModule;
import y.module.RandomLayoutModule;
import y.module.SimulatedAnnealingLabelingModule;
import y.module.YModule;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.HotSpotMode;
import y.view.MoveLabelMode;
import y.view.MovePortMode;
import y.view.MoveSelectionMode;
import y.view.NavigationMode;
import y.view.NodeLabel;
import y.view.SelectionBoxMode;
import y.view.View;
import y.view.ViewContainer;
import y.view.ViewMode;

/**
 * The library's example: a frame showing a graph, read from the GML file
 * named on the command line or a small sample, with a menu of the layout
 * and labeling modules, a menu of mouse modes, one attached at a time,
 * and saving as GML.
 * <p>
 * Usage: <code>java -cp target/classes demo.GraphDemo [file.gml]</code>
 * </p>
 */
public class GraphDemo extends JFrame implements ViewContainer
{
  /**
   * The graph view that getCurrentView hands to the launched modules.
   */
  Graph2DView view;
  /** The mouse mode attached to the view. */
  ViewMode mode;

  public GraphDemo(Graph2D graph)
  {
    super("Graph demo");
    view = new Graph2DView(graph);
    getContentPane().add(view);

    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    file.add(new AbstractAction("Save as GML...")
    {
      public void actionPerformed(ActionEvent e)
      {
        save();
      }
    });
    bar.add(file);

    JMenu modules = new JMenu("Modules");
    // The menu lists the modules in the order of this array.
    YModule[] all = {new OrganicLayoutModule(), new OrthogonalLayoutModule(), new RandomLayoutModule(),
                     new ParallelEdgeLayoutModule(), new GraphTransformerModule(),
                     new GreedyLabelingModule(), new SimulatedAnnealingLabelingModule()};
    for (int i = 0; i < all.length; i++)
      modules.add(new LaunchModuleAction(this, all[i]));
    bar.add(modules);

    JMenu modes = new JMenu("Mode");
    ButtonGroup group = new ButtonGroup();
    // The first addMode call attaches its mode at once, so the order of these calls decides the
    // starting mode, here navigation.
    addMode(modes, group, "Navigation", new NavigationMode());
    addMode(modes, group, "Selection box", new SelectionBoxMode());
    addMode(modes, group, "Move selection", new MoveSelectionMode());
    addMode(modes, group, "Resize by hot spots", new HotSpotMode());
    addMode(modes, group, "Move labels", new MoveLabelMode());
    addMode(modes, group, "Move ports", new MovePortMode());
    bar.add(modes);

    setJMenuBar(bar);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    pack();
  }

  public View getCurrentView()
  {
    return view;
  }

  /** Adds a menu item that attaches the mode instead of the current one; the first is attached now. */
  void addMode(JMenu menu, ButtonGroup group, String name, final ViewMode m)
  {
    JRadioButtonMenuItem item = new JRadioButtonMenuItem(new AbstractAction(name)
    {
      public void actionPerformed(ActionEvent e)
      {
        // The previous mode is taken off first, so only one mouse mode is attached at a time.
        if (mode != null)
          view.removeViewMode(mode);
        mode = m;
        view.addViewMode(m);
      }
    });
    group.add(item);
    menu.add(item);
    // Only the first call finds mode still null. doClick selects the item in the button group and
    // runs its action, which sets mode.
    if (mode == null)
      item.doClick();
  }

  /** Asks for a file and writes the graph to it as GML. */
  void save()
  {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    try {
      OutputStream out = new FileOutputStream(chooser.getSelectedFile());
      try {
        new GMLIOHandler().write(view.getGraph2D(), out);
      } finally {
        out.close();
      }
    } catch (IOException | UncheckedIOException ex) {
      // Both checked and unchecked I/O failures end in the same error dialog instead of escaping
      // the menu action.
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Save as GML", JOptionPane.ERROR_MESSAGE);
    }
  }

  /** A few nodes and edges; the node labels east of the nodes, where the labelers may move them. */
  static void sample(Graph2D g)
  {
    Node[] v = new Node[5];
    for (int i = 0; i < v.length; i++) {
      // Three nodes per row, 150 apart across and 120 apart down. For example, node 4 gets (60 +
      // 150 * 1, 60 + 120 * 1) = (210, 180).
      v[i] = g.createNode(60 + 150 * (i % 3), 60 + 120 * (i / 3), "node " + i);
      g.getRealizer(v[i]).getLabel().setModel(NodeLabel.EIGHT_POS);
      g.getRealizer(v[i]).getLabel().setPosition(NodeLabel.E);
    }
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    g.createEdge(v[0], v[3]);
    g.createEdge(v[3], v[4]);
    // This edge and the next both run from node 4 to node 1, so the sample holds a pair of
    // parallel edges.
    g.createEdge(v[4], v[1]);
    g.createEdge(v[4], v[1]);
  }

  public static void main(String[] args) throws IOException
  {
    Graph2D graph = new Graph2D();
    if (args.length > 0) {
      InputStream in = new FileInputStream(args[0]);
      new GMLIOHandler().read(graph, in);
      in.close();
    } else {
      sample(graph);
    }
    GraphDemo demo = new GraphDemo(graph);
    demo.setVisible(true);
    // This runs after pack and setVisible, when the view has its size to fit the graph into.
    demo.view.fitContent();
  }
}
