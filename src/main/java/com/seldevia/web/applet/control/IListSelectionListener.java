/*
 * Callback told of each selection change through a ListSelectionEvent.
 */
package com.seldevia.web.applet.control;

import java.util.EventListener;

public interface IListSelectionListener extends EventListener 
{
	void valueChanged(ListSelectionEvent e);
}
