package y.option;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/*
 * A ListCellRenderer that displays the value mapped to each list element,
 * or the element itself if no mapping exists.
 */
public class MappedListCellRenderer extends DefaultListCellRenderer{
    
    Map map;
    
    public MappedListCellRenderer(Map map){
	super();
	this.map = map;
    }
    
    public Component getListCellRendererComponent(JList list, Object value,
	int index, boolean isSelected, boolean cellHasFocus)
    {
	// Fall back to the element itself when the map has no entry for it or maps it to null.
	Object displayValue = map.get(value);
	if(displayValue==null){
	    displayValue = value;
	}
	return super.getListCellRendererComponent(list,
	    displayValue, index, isSelected, cellHasFocus);	    
    }

}
