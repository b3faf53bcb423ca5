/*
 * Read-only list contents: a size and access to elements by index.
 */
package com.seldevia.web.applet.control;

public interface IListDataModel 
{	
	int getSize();
	Object getElementAt(int index);
}
