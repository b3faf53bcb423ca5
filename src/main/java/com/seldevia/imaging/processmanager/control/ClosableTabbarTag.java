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

/**
 * JSP tag for a tab bar whose tabs may carry a close image; per-tab link and close image are
 * rendered by creating nested action tags on the fly.
 */
public class ClosableTabbarTag extends TabbarTag {

	public void setClosablestyle(String s) {
		m_strClosableStyle = s;
	}

	public void setClosableclass(String s) {
		m_strClosableClass = s;
	}

	/**
	 * Every attribute is cleared so a pooled tag instance does not carry values into its next use.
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
	 * Only attributes actually set on the tag are pushed, so defaults held by the control survive.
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

	protected Class getControlClass() {
		return com.seldevia.imaging.processmanager.control.ClosableTabbar.class;
	}

	/**
	 * Writes straight to the page writer instead of leaving markup in the buffer, because the
	 * nested action tags print themselves in between.
	 */
	protected void renderHorizontalTab(StringBuffer stringbuffer,
			Tabbar tabbar, Tab tab) {
		ClosableTabbar closabletabbar = (ClosableTabbar) tabbar;
		ClosableTab closabletab = (ClosableTab) tab;
		// Scrollable bars wrap each tab in an extra container so it can be scrolled as a unit.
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
			// Order matters: left edge, label, right edge each flush or append to the same buffer,
			// and the nested tags write to the page between them.
			addTabLabelAndLink(closabletab, closabletabbar, stringbuffer,
					jspwriter);
			addRightTabEdge(closabletab, closabletabbar, stringbuffer,
					jspwriter);
			stringbuffer.append("</tr></table>");
			if (closabletabbar.isScrollable())
				renderTabContainerEnd(stringbuffer, tab);
			stringbuffer.append("</td>");
			// Whatever the right edge left in the buffer is flushed here; the caller then empties
			// it.
			try {
				jspwriter.print(stringbuffer.toString());
			} catch (IOException ioexception) {
				throw new WrapperRuntimeException(ioexception);
			}
		}
	}

	/**
	 * Only horizontal tabs are printed per tab; roadmap and vertical tabs accumulate in the buffer
	 * for the caller.
	 */
	protected void renderTabs(StringBuffer stringbuffer, Tabbar tabbar) {
		String s1 = tabbar.getTabPosition();
		for (Iterator it = tabbar.getTabs(); it.hasNext();) {
			Tab tab = (Tab) it.next();
			if (!tabbar.showTabs())
				renderRoadmapTab(stringbuffer, tabbar, tab);
			else if (s1.equals("left") || s1.equals("right"))
				renderVerticalTab(stringbuffer, tabbar, tab);
			else {
				renderHorizontalTab(stringbuffer, tabbar, tab);
				// Clearing after each horizontal tab stops the next tab from printing this tab's
				// markup a second time.
				stringbuffer.delete(0, stringbuffer.length());
			}
			addControlByElement(tab);
		}

	}

	/**
	 * Selected wins over disabled, so a selected disabled tab still gets the selected edge.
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
	 * Builds the label cell; an enabled tab prints the open cell and then renders a link tag,
	 * leaving only the closing markup in the buffer.
	 */
	protected void addTabLabelAndLink(ClosableTab closabletab,
			ClosableTabbar closabletabbar, StringBuffer stringbuffer,
			JspWriter jspwriter) {
		AccessibilityService.isKeyboardNavigationEnabled();
		String s = closabletabbar.getAlign();
		boolean flag1 = closabletabbar.isEnabled() && closabletab.isEnabled();
		stringbuffer.append("<td title='").append(
				getTabToolTip(closabletab)).append("' valign='middle' align=");
		stringbuffer.append(s);
		stringbuffer.append(" height=");
		stringbuffer.append(getHeight(closabletabbar, closabletab));
		StringBuffer stringbuffer1 = new StringBuffer(64);
		// A selected closable tab uses the tabbar's selected style as both class and style; other
		// tabs go through renderStyle.
		if (closabletabbar.isTabSelected(closabletab))
			if (closabletab.isClosable()) {
				String s1 = convertCssClass(closabletabbar.getSelectedStyle());
				if (s1 != null) {
					stringbuffer.append(" class='");
					stringbuffer.append(s1);
					stringbuffer.append("' style='");
					stringbuffer.append(s1);
					stringbuffer.append('\'');
				}
			} else {
				renderStyle(0, closabletabbar, stringbuffer1);
			}
		else if (flag1)
			renderStyle(1, closabletabbar, stringbuffer1);
		else {
			renderStyle(2, closabletabbar, stringbuffer1);
		}
		stringbuffer.append(stringbuffer1.toString());
		stringbuffer.append(" nowrap><nobr>");
		// Flush before the link tag runs, since it writes to the page writer directly and would
		// otherwise appear ahead of the cell.
		if (closabletab.isEnabled()) {
			try {
				jspwriter.print(stringbuffer.toString());
				renderActionControl(this, closabletab,
						"com.seldevia.web.formext.control.action.ActionLinkTag",
						closabletab.getValue());
			} catch (IOException ioexception) {
				throw new WrapperRuntimeException(ioexception);
			} catch (JspTagException jspexception) {
				throw new WrapperRuntimeException(jspexception);
			}
			// Emptied so the flushed cell start is not printed again by the caller.
			stringbuffer.delete(0, stringbuffer.length());
		} else {
			// Disabled tabs show plain text with no link.
			stringbuffer.append(closabletab.getValue());
		}
		stringbuffer.append("</nobr></td>");
	}

	/**
	 * The close cell is only emitted for enabled closable tabs; the buffer edge cell is always
	 * emitted.
	 */
	protected void addRightTabEdge(ClosableTab closabletab,
			ClosableTabbar closabletabbar, StringBuffer stringbuffer,
			JspWriter jspwriter) {
		boolean flag = closabletabbar.isEnabled() && closabletab.isEnabled();
		String s = "style='padding-left: 0; padding-right:0'";
		if (closabletab.isClosable() && closabletab.isEnabled()) {
			if (closabletabbar.isTabSelected(closabletab))
				stringbuffer
						.append("<td class='defaultTabbarSelectedStyle' "
								+ s + "nowrap>");
			else if (closabletab.isEnabled())
				stringbuffer
						.append("<td class='defaultTabbarNormalStyle' nowrap>");
			else
				stringbuffer
						.append("<td class='defaultTabbarDisabledStyle' "
								+ s + "nowrap>");
			try {
				// Flush before the image tag prints itself, then restart the buffer with the cell
				// close.
				jspwriter.print(stringbuffer.toString());
				renderActionControl(this, closabletab,
						"com.seldevia.web.formext.control.action.ActionImageTag", null);
			} catch (IOException ioexception) {
				throw new WrapperRuntimeException(ioexception);
			} catch (JspTagException jspexception) {
				throw new WrapperRuntimeException(jspexception);
			}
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
	 * Creates, runs and releases a one-shot action tag; s names the tag class and s1 is the link
	 * label, unused for the image tag.
	 */
	protected void renderActionControl(ControlTag controltag,
			ClosableTab closabletab, String s, String s1) throws JspTagException {
		Class class1 = null;
		try {
			class1 = Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new WrapperRuntimeException(classnotfoundexception);
		}
		ControlTag controltag1 = null;
		// Any class other than the link tag name is treated as the image tag.
		if (class1.getName().equals(
				"com.seldevia.web.formext.control.action.ActionLinkTag"))
			controltag1 = createAndInitLinkTag(controltag, class1, closabletab,
					s1);
		else
			controltag1 = createAndInitImageTag(controltag, class1, closabletab);
		controltag1.doStartTag();
		controltag1.doEndTag();
		controltag1.release();
	}

	/**
	 * Builds the tab-click link; event args tell the action whether the tab is an open item and
	 * which component key it refers to.
	 */
	private ActionLinkTag createAndInitLinkTag(ControlTag controltag,
			Class class1, ClosableTab closabletab, String s) {
		try {
			com.seldevia.web.formext.control.action.ActionLinkTag actionlinktag = (com.seldevia.web.formext.control.action.ActionLinkTag) class1
					.newInstance();
			actionlinktag.setPageContext(pageContext);
			actionlinktag.setParent(controltag);
			actionlinktag.setStyle("text-decoration: none;");
			actionlinktag.setOncompleteclient(m_tabClickOnCompleteClient);
			actionlinktag.setAction(m_tabClickAction);
			actionlinktag.setHeight("100%");
			actionlinktag.setWidth("100%");
			actionlinktag.setLabel(s);
			actionlinktag.setTooltip(closabletab.getToolTip());
			String s3 = "false";
			String s4 = null;
			if (closabletab instanceof OpenItemClosableTab) {
				s3 = "true";
				OpenItemClosableTab openitemclosabletab = (OpenItemClosableTab) closabletab;
				// Key is component id and object id joined by an underscore, e.g. "comp_0900" for
				// component "comp" and object "0900".
				s4 = openitemclosabletab.getComponentId() + "_"
						+ openitemclosabletab.getAssociatedObjectId();
				String s2 = getValueFromNls("OPEN_ITEM_HOTKEY_PREFIX");
				if (s2 != null && s2.length() > 0) {
					// Hotkeys are numbered per tag instance from 1, e.g. prefix "Alt" gives
					// "Alt+1", "Alt+2"; the counter is a short and is not reset by release.
					if (!s2.endsWith("+"))
						s2 = s2 + "+";
					s2 = s2 + m_idx++;
					actionlinktag.setHotkey(s2);
				}
			} else {
				s4 = closabletab.getName();
				// Throws if the tab name is null.
				if (s4.equals("openItemTab")) {
					String s5 = getValueFromNls("OPEN_ITEM_TAB_HOTKEY");
					if (s5 != null && s5.length() > 0)
						actionlinktag.setHotkey(s5);
				}
			}
			actionlinktag.addEventArg("openItem", s3);
			actionlinktag.addEventArg("componentKey", s4);
			// Tag name is form type, control name and tab name joined with underscores plus
			// "_close".
			String s6 = getForm().getTypeName() + "_" + getControl().getName()
					+ "_" + closabletab.getName() + "_close";
			actionlinktag.setName(s6);
			ArgumentList argumentlist = getEventArgs();
			if (argumentlist != null) {
				for (Iterator iterator = argumentlist.nameIterator(); iterator
						.hasNext();) {
					String s7 = (String) iterator.next();
					actionlinktag.addEventArg(s7, argumentlist.get(s7));
				}

			}
			// A control already registered under this name is removed so the new tag does not
			// collide with the one from an earlier render.
			Control control = getForm().getControl(s6);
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
	 * Builds the 10x10 close image; its alt text and component key differ for open-item tabs.
	 */
	protected ActionImageTag createAndInitImageTag(ControlTag controltag,
			Class class1, ClosableTab closabletab) {
		try {
			com.seldevia.web.formext.control.action.ActionImageTag actionimagetag = (com.seldevia.web.formext.control.action.ActionImageTag) class1
					.newInstance();
			actionimagetag.setPageContext(pageContext);
			actionimagetag.setParent(controltag);
			actionimagetag.setSrc(BrandingService.getThemeResolver()
					.getResourcePath(m_closeImage, pageContext, false));
			String s = "MSG_TAB_OPENITEMS_CLOSE";
			s = getValueFromNls(s);
			actionimagetag.setOncompleteclient(m_closeOnCompleteClient);
			actionimagetag.setAction(m_closeAction);
			actionimagetag.setCssclass(m_closeImageClass);
			actionimagetag.setWidth("10");
			actionimagetag.setHeight("10");
			actionimagetag.setBorder("0");
			// Disabled tabs keep the image tag but hide it.
			if (!closabletab.isEnabled())
				actionimagetag.setVisible("false");
			if (closabletab instanceof OpenItemClosableTab) {
				OpenItemClosableTab openitemclosabletab = (OpenItemClosableTab) closabletab;
				String s1 = openitemclosabletab.getComponentId() + "_"
						+ openitemclosabletab.getAssociatedObjectId();
				s = "MSG_TAB_CURRENT_OPENITEMS_CLOSE";
				s = getValueFromNls(s);
				actionimagetag.addEventArg("componentKey", s1);
			} else {
				actionimagetag.addEventArg("componentKey", "openItemTab");
			}
			actionimagetag.setAlttext(s);
			// Unlike the link name, no underscore separates control name and tab name here.
			actionimagetag.setName(getForm().getTypeName() + "_"
					+ getControl().getName() + closabletab.getName()
					+ "_close");
			ArgumentList argumentlist = getEventArgs();
			if (argumentlist != null) {
				for (Iterator iterator = argumentlist.nameIterator(); iterator
						.hasNext();) {
					String s2 = (String) iterator.next();
					actionimagetag.addEventArg(s2, argumentlist.get(s2));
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
	 * Selected tabs get their tooltip wrapped by a localized message taking the plain tooltip as
	 * argument.
	 */
	protected String getTabToolTip(Tab tab) {
		String s = tab.getToolTip();
		if (((ClosableTabbar) getControl()).isTabSelected(tab)) {
			s = getValueFromNls("MSG_TAB_SELECTED_TIP", s);
		}
		return s;
	}

	/**
	 * Empty or null keys return an empty string without touching the bundle.
	 */
	protected String getValueFromNls(String s) {
		if (s == null || s.length() == 0)
			return "";
		NlsResourceBundle nlsresourcebundle = null;
		nlsresourcebundle = TaskSpaceUtil
				.getResourceBundle("com.seldevia.webcomponent.library.imaging.navigation.NavigationNlsProp");
		return nlsresourcebundle.getString(s, LocaleService.getLocale());
	}

	protected String getValueFromNls(String s, String s1) {
		if (s == null || s.length() == 0)
			return "";
		NlsResourceBundle nlsresourcebundle = null;
		nlsresourcebundle = TaskSpaceUtil
				.getResourceBundle("com.seldevia.webcomponent.library.imaging.navigation.NavigationNlsProp");
		Object aobj[] = { s1 };
		return nlsresourcebundle.getString(s, aobj, LocaleService.getLocale());
	}

	/**
	 * i is STYLE_SELECTED, STYLE_NORMAL or STYLE_DISABLED; any unknown value falls back to normal.
	 */
	protected void renderStyle(int i, Tabbar tabbar, StringBuffer stringbuffer) {
		String s = null;
		String s1 = null;
		if (i == 0) {
			s = tabbar.getSelectedClass();
			if (s == null)
				if (m_fGraphical) {
					s = "defaultTabbarSelectedGfxStyle";
				} else {
					s = "defaultTabbarSelectedStyle";
				}
			s1 = tabbar.getSelectedStyle();
		} else if (i == 2) {
			s = tabbar.getDisabledClass();
			if (s == null)
				if (m_fGraphical) {
					s = "defaultTabbarDisabledGfxStyle";
				} else {
					s = "defaultTabbarDisabledStyle";
				}
			s1 = tabbar.getDisabledStyle();
		} else {
			s = tabbar.getNormalClass();
			if (s == null)
				if (m_fGraphical) {
					s = "defaultTabbarNormalGfxStyle";
				} else {
					s = "defaultTabbarNormalStyle";
				}
			s1 = tabbar.getNormalStyle();
		}
		// The class value is written without quotes, unlike the style value.
		String s2 = convertCssClass(s);
		if (s2 != null) {
			stringbuffer.append(" class=");
			stringbuffer.append(s2);
		}
		if (s1 != null) {
			stringbuffer.append(" style='");
			stringbuffer.append(s1);
			stringbuffer.append('\'');
		}
	}

	public ClosableTabbarTag() {
		// Hotkey numbering starts at 1.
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

	public void setTabclickaction(String s) {
		m_tabClickAction = s;
	}

	public void setTabclickoncompleteclient(String s) {
		m_tabClickOnCompleteClient = s;
	}

	public void setCloseaction(String s) {
		m_closeAction = s;
	}

	public void setCloseoncompleteclient(String s) {
		m_closeOnCompleteClient = s;
	}

	public void setCloseimage(String s) {
		m_closeImage = s;
	}

	public void setCloseimageclass(String s) {
		m_closeImageClass = s;
	}

	private static final String DEFAULT_NORMAL_CLASS = "defaultTabbarNormalStyle";
	private static final String DEFAULT_SELECTED_CLASS = "defaultTabbarSelectedStyle";
	private static final String DEFAULT_DISABLED_CLASS = "defaultTabbarDisabledStyle";
	private static final String DEFAULT_NORMAL_GFX_CLASS = "defaultTabbarNormalGfxStyle";
	private static final String DEFAULT_SELECTED_GFX_CLASS = "defaultTabbarSelectedGfxStyle";
	private static final String DEFAULT_DISABLED_GFX_CLASS = "defaultTabbarDisabledGfxStyle";
	protected static final int STYLE_SELECTED = 0;
	protected static final int STYLE_NORMAL = 1;
	protected static final int STYLE_DISABLED = 2;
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
	protected short m_idx;
	protected String m_strClosableStyle;
	protected String m_strClosableClass;
	protected String m_tabClickAction;
	protected String m_tabClickOnCompleteClient;
	protected String m_closeAction;
	protected String m_closeOnCompleteClient;
	protected String m_closeImage;
	protected String m_closeImageClass;
	protected NlsResourceBundle m_resourceBundle;
	protected static final String OPEN_ITEM_TAB_HOTKEY = "OPEN_ITEM_TAB_HOTKEY";
	protected static final String OPEN_ITEM_HOTKEY_PREFIX = "OPEN_ITEM_HOTKEY_PREFIX";
	protected static final String MSG_TAB_SELECTED_TIP = "MSG_TAB_SELECTED_TIP";
	protected static final String MSG_TAB_OPENITEMS_CLOSE = "MSG_TAB_OPENITEMS_CLOSE";
	protected static final String MSG_TAB_CURRENT_OPENITEMS_CLOSE = "MSG_TAB_CURRENT_OPENITEMS_CLOSE";
	protected static final String NAVIGATIONBAR_BUNDLE_NAME = "com.seldevia.webcomponent.library.imaging.navigation.NavigationNlsProp";
}
