/*
 * Renders a tab bar control as HTML, either as a table of tabs or, when tabs are hidden, as a
 * roadmap list. It also builds the client-side script that selects a tab and, optionally, scrolls
 * an overflowing bar between chevrons. The setters store tag attributes, and setControlProperties
 * copies the non-null ones onto the Tabbar. renderStart must then run before renderEnd: it sets
 * m_fGraphical and writes the opening markup. renderEnd writes the tabs, the closing markup, the
 * scrolling script and the hidden field that carries the selected tab name. m_fGraphical and
 * m_strLastTab are instance state shared across these calls, and renderStyle and the edge-image
 * logic read them.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.FileChecker;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspWriter;

/**
 * Each tag attribute is held in a nullable field, so only attributes written in the page override
 * what the Tabbar control already holds.
 */
public class TabbarTag extends StringInputControlTag
{
    /**
     * Handler method name for clicks on the bar. It is stored on the Tabbar as its "onclick"
     * handler, and getOnclickUrl falls back to it when a tab has no handler of its own.
     */
    private String m_strOnclick = null;

    private String m_strNormalStyle = null;
    private String m_strSelectedStyle = null;
    private String m_strDisabledStyle = null;

    private String m_strNormalClass = null;
    private String m_strSelectedClass = null;
    private String m_strDisabledClass = null;

    private String m_strTabPosition = null;
    private String m_strAlign = null;

    private String m_strTabHeight = null;
    private String m_strTabWidth = null;

    private String m_strImageFolder = null;

    /**
     * Boolean rather than boolean so that null can mean the attribute was absent, which leaves the
     * control's own setting untouched.
     */
    private Boolean m_bShowTabs = null;
    private Boolean m_bScrollableTabs = null;

    /**
     * Default CSS class families. renderStyle picks the graphical, accessible or plain variant,
     * and every chosen name then goes through convertCssClass for theme mapping.
     */
    private static final String DEFAULT_CLASS = "defaultTabbarOuterStyle";
    private static final String DEFAULT_NORMAL_CLASS = "defaultTabbarNormalStyle";
    private static final String ACCESSIBLE_NORMAL_CLASS = "accessibleTabbarNormalStyle";
    private static final String DEFAULT_SELECTED_CLASS = "defaultTabbarSelectedStyle";
    private static final String ACCESSIBLE_SELECTED_CLASS = "accessibleTabbarSelectedStyle";
    private static final String DEFAULT_DISABLED_CLASS = "defaultTabbarDisabledStyle";
    private static final String ACCESSIBLE_DISABLED_CLASS = "accessibleTabbarDisabledStyle";
    private static final String DEFAULT_GFX_CLASS = "defaultTabbarOuterGfxStyle";
    private static final String DEFAULT_NORMAL_GFX_CLASS = "defaultTabbarNormalGfxStyle";
    private static final String DEFAULT_SELECTED_GFX_CLASS = "defaultTabbarSelectedGfxStyle";
    private static final String DEFAULT_DISABLED_GFX_CLASS = "defaultTabbarDisabledGfxStyle";

    /**
     * These prefixes are joined with the tabbar or tab element name to give per-instance DOM ids
     * and JavaScript names. For example, a tabbar named "main" gets the variable "g_tabbar_main",
     * the function "initTabbar_main" and the clipping box "tabbarClippingBox_main".
     */
    private static final String TAB_ID_PREFIX = "tab_";
    private static final String TABBAR_JS_VAR_PREFIX = "g_tabbar_";
    private static final String INIT_TABBAR_FN_PREFIX = "initTabbar_";
    private static final String INIT_CHEVRONS_FN_PREFIX = "initChevrons_";
    private static final String TABBAR_CLIPPING_BOX_PREFIX = "tabbarClippingBox_";
    private static final String TABBAR_CONTAINER_BOX_PREFIX = "tabbarContainerBox_";
    private static final String FORWARD_CHEVRON_PREFIX = "chevron_fwd_";
    private static final String BACKWARD_CHEVRON_PREFIX = "chevron_bck_";

    /**
     * Set by renderStart and read by renderEnd and renderStyle. It is true only when tabBg.gif
     * exists under the resolved image folder.
     */
    protected boolean m_fGraphical = false;

    /**
     * Name of the graphical tab rendered most recently. It is compared with the tabbar value to
     * choose the selected or unselected variant of the next tab's left-edge image and of the
     * closing right-edge image.
     */
    private String m_strLastTab = "";
    /**
     * Fallback root that getBrandedImageSrc uses for chevron images when no custom folder
     * resolves; the tab position and the image name are appended to it.
     */
    private static final String THEME_IMAGE_BASE_FOLDER = "images/tabbar/";

    /**
     * Image file names that are appended to the folder returned by getImageFolder.
     */
    private static final String STR_TAB_LEFT = "tabLeft.gif";
    private static final String STR_TAB_RIGHT = "tabRight.gif";
    private static final String STR_TAB_RIGHT_INT = "tabRightInt.gif";

    private static final String STR_SEL_TAB_LEFT = "selTabLeft.gif";
    private static final String STR_SEL_TAB_RIGHT = "selTabRight.gif";
    private static final String STR_SEL_TAB_LEFT_INT = "selTabLeftInt.gif";
    private static final String STR_SEL_TAB_RIGHT_INT = "selTabRightInt.gif";
    private static final String STR_SEL_TAB_EDGE = "selTabEdge.gif";

    private static final String STR_TAB_EDGE = "tabEdge.gif";
    private static final String STR_TAB_BG = "tabBg.gif";
    private static final String STR_SEL_TAB_BG = "selTabBg.gif";

    private static final String CHEVRON_BACKWARD_ENABLED = "backward_enabled.gif";
    private static final String CHEVRON_BACKWARD_DISABLED = "backward_disabled.gif";
    private static final String CHEVRON_FORWARD_ENABLED = "forward_enabled.gif";
    private static final String CHEVRON_FORWARD_DISABLED = "forward_disabled.gif";

    /**
     * Selection states that only tell renderStyle which class and style pair to emit.
     */
    private static final int STYLE_SELECTED = 0;
    private static final int STYLE_NORMAL = 1;
    private static final int STYLE_DISABLED = 2;

    public TabbarTag()
    {
    }

    /**
     * Clears every attribute so a reused tag instance starts the next use without values left over
     * from the previous page; super.release runs first so the base tag clears its own state too.
     */
    public void release()
    {
        super.release();
        m_strOnclick = null;
        m_strNormalStyle = null;
        m_strSelectedStyle = null;
        m_strDisabledStyle = null;
        m_strNormalClass = null;
        m_strSelectedClass = null;
        m_strDisabledClass = null;
        m_strTabPosition = null;
        m_strAlign = null;
        m_strTabHeight = null;
        m_strTabWidth = null;
        m_strImageFolder = null;
        m_bShowTabs = null;
        m_bScrollableTabs = null;
    }

    public void setOnclick(String onclick)
    {
        m_strOnclick = onclick;
    }

    public void setNormalstyle(String normalStyle)
    {
        m_strNormalStyle = normalStyle;
    }

    public void setSelectedstyle(String selectedStyle)
    {
        m_strSelectedStyle = selectedStyle;
    }

    public void setDisabledstyle(String disabledStyle)
    {
        m_strDisabledStyle = disabledStyle;
    }

    public void setNormalclass(String normalClass)
    {
        m_strNormalClass = normalClass;
    }

    public void setSelectedclass(String selectedClass)
    {
        m_strSelectedClass = selectedClass;
    }

    public void setDisabledclass(String disabledClass)
    {
        m_strDisabledClass = disabledClass;
    }

    public void setTabposition(String tabPosition)
    {
        m_strTabPosition = tabPosition;
    }

    public void setAlign(String align)
    {
        m_strAlign = align;
    }

    public void setTabheight(String tabHeight)
    {
        m_strTabHeight = tabHeight;
    }

    public void setTabwidth(String tabWidth)
    {
        m_strTabWidth = tabWidth;
    }

    public void setImagefolder(String imageFolder)
    {
        m_strImageFolder = imageFolder;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; any other text, including
     * null, gives false. In both cases the field becomes non-null, so the value is applied to the
     * control.
     */
    public void setShowtabs(String showTabs) {
        m_bShowTabs = Boolean.valueOf(showTabs);
    }

    public void setScrollable(String scrollable) {
        m_bScrollableTabs = Boolean.valueOf(scrollable);
    }

    /**
     * Names the control type this tag works with; every render method casts getControl() to Tabbar
     * on that basis.
     */
    protected Class getControlClass()
    {
        return Tabbar.class;
    }

    /**
     * Base properties are applied first. Each tabbar attribute is then copied only when it was
     * set, so a missing attribute never overwrites a value the control already has.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        Tabbar tabbar = (Tabbar)control;
        if(m_strOnclick != null)
            tabbar.setEventHandler("onclick", m_strOnclick, null);
        if(m_strNormalStyle != null)
            tabbar.setNormalStyle(m_strNormalStyle);
        if(m_strSelectedStyle != null)
            tabbar.setSelectedStyle(m_strSelectedStyle);
        if(m_strDisabledStyle != null)
            tabbar.setDisabledStyle(m_strDisabledStyle);
        if(m_strNormalClass != null)
            tabbar.setNormalClass(m_strNormalClass);
        if(m_strSelectedClass != null)
            tabbar.setSelectedClass(m_strSelectedClass);
        if(m_strDisabledClass != null)
            tabbar.setDisabledClass(m_strDisabledClass);
        if(m_strTabPosition != null)
            tabbar.setTabPosition(m_strTabPosition);
        if(m_strAlign != null)
            tabbar.setAlign(m_strAlign);
        if(m_strTabHeight != null)
            tabbar.setTabHeight(m_strTabHeight);
        if(m_strTabWidth != null)
            tabbar.setTabWidth(m_strTabWidth);
        if(m_strImageFolder != null)
            tabbar.setImagefolder(m_strImageFolder);
        if (m_bShowTabs != null)
            tabbar.setShowtabs(m_bShowTabs.booleanValue());
        if (m_bScrollableTabs != null)
            tabbar.setScrollable(m_bScrollableTabs.booleanValue());
    }

    protected void renderStart(JspWriter writer)
            throws IOException
    {
        // An invisible tabbar writes nothing here. renderEnd skips its markup as well, so the two
        // stay balanced.
        Tabbar tabbar = (Tabbar)getControl();
        if(!tabbar.isVisible())
            return;
        // Null when the control has no image folder. In that case m_fGraphical stays false and the
        // text rendering path applies.
        m_fGraphical = false;
        // The folder is the image folder plus the position: "img/tabs" with "top" becomes
        // "img/tabs/top/". Graphical mode is chosen only if tabBg.gif under it resolves through
        // the theme resolver to an existing file.
        String imageFolder = getImageFolder(tabbar);
        String imagePath = null;
        if (imageFolder != null) {
            StringBuffer tabBgPath = new StringBuffer(256);
            tabBgPath.append(imageFolder).append("tabBg.gif");
            imagePath = BrandingService.getThemeResolver().getResourcePath(tabBgPath.toString(), getForm().getPageContext(), false);
            m_fGraphical = FileChecker.isExist(imagePath, pageContext);
            if ((!m_fGraphical) && (Trace.CONTROLTAG)) {
                Trace.println(tabbar.getElementName() + ": Unable to find image folder " + imageFolder
                                                        + ". Will render normal label instead of image label.");
            }
        }

        StringBuffer sb = new StringBuffer(128);
        // The scrolling wrapper is opened before the tab table so the tabs sit inside the clipping
        // box; renderEnd closes it after the tabs.
        if (tabbar.isScrollable())
        {
            renderScrollableTabbarContainerStart(sb, tabbar);
        }

        if (m_fGraphical)
        {
            // Width defaults to 60 when unset. The height always follows the pixel height of
            // tabBg.gif, so a 24-pixel image makes the height "24" even if one was set earlier.
            if (tabbar.getTabWidth() == null)
                tabbar.setTabWidth("60");
            Dimension size = ImageService.getDimensions(imagePath, pageContext);
            if (size != null)
                tabbar.setTabHeight(Integer.toString(size.height));

            // With showTabs false, the bar becomes a roadmap list in both modes; only the tab
            // table differs between graphical and text mode.
            if (!tabbar.showTabs())
            {
                renderRoadmapStart(sb, tabbar);
            }
            else
            {
                renderGfxTabStart(sb, tabbar);
            }
        }
        else
        {
            // Text mode supplies 60 and 10 only for a width or height that is still unset.
            if (tabbar.getTabWidth() == null)
                tabbar.setTabWidth("60");
            if (tabbar.getTabHeight() == null)
                tabbar.setTabHeight("10");

            if (!tabbar.showTabs())
            {
                renderRoadmapStart(sb, tabbar);
            }
            else
            {
                renderTabStart(sb, tabbar);
            }
        }
        // All opening markup is built in one buffer and written to the page in a single print.
        writer.print(sb.toString());
    }

    protected void renderEnd(JspWriter writer)
            throws IOException
    {
        Tabbar tabbar = (Tabbar)getControl();
        if(tabbar.isVisible())
        {
            StringBuffer sb = new StringBuffer(2048);
            // Tabs are emitted here, after renderStart, so the output reads opening container, tab
            // cells, then closing markup, always in the mode renderStart chose.
            if(m_fGraphical)
            {
                renderGfxTabs(sb, tabbar);
                if(!tabbar.showTabs())
                {
                    renderRoadmapEnd(sb, tabbar);
                }
                else
                {
                    renderGfxTabEnd(sb, tabbar);
                }
            }
            else
            {
                renderTabs(sb, tabbar);
                if (!tabbar.showTabs())
                {
                    renderRoadmapEnd(sb, tabbar);
                }
                else
                {
                    renderTabEnd(sb, tabbar);
                }
            }

            // The wrapper's closing tags and forward chevron come first. The script that follows
            // refers to the chevron and container ids written above it.
            if(tabbar.isScrollable())
            {
                renderScrollableTabbarContainerEnd(sb, tabbar);
                renderScrollableTabbarJavascript(sb, tabbar);
            }

            // The hidden field carries the selected tab name; each tab's click function writes its
            // own name into it before submitting.
            renderHiddenField(sb, tabbar);

            String tabbarVal = tabbar.getValue();
            String oldVal = tabbar.getOldValue();
            // When the value differs from the previous request's value, for example after
            // switching from tab "a" to tab "b", the page sets a global resetScrolling flag to
            // "true".
            if ((tabbarVal != null) && (oldVal != null) && !tabbarVal.equals(oldVal))
                sb.append("<script>resetScrolling=\"true\";</script>");

            writer.print(sb.toString());
        }
        // Runs whether or not the bar was visible, so the control is made immutable after every
        // render.
        tabbar.setMutable(false);
    }

    /**
     * The outer table falls back to defaultTabbarOuterStyle and to a pointer cursor when no class
     * or style is given; the class value is written unquoted. Horizontal bars start with a
     * one-pixel divider cell.
     */
    protected void renderTabStart(StringBuffer sb, Tabbar tabbar)
    {
        String cssclass = tabbar.getCssClass();
        String style = tabbar.getNormalStyle();
        sb.append("<table border='0' cellspacing='0' cellpadding='0' id='allNav' ");
        if(cssclass != null)
            sb.append(" class=").append(cssclass);
        else
            sb.append(" class=").append("defaultTabbarOuterStyle");
        if(style != null)
            sb.append(" style='").append(style).append('\'');
        else
            sb.append(" style=cursor:pointer");
        sb.append("><tr>");
        if(!isTabVerticallyRendered(tabbar))
            sb.append("<td class='tabdivider' width='1' nowrap>&nbsp;</td>");
    }

    /**
     * A position of "left" or "right" gives vertical tabs, and any other value gives horizontal
     * ones, so the position must be non-null. Every tab, visible or not, is registered with
     * addControlByElement; the per-tab renderers skip invisible tabs themselves.
     */
    protected void renderTabs(StringBuffer sb, Tabbar tabbar)
    {
        String position = tabbar.getTabPosition();
        for(Iterator itertabs = tabbar.getTabs(); itertabs.hasNext();)
        {
            Tab tab = (Tab)itertabs.next();

            if(!tabbar.showTabs())
            {
                renderRoadmapTab(sb, tabbar, tab);
            }
            else
            {
                if(position.equals("left") || position.equals("right"))
                {
                    renderVerticalTab(sb, tabbar, tab);
                }
                else
                {
                    renderHorizontalTab(sb, tabbar, tab);
                }
            }
            addControlByElement(tab);
        }
    }

    protected void renderTabEnd(StringBuffer sb, Tabbar tabbar)
    {
        sb.append("</tr></table>");
    }

    /**
     * Each visible tab gets its own cell holding a nested table: a left buffer cell, the label
     * cell, then a right buffer cell. The buffer classes depend on whether the tab is selected.
     */
    protected void renderHorizontalTab(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        boolean tabEnabled = tabbar.isEnabled();
        String align = tabbar.getAlign();
        if (tab.isVisible())
        {
            StringBuffer stylesb;
            // A tab is clickable only when both the bar and the tab are enabled.
            boolean enabled = tabEnabled && tab.isEnabled();

            sb.append("<td>");
            if (tabbar.isScrollable())
            {
                renderTabContainerStart(sb, tab);
            }
            sb.append("<table border=0 cellspacing=0 cellpadding=0");
            sb.append(" ").append(renderNameAndId(tab));
            boolean isAccessMode = AccessibilityService.isKeyboardNavigationEnabled();
            // In mouse mode the whole nested table is clickable. In keyboard navigation mode an
            // anchor around the label takes that role instead, as added below.
            if (!isAccessMode && enabled)
                sb.append(" style='cursor:pointer' onclick='javascript:" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("()'");
            if(AccessibilityService.isAllAccessibilitiesEnabled())
                sb.append(" onkeypress='javascript:" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("()'");
            sb.append("><tr>");

            if(tabbar.isTabSelected(tab)) {
                sb.append("<td class='tabbufferselectedleft'");
                sb.append(" nowrap width='10'>&nbsp;</td>");
            } else {
                sb.append("<td class='tabbuffernotselectedleft'");
                sb.append(" nowrap width='10'>&nbsp;</td>");
            }
            sb.append("<td title='").append(getTabToolTip(tab)).append("' valign='middle' align=");
            sb.append(align);
            sb.append(" height=");
            sb.append(getHeight(tabbar, tab));
            stylesb = new StringBuffer(64);
            // The selected state is checked first, so a selected tab in a disabled bar still gets
            // the selected style. The graphical renderer orders these checks the other way.
            if(tabbar.isTabSelected(tab))
                renderStyle(STYLE_SELECTED, tabbar, stylesb);
            else
            if(enabled)
                renderStyle(STYLE_NORMAL, tabbar, stylesb);
            else
                renderStyle(STYLE_DISABLED, tabbar, stylesb);
            sb.append(stylesb.toString());
            sb.append(" nowrap><nobr>");

            // The click function is defined inline in the cell before the label. Its name is the
            // form element name plus "int_tab_click_" plus the tab element name; for form "f1" and
            // tab "t2" that is "f1int_tab_click_t2", which the onclick attributes call.
            sb.append(getJavascriptEventFn(tabbar, tab));
            // In keyboard mode the label is wrapped in an anchor with href '#'. Its handlers end
            // with return false so the link does not navigate, and the inner span repeats the
            // cell's class and style.
            if(isAccessMode && enabled)
                sb.append(" <a id='tabstyle' href='#'").append(" title='").append(getTabToolTip(tab)).append("'").append(" onclick='" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("();return false'");
            if(AccessibilityService.isAllAccessibilitiesEnabled() && isAccessMode && enabled)
                sb.append(" onkeypress='" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("();return false'");
            if(isAccessMode && enabled)
                sb.append(">").append("<span").append(stylesb.toString()).append(">").append(formatText(tab.getValue())).append("</span></a>");
            else
                sb.append(formatText(tab.getValue()));

            if(tabbar.isTabSelected(tab))
            {
                sb.append("</nobr></td><td class='tabbufferselectedright' nowrap width='10'>&nbsp;</td></tr></table>");
            } else
            {
                sb.append("</nobr></td><td class='tabbuffernotselectedright' nowrap width='10'>&nbsp;</td></tr></table>");
            }
            if (tabbar.isScrollable())
            {
                renderTabContainerEnd(sb, tab);
            }
            sb.append("</td>");
        }
    }

    /**
     * The roadmap is a div with id "wizard" holding a list; renderRoadmapTab adds the items and
     * renderRoadmapEnd closes both.
     */
    protected void renderRoadmapStart(StringBuffer sb, Tabbar tabbar)
    {
        sb.append("<div id='");
        sb.append("wizard"); //$NON-NLS-1$
        sb.append("'>");
        sb.append("<ul>");
    }

    protected void renderRoadmapEnd(StringBuffer sb, Tabbar tabbar)
    {
        sb.append("</ul></div>");
    }

    /**
     * Invisible tabs produce no item. The selected tab's item gets the id "current".
     */
    protected void renderRoadmapTab(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        if (tab.isVisible())
        {
            sb.append("<li");

            if (tabbar.isTabSelected(tab))
                sb.append(" id='").append("current").append("'>");
            else
                sb.append(">");

            sb.append(formatText(tab.getValue()));
            sb.append("</li>");
        }
    }
    /**
     * Each vertical tab sits on its own row. Rows are split by closing and reopening the row,
     * except before the first tab, whose row was opened by renderTabStart. The label cell carries
     * an explicit width as well as a height.
     */
    protected void renderVerticalTab(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        boolean tabEnabled = tabbar.isEnabled();
        String align = tabbar.getAlign();
        if(tab.isVisible())
        {
            StringBuffer stylesb;
            if(!tabbar.isFirstTab(tab))
                sb.append("</tr><tr>");
            boolean enabled = tabEnabled && tab.isEnabled();
            sb.append("<td><table border=0 cellspacing=0 cellpadding=0");
            sb.append(" ").append(renderNameAndId(tab));
            boolean isAccessMode = AccessibilityService.isKeyboardNavigationEnabled();
            if(!isAccessMode && enabled)
                sb.append(" style='cursor:pointer' onclick='javascript:" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("()'");
            if(AccessibilityService.isAllAccessibilitiesEnabled())
                sb.append(" onkeypress='javascript:" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("()'");
            sb.append("><tr>");
            sb.append("<td title='").append(getTabToolTip(tab)).append("' valign='center' align=");
            sb.append(align);
            sb.append(" width=");
            sb.append(getWidth(tabbar, tab));
            sb.append(" height=");
            sb.append(getHeight(tabbar, tab));
            stylesb = new StringBuffer(64);
            if(tabbar.isTabSelected(tab))
                renderStyle(STYLE_SELECTED, tabbar, stylesb);
            else
            if(enabled)
                renderStyle(STYLE_NORMAL, tabbar, stylesb);
            else
                renderStyle(STYLE_DISABLED, tabbar, stylesb);
            sb.append(stylesb.toString());
            sb.append(" nowrap><nobr>");

            sb.append(getJavascriptEventFn(tabbar, tab));
            if(isAccessMode && enabled)
                sb.append(" <a id='tabstyle' href='#' onclick='" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("();return false'");
            if(AccessibilityService.isAllAccessibilitiesEnabled() && isAccessMode && enabled)
                sb.append(" onkeypress='" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("();return false'");
            if(isAccessMode && enabled)
                sb.append(">").append("<span").append(stylesb.toString()).append(">").append(formatText(tab.getValue())).append("</span></a>");
            else
                sb.append(formatText(tab.getValue()));
            sb.append("</nobr></td>");
            sb.append("</tr></table></td>");
        }
    }

    /**
     * Unlike the text variant, the class value is quoted and passed through the theme mapping, and
     * no divider cell is added.
     */
    protected void renderGfxTabStart(StringBuffer sb, Tabbar tabbar)
    {
        sb.append("<table border=0 cellspacing=0 cellpadding=0");
        String cssclass = tabbar.getCssClass();
        String style = tabbar.getNormalStyle();
        String path = null;
        if(cssclass == null)
            cssclass = "defaultTabbarOuterGfxStyle";
        path = convertCssClass(cssclass);
        sb.append(" class=\"").append(path).append("\"");
        if(style != null)
            sb.append(" style='").append(style).append('\'');
        else
            sb.append(" style=cursor:pointer");
        sb.append("><tr>");
    }

    /**
     * Returns the theme's mapping for the class when an environment theme exists; otherwise the
     * name comes back unchanged.
     */
    public String convertCssClass(String cssClass)
    {
        ITheme theme = EnvironmentService.getEnvironment().getThemeContract();
        if (theme != null)
            cssClass = theme.mapCssClass(cssClass);
        return cssClass;
    }

    /**
     * Uses the same dispatch as renderTabs: roadmap items when tabs are hidden, vertical for
     * "left" or "right", horizontal otherwise. Every tab is registered.
     */
    protected void renderGfxTabs(StringBuffer sb, Tabbar tabbar)
    {
        String position = tabbar.getTabPosition();
        for(Iterator itertabs = tabbar.getTabs(); itertabs.hasNext();)
        {
            Tab tab = (Tab)itertabs.next();

            if(!tabbar.showTabs())
            {
                renderRoadmapTab(sb, tabbar, tab);
            }
            else
            {
                if(position.equals("left") || position.equals("right"))
                    renderVerticalGfxTab(sb, tabbar, tab);
                else
                    renderHorizontalGfxTab(sb, tabbar, tab);
            }
            addControlByElement(tab);
        }
    }

    /**
     * Horizontal bars end with a right-edge image cell after the last tab; vertical bars get no
     * closing cell. For tabs a, b and c with value "c", m_strLastTab is "c", so selTabRight.gif is
     * used; with value "a" it is tabRight.gif.
     */
    protected void renderGfxTabEnd(StringBuffer sb, Tabbar tabbar)
    {
        String position = tabbar.getTabPosition();
        if(position.equals("top") || position.equals("bottom"))
        {
            sb.append("<td>");
            sb.append("<img src=\"");
            StringBuffer strImgPath = new StringBuffer(256);
            strImgPath.append(getImageFolder(tabbar));
            String path = null;
            if(m_strLastTab.equals(tabbar.getValue()))
                strImgPath.append("selTabRight.gif");
            else
                strImgPath.append("tabRight.gif");
            path = BrandingService.getThemeResolver().getResourcePath(strImgPath.toString(), getForm().getPageContext(), false);
            sb.append(path);
            // Alt text is looked up from the unresolved image path and escaped for the
            // single-quoted attribute.
            sb.append("\" alt='").append(SafeHTMLString.escapeAttribute(ImageService.getAltText(strImgPath.toString(), getForm().getPageContext(), getForm().getNlsClass()))).append("'>");
            sb.append("</td>");
        }
        sb.append("</tr></table>");
    }

    /**
     * The left-edge cell is drawn before the body. The tab name is recorded afterwards so that the
     * next tab's edge, and the closing edge, can tell whether this tab was the selected one.
     */
    protected void renderHorizontalGfxTab(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        drawHorizontalGfxStartCell(sb, tabbar, tab);
        renderMainPartOfGfxTab(sb, tabbar, tab);
        m_strLastTab = tab.getName();
    }

    /**
     * The edge image goes on the outer side: before the body for "left" bars and after it for
     * "right" bars. No row break is added before the first tab.
     */
    protected void renderVerticalGfxTab(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        if(!tabbar.isFirstTab(tab))
            sb.append("</tr><tr>");
        String position = tabbar.getTabPosition();
        if(position.equals("left"))
            drawVerticalGfxTabEnd(sb, tabbar, tab);
        renderMainPartOfGfxTab(sb, tabbar, tab);
        if(position.equals("right"))
            drawVerticalGfxTabEnd(sb, tabbar, tab);
        m_strLastTab = tab.getElementName();
    }

    private void renderMainPartOfGfxTab(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        // Even when the tab is invisible, its edge cells are still drawn by the callers; only the
        // body is skipped here.
        if (tab.isVisible())
        {
            StringBuffer stylesb;
            boolean enabled = tabbar.isEnabled() && tab.isEnabled();
            sb.append("<td>");
            if (tabbar.isScrollable())
            {
                renderTabContainerStart(sb, tab);
            }
            sb.append("<table border=0 cellspacing=0 cellpadding=0");
            sb.append(" ").append(renderNameAndId(tab));
            boolean isAccessMode = AccessibilityService.isKeyboardNavigationEnabled();
            if (!isAccessMode && enabled)
                sb.append(" style='cursor:pointer' onclick='javascript:" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("()'");
            if(AccessibilityService.isAllAccessibilitiesEnabled())
                sb.append(" onkeypress='javascript:" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("()'");
            sb.append("><tr>");
            // The height attribute is omitted when neither the tab nor the bar has a height, which
            // can happen when the image dimensions were unavailable.
            sb.append("<td title='").append(getTabToolTip(tab)).append("' width=").append(getWidth(tabbar, tab));
            if(getHeight(tabbar, tab) != null)
                sb.append(" height=").append(getHeight(tabbar, tab));
            sb.append(" background='");

            String path = null;
            StringBuffer strImgPath = new StringBuffer(256);
            strImgPath.append(getImageFolder(tabbar));
            // Selected tabs use selTabBg.gif as the cell background and others use tabBg.gif; both
            // come from the same resolved folder.
            if(tabbar.isTabSelected(tab))
                strImgPath.append("selTabBg.gif");
            else
                strImgPath.append("tabBg.gif");

            path = BrandingService.getThemeResolver().getResourcePath(strImgPath.toString(), getForm().getPageContext(), false);
            sb.append(path);

            sb.append("' valign='middle' align=").append(tabbar.getAlign());

            stylesb = new StringBuffer(64);

            // render an enabled tab only if both the tabbar and the tab are enabled,
            // otherwise, render disabled tab
            if(enabled) {
                // Because enabled is checked first, a selected tab in a disabled bar is given the
                // disabled style.
                if(tabbar.isTabSelected(tab))
                    renderStyle(STYLE_SELECTED, tabbar, stylesb);
                else
                    renderStyle(STYLE_NORMAL, tabbar, stylesb);
            } else {
                renderStyle(STYLE_DISABLED, tabbar, stylesb);
            }
            sb.append(stylesb.toString());
            sb.append(" nowrap><nobr>");

            sb.append(getJavascriptEventFn(tabbar, tab));
            if(isAccessMode && enabled)
                sb.append(" <a id='tabstyle' href='#' onclick='" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("();return false'");
            if(AccessibilityService.isAllAccessibilitiesEnabled() && isAccessMode && enabled)
                sb.append(" onkeypress='" + getForm().getElementName() + "int_tab_click_").append(tab.getElementName()).append("();return false'");
            if(isAccessMode && enabled)
                sb.append(">").append("<span").append(stylesb.toString()).append(">").append(formatText(tab.getValue())).append("</span></a>");
            else
                sb.append(formatText(tab.getValue()));
            sb.append("</nobr></td></tr></table>");
            if (tabbar.isScrollable())
            {
                renderTabContainerEnd(sb, tab);
            }
            sb.append("</td>");
        }
    }

    /**
     * Picks the image that joins the previous tab to this one. A selected first tab gets
     * selTabLeft.gif, a later selected tab gets selTabLeftInt.gif, and an unselected first tab
     * gets tabLeft.gif. An unselected tab directly after the selected one gets selTabRightInt.gif,
     * and any other tab gets tabRightInt.gif. With tabs a, b and c and value "b", that gives
     * tabLeft, selTabLeftInt and selTabRightInt.
     */
    private void drawHorizontalGfxStartCell(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        String path = null;
        sb.append("<td>");
        if (tabbar.isScrollable())
        {
            // The edge image's wrapper uses a name attribute rather than an id, so only the tab
            // body divs carry the "tab_" ids listed in the client tab array.
            renderPseudoTabContainerStart(sb, tab);
        }
        sb.append("<img src=\"");
        StringBuffer strImgPath = new StringBuffer(256);
        strImgPath.append(getImageFolder(tabbar));
        if (tabbar.isTabSelected(tab))
        {
            if (tabbar.isFirstTab(tab))
                strImgPath.append("selTabLeft.gif");
            else
                strImgPath.append("selTabLeftInt.gif");
        } else
        if(tabbar.isFirstTab(tab))
            strImgPath.append("tabLeft.gif");
        else
        if(m_strLastTab.equals(tabbar.getValue()))
            strImgPath.append("selTabRightInt.gif");
        else
            strImgPath.append("tabRightInt.gif");
        path = BrandingService.getThemeResolver().getResourcePath(strImgPath.toString(), getForm().getPageContext(), false);
        sb.append(path);
        sb.append("\" alt='").append(SafeHTMLString.escapeAttribute(ImageService.getAltText(strImgPath.toString(), getForm().getPageContext(), getForm().getNlsClass()))).append("'>");
        if (tabbar.isScrollable())
        {
            renderPseudoTabContainerEnd(sb, tab);
        }
        sb.append("</td>");
    }

    /**
     * Vertical tabs use a single edge image, selTabEdge.gif when selected and tabEdge.gif
     * otherwise, placed by renderVerticalGfxTab on the bar's outer side.
     */
    private void drawVerticalGfxTabEnd(StringBuffer sb, Tabbar tabbar, Tab tab)
    {
        sb.append("<td>");
        sb.append("<img src=\"");
        StringBuffer strImgPath = new StringBuffer(256);
        strImgPath.append(getImageFolder(tabbar));
        String path = null;
        if(tabbar.isTabSelected(tab))
            strImgPath.append("selTabEdge.gif");
        else
            strImgPath.append("tabEdge.gif");
        path = BrandingService.getThemeResolver().getResourcePath(strImgPath.toString(), getForm().getPageContext(), false);
        sb.append(path);
        sb.append("\" alt='").append(SafeHTMLString.escapeAttribute(ImageService.getAltText(strImgPath.toString(), getForm().getPageContext(), getForm().getNlsClass()))).append("'>");
        sb.append("</td>");
    }

    /**
     * True for "left" and "right" positions; the position must be non-null.
     */
    private boolean isTabVerticallyRendered(Tabbar tabbar)
    {
        String position = tabbar.getTabPosition();
        if(position.equals("left") || position.equals("right"))
            return true;
        else
            return false;
    }
    /**
     * Opens a three-cell table: the backward chevron, a 98% wide middle cell, and the forward cell
     * that the end method adds. The middle cell nests a relatively positioned box, the clipping
     * box and the container box. Outside a portal environment the clipping box gets inline
     * absolute positioning with hidden overflow; in a portal it relies on its class alone.
     */
    protected void renderScrollableTabbarContainerStart(StringBuffer sb, Tabbar tabbar)
    {
        String clippingBoxId = TABBAR_CLIPPING_BOX_PREFIX + tabbar.getElementName();
        String containerBoxId = TABBAR_CONTAINER_BOX_PREFIX + tabbar.getElementName();
        sb.append("<table border='0' cellpadding='0' cellspacing='0' border='0'><tr>").append("<td class='bckChevronBox'>");
        renderBackwardChevron(sb, tabbar);
        sb.append("</td>");
        sb.append("<td width='98%'>");
        sb.append("<div class='tabbarPositionBox' style='position:relative;'>\n");
        sb.append("<div id='").append(clippingBoxId).append("' class='tabbarClippingBox' ");
        if (!EnvironmentService.getEnvironment().isPortalEnvironment())
            sb.append("style='position:absolute;overflow:hidden;'>\n"); 
        else
            sb.append(">\n");
            
        sb.append("<div id='").append(containerBoxId).append("' class='tabbarContainerBox'>");
    }

    /**
     * Closes the container, clipping and position divs in reverse order, then adds the forward
     * chevron cell and closes the table.
     */
    protected void renderScrollableTabbarContainerEnd(StringBuffer sb, Tabbar tabbar)
    {
        sb.append("\n</div>");
        sb.append("\n</div>");
        sb.append("\n</div>\n");
        sb.append("</td>");
        sb.append("<td class='fwdChevronBox'>");
        renderForwardChevron(sb, tabbar);
        sb.append("</td></tr></table>");
    }

    /**
     * The id "tab_" plus the tab element name is exactly what getJavascriptTabArray lists for the
     * client-side Tabbar object.
     */
    protected void renderTabContainerStart(StringBuffer sb, Tab tab)
    {
        sb.append("\n<div id='").append(TAB_ID_PREFIX).append(tab.getElementName()).append("'>");
    }

    protected void renderTabContainerEnd(StringBuffer sb, Tab tab)
    {
        sb.append("</div>\n");
    }

    protected void renderPseudoTabContainerStart(StringBuffer sb, Tab tab)
    {
        sb.append("\n<div name='").append(TAB_ID_PREFIX).append(tab.getElementName()).append("'>");
    }

    protected void renderPseudoTabContainerEnd(StringBuffer sb, Tab tab)
    {
        sb.append("</div>\n");
    }

    /**
     * For a tabbar named "main", the onclick is "g_tabbar_main.scrollForward();return false;" and
     * the ids are chevron_fwd_main and chevron_fwd_main_anchor. The enabled image is used as the
     * initial source.
     */
    protected void renderForwardChevron(StringBuffer sb, Tabbar tabbar)
    {
        String chevronPath = getBrandedImageSrc(tabbar, CHEVRON_FORWARD_ENABLED);
        StringBuffer scrollCmdBuf = new StringBuffer(getJavascriptTabbarReference(tabbar));
        scrollCmdBuf.append(".scrollForward();").append("return false;");
        renderChevron(sb, scrollCmdBuf.toString(), FORWARD_CHEVRON_PREFIX + tabbar.getElementName(), chevronPath);
    }

    protected void renderBackwardChevron(StringBuffer sb, Tabbar tabbar)
    {
        String chevronPath = getBrandedImageSrc(tabbar, CHEVRON_BACKWARD_ENABLED);
        StringBuffer scrollCmdBuf = new StringBuffer(getJavascriptTabbarReference(tabbar));
        scrollCmdBuf.append(".scrollBackward();").append("return false;");
        renderChevron(sb, scrollCmdBuf.toString(), BACKWARD_CHEVRON_PREFIX + tabbar.getElementName(), chevronPath);
    }

    /**
     * The anchor and the image are both written with display:none. An onkeypress handler that runs
     * the same scroll command is added only when all accessibility features are enabled, and the
     * image title comes from the alt-text lookup for its source.
     */
    protected void renderChevron(StringBuffer sb, String chevronScrollFn, String chevronId, String chevronSrc)
    {
        String anchorId = chevronId + "_anchor";
        sb.append("<a href='#'")
            .append(" id='").append(anchorId).append("'")
            .append("onclick='").append(chevronScrollFn).append("'");
        if(AccessibilityService.isAllAccessibilitiesEnabled())
        {
            sb.append(" onkeypress='")
                .append(chevronScrollFn)
                .append("'");
        }
        sb.append("style='display:none'>").append("<img id='")
            .append(chevronId)
            .append("' src='")
            .append(chevronSrc)
            .append("' title='").append(ImageService.getAltText(chevronSrc, getForm().getPageContext(), getForm().getNlsClass())).append("' border='0' style='display:none' /></a>");
    }
    
    /**
     * The order matters. The hidden scroll-state input and the tabbar.js include come first, then
     * the global tabbar variable is declared as null, and then come the functions that later
     * assign and use it.
     */
    protected void renderScrollableTabbarJavascript(StringBuffer sb, Tabbar tabbar)
    {
        
        renderHiddenScrollStateElement(sb, tabbar);
        sb.append("\n<script src='").append( Form.makeUrl(getForm().getPageContext().getRequest(), "wdk/include/tabbar.js")).append("' language='javascript'></script>");
        sb.append("<script>");
        String tabbarId = getJavascriptTabbarReference(tabbar);
        sb.append("var ").append(tabbarId).append("= null;");
        renderTabbarInitFunction(sb, tabbar);
        renderChevronInitFunction(sb, tabbar);
        sb.append("</script>");
    }

    /**
     * The generated function only calls setChevronState on the global tabbar object; the tabbar
     * init function attaches it to window resize.
     */
    protected void renderChevronInitFunction(StringBuffer sb, Tabbar tabbar)
    {
        String funcName = getJavascriptInitChevronsFn(tabbar);
        String tabbarId = getJavascriptTabbarReference(tabbar);
        sb.append("function ").append(funcName).append("(){")
            .append(tabbarId).append(".setChevronState();")
            .append("}");
    }

    /**
     * The generated init function builds the forward and backward Chevron objects and pairs them
     * in a Chevrons object. It then assigns a new Tabbar to the global variable, passing the top
     * form name, the hidden scroll-state name, the chevrons, the clipping and container ids, and
     * the visible tab ids. Finally it hooks chevron refresh to window resize through attachEvent
     * or addEventListener.
     */
    protected void renderTabbarInitFunction(StringBuffer sb, Tabbar tabbar)
    {
        String hiddenState = tabbar.getElementName("hiddenscrollstate");
        String initFunc = getJavascriptInitTabbarFn(tabbar);
        String initChevrons = getJavascriptInitChevronsFn(tabbar);
        String tabbarId = getJavascriptTabbarReference(tabbar);
        String clippingBoxId = TABBAR_CLIPPING_BOX_PREFIX + tabbar.getElementName();
        String tabContainerBoxId = TABBAR_CONTAINER_BOX_PREFIX + tabbar.getElementName();
        /* function initFunc(){ */
        sb.append("function ").append(initFunc).append("(){");
            /* var forward = new Chevron(...); I.e. create forward chevron */
        sb.append(getChevronJavascript("forward", FORWARD_CHEVRON_PREFIX + tabbar.getElementName(), getBrandedImageSrc(tabbar, CHEVRON_FORWARD_DISABLED), getBrandedImageSrc(tabbar, CHEVRON_FORWARD_ENABLED)));
        sb.append(getChevronJavascript("backward", BACKWARD_CHEVRON_PREFIX + tabbar.getElementName(), getBrandedImageSrc(tabbar, CHEVRON_BACKWARD_DISABLED),getBrandedImageSrc(tabbar, CHEVRON_BACKWARD_ENABLED)));
        /* var chevrons = new Chevrons(forward, backward); */
        sb.append("var chevrons = new Chevrons(").append("forward").append(", ").append("backward").append(");");
            /* g_tabbar = new Tabbar(param for constructor);*/
        sb.append(tabbarId).append("= new Tabbar('")
                .append(getForm().getTopForm().getElementName()).append("','")
                .append(hiddenState).append("',").append("chevrons").append(",'")
                .append(clippingBoxId).append("','")
                .append(tabContainerBoxId).append("', ")
                .append(getJavascriptTabArray(tabbar)).append(");")
            /* This is to allow proper adjustment for browser resize */
            .append("if (window.attachEvent){window.attachEvent('onresize', ").append(initChevrons).append(");}else if(window.addEventListener) {window.addEventListener('resize', ").append(initChevrons).append(", true);}");
            /* This statement forces the tabbar to scroll to first visible tab */
        if (tabbar.getFirstVisibleTab() != null)
        {
            // When a first visible tab is set, the init function scrolls to it by name. formatText
            // is applied before the name goes into the single-quoted script string.
            sb.append(tabbarId).append(".scrollToTab('").append(formatText(tabbar.getFirstVisibleTab())).append("');");
        }
        /* } */
        sb.append("}");
        // The init function is registered for a client event named "on" plus its name, for example
        // "oninitTabbar_main". The form is told about that event through setClientEvent with an
        // empty argument list.
        String eventTarget = "on" + initFunc;
        sb.append("registerClientEventHandler(null, '")
                .append(eventTarget).append("', ")
                .append(initFunc).append(");");
        getForm().setClientEvent(eventTarget, new ArgumentList());
    }

    /**
     * Starts empty; its name is the one handed to the client-side Tabbar constructor as the
     * scroll-state holder.
     */
    protected void renderHiddenScrollStateElement(StringBuffer sb, Tabbar tabbar)
    {
        String hiddenStateElement = tabbar.getElementName("hiddenscrollstate");
        sb.append("<input type='hidden' name='")
                .append(hiddenStateElement)
                .append("' id='")
                .append(hiddenStateElement)
                .append("' value=''>");
    }

    /**
     * Carries the current tabbar value, attribute-formatted. getOnclickUrl assigns the clicked
     * tab's name to this same element before the form is submitted.
     */
    protected void renderHiddenField(StringBuffer sb, Tabbar tabbar)
    {
        String hiddenElement = tabbar.getElementName("hidden");
        sb.append("<input type='hidden' name='").append(hiddenElement).append("' id='").append(hiddenElement).append("' value='" + formatAttribute(tabbar.getValue()) + "'")
            .append(">");
    }

    /**
     * A tab's own width wins over the bar's. For example, a tab with no width on a bar with "60"
     * yields "60", and a null from both yields null.
     */
    protected String getWidth(Tabbar tabbar, Tab tab)
    {
        String width = tab.getWidth();
        if(width == null)
            width = tabbar.getTabWidth();
        return width;
    }

    /**
     * Uses the same precedence as getWidth; it returns null when neither the tab nor the bar has a
     * height.
     */
    protected String getHeight(Tabbar tabbar, Tab tab)
    {
        String height = tab.getHeight();
        if(height == null)
            height = tabbar.getTabHeight();
        return height;
    }

    /**
     * Wraps the body from getOnclickUrl in a script tag defining the click function that the tab's
     * onclick and onkeypress attributes call.
     */
    protected String getJavascriptEventFn(Tabbar tabbar, Tab tab)
    {
        StringBuffer ret = new StringBuffer(300);
        ret.append("<script>");
        ret.append("function " + getForm().getElementName() + "int_tab_click_");
        ret.append(tab.getElementName());
        ret.append("()");
        ret.append("{");
        ret.append(getOnclickUrl(tabbar, tab));
        ret.append("}");
        ret.append("</script>");
        return ret.toString();
    }

    /**
     * The body first writes the tab name into the hidden field of the top form and stores the page
     * scroll position in the encoded hidden X and Y fields. It then dispatches to a handler, or
     * submits directly when there is none.
     */
    protected String getOnclickUrl(Tabbar tabbar, Tab tab)
    {
        Form topForm = getForm().getTopForm();
        String formName = topForm.getElementName();
        String tabbarHiddenField = tabbar.getElementName("hidden");
        StringBuffer ret = new StringBuffer(300);
        ret.append("var value='").append(tab.getName()).append("';")
                .append("document.").append(formName).append(".").append(tabbarHiddenField).append(".value=value;");

        ret.append("storeScrollPosition('")
                .append(formName).append("', '")
                .append(topForm.encodeElementName("__dmfHiddenX")).append("', '")
                .append(topForm.encodeElementName("__dmfHiddenY")).append("');");
        // look for event handler of the tab being clicked
        String eventhandler = tab.getEventHandlerMethod("onclick");
        // The tab's own handler and run-at-client flag are used together; if the tab's handler is
        // null or empty, both come from the tabbar instead, so the flag always matches the
        // handler's source.
        boolean runatclient = tab.isRunAtClient();
        if(eventhandler == null || eventhandler.length() == 0)
        {

            eventhandler = tabbar.getEventHandlerMethod("onclick");
            runatclient = tabbar.isRunAtClient();
        }
        if(eventhandler != null && eventhandler.length() > 0)
        {
            if(runatclient)
            {
                if(TestStepRecorder.isRecording())
                {
                    ret.append("recordClientEvent(\"").append(tab.getTestId()).append("\", \"onclick\", null);");
                }
                // A client handler is called with this. Its result stops the submit only when it
                // is exactly false; an undefined result falls through to the default submit. When
                // test recording is active, the click is recorded first.
                ret.append("var fctnReturn = ");
                ret.append(eventhandler);
                ret.append("(this);");
                ret.append("if (typeof fctnReturn != \"undefined\") { if (fctnReturn != false) {");
                ret.append(getSubmitCode());
                ret.append("}} else {");
                ret.append(getSubmitCode());    // function does not return anything to base behaviour on, so perform default action
                ret.append("}");
            } else
            {
                AbstractEnvironment env = EnvironmentService.getEnvironment();
                String postServerEvent = "postServerEvent";
                // The server-event function name is namespaced only when the environment
                // implements IRender and reports preProcess as true; otherwise plain
                // postServerEvent is used.
                if(env != null && (env instanceof IRender) && ((IRender)env).preProcess())
                {
                    IRender iRender = (IRender)env;
                    postServerEvent = iRender.namespaceJsMethodName(postServerEvent);
                }
                // Builds safeCall(postServerEvent, "form", "tab", "handlerControl", "method").
                // When the tab has no name, the literal text "null" is sent as the tab argument.
                ret.append("safeCall").append('(').append(postServerEvent).append(",\"").append(getForm().getTopForm().getElementName()).append("\", \"");
                if(tab.getName() != null)
                    ret.append(tab.getElementName());
                else
                    ret.append("null");
                ret.append("\",");
                // The handler control is looked up on the tab with the method name, even when that
                // name came from the tabbar. A control must be returned here, because its element
                // name is written next.
                Control handler = tab.getEventHandler(eventhandler);
                /*  insert control handler's elementName*/
                ret.append('"');
                ret.append(handler.getElementName());
                ret.append("\",");
                /*insert control handler's event name*/
                ret.append('"');
                ret.append(eventhandler);
                ret.append('"');
                // For an unnamed tab under test recording, two extra arguments mark the event as
                // "unnamedControlEvent" with the value "true".
                if(TestStepRecorder.isRecording() && tab.getName() == null)
                {
                    ret.append(",\"");
                    ret.append("unnamedControlEvent");
                    ret.append('"');
                    ret.append(",\"");
                    ret.append("true");
                    ret.append('"');
                }
                ret.append(");");
            }
        } else
        {
            ret.append(getSubmitCode());
        }
        return ret.toString();
    }

    /**
     * Submits the top form by name through document.<name>, so the form's name must be a valid
     * script property path.
     */
    private String getSubmitCode()
    {
        return "document." + getForm().getTopForm().getElementName() + ".submit();";
    }

    /**
     * An explicit class from the tabbar wins. Otherwise graphical mode uses the Gfx default, and
     * text mode uses the accessible default when all accessibility features are enabled or the
     * plain default when they are not. For example, a selected tab in text mode with accessibility
     * on and no selected class gets the theme mapping of "accessibleTabbarSelectedStyle". The
     * class is written unquoted and the style single-quoted.
     */
    private void renderStyle(int selectionState, Tabbar tabbar, StringBuffer sb)
    {

        String style = null;
        String classname = null;
        if(selectionState == STYLE_SELECTED)
        {
            classname = tabbar.getSelectedClass();
            if (classname == null)
            {
                if(m_fGraphical)
                    classname = DEFAULT_SELECTED_GFX_CLASS;
                else
                {
                    boolean allMode = AccessibilityService.isAllAccessibilitiesEnabled();
                    classname = allMode ? ACCESSIBLE_SELECTED_CLASS : DEFAULT_SELECTED_CLASS;
                }
            }
            style = tabbar.getSelectedStyle();
        } else if(selectionState == STYLE_DISABLED)
        {
            classname = tabbar.getDisabledClass();
            if (classname == null)
            {
                if(m_fGraphical)
                    classname = DEFAULT_DISABLED_GFX_CLASS;
                else
                {
                    boolean allMode = AccessibilityService.isAllAccessibilitiesEnabled();
                    classname = allMode ? ACCESSIBLE_DISABLED_CLASS : DEFAULT_DISABLED_CLASS;
                }
            }
            style = tabbar.getDisabledStyle();
        } else
        {
            classname = tabbar.getNormalClass();
            if (classname == null)
            {
                if(m_fGraphical)
                    classname = DEFAULT_NORMAL_GFX_CLASS;
                else
                {
                    boolean allMode = AccessibilityService.isAllAccessibilitiesEnabled();
                    classname = allMode ? ACCESSIBLE_NORMAL_CLASS : DEFAULT_NORMAL_CLASS;
                }
            }
            style = tabbar.getNormalStyle();
        }

        classname = convertCssClass(classname);
        if (classname != null)
        {
            sb.append(" class=");
            sb.append(classname);
        }
        if (style != null)
        {
            sb.append(" style='");
            sb.append(style);
            sb.append('\'');
        }
    }

    /**
     * Returns null when no image folder is set; otherwise both parts are slash-terminated, so
     * "img/tabs" with "top/" gives "img/tabs/top/". The position must be non-null whenever a
     * folder is set.
     */
    private String getImageFolder(Tabbar tabbar)
    {
        String strFolder = tabbar.getImagefolder();
        String strPos = tabbar.getTabPosition();

        String strImgFolder = null;
        if(strFolder != null)
        {
            if(!strFolder.endsWith("/"))
                strFolder = strFolder + '/';
            if(!strPos.endsWith("/")) {
                strPos = strPos + '/';
            }
            strImgFolder = strFolder + strPos;
        }
        return strImgFolder;
    }

    /**
     * Tries the custom folder first and uses the theme fallback when no folder is set or the
     * resolver returns null. With no folder and position "top", forward_enabled.gif resolves from
     * "images/tabbar/top/forward_enabled.gif".
     */
    private String getBrandedImageSrc(Tabbar tabbar, String imgName)
    {
        String folder = null;
        String imgPath = null;
        folder = getImageFolder(tabbar);
        if(folder != null) {
            imgPath = folder + imgName;
            imgPath = BrandingService.getThemeResolver().getResourcePath(imgPath, getForm().getPageContext(), false);
        }

        if (imgPath == null) {
            StringBuffer path = new StringBuffer(THEME_IMAGE_BASE_FOLDER);
            path.append(tabbar.getTabPosition());
            path.append("/");
            path.append(imgName);
            imgPath = BrandingService.getThemeResolver().getResourcePath(path.toString(), getForm().getPageContext(), false);
        }
        return imgPath;
    }

    // The tool tip of the selected tab says that it is the current selection.
    private String getTabToolTip(Tab tab){
        // For the selected tab, the tooltip becomes the localized MSG_TAB_SELECTED_TIP message
        // with the original tooltip, which may be null, as its argument. A non-null result is
        // escaped because it is placed inside single-quoted title attributes.
        String ret = tab.getToolTip();
        Tabbar tabbar = (Tabbar)getControl();
        if (tabbar.isTabSelected(tab)){
            NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.form.control.TabbarNlsProp");
            ret = bundle.getString("MSG_TAB_SELECTED_TIP", new Object[] { ret }, LocaleService.getLocale());
        }
        if (ret != null)
            ret = SafeHTMLString.escapeAttribute(ret);
        return ret;
    }

    /**
     * Both this name and the next two are derived only from the tabbar element name, so
     * renderTabbarInitFunction and renderChevronInitFunction refer to the same functions and
     * global variable.
     */
    private String getJavascriptInitChevronsFn(Tabbar tabbar)
    {
        return INIT_CHEVRONS_FN_PREFIX+tabbar.getElementName();
    }

    private String getJavascriptInitTabbarFn(Tabbar tabbar)
    {
        return INIT_TABBAR_FN_PREFIX + tabbar.getElementName();
    }

    private String getJavascriptTabbarReference(Tabbar tabbar)
    {
        return TABBAR_JS_VAR_PREFIX + tabbar.getElementName();
    }

    /**
     * Declares a script variable named variableName. The init function depends on the names
     * "forward" and "backward" here matching those it passes to new Chevrons.
     */
    private String getChevronJavascript(String variableName, String elementId, String disabledImgSrc, String enabledImgSrc)
    {
        StringBuffer ret = new StringBuffer(256);
        ret.append("var ").append(variableName).append(" = ")
            .append("new Chevron('").append(elementId).append("','")
            .append(disabledImgSrc).append("','")
            .append(enabledImgSrc).append("','")
            .append(ImageService.getAltText(disabledImgSrc, getForm().getPageContext(), getForm().getNlsClass())).append("','")
            .append(ImageService.getAltText(enabledImgSrc, getForm().getPageContext(), getForm().getNlsClass())).append("');");
        return ret.toString();
    }

    /**
     * Builds a script array literal of container ids for visible tabs only, with a comma added
     * whenever the iterator has more tabs. For tabs a and b, both visible, it gives
     * ['tab_a','tab_b'].
     */
    private String getJavascriptTabArray(Tabbar tabbar)
    {
        StringBuffer ret = new StringBuffer(128);
        ret.append("[");
        Iterator itertabs = tabbar.getTabs();
        while(itertabs.hasNext())
        {
            Tab tab = (Tab)itertabs.next();
            if (!tab.isVisible())
                continue;
            ret.append("'").append(TAB_ID_PREFIX).append(tab.getElementName()).append("'");
            if(itertabs.hasNext())
                ret.append(",");
        }
        ret.append("]");
        return ret.toString();
    }
}
