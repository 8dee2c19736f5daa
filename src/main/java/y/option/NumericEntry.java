/*
 * Holds one number in a slider and an editable text field kept in step. The slider stores the
 * value as an integer, scaled by prec and shifted so that min sits at 0, and the text field shows
 * it converted back. Text edits are taken over when Enter fires the action listener or when a
 * getter is called. Out-of-range text is replaced by the slider's value unless underflow or
 * overflow is allowed, in which case the range grows to include it. Any slider change rewrites the
 * text and clears the undefined state, which otherwise blanks and tints the field.
 */
package y.option;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JPanel consisting of a JTextField and a JSlider.
 * If necessary underflow and overflow of slider values
 * can be enabled.
 */		

class NumericEntry extends JPanel
{
    
    JSlider slider;
    JTextField textField;
    
    double min;
    double max;
    double smin;
    double smax;
    double prec;
    boolean allowMaxOverFlow;
    boolean allowMinUnderFlow;
    boolean intMode;
    boolean showValueBounds = true;
    
    boolean valueUndefined;
    
    public NumericEntry(int min, int max, int value){
	init(min, max, value, 0, true);
    }
    
    public NumericEntry(int min, int max, int value, int sliderWidth, int
	    textWidth){
	init(min, max, value, 0,true);
	// init has already set the slider width to 100, so this call replaces it.
	slider.setPreferredSize(new Dimension(sliderWidth,
		slider.getPreferredSize().height));
	textField.setPreferredSize(new Dimension(textWidth,
		textField.getPreferredSize().height));
    }
    
    public NumericEntry(double min, double max, double value, int prec){
	init(min, max, value, prec, false);
    }
    
    public NumericEntry(double min, double max, double value, int sliderWidth,
	    int textWidth){
	this(min, max, value, sliderWidth, textWidth, 2);
    }
    
    public NumericEntry(double min, double max, double value, int sliderWidth,
	    int textWidth, int prec){
	init(min, max, value, prec, false);
	slider.setPreferredSize(new Dimension(sliderWidth,
		slider.getPreferredSize().height));
	textField.setPreferredSize(new Dimension(textWidth,
		textField.getPreferredSize().height));
    }

    public void allowMinUnderFlow(boolean allowMinUnderFlow){
	this.allowMinUnderFlow = allowMinUnderFlow;
    }
    
    public void allowMaxOverFlow(boolean allowMaxOverFlow){
	this.allowMaxOverFlow = allowMaxOverFlow;
    }

    public void showValueBounds(boolean showValueBounds){
	this.showValueBounds = showValueBounds;
	// Rebuilds the range and labels with the current value, so only the label visibility changes.
	updateSlider(min, max, sliderToDouble(slider.getValue()));
    }
    
    public double getDoubleValue(){
	tryAdoptingValueFromTextField();
	return sliderToDouble(slider.getValue());
    }
    
    public int getIntValue(){
	tryAdoptingValueFromTextField();
	// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
	return (int)(sliderToDouble(slider.getValue()));
    }
    
    public Object getValue(){
	if(intMode){
	    return new Integer(getIntValue());
	} else{
	    return new Double(getDoubleValue());
	}
    }
    
    public void setValue(double value){
	updateSlider(min, max, value);
    }
    
    public void setValue(int value){
	setValue((double)value);
    }
    
    public JTextField getTextField(){
	return textField;
    }
    
    public JSlider getSlider(){
	return slider;
    }
    
    
    private void init(double min, double max, double value, int prec, boolean
	    intMode){
	this.intMode = intMode;
	// Turns a digit count into a scale factor: prec 2 gives 100. Int mode passes 0, so its scale
	// is 1.
	this.prec = 1;
	for(int i=0; i<prec; i++){
	    this.prec *= 10;
	}
	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	slider = new JSlider();
	updateSlider(min, max, value);
	slider.addChangeListener(new SliderListener());
	textField = new JTextField(4);
	Dimension d = new Dimension(500, 28);
	textField.setMaximumSize(d);
	d = slider.getPreferredSize();
	d.width = 100;
	slider.setPreferredSize(d);
	updateTextField();
	textField.setEditable(true);
	textField.addActionListener(new TextFieldListener());

	// box with text field vertically centered
	Box bv = new Box(BoxLayout.Y_AXIS);
	bv.add(Box.createGlue());
	bv.add(textField);
	bv.add(Box.createGlue());
	add(slider);
	add(Box.createHorizontalStrut(10));
	add(bv);
    }

    int doubleToSlider(double value){
	// For example, min 1.5, prec 100 and value 2.37 give round(237 - 150) = 87.
	return (int)Math.round(value*prec - prec*min);
    }

    double sliderToDouble(int value){
	// smin is always 0 after updateSlider, so this is value/prec + min: 87 gives 0.87 + 1.5 =
	// 2.37.
	return value/prec + min - smin/prec;
    }

    void updateSlider(double min, double max, double value){
	this.max = max;
	this.min = min;
	// For example, min 0, max 10 and prec 10 give 100 slider steps.
	this.smax = Math.round((max-min) * prec);
	this.smin = 0;
	slider.setPaintLabels(showValueBounds);
	Hashtable ht = new Hashtable(5);
	if(intMode){
	    ht.put(new Integer((int)smin), new JLabel(""+(int)min,
		SwingConstants.RIGHT));
	    ht.put(new Integer((int)smax), new JLabel(""+(int)max,
		SwingConstants.LEFT));
	} else{
	    ht.put(new Integer((int)smin), new JLabel(""+min,
		SwingConstants.RIGHT));
	    ht.put(new Integer((int)smax), new JLabel(""+max,
		SwingConstants.LEFT));
	}
	// The maximum is set before the value, because the slider clamps a new value to its current
	// range.
	slider.setMaximum((int)smax);
	slider.setValue(doubleToSlider(value));
	slider.setLabelTable(ht);
    }
    
    void tryAdoptingValueFromTextField(){
	String sValue = textField.getText();
	sliderToDouble(slider.getValue());
	double d;
	try{
	    if(intMode){
		d = Integer.parseInt(sValue);
	    } else{
		d = Double.parseDouble(sValue);
	    }
	    // With underflow allowed, d becomes the new minimum and the slider moves to 0. Without it,
	    // the text field is reset to the slider's value.
	    if(d<min){
		if(allowMinUnderFlow){
		    updateSlider(d, max, d);
		} else{
		    updateTextField();
		}
	    } else if(d>max){
		if(allowMaxOverFlow){
		    // The typed value becomes the new maximum, so the slider ends at its right end.
		    updateSlider(min, d, d);
		} else{
		    updateTextField();
		}
	    } else{
		slider.setValue(doubleToSlider(d));
	    }
	} catch (Exception ex){
	    // Text that does not parse, such as "abc" or "2.5" in int mode, is replaced by the
	    // slider's value.
	    updateTextField();
	}
    }
    
    void updateTextField(){
	double value = sliderToDouble(slider.getValue());
	// Rounds to prec decimal places, so 2.3700000001 with prec 100 shows as 2.37.
	value = Math.round(value*prec)/prec;
	
	if(intMode){
	    textField.setText(""+(int)value);
	} else{
	    textField.setText(""+value);
	}
	// Every text update, including those caused by slider changes, ends the undefined state.
	setValueUndefined(false);
    }
    
    /* ====================================================================
     * inner classes
     */
    
    class TextFieldListener implements ActionListener{
	public void actionPerformed(ActionEvent ae){
	    tryAdoptingValueFromTextField();
	}
    }
    
    class SliderListener implements ChangeListener{
	public void stateChanged(ChangeEvent e){
	    updateTextField();
	}
    }

    public boolean isValueUndefined(){
	return valueUndefined;
    }

    public void setValueUndefined(boolean undefined){
	valueUndefined = undefined;
	if(valueUndefined){
	    // The text is blanked here, and only updateTextField or typed input fills it again.
	    textField.setText("");
	    textField.setBackground(OptionItem.COLOR_UNDEFINED);
	} else{
	    textField.setBackground(Color.white);
	}
    }

}
