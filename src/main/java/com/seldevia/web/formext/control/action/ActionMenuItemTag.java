/*
 * A JSP tag that sets up an action menu item control from its attributes and, when the tag ends,
 * writes the item's client-side output into a vertical menu. The label comes from a datafield, an
 * NLS id or a literal value, and the icon comes from the imageicon attribute. At the end tag the
 * code finds the enclosing MenuTag and its menu group. Normally it builds JavaScript calls that
 * add the item to the menu; in accessible mode it builds a plain HTML link that posts a server
 * event instead. Dynamic items are registered for client-side state updates, while static items
 * get their state computed on the server first.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.debug.Trace;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.RenderUtils;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Menu;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.form.control.MenuTag;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class ActionMenuItemTag extends ActionControlTag {
	/**
	 * Icon path from the imageicon attribute; null leaves the control's icon unchanged.
	 */
	private String m_strImageIcon;

	/**
	 * Literal label, used only when neither a datafield nor an nlsid is set.
	 */
	private String m_strValue;

	/**
	 * CSS class applied to the anchor written in accessible mode.
	 */
	private static final String DEFAULT_CLASS = "defaultActionLinkStyle";

	public ActionMenuItemTag() {
		m_strValue = null;
		m_strImageIcon = null;
	}

	/**
	 * Clears the per-use attributes so a reused tag instance does not carry the previous use's
	 * label or icon.
	 */
	public void release() {
		super.release();
		m_strValue = null;
		m_strImageIcon = null;
	}

	public void setValue(String strValue) {
		m_strValue = strValue;
	}

	public void setImageicon(String strIcon) {
		m_strImageIcon = strIcon;
	}

	/**
	 * Label precedence is datafield, then nlsid, then the literal value. An unresolved datafield
	 * "x" yields the visible text "WARNING: Unable to bind field: x" rather than an empty label.
	 */
	protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		ActionMenuItem menuItem = (ActionMenuItem) control;
		if (getDatafield() != null) {
			String fieldVal = resolveDatafield(getDatafield());
			if (fieldVal != null)
				menuItem.setValue(fieldVal);
			else
				menuItem.setValue("WARNING: Unable to bind field: " + getDatafield());
		} else if (getNlsid() != null)
			menuItem.setValue(Menu.getMenuNlsString(getForm(), getNlsid()));
		else if (m_strValue != null)
			menuItem.setValue(m_strValue);
		if (m_strImageIcon != null)
			menuItem.setImageIcon(m_strImageIcon);
	}

	/**
	 * Tells the base tag which control to create; every cast to ActionMenuItem in this class
	 * depends on it.
	 */
	public Class getControlClass() {
		return ActionMenuItem.class;
	}

	/**
	 * The output assumes it is written inside an already open script element: it closes that
	 * element around the hot key handler markup and then reopens it.
	 */
	protected void renderEnd(JspWriter out) throws IOException {
		ActionMenuItem actionmenuitem = (ActionMenuItem) getControl();
		// Finds the nearest enclosing MenuTag; without one there is no menu to attach to.
		Tag parentTag = findAncestorWithClass(this, MenuTag.class);
		if (parentTag == null)
			throw new IllegalStateException("Unable to find valid menu parent tag in MenuItemTag!");
		MenuTag mnuTag = (MenuTag) parentTag;
		Menu menu = (Menu) mnuTag.getControl();
		if (menu.getHorizontal())
			throw new IllegalStateException("actionmenuitem tag is not allowed in horizontal menus");
		MenuGroup menuGroup = mnuTag.getMenuGroup();
		if (menuGroup == null)
			throw new IllegalStateException("Unable to find valid menugroup parent tag!");
		// Accessibility is inherited from the menu group and set on both the tag and the control.
		if (menuGroup.isAccessible()) {
			setAccessible("true");
			actionmenuitem.setAccessible(true);
		}
		// All output is gathered here and printed in one call at the end.
		StringBuffer strbJS = new StringBuffer(256);
		if (actionmenuitem.isDynamic()) {
			ActionMultiselect.registerActionControl(actionmenuitem);
			// an item needing no list is drawn with its precondition's state, as a static item
			if (actionmenuitem.getDynamic() == ActionControl.DYNAMIC_GENERICNOSELECT)
				actionmenuitem.updateState(getEventArgs());
			if (actionmenuitem.isAccessible()) {
				renderEndAccessible(strbJS, menu, mnuTag);
			} else {
				// The arguments are the dynamic element name, the action, null, showIfDisabled,
				// showIfInvalid, the dynamic kind, true, and the quote-escaped on-complete script,
				// or an empty string when there is none.
				strbJS.append("registerActionControl('");
				renderDynamicElementName(strbJS, actionmenuitem);
				strbJS.append("','").append(actionmenuitem.getAction()).append("',null,").append(actionmenuitem.showIfDisabled()).append(",").append(actionmenuitem.showIfInvalid())
						.append(",").append(actionmenuitem.getDynamic()).append(",true").append(",'").append(actionmenuitem.getOnCompleteClient() == null ? "" : Util.makeSafeQuoteString(actionmenuitem.getOnCompleteClient()))
						.append("'").append(");");
				// The addMenuItem arguments are the item name, the menu name, the label, the icon
				// URL or null, the click call, enabled, visible and the hot key label.
				strbJS.append("addMenuItem('");
				renderDynamicElementName(strbJS, actionmenuitem);
				strbJS.append("','").append(menu.getElementName()).append("','");
				renderJavaScriptString(strbJS, actionmenuitem.getValue());
				strbJS.append("',");
				renderImageIcon(strbJS, actionmenuitem);
				strbJS.append(",'");
				String clientEvtFnCall = getClientEventFunctionCall(menuGroup);
				strbJS.append(clientEvtFnCall);
				strbJS.append("',").append(actionmenuitem.isEnabled()).append(",").append(actionmenuitem.isVisible());
				strbJS.append(",'");
				renderJavaScriptString(strbJS, actionmenuitem.getHotKeyLabel());
				strbJS.append("');\n");
				// Closes the script so renderHotKeyHandler can emit its own markup, then the
				// following line reopens it.
				strbJS.append("</script>");
				renderHotKeyHandler(strbJS, clientEvtFnCall, getDynamicElementName(actionmenuitem));
				strbJS.append("<script type=\"text/javascript\">");
				// Test ids are emitted only while the test step recorder is recording.
				if (TestStepRecorder.isRecording()) {
					strbJS.append("addMenuItemTestId('");
					renderDynamicElementName(strbJS, actionmenuitem);
					strbJS.append("','").append(actionmenuitem.getTestId()).append("');\n");
				}
			}
		} else {
			// A static item's enabled and visible flags are settled here on the server, so the
			// values written below are final.
			actionmenuitem.updateState(getEventArgs());
			if (actionmenuitem.isAccessible()) {
				renderEndAccessible(strbJS, menu, mnuTag);
			} else {
				// The static branch names the item by its element name, but the hot key handler
				// below still receives the dynamic element name.
				strbJS.append("addMenuItem('").append(actionmenuitem.getElementName()).append("','").append(menu.getElementName()).append("','");
				renderJavaScriptString(strbJS, actionmenuitem.getValue());
				strbJS.append("',");
				renderImageIcon(strbJS, actionmenuitem);
				strbJS.append(",'");
				String clientEvtFnCall = getClientEventFunctionCall(menuGroup);
				strbJS.append(clientEvtFnCall);
				strbJS.append("',").append(actionmenuitem.isEnabled()).append(",").append(actionmenuitem.isVisible());
				strbJS.append(",'");
				renderJavaScriptString(strbJS, actionmenuitem.getHotKeyLabel());
				strbJS.append("');\n");
				strbJS.append("</script>");
				renderHotKeyHandler(strbJS, clientEvtFnCall, getDynamicElementName(actionmenuitem));
				strbJS.append("<script type=\"text/javascript\">");
				if (TestStepRecorder.isRecording())
					strbJS.append("addMenuItemTestId('").append(actionmenuitem.getElementName()).append("','").append(actionmenuitem.getTestId()).append("');\n");
			}
		}
		out.print(strbJS.toString());
	}

	/**
	 * Writes the item as HTML instead of script: an anchor when it is enabled, bare text when it
	 * is disabled, and nothing when it is hidden. State is computed from the component's init args
	 * rather than the event args.
	 */
	protected void renderEndAccessible(StringBuffer buffer, Menu menu, MenuTag menuTag) throws IOException {
		ActionMenuItem actionMenuItem = (ActionMenuItem) getControl();
		HttpSession session = pageContext.getSession();
		String value;
		String actionScope = (String) session.getAttribute("__dynamic_action__");
		ArgumentList argList = actionMenuItem.getComponent().getInitArgs();
		// A dynamic kind of 0 uses updateState. A dynamic item under a "genericnoselect" session
		// scope, unless its kind is 3, is forced disabled and shown only if showIfInvalid.
		// Everything else uses updateState.
		if (actionMenuItem.getDynamic() == 0)
			actionMenuItem.updateState(argList);
		else if (actionMenuItem.isDynamic() && actionScope != null && actionScope.equals("genericnoselect") && actionMenuItem.getDynamic() != 3) {
			actionMenuItem.setEnabled(false);
			actionMenuItem.setVisible(actionMenuItem.showIfInvalid());
		} else
			actionMenuItem.updateState(argList);
		if (actionMenuItem.isVisible()) {
			// This searches above the parent MenuTag, so it is non-null only for a submenu. In
			// that case the label is prefixed with the menu's own label in bold, e.g. "<b>Edit</b>
			// Copy".
			Tag ancesMenuTag = findAncestorWithClass(menuTag, MenuTag.class);
			if (ancesMenuTag == null)
				value = SafeHTMLString.escapeText(actionMenuItem.getValue());
			else
				value = "<b>" + SafeHTMLString.escapeText(menu.getValue()) + "</b> " + SafeHTMLString.escapeText(actionMenuItem.getValue());
			if (actionMenuItem.isEnabled()) {
				AbstractEnvironment environment = EnvironmentService.getEnvironment();
				String postServerEventMethodName = "postServerEvent";
				// When the environment renders with preprocessing, the script function name is
				// namespaced so it matches the rendered page.
				if (environment != null && environment instanceof IRender) {
					IRender render = (IRender) environment;
					if (render.preProcess())
						postServerEventMethodName = render.namespaceJsMethodName(postServerEventMethodName);
				}
				StringBuffer onClickActionEvtFnCall = new StringBuffer(128);
				// The call built here is safeCall(postServerEvent, topForm, itemName, topForm,
				// "onaction", "action", actionName, …), followed by one name/value pair for each
				// init arg.
				onClickActionEvtFnCall.append("safeCall").append("(").append(postServerEventMethodName).append(",\"").append(getForm().getTopForm().getElementName()).append("\",\"")
						.append(actionMenuItem.getElementName()).append("\",\"").append(getForm().getTopForm().getElementName()).append("\",\"").append("onaction").append("\",\"").append("action").append("\",\"")
						.append(actionMenuItem.getAction()).append("\"");
				// Each name and value is JavaScript-escaped and then HTML-escaped, because the
				// call sits inside a single-quoted onclick attribute.
				if (argList != null) {
					for (Iterator iter = argList.nameIterator(); iter.hasNext();) {
						String argName = (String) iter.next();
						String argVal = argList.get(argName);
						onClickActionEvtFnCall.append(",\"");
						onClickActionEvtFnCall.append(escapeScriptAttributeString(argName));
						onClickActionEvtFnCall.append("\",\"");
						onClickActionEvtFnCall.append(escapeScriptAttributeString(argVal));
						onClickActionEvtFnCall.append("\"");
					}

				}
				onClickActionEvtFnCall.append(");");
				String onClickActionEvtFnCallStr = onClickActionEvtFnCall.toString();
				buffer.append("<a href='#'").append(" class='").append(DEFAULT_CLASS).append("'").append(" onclick='").append(onClickActionEvtFnCallStr).append("'");
				// With all accessibilities enabled, the same call also handles key presses. The
				// title joins the outer menu label (for submenus), the menu label and the item
				// label.
				if (AccessibilityService.isAllAccessibilitiesEnabled()) {
					buffer.append(" onkeypress='").append(onClickActionEvtFnCallStr).append("'");
					buffer.append(" title='");
					MenuTag parentMenuTag = (MenuTag) ancesMenuTag;
					Menu parentmenu = parentMenuTag != null ? (Menu) parentMenuTag.getControl() : null;
					if (parentmenu != null)
						buffer.append(SafeHTMLString.escapeText(parentmenu.getValue()) + " ");
					buffer.append(SafeHTMLString.escapeText(menu.getValue()) + " ").append(SafeHTMLString.escapeText(actionMenuItem.getValue())).append("'");
				}
				buffer.append(">").append(value).append("</a>&nbsp;");
			} else {
				buffer.append(value).append("&nbsp;");
			}
		}
	}

	/**
	 * Escapes a string for use inside a quoted JavaScript literal placed in an HTML attribute. A
	 * null input is passed straight to escapeText and returns whatever that produces.
	 */
	private String escapeScriptAttributeString(String str) throws IOException {
		if (str == null)
			return SafeHTMLString.escapeText(str);
		StringBuffer strbScript = new StringBuffer(str.length() + 16);
		renderJavaScriptString(strbScript, str);
		return SafeHTMLString.escapeText(strbScript.toString());
	}

	/**
	 * Values starting with "http" are passed through unchanged. Other paths must exist via
	 * ImageService and are turned into request URLs; a missing one is traced and rendered as null.
	 * The result is written as a quoted string or the bare token null.
	 */
	private void renderImageIcon(StringBuffer strbJS, ActionMenuItem menuItem) {
		String strImageIcon = menuItem.getImageIcon();
		if (strImageIcon != null && !strImageIcon.startsWith("http"))
			if (!ImageService.isExist(strImageIcon, pageContext)) {
				Trace.println("Menu item image icon not found: " + strImageIcon + " (do not include virtual root)");
				strImageIcon = null;
			} else {
				strImageIcon = Form.makeUrl(pageContext.getRequest(), strImageIcon);
			}
		if (strImageIcon != null)
			strbJS.append('\'').append(strImageIcon).append('\'');
		else
			strbJS.append("null");
	}

	/**
	 * Builds the click script that addMenuItem places inside single quotes, which is why it uses
	 * only double quotes. Dynamic items are delegated entirely to getClientEvtDynamicFnCall.
	 */
	private String getClientEventFunctionCall(MenuGroup menuGroup) {
		StringBuffer strbClientEvtFnCall = new StringBuffer(128);
		ActionMenuItem actionMenuItem = (ActionMenuItem) getControl();
		if (actionMenuItem.isDynamic())
			return getClientEvtDynamicFnCall(strbClientEvtFnCall, actionMenuItem);
		// For modal-popup actions, the call that begins the popup mode is placed before the server
		// post in the same script string.
		if (actionMenuItem.getUseModalPopup(getEventArgs()))
			strbClientEvtFnCall.append("getMenuPopupWnd(\"").append(menuGroup.getElementName()).append("\").").append("safeCall").append("(\"").append("beginModalPopupMode").append("\",null,").append("null,\"").append(actionMenuItem.getModalPopupWindowSize(getEventArgs())).append("\",\"")
					.append(actionMenuItem.getRefreshParentWindow(getEventArgs())).append("\");");
		AbstractEnvironment environment = EnvironmentService.getEnvironment();
		String postServerEvent2MethodName = "postServerEvent2";
		if (environment != null && environment instanceof IRender) {
			IRender render = (IRender) environment;
			if (render.preProcess())
				postServerEvent2MethodName = render.namespaceJsMethodName(postServerEvent2MethodName);
		}
		strbClientEvtFnCall.append("getMenuPopupWnd(\"").append(menuGroup.getElementName()).append("\").").append("safeCall").append("(\"").append(postServerEvent2MethodName);
		String target = menuGroup.getTarget();
		StringBuffer strbCallingInstance = new StringBuffer(128);
		strbCallingInstance.append("getMenuPopupWnd(\"").append(menuGroup.getElementName()).append("\")");
		StringBuffer strbInlineRequestPrefs = RenderUtils.renderInlineRequestPrefs(actionMenuItem, strbCallingInstance.toString());
		// Outside a portal, when the group has a non-empty target, the form, source element and
		// top form arguments are left out and sent as null. Otherwise all three are filled in.
		if (!EnvironmentService.getEnvironment().isPortalEnvironment() && target != null && target.length() > 0)
			strbClientEvtFnCall.append("\",null,").append(strbInlineRequestPrefs).append(",null,null,\"");
		else
			strbClientEvtFnCall.append("\",\"").append(getForm().getTopForm().getElementName()).append("\",").append(strbInlineRequestPrefs).append(",\"").append(actionMenuItem.getElementName()).append("\",\"")
					.append(getForm().getTopForm().getElementName()).append("\",\"");
		// Every branch ends with the same event name, argument name and action, closing the
		// safeCall.
		strbClientEvtFnCall.append("onaction").append("\",\"").append("action").append("\",\"").append(actionMenuItem.getAction()).append("\");");
		return strbClientEvtFnCall.toString();
	}
}
