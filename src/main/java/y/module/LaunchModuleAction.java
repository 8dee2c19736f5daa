/*
 * Action named after a module that, when fired, hands the current view's graph to the module,
 * shows its option editor and starts it.
 */
package y.module;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import y.option.OptionHandler;
import y.view.ViewContainer;

/**
 * Action that launches a module on the graph of the current view.
 */
public class LaunchModuleAction extends AbstractAction
{
  YModule module;
  ViewContainer vc;
  
  public LaunchModuleAction(ViewContainer vc, YModule module)
  {
  	super(module.getModuleName ());
    this.module = module;
    this.vc = vc;
  }

  public void actionPerformed(ActionEvent e)
  {
    module.setGraph2D (vc.getCurrentView().getGraph2D());
    OptionHandler oh = module.getOptionHandler();
    Component root = SwingUtilities.getRoot(vc.getCurrentView().getComponent());
    JFrame frame=null;
    // A frame is passed only if the view's root is a JFrame, otherwise showEditor receives null.
    if (root instanceof JFrame) frame = (JFrame) root;
    // Without options the module starts directly, and with options it starts only if showEditor
    // returns true.
    if (oh == null || oh.showEditor (frame))
    {
      module.start(vc.getCurrentView().getGraph2D());
    }
  }
}
