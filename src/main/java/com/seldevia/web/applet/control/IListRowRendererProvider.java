/*
 * Supplies the component that draws one list row, given its value, index, selection and focus.
 */
package com.seldevia.web.applet.control;

import java.awt.Component;

public interface IListRowRendererProvider 
{	
	Component getListRowRendererComponent( GraphicalList list, 
											Object value,
											int index, 
											boolean isSelected,
											boolean cellHasFocus);
}
