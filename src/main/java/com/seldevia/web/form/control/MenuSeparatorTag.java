/*
 * Adds a separator line to an enclosing vertical menu by writing an addMenuSeparator script call
 * with the menu's element name. It is rejected in horizontal menus, and in accessible menus
 * nothing is written.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class MenuSeparatorTag extends ControlTag {
	
	public MenuSeparatorTag() {
	}
	
	// ///////////////////////////////////
	// ControlTag overrides.
	// ///////////////////////////////////
	protected Class getControlClass() {
		return MenuSeparator.class;
	}
	
	protected void renderEnd(JspWriter out) throws IOException {
		Tag parent = findAncestorWithClass(this, MenuTag.class);
		if (parent == null)
			throw new IllegalStateException("Unable to find valid menu parent tag in MenuSeparatorTag!");
		Menu menu = (Menu) ((MenuTag) parent).getControl();
		MenuSeparator sep = (MenuSeparator) getControl();
		// The horizontal check comes before the accessible check, so a horizontal menu fails even
		// when it is accessible.
		if (menu.getHorizontal())
			throw new IllegalStateException("menuseparator tag is not allowed in horizontal menus");
		// In accessible mode the separator and this tag are only marked accessible, and the method
		// returns without writing anything.
		if (menu.isAccessible()) {
			setAccessible("true");
			sep.setAccessible(true);
			return;
		}
		StringBuffer buf = new StringBuffer(80);
		buf.append("addMenuSeparator('").append(menu.getElementName()).append("');\n");
		out.write(buf.toString());
	}
}
