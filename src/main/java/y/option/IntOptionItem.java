package y.option;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

import y.util.YUtil;

/**
 * An {@link y.option.OptionItem} subclass for integer values.
 */
public class IntOptionItem extends OptionItem{
    
    protected int value;
    protected int backupValue;
    protected int min;
    protected int max;
    protected boolean hasBounds;
    protected JComponent editor;
    
    /**
     * Creates an unbounded integer option item.
     * @param name The name that identifies this item.
     * @param value The initial integer value.
     */
    public IntOptionItem(String name, int value) {
	this.name = name;
	// backupValue keeps this initial value for resetValue; no other method in this class assigns
	// it.
	this.backupValue = this.value = value;
	this.hasBounds = false;
    }
    
    /**
     * Creates a bounded integer option item.
     * @param name The name that identifies this item.
     * @param value The initial integer value.
     * @param min The lower bound of the integer value.
     * @param max The upper bound of the integer value.
     */
    public IntOptionItem(String name, int value, int min, int max) {
	this.name = name;
	this.backupValue = this.value = value;
	this.min = min;
	this.max = max;
	this.hasBounds = true;
    }
    
    /**
     * Returns "Int".
     */
    public String getType(){
	return new String("Int");
    }
    
    public Object getValue(){
	return new Integer(value);
    }
    
    public void setValue(Object newValue){
	value = YUtil.getInt(newValue);
    }
    
    /**
     * Returns the integer value of this item.
     * @return The integer value.
     */
    int getIntValue() {
	return value;
    }
    
    /**
     * @return <code>true</code> iff bounds are set for this item.
     */
    boolean hasBounds() {
	return hasBounds;
    }
    
    /**
     * @return The lower bound of the integer value
     */
    int getMinValue() {
	return min;
    }
    
    /**
     * @return The upper bound of the integer value
     */
    int getMaxValue() {
	return max;
    }
    
    // overridden methods from OptionItem:
    
    public boolean adoptEditorValue(){
	// Copy the entry's undefined flag and test it before reading, because reading a NumericEntry
	// with empty text reverts that text and clears the flag.
	if(editor instanceof NumericEntry){
	    setValueUndefined(((NumericEntry)editor).isValueUndefined());
	}
	if(isValueUndefined()){
	    // leave value as is
	    return true;
	}
	// A failed parse throws before the assignment, so value stays unchanged and false is returned.
	try{
	    if(editor instanceof JTextField){
		value = Integer.parseInt(((JTextField)editor).getText());
	    } else{
		value = ((NumericEntry)editor).getIntValue();
	    }
	    return true;
	} catch(Exception e){
	    return false;
	}
    }
    
    public void resetValue(){
	value = backupValue;
	if(editor instanceof JTextField){
	    ((JTextField)editor).setText(""+value);
	} else{
	    ((NumericEntry)editor).setValue(value);
	}
    }
    
    public boolean checkEditorValue(){
	if((editor instanceof JTextField) && !isValueUndefined()){
	    // Only the free text field needs checking, since a NumericEntry reverts invalid text to
	    // its slider value by itself.
	    return YUtil.isIntConvertible(((JTextField)editor).getText());
	} else{
	    return true;
	}
    }

    /**
     * Each call builds a new editor and replaces the stored one. Unbounded items get a text field
     * and bounded ones a NumericEntry.
     */
    public JComponent getEditor(){
	/*
	 * This KeyAdapter clears the undefined state of the item
	 * as soon as any key is pressed in the editor.
	 */
	KeyAdapter keyAdapter = new KeyAdapter(){
	    public void keyPressed(KeyEvent ke){
		if(isValueUndefined()){
		    setValueUndefined(false);
		    editor.setBackground(Color.white);
		}
	    }
	};
	if(!hasBounds()){
	    editor = new JTextField();
	    editor.addKeyListener(keyAdapter);
	    if(isValueUndefined()){
		editor.setBackground(COLOR_UNDEFINED);
	    } else{
		((JTextField)editor).setText(""+value);
	    }
	    Dimension d = editor.getPreferredSize();
	    // Only the width is capped; the preferred height is kept.
	    d.width = 500;
	    editor.setMaximumSize(d);
	} else{
	    final NumericEntry numericEntry = new NumericEntry(min, max, value);
	    // This is set after construction, because the NumericEntry constructor fills its text
	    // field and so clears the undefined flag.
	    numericEntry.setValueUndefined(isValueUndefined());
	    numericEntry.getTextField().addKeyListener(new KeyAdapter(){
		public void keyPressed(KeyEvent ke){
		    numericEntry.setValueUndefined(false);
		}
	    });
	    editor = numericEntry;
	}
	return editor;
    }

}
