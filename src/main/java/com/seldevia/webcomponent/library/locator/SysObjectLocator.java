package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.formext.docbase.LightWeightSysObjectUtil;
import com.seldevia.web.formext.docbase.TypeUtil;

/**
 * Locator component for sysobjects, with content type, file name and
 * version filters.
 */


public class SysObjectLocator extends ObjectLocator
{

	protected boolean m_fIsPrivateCabinetVisible = false;

	public static final String DROPDOWN_VERSIONFILTERS = "versiondropdown";

    public static final String PANEL_VERSIONFILTERS = "versiondropdown_panel";


	protected DataDropDownList m_listContentTypes = null;


	public static final String CONTROL_CONTENTTYPES = "contenttypes";


	/**
	 * Argument name carrying the initial content type filter
	 */
	public static final String CONTENTTYPE = "contentType";
	/**
	 * Content type value meaning that no content type predicate will be used in the 
	 * query
	 */
	public static final String CONTENTTYPE_ALL = "all";


	/**
	 * name of the panel control holding the content type filter
	 */
	public static final String CONTENTTYPEPANEL = "contentTypePanel";


	public static final String CONTENTTYPEPANELVISIBLE = "contenttypepanelvisible";

	public static final String FILENAMEFILTERVISIBLE = "filenamefiltervisible";

	public static final String FILENAME_PANEL_WITH_FILTER = "fileNamePanelWithFilter";
	public static final String FILENAME_PANEL_WITHOUT_FILTER = "fileNamePanelWithoutFilter";


	protected String m_strContentType = CONTENTTYPE_ALL;

	/**
	 * Create and initialize the form defaults with parameters passed in
	 * ArgumentList
	 * 
	 * @param argumentlist
	 *            {@link ArgumentList#get(String paramName)} can be called to
	 *            retrieve passed in argument values.
	 */
	@Override
	public void onInit(ArgumentList argumentlist)
	{
		// the root object type is hardcoded
		setInitialDocbaseType("dm_sysobject");

		// An empty argument leaves the default "all" in place.
		String ct = argumentlist.get(CONTENTTYPE);
		if (ct != null && ct.length() > 0)
			m_strContentType = ct;

		// A missing setting hides the panel, the same as false.
		Boolean fVisible = lookupBoolean(CONTENTTYPEPANELVISIBLE);
		if (fVisible != null)
			setContentTypePanelVisiblity(fVisible.booleanValue());
		else
			setContentTypePanelVisiblity(false);

		fVisible = lookupBoolean(FILENAMEFILTERVISIBLE);

		if (fVisible != null)
			setFileNameFilterVisiblity(fVisible.booleanValue());
		else
			setFileNameFilterVisiblity(false);

		// The superclass init runs last, after the initial docbase type and panel visibility have
		// been set.
		super.onInit(argumentlist);
	}


	protected void initContentTypeFilter()
	{
		DataDropDownList listContentTypes = (DataDropDownList) getControl(CONTROL_CONTENTTYPES, DataDropDownList.class);
		// Formats are loaded only into a visible list, so a hidden list never runs the format
		// query.
		if (listContentTypes != null && listContentTypes.isVisible())
		{
			TableResultSet rsetFormats = createFormatsResultSet();
			listContentTypes.getDataProvider().setResultSet(rsetFormats, null);
			listContentTypes.setValue(m_strContentType);
		}
	}
	

	protected void updateContentTypeFilter(String strContentType)
	{
		DataDropDownList listContentTypes = (DataDropDownList) getControl(CONTROL_CONTENTTYPES, DataDropDownList.class);
		if (listContentTypes != null && listContentTypes.isVisible())
		{
			listContentTypes.setValue(strContentType);
		}
	}


	protected TableResultSet createFormatsResultSet()
	{
		try
		{
			FormatService fqs = FormatService.getInstance();
			String[] viewable = { "name", "description" };
			TableResultSet rsetFormats = (TableResultSet) (fqs.getResultSet(viewable, false));
			// The list is sorted by description so it appears in alphabetical order by
			// description.
			rsetFormats.sort("description", 0, 1);
			return rsetFormats;
		}
		catch (DfException de)
		{
			throw new WrapperRuntimeException("Unable to query formats from docbase!", de);
		}
	}


	/**
	 * create the query and make any necessary setups before it is used to
	 * create the result set.
	 */
	@Override
	protected LocatorQuery createQuery()
	{
		SysObjectLocatorQuery query = new SysObjectLocatorQuery();
		query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
		return query;
	}


	/**
	 * initializes the super class controls and the content type filter.
	 */
	@Override
	protected void initControls()
	{
		super.initControls();
		initContentTypeFilter();
	}


	/**
	 * process configuration settings retrieved using the
	 * lookupXXXX() methods.
	 */
	@Override
	protected void processConfig()
	{
		super.processConfig();
		IConfigElement configelement = lookupElement("privatecabinetvisible");
		if (configelement != null)
		{
			// The values are compared ignoring case; any value other than "true" turns the setting
			// off, and a missing element leaves the current value unchanged.
			if (configelement.getValue().equalsIgnoreCase("true"))
				m_fIsPrivateCabinetVisible = true;
			else
				m_fIsPrivateCabinetVisible = false;
		}

        configelement = lookupElement("allversionsvisible");
        if (configelement!=null)
        {
            if (configelement.getValue().equalsIgnoreCase("true"))
                setAllVersionsVisible(true);
            else
                setAllVersionsVisible(false);
        }

	}


    protected void setAllVersionsVisible(boolean p_visible)
    {
    	Panel allVersionsPanel = (Panel) getControl(SysObjectLocator.PANEL_VERSIONFILTERS, Panel.class);
        allVersionsPanel.setVisible(p_visible);
		DropDownList ddlFilter = (DropDownList) getControl(SysObjectLocator.DROPDOWN_VERSIONFILTERS, DropDownList.class);
		// Each time visibility changes, the version filter resets to CURRENT, even when the panel
		// is being shown.
		ddlFilter.setValue("CURRENT");
    }


    protected boolean isShowAllVersionEnabled()
    {
        // don't look at ddl unless that panel is visible
    	Panel allVersionsPanel = (Panel) getControl(SysObjectLocator.PANEL_VERSIONFILTERS, Panel.class);
        // A hidden panel or disabled dropdown counts as current versions only, whatever value the
        // dropdown still holds.
        if (!allVersionsPanel.isVisible())
            return false;

        DropDownList ddlFilter = (DropDownList) getControl(SysObjectLocator.DROPDOWN_VERSIONFILTERS, DropDownList.class);

        // don't look at selected filter unless the ddl filter is enabled
        if (!ddlFilter.isEnabled())
            return false;

        String sVersionFilter = ddlFilter.getValue();

        return (sVersionFilter != null && sVersionFilter.equals("ALL"));
    }


    public void onChangeVersionFilter(DropDownList control, ArgumentList arglist)
    {
        updateQuery();
    }

	@Override
	protected String getQueryStatement()
	{
        // set the locator query parms from the view def selections
		SysObjectLocatorQuery query = (SysObjectLocatorQuery) getQuery();

        // Because setAllVersionsVisible always returns true, showAll is always true, and the
        // dropdown is enabled whenever the panel is visible and the view type is not a dm_folder
        // subtype.
        boolean showAll = query.setAllVersionsVisible(isShowAllVersionEnabled());
    	Panel allVersionsPanel = (Panel) getControl(SysObjectLocator.PANEL_VERSIONFILTERS, Panel.class);

        if (allVersionsPanel.isVisible())
        {
        	DropDownList ddlFilter = (DropDownList) getControl(SysObjectLocator.DROPDOWN_VERSIONFILTERS, DropDownList.class);
            if (showAll && !TypeUtil.isSubtypeOf(getQuery().getViewDocbaseType(),
                    "dm_folder"))
                ddlFilter.setEnabled(true);
            else
                ddlFilter.setEnabled(false);
        }

		// get the selected filter from UI, and set it into the query
		if (m_strContentType != null && !CONTENTTYPE_ALL.equals(m_strContentType))
			query.setContentType(m_strContentType);
		else
			query.setContentType(null);

		String strQuery = super.getQueryStatement();

		// The hint is added after the full statement, including ORDER BY, has been built by the
		// superclass.
		strQuery = LightWeightSysObjectUtil.addHideSharedParentHintToQuery(strQuery);

		return strQuery;

	}


	/**
	 * when content type filter is changed update the query.
	 * 
	 * @param control
	 * @param arglist
	 */
	public void onSelectContentTypeFilter(DropDownList control, ArgumentList arglist)
	{
		m_strContentType = control.getValue();
		updateQuery();
	}


	protected void setContentTypePanelVisiblity(boolean isVisible)
	{
		Panel contentTypePanel = (Panel) getControl(SysObjectLocator.CONTENTTYPEPANEL, Panel.class);
		if (contentTypePanel != null)
		{
			contentTypePanel.setVisible(isVisible);
		}
	}

	protected void setFileNameFilterVisiblity(boolean fVisible)
	{
		Panel panelFilter = (Panel) getControl(SysObjectLocator.FILENAME_PANEL_WITHOUT_FILTER, Panel.class);
		if (panelFilter != null)
		{
			panelFilter.setVisible(!fVisible);
		}

		panelFilter = (Panel) getControl(SysObjectLocator.FILENAME_PANEL_WITH_FILTER, Panel.class);
		if (panelFilter != null)
		{
			panelFilter.setVisible(fVisible);
		}
	}

}
