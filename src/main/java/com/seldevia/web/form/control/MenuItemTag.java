/*
 * Turns a menu-item tag into a MenuItem control inside an enclosing MenuTag and writes the markup
 * that adds it to that menu. setControlProperties copies the tag attributes onto the control, and
 * renderEnd later reads the control back to build output. If the parent menu is accessible, the
 * item is written as a plain HTML link. Otherwise it is written as an addMenuItem script call,
 * whose click handler either posts a server event or calls a client-side function with the tag's
 * event arguments.
 */
package com.seldevia.web.form.control;

import com.seldevia.debug.Trace;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class MenuItemTag extends ControlTag {
	
	public MenuItemTag() {
	}
	
	/**
	 * Clears this tag's own attributes along with the base state, so a reused tag instance does
	 * not carry an onclick, icon or value into its next use.
	 */
	public void release() {
		super.release();
		m_strOnclick = null;
		m_strImageIcon = null;
		m_strValue = null;
	}
	
	public void setOnclick(String strValue) {
		m_strOnclick = strValue;
	}
	
	public void setImageicon(String strValue) {
		m_strImageIcon = strValue;
	}
	
	public void setValue(String strValue) {
		m_strValue = strValue;
	}
	
	// ///////////////////////////////////
	// ControlTag overrides.
	// ///////////////////////////////////
	protected Class getControlClass() {
		return MenuItem.class;
	}
	
	protected void setControlProperties(Control ctl) {
		super.setControlProperties(ctl);
		MenuItem mitem = (MenuItem) ctl;
		// The label comes from the first source that is set: datafield, then nlsid, then the
		// literal value attribute. An unresolved datafield shows a visible warning text instead of
		// an empty item.
		if (getDatafield() != null) {
			String strValue = resolveDatafield(getDatafield());
			if (strValue != null)
				mitem.setValue(strValue);
			else
				mitem.setValue("WARNING: Unable to bind field: " + getDatafield());
		} else if (getNlsid() != null)
			mitem.setValue(Menu.getMenuNlsString(getForm(), getNlsid()));
		else if (m_strValue != null)
			mitem.setValue(m_strValue);
		if (m_strOnclick != null)
			mitem.setEventHandler("onclick", m_strOnclick, null);
		if (m_strImageIcon != null)
			mitem.setImageIcon(m_strImageIcon);
	}
	
	protected void renderEnd(JspWriter out) throws IOException {
		MenuItem item = (MenuItem) getControl();
		// The parent menu's control supplies the menu element name and the accessibility mode, so
		// this tag must be nested inside a MenuTag.
		Tag parent = findAncestorWithClass(this, MenuTag.class);
		if (parent == null)
			throw new IllegalStateException("Unable to find valid menu parent tag in MenuItemTag!");
		Menu menu = (Menu) ((MenuTag) parent).getControl();
		// An accessible menu makes every item in it accessible, while an item can also be
		// accessible on its own when the menu is not.
		if (menu.isAccessible()) {
			setAccessible("true");
			item.setAccessible(true);
		}
		StringBuffer buf = new StringBuffer(200);
		if (item.isAccessible()) {
			renderEndAccessible(buf);
		} else {
			// Builds a call of the form
			// addMenuItem('item','menu','label',icon,"handler",enabled,visible,'hotkey'). The
			// handler text is a double-quoted string that opens here and closes at the append of
			// enabled and visible.
			buf.append("addMenuItem('").append(item.getElementName()).append("','").append(menu.getElementName()).append("','");
			renderJavaScriptString(buf, item.getValue());
			buf.append("',");
			renderImageIcon(buf, item);
			buf.append(",\"");
			// let the rendering environment namespace the server event function name
			AbstractEnvironment env = EnvironmentService.getEnvironment();
			String strServerCall = "postServerEvent";
			// The event function name is namespaced only when the environment renders through
			// IRender and preProcess is true. Otherwise the plain postServerEvent name is used.
			if (env != null && env instanceof IRender && ((IRender) env).preProcess())
				strServerCall = ((IRender) env).namespaceJsMethodName(strServerCall);
			if (!item.isRunAtClient()) {
				// Server-run items pass the top form's element name twice, around the item name,
				// followed by the name of the onclick handler method.
				buf.append("safeCall").append('(').append(strServerCall).append(",'").append(getForm().getTopForm().getElementName()).append("','").append(item.getElementName()).append("','").append(
						getForm().getTopForm().getElementName()).append("','").append(item.getEventHandlerMethod("onclick")).append("');");
			} else {
				buf.append(item.getEventHandlerMethod("onclick")).append("(this");
				ArgumentList args = getEventArgs();
				if (args != null) {
					Iterator iter = args.nameIterator();
					while (iter.hasNext()) {
						String strArgName = (String) iter.next();
						String strArgValue = args.get(strArgName);
						// Each argument value is wrapped in backslash-escaped double quotes,
						// because it sits inside the double-quoted handler string of the generated
						// script.
						buf.append(",\\\"");
						buf.append(SafeHTMLString.escapeText(strArgValue));
						buf.append("\\\"");
					}
				}
				buf.append(");");
			}
			buf.append("\",").append(item.isEnabled()).append(",").append(item.isVisible());
			buf.append(",'");
			renderJavaScriptString(buf, item.getHotKeyLabel());
			buf.append("');\n");
			// Closes the surrounding script element so the hot-key markup is written as HTML, then
			// reopens it so the enclosing script block stays balanced.
			buf.append("</script>");
			renderHotKey(buf, "onclick");
			buf.append("<script type=\"text/javascript\">");
			if (TestStepRecorder.isRecording()) {
				// add a test-step entry for recording Test Id's
				buf.append("addMenuItemTestId('").append(item.getElementName()).append("','").append(item.getTestId()).append("');\n");
			}
		}
		out.write(buf.toString());
	}
	
	protected void renderEndAccessible(StringBuffer buf) throws IOException {
		MenuItem menuItem = (MenuItem) getControl();
		if (menuItem.isVisible()) {
			if (menuItem.isEnabled()) {
				// Only visible items produce output. An enabled item becomes a link that runs the
				// same event as the script form, and a disabled item is written as plain text.
				buf.append("&nbsp;<a href='#' onclick=\"");
				StringBuffer menuItemEvent = new StringBuffer(128);
				AbstractEnvironment env;
				String strServerCall;
				if (!menuItem.isRunAtClient()) {
					env = EnvironmentService.getEnvironment();
					strServerCall = "postServerEvent";
					if (env != null && env instanceof IRender && ((IRender) env).preProcess())
						strServerCall = ((IRender) env).namespaceJsMethodName(strServerCall);
					menuItemEvent.append("safeCall").append('(').append(strServerCall).append(",'").append(getForm().getTopForm().getElementName()).append("','").append(menuItem.getElementName()).append("','").append(
							getForm().getTopForm().getElementName()).append("','").append(menuItem.getEventHandlerMethod("onclick")).append("'");
				} else {
					menuItemEvent.append(menuItem.getEventHandlerMethod("onclick")).append("(this");
					ArgumentList itemArgs = getEventArgs();
					if (itemArgs != null) {
						Iterator itemIter = itemArgs.nameIterator();
						while (itemIter.hasNext()) {
							String itemName = (String) itemIter.next();
							String itemValue = itemArgs.get(itemName);
							// Uses &quot; rather than escaped quotes because here the argument
							// values sit inside an HTML attribute.
							menuItemEvent.append(",&quot;");
							menuItemEvent.append(SafeHTMLString.escapeText(itemValue));
							menuItemEvent.append("&quot;");
						}
					}
				}
				// The event text ends with "(this" or an unclosed call argument list and is closed
				// here with ");".
				buf.append(menuItemEvent.toString()).append(");\"");
				// When all accessibility features are on, the event is also bound to keypress and
				// the label is repeated as the link title.
				if (AccessibilityService.isAllAccessibilitiesEnabled()) {
					buf.append(" onkeypress=\"").append(menuItemEvent.toString()).append(");\"");
					buf.append(" title='").append(SafeHTMLString.escapeAttribute(menuItem.getValue())).append("'");
				}
				buf.append(">").append(SafeHTMLString.escapeText(menuItem.getValue())).append("</a>&nbsp;");
			} else
				buf.append("&nbsp;").append(SafeHTMLString.escapeText(menuItem.getValue())).append("&nbsp;");
		}
	}
	
	private void renderImageIcon(StringBuffer buf, MenuItem item) {
		String strImageIcon = item.getImageIcon();
		// Values starting with "http" are passed through as they are. Any other path must exist in
		// the application and is turned into a full URL. For example, "images/open.gif" becomes a
		// URL built from the request, and a missing file is traced and written as null.
		if (strImageIcon != null && !strImageIcon.startsWith("http")) {
			// try to find the image in the app dir (do not include
			// virtual root in image icon)
			if (!ImageService.isExist(strImageIcon, pageContext)) {
				Trace.println("Menu item image icon not found: " + strImageIcon + " (do not include virtual root)");
				strImageIcon = null;
			} else {
				strImageIcon = Form.makeUrl(pageContext.getRequest(), strImageIcon);
			}
		}
		if (strImageIcon != null)
			buf.append('\'').append(strImageIcon).append('\'');
		else
			buf.append("null");
	}
	
	// ///////////////////////////////////
	// Member variables.
	// ///////////////////////////////////
	private String m_strValue = null;
	private String m_strOnclick = null;
	private String m_strImageIcon = null;
}
