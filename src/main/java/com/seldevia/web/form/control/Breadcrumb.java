package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;

/**
 * Breadcrumb control contains a string value and the string is
 * a path made of '/'-separated elements.
 * <p>
 * When an element is clicked, the index of the clicked element is posted
 * back and the control's value is truncated to the path ending at
 * that element.
 * <p>
 * If a home component is set, the value is prefixed with the localized
 * "Home" element.
 */
public class Breadcrumb extends StringInputControl
{
    public static final String PROPERTY_HIDDEN = "hidden";
    public static final String EVENT_ONCLICK = "onclick";
    public static final String EVENT_ONCLICK_ROOT = "onclickroot";
    public static final String EVENT_ONCLICK_ROOT_INTERNAL = "onclickrootinternal";
    public static final String ENCODED_SLASH = "&002F;";
    private static final String DEFAULT_SEPARATOR = "/";
    private static final String DEFAULT_DISPLAY_LEAF_CONFIG = "breadcrumbcontrolconfig.displayleaf";
    private static final String DEFAULT_LEAF_CSSCLASS = "breadcrumbcontrolconfig.leafcssclass";
    private Boolean m_bDisplayLeaf = null;
    private String m_strSeparator = DEFAULT_SEPARATOR;
    private String m_strLeafCssClass = null;
    private String m_strDisablePath = null;
    private String m_strHomeComponent = null;
    private int m_showEllipsesFromIndex = -1;
    private int m_showEllipsesToIndex = -1;
    
    public Breadcrumb()
    {
    }

    /**
     * Overridden to add the 'onclick', 'onclickroot' and 'onclickrootinternal' events
     */
    public String[] getEventNames()
    {
        // These three events are appended to the inherited event names so the control accepts them
        // too.
        return Util.concatarray(super.getEventNames(), new String[] {
            EVENT_ONCLICK, EVENT_ONCLICK_ROOT, EVENT_ONCLICK_ROOT_INTERNAL
        });
    }

    /**
     * Flag to display of trailing leaf element.
     * @param bDisplayLeaf true will display leaf elements, false will hide
     */
    public void setDisplayLeaf(boolean bDisplayLeaf)
    {
        m_bDisplayLeaf = Boolean.valueOf(bDisplayLeaf);
    }

    /**
     * Flag to determine if trailing leaf elements are displayed.
     * @return true if trailing leaf elements are displayed, false
     *         otherwise.
     */
    public boolean displayLeaf()
    {
        // With no explicit setting, the configuration default is used, which is false if unset.
        if (m_bDisplayLeaf == null)
            return getDefaultDisplayLeaf();
        return m_bDisplayLeaf.booleanValue();
    }

    /**
     * Sets the CSS class for the leaf element
     * @param strLeafCssClass CSS class for the leaf element
     */
    public void setLeafCssClass(String strLeafCssClass)
    {
        m_strLeafCssClass = strLeafCssClass;
    }

    /**
     * Returns the CSS class for the leaf element
     * @return the CSS class name for the leaf element
     */
    public String getLeafCssClass()
    {
        // May return null when neither an explicit class nor a configuration value is present.
        if (m_strLeafCssClass == null)
            return getDefaultLeafCssClass();
        return m_strLeafCssClass;
    }

    /**
     * Sets the path separator. The default is '/'.
     * @param strSeparator the path separator
     */
    public void setSeparator(String strSeparator)
    {
        // Only the Home prefix in getValue and getDisablePath uses this separator. Path splitting
        // and rejoining always use "/".
        m_strSeparator = strSeparator;
    }

    /**
     * Returns the path separator
     * @return the path separator
     */
    public String getSeparator()
    {
        return m_strSeparator;
    }

	/**
	* Sets the disabled path.  When read back, this value is prefixed by
	* the separator and the localized 'Home' element if it does not
	* already start with them.
	* @param strDisablePath the disabled path.
	*/
    public void setDisablePath(String strDisablePath)
    {
        m_strDisablePath = strDisablePath;
    }

    /**
     * Returns the disable path including the 'Home' prefix.
     * @return the disable path including the 'Home' prefix.
     */
    public String getDisablePath()
    {
        // With separator "/" and Home text "Home", a disable path of "a/b" becomes "/Home/a/b". A
        // null disable path stays null.
        String strName = m_strDisablePath;
        String strHome = new NlsResourceBundle("com.seldevia.web.form.control.BreadcrumbNlsProp").getString("MSG_HOME", LocaleService.getLocale());
        if(m_strDisablePath != null && !m_strDisablePath.startsWith(getSeparator() + strHome))
            strName = getSeparator() + strHome + getSeparator() + m_strDisablePath;
        return strName;
    }

	/**
	 * Sets the index range of path elements to be replaced by an
	 * ellipses element.
	 * @param fromIndex the start index of the truncating
	 * @param toIndex the end index of the truncating
	 */
	public void setShowEllipses(int fromIndex, int toIndex)
	{
		// Both indexes default to -1.
		m_showEllipsesFromIndex = fromIndex;
		m_showEllipsesToIndex = toIndex;
	}
	
	public int getShowEllipsesFrom()
	{
		return m_showEllipsesFromIndex;
	}
	
	public int getShowEllipsesTo()
	{
		return m_showEllipsesToIndex;
	}

	//----------------------------------------------------------------------//
	//----                            Events                            ----//
	//----------------------------------------------------------------------//
	
	/**
	 * Handles a click on the root element: fires 'onclickroot' and, in
	 * relative breadcrumb mode, jumps to the root component.
	 */
    public void onClickRootInternal(Breadcrumb breadcrumb, ArgumentList arguments)
    {
        // onclickroot is fired first. The jump to the root component happens only in RELATIVE
        // mode, and only when the owning form is a Component.
        fireEvent(EVENT_ONCLICK_ROOT, arguments);
        BreadcrumbService bs = BreadcrumbService.getBreadcrumbService();
        if(bs.getMode() == BreadcrumbService.BreadcrumbMode.RELATIVE)
        {
            Form form = getForm();
            if(form != null && form instanceof Component)
                bs.jumpToRootComponent((Component)form);
        }
    }

    /**
     * Truncates the value to the element whose index was posted in the
     * hidden field.
     */
    public void updateStateFromRequest()
    {
        // The old value is saved before truncating, so hasChanged compares against the value as it
        // was before this post.
        updateOldValue();
		ServletRequest req = getPageContext().getRequest();
		// getValue includes the Home prefix when a home component is set, so index 0 is then the
		// Home element.
		String strDefinedRootValue = getValue();
		String strHidden = req.getParameter(getNonRenderElementName(PROPERTY_HIDDEN));
        if(strHidden == null || strHidden.length() == 0)
			return;
		List pathElements = makePathElements(strDefinedRootValue);
		// A non-numeric index throws NumberFormatException.
		int newValueIndex = Integer.parseInt(strHidden);
		StringBuffer strbuf = new StringBuffer(128);
		// append first element w/o separator
		if ( 0 < newValueIndex + 1 && 0 < pathElements.size() )
		{
			// with a home component the first element is Home, which getValue expects after the separator
			if ( hasComponentHome() )
				strbuf.append(getSeparator());
			strbuf.append((String)pathElements.get(0));
		}
		// append remaining elements
		for ( int i = 1; i < newValueIndex+1 && i < pathElements.size(); i++ )
			strbuf.append(DEFAULT_SEPARATOR).append((String)pathElements.get(i));
		// set value
		setValue(strbuf.toString());
    }

	/**
	 * Sets the value of the control using the passed in String as a 
	 * path.
	 * @param strValue the path to be used as the value of the control
	 */
	public void setValue(String strValue)
	{
		super.setValue(strValue);
	}

	List makePathElements(String path)
	{
		List pathElements = new ArrayList();
		// StringTokenizer drops empty elements, so "/a//b/" yields ["a", "b"].
		StringTokenizer st = new StringTokenizer(path, DEFAULT_SEPARATOR);
		while ( st.hasMoreTokens() )
			pathElements.add(st.nextToken());
		return pathElements;
	}

	public boolean hasComponentHome()
	{
		return m_strHomeComponent != null;
	}

	public void setHomeComponent(String newHome)
	{
		m_strHomeComponent = newHome;
	}

	public String getHomeComponent()
	{
		return m_strHomeComponent;
	}

	public String getValue()
	{
		String strValue = super.getValue();
		String strHome = new NlsResourceBundle("com.seldevia.web.form.control.BreadcrumbNlsProp").getString("MSG_HOME", LocaleService.getLocale());
		// With a home component, "x/y" is read back as "/Home/x/y". A value already starting with
		// "/Home" is returned unchanged.
		if(hasComponentHome() && !strValue.startsWith(getSeparator() + strHome))
			strValue = getSeparator() + strHome + getSeparator() + strValue;
		return strValue;
	}

    //----------------------------------------------------------------------//
    //----                             Helpers                          ----//
    //----------------------------------------------------------------------//
    
    /**
     * Returns the default value for displaying leaf elements. If the
     * configuration service returns a value to config key: 
     * 'breadcrumbcontrolconfig.displayleaf' then that value will be used,
     * otherwise the default will be false (don't display trailing leaf
     * elements).
     * @return the value determining if trailing leaf elements are
     *         displayed
     */
    private boolean getDefaultDisplayLeaf()
    {
		boolean bDisplayLeaf = false;
		Boolean bValue = ConfigService.getConfigLookup().lookupBoolean(DEFAULT_DISPLAY_LEAF_CONFIG, new Context());
		if ( bValue != null )
			bDisplayLeaf = bValue.booleanValue();
		return bDisplayLeaf;
    }

    /**
     * Returns the default CSS class name for displaying leaf
     * elements.  The config entry <code>breadcrumbcontrolconfig.leafcssclass</code>
     * presents the CSS for the leaf element.
     * @return the CSS class name for the leaf element
     */
    private String getDefaultLeafCssClass()
    {
		String strLeafCssClass = null;
		String cssClass = ConfigService.getConfigLookup().lookupString(DEFAULT_LEAF_CSSCLASS, new Context());
		// An empty configured class is treated as unset.
		if ( cssClass != null && cssClass.length() > 0 )
			strLeafCssClass = cssClass;
		return strLeafCssClass;
    }
}
