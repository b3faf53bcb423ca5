package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletRequest;

/**
 * Tab strip control whose string value is the name of the selected tab. Tabs are kept in insertion
 * order, and that order decides which tab counts as first or last.
 */
public class Tabbar extends StringInputControl {
    public static final String TABPOSITION_TOP = "top";
    public static final String TABPOSITION_BOTTOM = "bottom";
    public static final String TABPOSITION_LEFT = "left";
    public static final String TABPOSITION_RIGHT = "right";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_RIGHT = "right";

    public static final String EVENT_ONCLICK = "onclick";

    public static final String PROPERTY_HIDDEN = "hidden";
    public static final String PROPERTY_HIDDEN_SCROLL_STATE = "hiddenscrollstate";

    private static final String[] s_strEventNames =
            new String[] { EVENT_ONCLICK };

    private static final String DEFAULT_TABPOSITION = TABPOSITION_TOP;
    private static final String DEFAULT_ALIGN = ALIGN_CENTER;

    protected static final String DEFAULT_TABHEIGHT = "10";
    protected static final String DEFAULT_TABWIDTH = "60";
    protected static final String DEFAULT_GFX_TABWIDTH = "60";

    /**
     * Holds Control instances as they are added. getSelectedTab and the first and last checks cast
     * them to Tab, so only Tab instances should be added.
     */
    private ArrayList m_vecTabs = new ArrayList();
    private boolean m_bMutable = true;
    private String m_strNormalStyle = null;
    private String m_strSelectedStyle = null;
    private String m_strDisabledStyle = null;
    private String m_strNormalClass = null;
    private String m_strSelectedClass = null;
    private String m_strDisabledClass = null;

    private String m_strTabPosition = DEFAULT_TABPOSITION;
    private String m_strAlign = DEFAULT_ALIGN;

    private String m_strTabHeight = null;
    private String m_strTabWidth = null;
    private String m_strImageFolder = null;
    private String m_strFirstVisibleTab = null;
    private boolean m_bShowTabs = true;
    private boolean m_bScrollable = false;

    public Tabbar() {
    }

    public String[] getEventNames() {
        // Appends onclick to the inherited event names so handlers can be registered for it.
        return (String[]) Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    /**
     * Removes all Tabs from the control.
     */
    public void clearTabs() {
        // Throws IllegalStateException when immutable and leaves the list untouched.
        if (!isMutable()) {
            throw new IllegalStateException(
                    "Tabs cannot be removed when control is immutable");
        }
        m_vecTabs.clear();
    }

    /**
     * Adds a tab to the control.
     *
     * @param tabControl the tab to add
     */
    public void addTab(Control tabControl) {
        // Guarded like clearTabs. Duplicates are not checked, so adding the same tab twice lists
        // it twice.
        if (!isMutable()) {
            throw new IllegalStateException(
                    "Tabs cannot be added when control is immutable");
        }
        m_vecTabs.add(tabControl);
    }

    /**
     * Sets the mutable state of this control.  This state can be used by tabpage
     * implementors to guard against users manipulating a tabs list.
     *
     * @param bMutable set to true for making control mutable, setting it
     *               to false makes the control immutable
     */
    public void setMutable(boolean bMutable) {
        m_bMutable = bMutable;
    }

    /**
     * Returns the mutable state of this control.  This can be used by tabpage
     * implementors to guard against users manipulating a tabs list.
     *
     * @return true if the control allows adding and removing children.
     */
    public boolean isMutable() {
        return m_bMutable;
    }

    /**
     * Returns an iterator used to spin through all tabs on the form.
     */
    public Iterator getTabs() {
        // Iterates the live list, so adding or clearing tabs during iteration fails the iterator.
        return m_vecTabs.iterator();
    }

    /**
     * Returns null when no value is set or no tab name matches. A tab with a null name throws
     * here.
     */
    public Tab getSelectedTab() {
        Tab tabSelected = null;

        // The first tab whose name equals the value wins when names repeat.
        String strCurTab = getValue();
        if (strCurTab != null) {
            for (int i = 0; i < m_vecTabs.size(); i++) {
                Tab tabCurrent = (Tab) m_vecTabs.get(i);
                if (tabCurrent.getName().equals(strCurTab)) {
                    tabSelected = tabCurrent;
                    break;
                }
            }
        }

        return tabSelected;
    }

    /**
     * Has a side effect. While the value is null or empty, the first tab asked about becomes the
     * selected one, so render order decides the default selection.
     */
    protected boolean isTabSelected(Tab tab) {
        boolean isSelected = false;

        String selectedTab = getValue();
        if (selectedTab != null && selectedTab.length() > 0) {
            isSelected = selectedTab.equals(tab.getName());
        } else {
            //with no selection yet, the first tab checked becomes selected
            setValue(tab.getName());
            isSelected = true;
        }

        return isSelected;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no tabs. Comparison is by identity, not
     * equals.
     */
    protected boolean isFirstTab(Tab tab) {
        boolean isFirst = false;

        if (m_vecTabs.get(0) == tab) {
            isFirst = true;
        }

        return isFirst;
    }

    /**
     * For one tab, this and isFirstTab are both true. It throws on an empty list.
     */
    protected boolean isLastTab(Tab tab) {
        boolean isLast = false;

        if (m_vecTabs.get(m_vecTabs.size() - 1) == tab) {
            isLast = true;
        }

        return isLast;
    }

    public void updateStateFromRequest() {
        super.updateStateFromRequest();

        // Outside a form there is no request to read, so only inherited state is updated.
        if (getContainer() != null) //if this is on a form
        {
            ServletRequest request = getPageContext().getRequest();
            // The hidden field overrides the value set by the superclass, and an empty string
            // still replaces it. An absent parameter keeps the current selection.
            String tabbarstate = request.getParameter(getNonRenderElementName(PROPERTY_HIDDEN));
            if (tabbarstate != null) {
                setValue(tabbarstate);
            }

            String firstVisibleTab = request.getParameter(getNonRenderElementName(PROPERTY_HIDDEN_SCROLL_STATE));
            // An empty scroll state is ignored so the last known first visible tab survives.
            if (firstVisibleTab != null && firstVisibleTab.length() > 0) {
                setFirstVisibleTab(firstVisibleTab);
            }
        }
    }

    public String getNormalStyle() {
        return m_strNormalStyle;
    }

    public void setNormalStyle(String strNormalStyle) {
        m_strNormalStyle = strNormalStyle;
    }

    public String getSelectedStyle() {
        return m_strSelectedStyle;
    }

    public void setSelectedStyle(String strSelectedStyle) {
        m_strSelectedStyle = strSelectedStyle;
    }

    public String getDisabledStyle() {
        return m_strDisabledStyle;
    }

    public void setDisabledStyle(String strDisabledStyle) {
        m_strDisabledStyle = strDisabledStyle;
    }

    public String getNormalClass() {
        return m_strNormalClass;
    }

    public void setNormalClass(String strNormalClass) {
        m_strNormalClass = strNormalClass;
    }

    public String getSelectedClass() {
        return m_strSelectedClass;
    }

    public void setSelectedClass(String strSelectedClass) {
        m_strSelectedClass = strSelectedClass;
    }

    public String getDisabledClass() {
        return m_strDisabledClass;
    }

    public void setDisabledClass(String strDisabledClass) {
        m_strDisabledClass = strDisabledClass;
    }

    /**
     * The location of the tabs can be top, bottom, left, or right. Default top.
     */
    public String getTabPosition() {
        return m_strTabPosition;
    }

    /**
     * Sets location of the tabs: top, bottom, left, or right. Default top.
     * @param strPosition the tab position
     */
    public void setTabPosition(String strPosition) {
        m_strTabPosition = strPosition;
    }

    /**
     * Specifies text alignment of the tabs: left, center, or right.
     */
    public String getAlign() {
        return m_strAlign;
    }

    /**
     * Sets text alignment of the tabs to left, center, or right.
     * @param strAlign the alignment
     */
    public void setAlign(String strAlign) {
        m_strAlign = strAlign;
    }

    public String getTabWidth() {
        return m_strTabWidth;
    }

    public void setTabWidth(String strTabWidth) {
        m_strTabWidth = strTabWidth;
    }

    public String getTabHeight() {
        return m_strTabHeight;
    }

    public void setTabHeight(String strTabHeight) {
        m_strTabHeight = strTabHeight;
    }

    public String getImagefolder() {
        return m_strImageFolder;
    }

    public void setImagefolder(String strImageFolder) {
        m_strImageFolder = strImageFolder;
    }

    public void setShowtabs(boolean bShow) {
        m_bShowTabs = bShow;
    }

    public boolean showTabs() {
        return m_bShowTabs;
    }

    /**
     * Enables the tab bar to scroll the tabs. Only works with top position.
     * @param bScrollable whether the tabs can scroll
     */
    public void setScrollable(boolean bScrollable) {
        m_bScrollable = bScrollable;
    }

    public boolean isScrollable() {
        // Scrolling applies only to the top position. For example, scrollable true with position
        // "left" yields false. The stored flag is kept, so switching back to top reenables it.
        return m_bScrollable && TABPOSITION_TOP.equals(getTabPosition());
    }

    public void setFirstVisibleTab(String strFirstVisibleTab) {
        m_strFirstVisibleTab = strFirstVisibleTab;
    }

    public String getFirstVisibleTab() {
        return m_strFirstVisibleTab;
    }
}
