/*
 * Presents a GraphTransformer's mirror, rotate and scale settings as options and, on each run,
 * copies the chosen values back into that same transformer before launching it through
 * launchLayouter. Because the transformer and the best-fit flag live in fields, a newly built
 * option dialog starts from the values of the previous run. For a rotation with best fit checked
 * and an open view, the typed angle is replaced by one computed from the view's pixel size.
 */
package y.module;

import java.awt.Dimension;

import y.layout.transformer.GraphTransformer;
import y.option.OptionHandler;

public class GraphTransformerModule extends LayoutModule
{
  private GraphTransformer transformer;
  /**
   * Remembers the last run's best-fit choice so that it becomes the checkbox default.
   */
  private boolean applyBestFitRotation = false;

  public GraphTransformerModule ()
  {
    super ("Graph Transformer", "Alex Sample", "Mirrors or rotates a (sub-)graph");
    transformer = new GraphTransformer ();
  }
  
  /**
   * The text "Rotate" is also matched in mainrun, so renaming that entry turns best-fit rotation
   * off.
   */
  private static String[] operationEnum = 
  {
    "Mirror on X-axis",
    "Mirror on Y-axis",
    "Rotate",
    "Scale"
  };

  public OptionHandler createOptionHandler()
  {
    OptionHandler oh = new OptionHandler (getModuleName ());

    oh.addEnum ("Operation", operationEnum, transformer.getOperation());
    
    oh.addInt ("Rotation angle", (int)transformer.getRotationAngle(),
                -360, +360).setTipText ("Rotation parameter: Clockwise rotation angle");
    oh.addBool ("Apply best fit Rotation", applyBestFitRotation).setTipText ("Rotation parameter: choose best fit angle");
        
    oh.addDouble ("Scale factor", transformer.getScaleFactorX (),
                   0.1, 10.0).setTipText ("Scale parameter: Scale factor");
    oh.addBool ("Scale node size", transformer.getScaleNodeSize ()).setTipText ("Scale parameter: Is scaling of node size desired");
    
    oh.addBool ("Act only on selection", false);

    return oh;
  }

  public void mainrun ()
  {
    OptionHandler oh = getOptionHandler ();
    
    transformer.setOperation (oh.getEnum ("Operation"));

    // This angle stands unless the best-fit branch below overwrites it.
    transformer.setRotationAngle(oh.getInt("Rotation angle"));
        
    transformer.setScaleFactor (oh.getDouble ("Scale factor"));
          
    transformer.setScaleNodeSize (oh.getBool ("Scale node size"));

    transformer.setSubgraphLayouterEnabled (oh.getBool ("Act only on selection"));
    
    // if the user wants to rotate and to apply best fit, and there is a view to fit
    if(oh.getBool("Apply best fit Rotation") && oh.get("Operation").equals("Rotate") && getGraph2DView() != null)
    {
      applyBestFitRotation = true;
      // get window size
      Dimension d = getGraph2DView().getSize();
      
      transformer.setRotationAngle(GraphTransformer.findBestFitRotationAngle(getGraph2D(),d.width,d.height));
    }
    else
      applyBestFitRotation = false;
    
    
    launchLayouter (transformer);
  }
}
