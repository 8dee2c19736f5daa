package y.view;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import y.base.Node;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DiscreteNodeLabelModel;
import y.layout.EdgeOppositeNodeLabelModel;
import y.layout.FreeNodeLabelModel;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelModel;

/** Renders and manages labels of NodeRealizer objects.
 */  

public class NodeLabel extends YLabel implements NodeLabelLayout {
	// label positions
	public static final byte CENTER = 100;
	public static final byte BOTTOM = 101;
	public static final byte TOP = 102;
	public static final byte LEFT = 115;
	public static final byte RIGHT = 116;
	public static final byte CENTER_X = 103;
	public static final byte NW = 104;
	public static final byte NE = 105;
	public static final byte SE = 106;
	public static final byte SW = 107;
	public static final byte N = 108;
	public static final byte S = 109;
	public static final byte E = 110;
	public static final byte W = 111;
	public static final byte DYNAMIC = 112; //dynamically determined position
	public static final byte ANYWHERE = 114; //free position
	public static final byte UNDEFINED = 113;

	/* The following constants define 
	          several different label positioning models */
        
	/** 4 label positions in a corner of the node.*/          
	public static final byte CORNERS = 0;                    
    	            
	/** Label positions in the interior of a node.*/            
	public static final byte INTERNAL = 1;                   
    	         
	/**Two label positions: above and underneath the node.*/       
	public static final byte SANDWICH = 2;                   
    	     
	/**Four label positions: above, underneath, left and right of
	 * the node.     
	 */	                                                      
	public static final byte SIDES = 3;                      
    	
	/**Arbitrary positioning anywhere within the view.*/             
	public static final byte FREE = 4;                       	
	/** 8 label positions in the corners and at the sides of the node.*/                                   
	public static final byte EIGHT_POS = 5;
	/** The label is placed on the border of the node where the
	 *  extension of the label-edge intersects the node border. 	  */                       
	public static final byte EDGE_OPPOSITE = 6;              
    
	/**
	 * Must equal the highest model constant and the last row of modelPositions. setModel ignores
	 * anything above it.
	 */
	private static final byte MAX_MODEL = 6;

	/** Map the model standard position to a byte[] of the
	 * legal positions within the model.
	 */
	private static final byte[][] modelPositions =
		{ {NW,NE,SE,SW},
		{CENTER,TOP,BOTTOM,LEFT,RIGHT},
		{N,S},
		{N,S,W,E},
		{ANYWHERE},
		{N,S,E,W,NW,NE,SW,SE},
		{DYNAMIC} };
                      
	NodeRealizer realizer;
	private Color textColor = Color.black;
	private NodeLabelModel labelModel;
  private Object modelParameter = new Integer(INTERNAL);
  private double distance = 4;

	/** Constructor with arbitrary logical position */
	public NodeLabel(String text, byte model) {
		super();
		// A discrete model is set before setModel, which reads it as the old model. The distance
		// field must already be set here.
		labelModel = new DiscreteNodeLabelModel(7936, distance);
    modelParameter = labelModel.getDefaultParameter();
		setModel(model);
		setText(text);
	}
	
	public NodeLabel(String text) {
		this(text, INTERNAL);
	}
	
	public NodeLabel() {
		this("");
	}
	
	public Object clone() {
		// The constructor sets the model, so setPosition below is checked against the right model.
		NodeLabel newOne = new NodeLabel(getText(), getModel());
		newOne.setDistance(getDistance());
		newOne.setVisible(isVisible());
		newOne.setPosition(getPosition());
		newOne.setBackground(isBackgroundOn());
		newOne.setTextColor(getTextColor());
		newOne.setAlignment(getAlignment());
		newOne.setFont(getFont());
		newOne.setOffset(offsetX,offsetY);
		newOne.setIcon(getIcon());
		return newOne;
	}
  
  public void setOffset(double x, double y) {
    super.setOffset(x,y);
    // Keeps the free model's location the same as the offset.
    if (labelModel instanceof FreeNodeLabelModel){
      ((FreeNodeLabelModel)labelModel).setLocation(getOffsetX(),getOffsetY());
    }
  }
  
  /**
   * Set the distance which is used by the model.
   */
	public void setDistance(double dist) {
		distance = dist;
    // The distance is stored even for models that are not discrete, so a later switch to a
    // discrete model uses it.
    if (labelModel instanceof DiscreteNodeLabelModel){
      ((DiscreteNodeLabelModel)labelModel).setDistance(distance);
    }
		setOffsetDirty();
	}
	
  /**
   * Get the distance which is used by the model.
   * @return the distance used by the model.
   */
	public double getDistance() {
		return distance;
	}
	
	public NodeLabelModel getLabelModel() {
		return labelModel;
	}
	
	public void setLabelModel(NodeLabelModel labelModel) {
		this.labelModel = labelModel;
		setOffsetDirty();
	}
	
	public Object getModelParameter() {
		return modelParameter;
	}
	
	public void setModelParameter(Object param) {
		modelParameter = param;
		// The placement is updated from the new parameter.
		placement = getPosition();
		setOffsetDirty();
	}
	
	/** Sets the label positioning model. Currently 7 different models
	    are supported. All model constants are declared as public static
	    final byte in NodeLabel.
	    These models are: CORNERS, INTERNAL, SANDWICH, SIDES, FREE,
	             EIGHT_POS and EDGE_OPPOSITE.<br>
		Where  CORNERS specifies: Four label positions in a corner of the node.<br>
		INTERNAL specifies: Label positions in the interior of a node.<br>
		SANDWICH specifies: Two label positions: above and underneath the node.<br>
		SIDES specifies:    Four label positions: above, underneath, left and right
		 of the node.<br>
		EIGHT_POS specifies: 8 label positions in the corners and at the sides of
		the node. <br>
		FREE specifies: Arbitrary free positioning of the node. <br>
		EDGE_OPPOSITE specifies: The label is placed on the node border opposite
		to the edges. Values outside this range are ignored. */
	public void setModel(byte newModel) {
    // Values out of range leave the label unchanged and report nothing.
    if (newModel < CORNERS || newModel > MAX_MODEL){
      // illegal model value
      return;
    }
    model = newModel;
    NodeLabelModel oldModel = labelModel;
		setOffsetDirty();
		switch(model) {
			case CORNERS:
				labelModel = new DiscreteNodeLabelModel(198, distance);
				break;
			case INTERNAL:
				labelModel = new DiscreteNodeLabelModel(7936, distance);
				break;
			case SANDWICH:
				labelModel = new DiscreteNodeLabelModel(33, distance);
				break;
			case SIDES:
				labelModel = new DiscreteNodeLabelModel(57, distance);
				break;
			case FREE:
        labelModel = new FreeNodeLabelModel();
				break;
      case EIGHT_POS:
        labelModel = new DiscreteNodeLabelModel(255, distance);
        break;
      case EDGE_OPPOSITE:
        // Needs the node. Before a realizer is bound, the graph and node are both null here.
        labelModel = new EdgeOppositeNodeLabelModel(getGraph2D(), getNode());
        break;
		}
		// When moving between discrete models, a parameter that is still valid is kept.
		if (oldModel instanceof DiscreteNodeLabelModel &&
		    labelModel  instanceof DiscreteNodeLabelModel &&
		    ((DiscreteNodeLabelModel)labelModel).isParameterValid(modelParameter)){
			return; //old value
		}
		// the old parameter does not fit the new model, so use its default
		if (labelModel instanceof FreeNodeLabelModel){
			((FreeNodeLabelModel)labelModel).setLocation(offsetX, offsetY);
		}
		modelParameter = labelModel.getDefaultParameter();
		placement = getPosition();		
	}
	
  /** Checks whether the label uses the model FREE */
	public boolean hasFreePositioning() {
		return (model  == FREE);
	}
	
	public void setPosition(byte newPos) {
    if (!(labelModel instanceof DiscreteNodeLabelModel)){
      return;
    }
    DiscreteNodeLabelModel dlm = (DiscreteNodeLabelModel)labelModel;
    // This mapping must mirror getPosition. Positions not listed, such as CENTER_X, leave 0, which
    // is then checked like any other value.
    int newp = 0;
    switch (newPos) {
      case CENTER: newp = 256; break;
      case BOTTOM: newp = 512; break;
      case TOP: newp = 1024; break;
      case NW: newp = 2; break;
      case NE: newp = 4; break;
      case SE: newp = 128; break;
      case SW: newp = 64; break;
      case N: newp = 1; break;
      case S: newp = 32; break;
      case E: newp = 8; break;
      case W: newp = 16; break;
      case LEFT: newp = 2048; break;
      case RIGHT: newp = 4096; break;
    }
    Integer newParam = new Integer(newp);
    // overwrites old value, only if valid
    if (dlm.isParameterValid(newParam)){
      this.modelParameter = newParam;
      setOffsetDirty();
    } else {
      // An invalid position only prints a message; the old parameter stays.
      System.err.println("NLabel::setPos: ERROR: pos " + newPos + 
      " not valid for model " + model);
    }
	}

  /** Gets the logical position byte constant */	
	public byte getPosition() {
    if (labelModel instanceof DiscreteNodeLabelModel){
      // A discrete model's parameter must be an Integer. Values not listed fall through and give
      // UNDEFINED.
      switch(((Integer)modelParameter).intValue()){
        case 1: return N;
        case 2: return NW;
        case 4: return NE;
        case 8: return E;
        case 16: return W;
        case 32: return S;
        case 64: return SW;
        case 128: return SE;
        case 256: return CENTER;
        case 512: return BOTTOM;
        case 1024: return TOP;
        case 2048: return LEFT;
        case 4096: return RIGHT;
      }
    }
    if (labelModel instanceof FreeNodeLabelModel){
      return ANYWHERE;
    }
    if (labelModel instanceof EdgeOppositeNodeLabelModel){
      return DYNAMIC;
    }
    // unknown model
    return UNDEFINED;
	}

	/** Locally place a label onto the view at a new relative offset. */	 
	public void setFreeOffset(double nox, double noy) {
		if (model != FREE) {  //Error
			System.err.println("WARNING: cannot set label offset directly. Label is not freely positionable.");
			return;
		}
    FreeNodeLabelModel flm = (FreeNodeLabelModel)labelModel;
    FreeNodeLabelModel.ModelParameter mp = (FreeNodeLabelModel.ModelParameter)modelParameter;
		// Changes the current parameter object in place.
		mp.setPoint(nox,noy);
		setOffsetDirty();
	}
	

	public YPoint getLocation() {
		// Offsets are relative to the realizer's x and y, so a realizer must be bound.
		return new YPoint(realizer.getX() + getOffsetX(), realizer.getY() + getOffsetY());
	}

  /*
   * Helper-func. for the GUI to get a Map of the label model names.
   */
	public static Map modelToStringMap() {
		// A new map is built on each call.
		Map mtsmap = new HashMap(11);
		//Key: Byte for NodeLabel model
		//Val: Appropriate String
		mtsmap.put(new Byte(INTERNAL), "Internal");
		mtsmap.put(new Byte(CORNERS), "Corners");
		mtsmap.put(new Byte(SANDWICH), "Sandwich");
		mtsmap.put(new Byte(SIDES), "Sides");
		mtsmap.put(new Byte(FREE), "Free");
		mtsmap.put(new Byte(EIGHT_POS), "8-Pos");
		mtsmap.put(new Byte(EDGE_OPPOSITE), "Edge Opposite");
		return mtsmap;
	}

	/*
	* Helper-func. for the GUI: To set the NodeLabel's Position, this conversion is desired
	*/
	public static Map positionToStringMap() {
		Map ptsmap = new Hashtable(21);
		//Key: Byte for NodeLabel position
		//Val: Appropriate String
		ptsmap.put(new Byte(CENTER), "Center");
		ptsmap.put(new Byte(BOTTOM), "Bottom");
		ptsmap.put(new Byte(TOP), "Top");
		ptsmap.put(new Byte(LEFT), "Left");
		ptsmap.put(new Byte(RIGHT), "Right");
		ptsmap.put(new Byte(CENTER_X), "Center X");
		ptsmap.put(new Byte(NW), "NorthWest");
		ptsmap.put(new Byte(NE), "NorthEast");
		ptsmap.put(new Byte(SE), "SouthEast");
		ptsmap.put(new Byte(SW), "SouthWest");
		ptsmap.put(new Byte(N), "North");
		ptsmap.put(new Byte(S), "South");
		ptsmap.put(new Byte(E), "East");
		ptsmap.put(new Byte(W), "West");
		// special model states
		ptsmap.put(new Byte(UNDEFINED), "Undefined");
		ptsmap.put(new Byte(DYNAMIC), "Dynamic");
		ptsmap.put(new Byte(ANYWHERE), "Anywhere");
		return ptsmap;
	}

	public static byte[] getModelPositions(byte model){
		// Returns the shared row, so changing it changes it for every caller. A model outside 0 to
		// MAX_MODEL throws ArrayIndexOutOfBoundsException.
		return modelPositions[model];	
	}

  /** initialize vector with all discrete positions, 
   *  available for this model
   */
  public static Vector availablePositions(Byte model){
    Vector pos = new Vector(10);
    // A null model gives only UNDEFINED.
    if (model != null){
      byte[] ma = getModelPositions(model.byteValue());
      for (int i=0; i < ma.length; i++){
        pos.add(new Byte(ma[i]));
      }
    } else {
      // nothing suggested by model value
      // only UNDEFINED is allowed for Pos Vector
      pos.add(new Byte(UNDEFINED));
    }
    return pos;
  }
  
	/** Recalculates the offset of the label according to its label model
	 *  and model parameter.
	 */
	public void calculateOffset(){
		// A free label keeps the offset it was given.
		if (hasFreePositioning()) {
			return;
		}
		NodeRealizer nr = realizer;
		NodeLabelModel lm = getLabelModel();
		Object mp = getModelParameter();
		// recalculate from the model
		YPoint labLoc = lm.getLabelPlacement(new YDimension(getWidth(), getHeight()), nr, mp);
		// Example: placement (110, 50) with the realizer at (100, 40) gives offset (10, 10).
		setOffset(labLoc.getX() - nr.getX(), 
		labLoc.getY() - nr.getY());
	}

  
	public Node getNode(){
		if(realizer != null) {
			return realizer.getNode();
		}
		return null;
	}
  
  public NodeRealizer getRealizer() {
    return realizer;
  }
  
	public Graph2D getGraph2D(){
		Node n = getNode();
		if (n != null){
			return (Graph2D)n.getGraph();
		}
		return null;
	}

	public void bindRealizer(NodeRealizer newR){
		// Offsets depend on the realizer, so they are marked for recalculation.
		realizer = newR; setOffsetDirty();
	}

	public YRectangle getBox() {
		return new YRectangle(getOffsetX() + realizer.getX(), getOffsetY() + realizer.getY(), getWidth(), getHeight());
	}
	
	public void write(ObjectOutputStream out) throws IOException {
		//write out version number
		//version0 == YLabel version0
		out.writeByte(0);
		// The version byte comes first so read can pick the format before the YLabel data.
		super.write(out);
	}
	
	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		byte rev = in.readByte();
		switch (rev) {
			case 0: //Version 0 
				super.read(in);
				break;
			// Unknown versions read nothing more from the stream.
			default:
				break;
		}
	}
	
}
