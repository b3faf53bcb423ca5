/*
 * Renders a tabbar whose tabs can carry a close image, as a JSP tag. Setters store the tag
 * attributes in fields, and setControlProperties copies the ones that are set onto the
 * ClosableTabbar control. For horizontal tabs, each tab is built in a StringBuffer as a one-row
 * table: a left edge cell, a label cell with an action link, an optional close cell with an action
 * image, and a right edge cell. The nested action tags write straight to the page, so the buffer
 * is printed to the JspWriter and cleared before each of them runs. This keeps the markup in page
 * order. Message text and hotkeys come from the navigation NLS bundle.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.form.control.TabbarTag;
import com.seldevia.web.formext.control.action.ActionImageTag;
import com.seldevia.web.formext.control.action.ActionLinkTag;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class ClosableTabbarTag extends TabbarTag {

	public void setClosablestyle(String closableStyle) {
		m_strClosableStyle = closableStyle;
	}

	public void setClosableclass(String closableClass) {
		m_strClosableClass = closableClass;
	}

	/**
	 * Clears the closable-tab attributes after the parent's release, so a reused tag instance does
	 * not carry them into its next use. m_idx is not reset here, only in the constructor.
	 */
	public void release() {
		super.release();
		m_strClosableStyle = null;
		m_strClosableClass = null;
		m_tabClickAction = null;
		m_tabClickOnCompleteClient = null;
		m_closeAction = null;
		m_closeOnCompleteClient = null;
		m_closeImage = null;
		m_closeImageClass = null;
	}

	/**
	 * Copies only the attributes that were set, so a null field leaves the control's own value as
	 * it is. The cast relies on the control being created from getControlClass.
	 */
	protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		ClosableTabbar closabletabbar = (ClosableTabbar) control;
		if (m_strClosableClass != null)
			closabletabbar.setClosableclass(m_strClosableClass);
		if (m_strClosableStyle != null)
			closabletabbar.setClosablestyle(m_strClosableStyle);
		if (m_tabClickAction != null)
			closabletabbar.setTabClickAction(m_tabClickAction);
		if (m_tabClickOnCompleteClient != null)
			closabletabbar.setTabClickOnCompleteClient(m_tabClickOnCompleteClient);
		if (m_closeAction != null)
			closabletabbar.setCloseAction(m_closeAction);
		if (m_closeOnCompleteClient != null)
			closabletabbar.setCloseOnCompleteClient(m_closeOnCompleteClient);
		if (m_closeImage != null)
			closabletabbar.setCloseImage(m_closeImage);
		if (m_closeImageClass != null)
			closabletabbar.setCloseImageClass(m_closeImageClass);
	}

	/**
	 * The casts to ClosableTabbar throughout this class depend on the control being of this type.
	 */
	protected Class getControlClass() {
		return com.seldevia.imaging.processmanager.control.ClosableTabbar.class;
	}

	/**
	 * Invisible tabs add and print nothing. The helpers may print and clear the buffer part way
	 * through, so the final print sends only what was written after the last nested tag.
	 */
	protected void renderHorizontalTab(StringBuffer stringbuffer,
			Tabbar tabbar, Tab tab) {
		ClosableTabbar closabletabbar = (ClosableTabbar) tabbar;
		ClosableTab closabletab = (ClosableTab) tab;
		JspWriter jspwriter = pageContext.getOut();
		if (tab.isVisible()) {
			stringbuffer.append("<td>");
			if (closabletabbar.isScrollable())
				renderTabContainerStart(stringbuffer, tab);
			stringbuffer
					.append("<table border='0' cellspacing='0' cellpadding='0' ");
			stringbuffer.append(renderNameAndId(tab));
			stringbuffer.append("><tr>");
			addLeftTabEdge(closabletab, stringbuffer, closabletabbar
					.isTabSelected(tab));
			addTabLabelAndLink(closabletab, closabletabbar, stringbuffer,
					jspwriter);
			addRightTabEdge(closabletab, closabletabbar, stringbuffer,
					jspwriter);
			stringbuffer.append("</tr></table>");
			if (closabletabbar.isScrollable())
				renderTabContainerEnd(stringbuffer, tab);
			stringbuffer.append("</td>");
			try {
				// renderTabs clears the buffer after this returns, so the next tab starts empty.
				jspwriter.print(stringbuffer.toString());
			} catch (IOException ioexception) {
				throw new WrapperRuntimeException(ioexception);
			}
		}
	}

	/**
	 * For each tab, a roadmap tab is rendered when tabs are hidden, a vertical tab for the left or
	 * right positions, and a horizontal tab otherwise. Every tab is then passed to
	 * addControlByElement.
	 */
	protected void renderTabs(StringBuffer stringbuffer, Tabbar tabbar) {
		String tabPosition = tabbar.getTabPosition();
		for (Iterator it = tabbar.getTabs(); it.hasNext();) {
			Tab tab = (Tab) it.next();
			if (!tabbar.showTabs())
				renderRoadmapTab(stringbuffer, tabbar, tab);
			else if (tabPosition.equals("left") || tabPosition.equals("right"))
				renderVerticalTab(stringbuffer, tabbar, tab);
			else {
				renderHorizontalTab(stringbuffer, tabbar, tab);
				// renderHorizontalTab has already printed the buffer, so clearing it keeps this
				// tab's markup out of the next tab's output.
				stringbuffer.delete(0, stringbuffer.length());
			}
			addControlByElement(tab);
		}

	}

	/**
	 * The selected state wins over enabled. An unselected disabled tab gets the disabled class.
	 */
	protected void addLeftTabEdge(ClosableTab closabletab,
			StringBuffer stringbuffer, boolean selected) {
		if (selected)
			stringbuffer
					.append("<td class='tabbufferselectedleft' nowrap >&nbsp;</td>");
		else if (closabletab.isEnabled())
			stringbuffer
					.append("<td class='tabbuffernotselectedleft' nowrap >&nbsp;</td>");
		else
			stringbuffer
					.append("<td class='tabbufferdisabledleft' nowrap >&nbsp;</td>");
	}

	/**
	 * Opens the label cell with its tooltip, alignment and height, then adds class and style.
	 * Enabled tabs get an action link and disabled tabs get plain label text. For enabled tabs
	 * everything buffered so far is printed before the link tag writes, so the closing
	 * </nobr></td> lands in an emptied buffer.
	 */
	protected void addTabLabelAndLink(ClosableTab closabletab,
			ClosableTabbar closabletabbar, StringBuffer stringbuffer,
			JspWriter jspwriter) {
		AccessibilityService.isKeyboardNavigationEnabled();
		String align = closabletabbar.getAlign();
		// For styling, a tab counts as enabled only when both the tabbar and the tab are enabled.
		// The link decision further down checks the tab's own flag alone.
		boolean tabEnabled = closabletabbar.isEnabled() && closabletab.isEnabled();
		stringbuffer.append("<td title='").append(
				getTabToolTip(closabletab)).append("' valign='middle' align=");
		stringbuffer.append(align);
		stringbuffer.append(" height=");
		stringbuffer.append(getHeight(closabletabbar, closabletab));
		StringBuffer styleBuffer = new StringBuffer(64);
		// For a selected closable tab, the tabbar's selected style goes through convertCssClass
		// and is written into the cell. If the conversion gives null, neither attribute is
		// written. A selected tab that is not closable uses renderStyle like the other states.
		if (closabletabbar.isTabSelected(closabletab))
			if (closabletab.isClosable()) {
				String selectedCssClass = convertCssClass(closabletabbar.getSelectedStyle());
				if (selectedCssClass != null) {
					stringbuffer.append(" class='");
					stringbuffer.append(selectedCssClass);
					stringbuffer.append("' style='");
					stringbuffer.append(selectedCssClass);
					stringbuffer.append('\'');
				}
			} else {
				renderStyle(STYLE_SELECTED, closabletabbar, styleBuffer);
			}
		else if (tabEnabled)
			renderStyle(STYLE_NORMAL, closabletabbar, styleBuffer);
		else {
			renderStyle(STYLE_DISABLED, closabletabbar, styleBuffer);
		}
		stringbuffer.append(styleBuffer.toString());
		stringbuffer.append(" nowrap><nobr>");
		if (closabletab.isEnabled()) {
			try {
				// The cell opening must reach the page before the link tag writes its own markup,
				// or the link would appear ahead of its cell.
				jspwriter.print(stringbuffer.toString());
				renderActionControl(this, closabletab,
						ACTION_LINK_TAG_CLASS,
						closabletab.getValue());
			} catch (IOException ioexception) {
				throw new WrapperRuntimeException(ioexception);
			} catch (JspTagException jspexception) {
				throw new WrapperRuntimeException(jspexception);
			}
			// The buffer is emptied because its content has already been printed;
			// renderHorizontalTab prints the buffer again at the end.
			stringbuffer.delete(0, stringbuffer.length());
		} else {
			stringbuffer.append(closabletab.getValue());
		}
		stringbuffer.append("</nobr></td>");
	}

	/**
	 * Closable enabled tabs get an extra cell holding the close image. The buffer is printed
	 * before the image tag writes. The right buffer cell then follows, with its class chosen the
	 * same way as the left edge.
	 */
	protected void addRightTabEdge(ClosableTab closabletab,
			ClosableTabbar closabletabbar, StringBuffer stringbuffer,
			JspWriter jspwriter) {
		boolean tabEnabled = closabletabbar.isEnabled() && closabletab.isEnabled();
		String noPaddingStyle = "style='padding-left: 0; padding-right:0'";
		if (closabletab.isClosable() && closabletab.isEnabled()) {
			if (closabletabbar.isTabSelected(closabletab))
				stringbuffer
						.append("<td class='defaultTabbarSelectedStyle' "
								+ noPaddingStyle + "nowrap>");
			else if (closabletab.isEnabled())
				stringbuffer
						.append("<td class='defaultTabbarNormalStyle' nowrap>");
			else
				stringbuffer
						.append("<td class='defaultTabbarDisabledStyle' "
								+ noPaddingStyle + "nowrap>");
			try {
				jspwriter.print(stringbuffer.toString());
				renderActionControl(this, closabletab,
						ACTION_IMAGE_TAG_CLASS, null);
			} catch (IOException ioexception) {
				throw new WrapperRuntimeException(ioexception);
			} catch (JspTagException jspexception) {
				throw new WrapperRuntimeException(jspexception);
			}
			// The opening td has already been sent, so only the cell's closing text goes into the
			// fresh buffer.
			stringbuffer.delete(0, stringbuffer.length());
			stringbuffer.append("&nbsp;</td>");
		}
		if (closabletabbar.isTabSelected(closabletab))
			stringbuffer
					.append("<td class='tabbufferselectedright' nowrap >&nbsp;</td>");
		else if (closabletab.isEnabled())
			stringbuffer
					.append("<td class='tabbuffernotselectedright' nowrap >&nbsp;</td>");
		else
			stringbuffer
					.append("<td class='tabbufferdisabledright' nowrap >&nbsp;</td>");
	}

	/**
	 * Creates, runs and releases a one-shot action tag; tagClassName names the tag class and label is the link
	 * label, unused for the image tag.
	 */
	protected void renderActionControl(ControlTag controltag,
			ClosableTab closabletab, String tagClassName, String label) throws JspTagException {
		// Both tag kinds are loaded by name through one path. A missing class becomes a
		// WrapperRuntimeException.
		Class tagClass = null;
		try {
			tagClass = Class.forName(tagClassName);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new WrapperRuntimeException(classnotfoundexception);
		}
		ControlTag actionTag = null;
		// Any class name other than ACTION_LINK_TAG_CLASS goes to the image initializer, which
		// casts the new instance to ActionImageTag.
		if (tagClass.getName().equals(
				ACTION_LINK_TAG_CLASS))
			actionTag = createAndInitLinkTag(controltag, tagClass, closabletab,
					label);
		else
			actionTag = createAndInitImageTag(controltag, tagClass, closabletab);
		// The tag's start and end phases run directly against the shared page context. Their
		// returned status codes are ignored.
		actionTag.doStartTag();
		actionTag.doEndTag();
		actionTag.release();
	}

	/**
	 * Configures the link that selects a tab. Its event args say whether the tab is an open item
	 * and which component key it stands for. The page's own event args from getEventArgs are added
	 * after these.
	 */
	private ActionLinkTag createAndInitLinkTag(ControlTag controltag,
			Class tagClass, ClosableTab closabletab, String label) {
		try {
			com.seldevia.web.formext.control.action.ActionLinkTag actionlinktag = (com.seldevia.web.formext.control.action.ActionLinkTag) tagClass
					.newInstance();
			actionlinktag.setPageContext(pageContext);
			actionlinktag.setParent(controltag);
			actionlinktag.setStyle("text-decoration: none;");
			actionlinktag.setOncompleteclient(m_tabClickOnCompleteClient);
			actionlinktag.setAction(m_tabClickAction);
			actionlinktag.setHeight("100%");
			actionlinktag.setWidth("100%");
			actionlinktag.setLabel(label);
			actionlinktag.setTooltip(closabletab.getToolTip());
			String openItemArg = "false";
			String componentKey = null;
			// Open-item tabs use componentId_associatedObjectId as the key. For example, component
			// 'viewer' and object 'abc' give 'viewer_abc'.
			if (closabletab instanceof OpenItemClosableTab) {
				openItemArg = "true";
				OpenItemClosableTab openitemclosabletab = (OpenItemClosableTab) closabletab;
				componentKey = openitemclosabletab.getComponentId() + "_"
						+ openitemclosabletab.getAssociatedObjectId();
				// A '+' is added if the prefix lacks one, then m_idx is appended and incremented.
				// With prefix 'Alt' the first open-item link gets 'Alt+1' and the next gets
				// 'Alt+2'. An empty or null prefix sets no hotkey and leaves m_idx unchanged.
				String hotkey = getValueFromNls(OPEN_ITEM_HOTKEY_PREFIX);
				if (hotkey != null && hotkey.length() > 0) {
					if (!hotkey.endsWith("+"))
						hotkey = hotkey + "+";
					hotkey = hotkey + m_idx++;
					actionlinktag.setHotkey(hotkey);
				}
			} else {
				// Other tabs use their name as the key. Only the tab named openItemTab gets the
				// fixed hotkey from the bundle.
				componentKey = closabletab.getName();
				if (componentKey.equals("openItemTab")) {
					String openItemTabHotkey = getValueFromNls(OPEN_ITEM_TAB_HOTKEY);
					if (openItemTabHotkey != null && openItemTabHotkey.length() > 0)
						actionlinktag.setHotkey(openItemTabHotkey);
				}
			}
			actionlinktag.addEventArg("openItem", openItemArg);
			actionlinktag.addEventArg("componentKey", componentKey);
			// Form type 'f', control 'bar' and tab 't' give 'f_bar_t_close'.
			String linkTagName = getForm().getTypeName() + "_" + getControl().getName()
					+ "_" + closabletab.getName() + "_close";
			actionlinktag.setName(linkTagName);
			ArgumentList argumentlist = getEventArgs();
			if (argumentlist != null) {
				for (Iterator iterator = argumentlist.nameIterator(); iterator
						.hasNext();) {
					String argName = (String) iterator.next();
					actionlinktag.addEventArg(argName, argumentlist.get(argName));
				}

			}
			// Any control already held by the form under this name is taken out of its container
			// before the new link tag runs.
			Control control = getForm().getControl(linkTagName);
			if (control != null) {
				control.getContainer().remove(control);
			}
			return actionlinktag;
		} catch (InstantiationException instantiationexception) {
			throw new WrapperRuntimeException(instantiationexception);
		} catch (IllegalAccessException illegalaccessexception) {
			throw new WrapperRuntimeException(illegalaccessexception);
		}
	}

	/**
	 * Configures the close image. Its source is resolved through the theme, it is 10x10 with no
	 * border, and it is hidden for disabled tabs. Open-item tabs send their
	 * componentId_associatedObjectId key with the current-item alt text. Other tabs send the fixed
	 * key 'openItemTab' with the general close text.
	 */
	protected ActionImageTag createAndInitImageTag(ControlTag controltag,
			Class tagClass, ClosableTab closabletab) {
		try {
			com.seldevia.web.formext.control.action.ActionImageTag actionimagetag = (com.seldevia.web.formext.control.action.ActionImageTag) tagClass
					.newInstance();
			actionimagetag.setPageContext(pageContext);
			actionimagetag.setParent(controltag);
			actionimagetag.setSrc(BrandingService.getThemeResolver()
					.getResourcePath(m_closeImage, pageContext, false));
			String altText = MSG_TAB_OPENITEMS_CLOSE;
			altText = getValueFromNls(altText);
			actionimagetag.setOncompleteclient(m_closeOnCompleteClient);
			actionimagetag.setAction(m_closeAction);
			actionimagetag.setCssclass(m_closeImageClass);
			actionimagetag.setWidth("10");
			actionimagetag.setHeight("10");
			actionimagetag.setBorder("0");
			if (!closabletab.isEnabled())
				actionimagetag.setVisible("false");
			if (closabletab instanceof OpenItemClosableTab) {
				OpenItemClosableTab openitemclosabletab = (OpenItemClosableTab) closabletab;
				String componentKey = openitemclosabletab.getComponentId() + "_"
						+ openitemclosabletab.getAssociatedObjectId();
				altText = MSG_TAB_CURRENT_OPENITEMS_CLOSE;
				altText = getValueFromNls(altText);
				actionimagetag.addEventArg("componentKey", componentKey);
			} else {
				actionimagetag.addEventArg("componentKey", "openItemTab");
			}
			actionimagetag.setAlttext(altText);
			// Form 'f', control 'bar' and tab 't' give 'f_bart_close', which differs from the
			// link's 'f_bar_t_close', so the two tags do not share a name.
			actionimagetag.setName(getForm().getTypeName() + "_"
					+ getControl().getName() + closabletab.getName()
					+ "_close");
			ArgumentList argumentlist = getEventArgs();
			if (argumentlist != null) {
				for (Iterator iterator = argumentlist.nameIterator(); iterator
						.hasNext();) {
					String argName = (String) iterator.next();
					actionimagetag.addEventArg(argName, argumentlist.get(argName));
				}

			}
			return actionimagetag;
		} catch (InstantiationException instantiationexception) {
			throw new WrapperRuntimeException(instantiationexception);
		} catch (IllegalAccessException illegalaccessexception) {
			throw new WrapperRuntimeException(illegalaccessexception);
		}
	}

	/**
	 * For the selected tab, the plain tooltip becomes the argument of the MSG_TAB_SELECTED_TIP
	 * message. Other tabs keep their tooltip unchanged.
	 */
	protected String getTabToolTip(Tab tab) {
		String toolTip = tab.getToolTip();
		if (((ClosableTabbar) getControl()).isTabSelected(tab)) {
			toolTip = getValueFromNls(MSG_TAB_SELECTED_TIP, toolTip);
		}
		return toolTip;
	}

	/**
	 * A null or empty key returns an empty string without touching the bundle. Otherwise the key
	 * is looked up in the navigation bundle for the current locale, and the bundle is fetched
	 * again on every call.
	 */
	protected String getValueFromNls(String key) {
		if (key == null || key.length() == 0)
			return "";
		NlsResourceBundle nlsresourcebundle = null;
		nlsresourcebundle = TaskSpaceUtil
				.getResourceBundle(NAVIGATIONBAR_BUNDLE_NAME);
		return nlsresourcebundle.getString(key, LocaleService.getLocale());
	}

	/**
	 * Same lookup as the one-argument form, with arg passed as the only message parameter.
	 */
	protected String getValueFromNls(String key, String arg) {
		if (key == null || key.length() == 0)
			return "";
		NlsResourceBundle nlsresourcebundle = null;
		nlsresourcebundle = TaskSpaceUtil
				.getResourceBundle(NAVIGATIONBAR_BUNDLE_NAME);
		Object args[] = { arg };
		return nlsresourcebundle.getString(key, args, LocaleService.getLocale());
	}

	/**
	 * styleType is STYLE_SELECTED, STYLE_NORMAL or STYLE_DISABLED; any unknown value falls back to normal.
	 */
	protected void renderStyle(int styleType, Tabbar tabbar, StringBuffer stringbuffer) {
		// The tabbar's own class wins. Without it the default depends on m_fGraphical: a selected
		// tab with no class in graphical mode gets defaultTabbarSelectedGfxStyle, and otherwise
		// defaultTabbarSelectedStyle. The inline style is written only when the tabbar supplies
		// one.
		String cssClass = null;
		String style = null;
		if (styleType == STYLE_SELECTED) {
			cssClass = tabbar.getSelectedClass();
			if (cssClass == null)
				if (m_fGraphical) {
					cssClass = DEFAULT_SELECTED_GFX_CLASS;
				} else {
					cssClass = DEFAULT_SELECTED_CLASS;
				}
			style = tabbar.getSelectedStyle();
		} else if (styleType == STYLE_DISABLED) {
			cssClass = tabbar.getDisabledClass();
			if (cssClass == null)
				if (m_fGraphical) {
					cssClass = DEFAULT_DISABLED_GFX_CLASS;
				} else {
					cssClass = DEFAULT_DISABLED_CLASS;
				}
			style = tabbar.getDisabledStyle();
		} else {
			cssClass = tabbar.getNormalClass();
			if (cssClass == null)
				if (m_fGraphical) {
					cssClass = DEFAULT_NORMAL_GFX_CLASS;
				} else {
					cssClass = DEFAULT_NORMAL_CLASS;
				}
			style = tabbar.getNormalStyle();
		}
		// If convertCssClass returns null, no class attribute is written.
		String convertedCssClass = convertCssClass(cssClass);
		if (convertedCssClass != null) {
			stringbuffer.append(" class=");
			stringbuffer.append(convertedCssClass);
		}
		if (style != null) {
			stringbuffer.append(" style='");
			stringbuffer.append(style);
			stringbuffer.append('\'');
		}
	}

	public ClosableTabbarTag() {
		// Starting at 1 makes the first open-item hotkey end in 1.
		m_idx = 1;
		m_strClosableStyle = null;
		m_strClosableClass = null;
		m_tabClickAction = null;
		m_tabClickOnCompleteClient = null;
		m_closeAction = null;
		m_closeOnCompleteClient = null;
		m_closeImage = null;
		m_closeImageClass = null;
		m_resourceBundle = null;
	}

	public void setTabclickaction(String tabClickAction) {
		m_tabClickAction = tabClickAction;
	}

	public void setTabclickoncompleteclient(String tabClickOnCompleteClient) {
		m_tabClickOnCompleteClient = tabClickOnCompleteClient;
	}

	public void setCloseaction(String closeAction) {
		m_closeAction = closeAction;
	}

	public void setCloseoncompleteclient(String closeOnCompleteClient) {
		m_closeOnCompleteClient = closeOnCompleteClient;
	}

	public void setCloseimage(String closeImage) {
		m_closeImage = closeImage;
	}

	public void setCloseimageclass(String closeImageClass) {
		m_closeImageClass = closeImageClass;
	}

	/**
	 * Fallback classes that renderStyle uses when the tabbar has no class for a state. The Gfx
	 * variants apply when m_fGraphical is set.
	 */
	private static final String DEFAULT_NORMAL_CLASS = "defaultTabbarNormalStyle";
	private static final String DEFAULT_SELECTED_CLASS = "defaultTabbarSelectedStyle";
	private static final String DEFAULT_DISABLED_CLASS = "defaultTabbarDisabledStyle";
	private static final String DEFAULT_NORMAL_GFX_CLASS = "defaultTabbarNormalGfxStyle";
	private static final String DEFAULT_SELECTED_GFX_CLASS = "defaultTabbarSelectedGfxStyle";
	private static final String DEFAULT_DISABLED_GFX_CLASS = "defaultTabbarDisabledGfxStyle";
	/**
	 * Selector values accepted by renderStyle.
	 */
	protected static final int STYLE_SELECTED = 0;
	protected static final int STYLE_NORMAL = 1;
	protected static final int STYLE_DISABLED = 2;
	/**
	 * Fully qualified names loaded by renderActionControl through Class.forName and compared to
	 * choose the initializer.
	 */
	protected static final String ACTION_IMAGE_TAG_CLASS = "com.seldevia.web.formext.control.action.ActionImageTag";
	protected static final String ACTION_LINK_TAG_CLASS = "com.seldevia.web.formext.control.action.ActionLinkTag";
	protected static final String TAB_SELECTED_LEFT_STYLE = "tabbufferselectedleft";
	protected static final String TAB_NOT_SELECTED_LEFT_STYLE = "tabbuffernotselectedleft";
	protected static final String TAB_SELECTED_STYLE = "defaultTabbarSelectedStyle";
	protected static final String TAB_NOT_SELECTED_STYLE = "defaultTabbarNormalStyle";
	protected static final String TAB_SELECTED_RIGHT_STYLE = "tabbufferselectedright";
	protected static final String TAB_NOT_SELECTED_RIGHT_STYLE = "tabbuffernotselectedright";
	protected static final String TAB_DISABLED_RIGHT_STYLE = "tabbufferdisabledright";
	protected static final String TAB_DISABLED_LEFT_STYLE = "tabbufferdisabledleft";
	/**
	 * Running number appended to open-item hotkeys. It increases once per open-item link that gets
	 * a hotkey.
	 */
	protected short m_idx;
	protected String m_strClosableStyle;
	protected String m_strClosableClass;
	/**
	 * Action and client callback given to each tab's label link.
	 */
	protected String m_tabClickAction;
	protected String m_tabClickOnCompleteClient;
	/**
	 * Action, client callback, theme image path and CSS class given to the close image.
	 */
	protected String m_closeAction;
	protected String m_closeOnCompleteClient;
	protected String m_closeImage;
	protected String m_closeImageClass;
	protected NlsResourceBundle m_resourceBundle;
	/**
	 * Keys looked up in the bundle named by NAVIGATIONBAR_BUNDLE_NAME.
	 */
	protected static final String OPEN_ITEM_TAB_HOTKEY = "OPEN_ITEM_TAB_HOTKEY";
	protected static final String OPEN_ITEM_HOTKEY_PREFIX = "OPEN_ITEM_HOTKEY_PREFIX";
	protected static final String MSG_TAB_SELECTED_TIP = "MSG_TAB_SELECTED_TIP";
	protected static final String MSG_TAB_OPENITEMS_CLOSE = "MSG_TAB_OPENITEMS_CLOSE";
	protected static final String MSG_TAB_CURRENT_OPENITEMS_CLOSE = "MSG_TAB_CURRENT_OPENITEMS_CLOSE";
	protected static final String NAVIGATIONBAR_BUNDLE_NAME = "com.seldevia.webcomponent.library.imaging.navigation.NavigationNlsProp";
}
