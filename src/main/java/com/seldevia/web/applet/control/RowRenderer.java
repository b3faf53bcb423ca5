/*
 * Returns the component used to paint one row of a GraphicalList.
 */
package com.seldevia.web.applet.control;

import java.awt.Component;

public interface RowRenderer
{
    Component getListRowRendererComponent(GraphicalList list, Object value, int index, boolean isSelected, boolean cellHasFocus);
}
