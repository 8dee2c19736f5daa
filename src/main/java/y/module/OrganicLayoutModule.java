/*
 * Exposes OrganicLayouter settings as dialog options seeded from the layouter's current values,
 * and in mainrun writes each option back into that same layouter before launching it with
 * launchLayouter. Enum options are converted between text and index through the arrays here.
 */
package y.module;

import y.layout.organic.OrganicLayouter;
import y.option.OptionHandler;

public class OrganicLayoutModule extends LayoutModule
{
  OrganicLayouter organic;
  
  /** Creates a new instance of OrganicLayoutModule */
  public OrganicLayoutModule()
  {
    super("Organic", "Alex Sample, Chris Example", "Springembedder based layout");
    organic = new OrganicLayouter();
  }

  /**
   * Positions here are the values passed to setInitialPlacement and compared with
   * getInitialPlacement, so order matters while the text is what getIndex matches.
   */
  static final String[] initialPlacementEnum =
  {
    "Random", "at (0,0)", "As Is"
  };

  static final String[] sphereOfActionEnum =
  {
    "all", "mainly selection", "only selection"
  };

  public OptionHandler createOptionHandler()
  {
    OptionHandler oh = new OptionHandler(getModuleName());

    oh.useSection("Basic");
    oh.addInt("Edge Length", organic.getPreferredEdgeLength(), 20, 500);
    oh.addEnum("Initial Placement", initialPlacementEnum, organic.getInitialPlacement());
    oh.addEnum("Sphere of Action", sphereOfActionEnum, organic.getSphereOfAction());
    oh.addDouble("Gravity Factor", organic.getGravityFactor(), 0.0, 2.0);
    oh.addBool("Obey Node Sizes", organic.getObeyNodeSize());
    oh.addDouble("Iteration Factor", organic.getIterationFactor());
    // Duration is shown in whole seconds, and integer division drops the rest, so 30500 ms shows
    // as 30 and mainrun writes back 30000.
    oh.addInt("Maximal Duration (sec)", (int)(organic.getMaximumDuration() / 1000));

    oh.useSection("Mode");
    oh.addBool("Activate Tree Beautifier", organic.getActivateTreeBeautifier());
    oh.addBool("Activate Deterministic Mode", organic.getActivateDeterministicMode());

    return oh;
  }

  public void mainrun()
  {
    OptionHandler oh = getOptionHandler();

    organic.setPreferredEdgeLength(oh.getInt("Edge Length"));
    organic.setMaximumDuration(oh.getInt("Maximal Duration (sec)") * 1000);

    // getIndex looks the chosen text up in the array, mapping it back to the position the layouter
    // uses.
    organic.setInitialPlacement(OptionHandler.getIndex(initialPlacementEnum, oh.getString("Initial Placement")));
    organic.setSphereOfAction(OptionHandler.getIndex(sphereOfActionEnum, oh.getString("Sphere of Action")));

    organic.setGravityFactor(oh.getDouble("Gravity Factor"));
    organic.setObeyNodeSize(oh.getBool("Obey Node Sizes"));
    organic.setIterationFactor(oh.getDouble("Iteration Factor"));

    organic.setActivateTreeBeautifier(oh.getBool("Activate Tree Beautifier"));
    organic.setActivateDeterministicMode(oh.getBool("Activate Deterministic Mode"));

    launchLayouter(organic);
  }
}
