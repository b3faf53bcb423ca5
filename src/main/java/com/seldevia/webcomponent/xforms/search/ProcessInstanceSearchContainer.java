/*
 * A tab container that lists process-instance search form templates in a dropdown and hosts an
 * XForms process-instance list component for the selected template. onInit loads the templates,
 * first from the tab configuration and, if that throws, from a DQL query over dm_xfm_form, and
 * flags the arguments when exactly one template is found before the base init runs. Both loaders
 * make the first included entry the default and record the chosen template in
 * selectedSearchTemplateId and in the arguments. onSelectSearchTemplate replaces the hosted list
 * component with a new one under a fresh name when a different template is picked.
 */
package com.seldevia.webcomponent.xforms.search;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.data.tab.ProcessInstanceSearchTab;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemContainer;
import com.seldevia.webcomponent.xforms.processconsole.XFormsProcessInstanceListComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessInstanceSearchContainer extends TabItemContainer
{
    /**
     * Name of the currently hosted list component; m_compIdx numbers the replacements so each gets
     * a new name.
     */
    private String m_compName;
    private int m_compIdx;
    
    /**
     * Set only while null, so the first template found keeps being the default across reloads and
     * fallbacks.
     */
    protected String defaultSearchTemplateId = null;
    private String selectedSearchTemplateId; 
    /**
     * Template names in dropdown order, without the blank first row.
     */
    private List<String> m_searchTemplates;
    private Map<String, String> m_templateTypeMap = new HashMap<String, String>();
    
    public static final String CONTROL_SEARCHTEMPLATES = "searchtemplates";
    public static final String CONTROL_SAVEDSEARCHES = "savedsearches";
    public static final String CONTROL_SAVED_SEARCH_MENU_GROUP = "savedsearchmenugroup";
    public static final String CONTROL_SAVED_SEARCH_MENU = "savedsearchmenu";
    public static final String CONTROL_SEARCH_TEMPLATE_MENU_GROUP = "searchtemplatemenugroup";
    public static final String CONTROL_SEARCH_TEMPLATE_MENU = "searchtemplatemenu";
    public static final String CONTROL_ACTION_PANEL = "actionspanel";
    public static final String CONTROL_EDIT_BTN = "btnEdit";
    public static final String ACTION_EDIT = "edit";
    public static final String CONTROL_VIEW_BTN = "btnView";
    public static final String ACTION_VIEW = "view";
    public static final String CONTROL_EXPORT_BTN = "btnExport";
    public static final String ACTION_EXPORT = "export";
    public static final String CONTROL_PRINT_BTN = "btnPrint";
    public static final String ACTION_PRINT = "print";
    public static final String CONTROL_OPEN_BTN = "btnOpen";
    private static final String MSG_NO_TEMPLATES = "MSG_NO_TEMPLATES";

    public ProcessInstanceSearchContainer()
    {
        m_compName = "body";
        m_compIdx = 0;
        selectedSearchTemplateId = null;
        m_searchTemplates = null;
    }

    public void onInit(ArgumentList arguments)
    {
        // The component to host is taken from the lookup string, overriding any component argument
        // passed in.
        arguments.replace("component", lookupString("contains.component"));
        loadSearchFormTemplatesEx(arguments);
        // Must run before super.onInit so the base container sees the singleTemplate flag in its
        // arguments.
        if(getSearchTemplates().size() == 1)
            arguments.add("singleTemplate", "true");
        super.onInit(arguments);
    }

    /**
     * Fallback loader: same dropdown filling as loadSearchFormTemplatesEx, but the templates come
     * from a repository query.
     */
    private void loadSearchFormTemplates(ArgumentList arguments)
        throws WrapperRuntimeException
    {
        if(getSearchTemplates() == null)
        {
            m_searchTemplates = new ArrayList<String>();
        } else
        {
            getSearchTemplates().clear();
        }
        DataDropDownList datadropdownlist = (DataDropDownList)getControl(CONTROL_SEARCHTEMPLATES, com.seldevia.web.form.control.databound.DataDropDownList.class);
        TableResultSet tableresultset = new TableResultSet(new String[] {
            "object_name", "r_object_id"
        });
        // A blank first row gives the dropdown an empty choice.
        tableresultset.add(new String[] {
            "", ""
        });
        // Only templates of type process_instance_list_profile with definition_state 2 are listed,
        // sorted by name.
        String dql = "select object_name, r_object_id from dm_xfm_form where template_type='process_instance_list_profile' and definition_state=2 ORDER BY object_name ASC";
        IDfQuery idfquery = new DfQuery();
        idfquery.setDQL(dql);
        Object collection = null;
        try
        {
            collection = idfquery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            while(((IDfCollection) (collection)).next()) 
            {
                String templateId = ((IDfCollection) (collection)).getString("r_object_id");
                String templateName = ((IDfCollection) (collection)).getString("object_name");
                getSearchTemplates().add(templateName);
                tableresultset.add(new String[] {
                    templateName, templateId
                });
                if(defaultSearchTemplateId == null)
                    defaultSearchTemplateId = templateId;
            }
            // With no templates a non-fatal error is raised and the dropdown is left unpopulated
            // with no selection.
            if(tableresultset.getResultsCount() == 0)
            {
                WebComponentErrorService.getService().setNonFatalError(this, MSG_NO_TEMPLATES, null);
                return;
            }
            datadropdownlist.getDataProvider().setScrollableResultSet(tableresultset);
            selectedSearchTemplateId = defaultSearchTemplateId;
            // An explicit searchtemplateId argument wins; otherwise a saved search id selects that
            // saved search and blanks the template dropdown; with neither, the default id is added
            // to the arguments for the hosted component.
            String requestedTemplateId = arguments.get("searchtemplateId");
            if(requestedTemplateId != null)
            {
                selectedSearchTemplateId = requestedTemplateId;
            } else
            {
                if(arguments.get("savedsearchObjectId") != null)
                {
                    datadropdownlist.setValue("");
                    ((DataDropDownList)getControl(CONTROL_SAVEDSEARCHES, com.seldevia.web.form.control.databound.DataDropDownList.class)).setValue(arguments.get("savedsearchObjectId"));
                } else
                if(arguments.get("savedsearchObjectId") == null)
                    arguments.add("searchtemplateId", selectedSearchTemplateId);
            }
            datadropdownlist.setValue(selectedSearchTemplateId);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(getString("MSG_XFORM_QUERY_FAILED"), dfexception);
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the result or the wrapped query
            // error.
            if(collection != null)
                try
                {
                    ((IDfCollection) (collection)).close();
                }
                catch(Exception exception1) { }
        }
        return;
    }
    
    /**
     * Reads [name, id] pairs from the tab configuration and skips names listed as excluded
     * components; any exception, such as a failed cast or a null configuration, is logged and the
     * DQL loader runs instead.
     */
    private void loadSearchFormTemplatesEx(ArgumentList args)
    throws WrapperRuntimeException
	{
	try {
		if(getSearchTemplates() == null)
		{
			m_searchTemplates = new ArrayList<String>();
		} else
		{
			getSearchTemplates().clear();
		}
		DataDropDownList datadropdownlist = (DataDropDownList)getControl(CONTROL_SEARCHTEMPLATES, com.seldevia.web.form.control.databound.DataDropDownList.class);
		TableResultSet tableresultset = new TableResultSet(new String[] {
				"object_name", "r_object_id"
		});
		tableresultset.add(new String[] {
				"", ""
		});
		
		ProcessInstanceSearchTab tab = (ProcessInstanceSearchTab)getNavigationItemHandler().getTabConfig(this.getContext());
		String[][] formsConfig = tab.getSearchForms();
		//get excluded components from config
	    List excludedComps = getNavigationItemHandler().getConfigService().getExcludedItems(this.getContext()).getExcludedComponents();
	    
		for (int i=0; i<formsConfig.length; i++){
			
			String formName = formsConfig[i][0];
            String rObjId = formsConfig[i][1];

            // A null exclusion list excludes nothing; exclusion compares the form name with the
            // excluded component names.
            if(excludedComps ==null || !excludedComps.contains(formName)){
            	getSearchTemplates().add(formName);
            	tableresultset.add(new String[] {formName, rObjId});                              
				if(defaultSearchTemplateId==null)
					defaultSearchTemplateId = rObjId;
			}
		}
			
		if(tableresultset.getResultsCount() == 0)
		{
			WebComponentErrorService.getService().setNonFatalError(this, MSG_NO_TEMPLATES, null);
			return;
		}
		datadropdownlist.getDataProvider().setScrollableResultSet(tableresultset);
		selectedSearchTemplateId = defaultSearchTemplateId;
		String requestedTemplateId = args.get("searchtemplateId");
		if(requestedTemplateId != null)
		{
			selectedSearchTemplateId = requestedTemplateId;
		} else
		{
			if(args.get("savedsearchObjectId") != null)
			{
				datadropdownlist.setValue("");
				((DataDropDownList)getControl(CONTROL_SAVEDSEARCHES, com.seldevia.web.form.control.databound.DataDropDownList.class)).setValue(args.get("savedsearchObjectId"));
			} else
				if(args.get("savedsearchObjectId") == null)
					args.add("searchtemplateId", selectedSearchTemplateId);
		}
		datadropdownlist.setValue(selectedSearchTemplateId);
	} catch (Exception e) {
		//fall back to old method
		Trace.error("Failed to load search forms from configuraiton:"+e.getMessage(),e);
		// The fallback clears the template list again, so entries added before the failure are
		// dropped, but a default id already set is kept.
		this.loadSearchFormTemplates(args);
	}
	return;
	}

    
	/**
	 * Ignores the blank row and a re-selection of the current template; otherwise points both
	 * search and view template arguments at the new id, drops any saved search and rebuilds the
	 * hosted component.
	 */
	public void onSelectSearchTemplate(Control control, ArgumentList arg)
        throws Exception
    {
        DataDropDownList datadropdownlist = (DataDropDownList)getControl(CONTROL_SEARCHTEMPLATES, com.seldevia.web.form.control.databound.DataDropDownList.class);
        String templateId = datadropdownlist.getValue();
        if(templateId != null && templateId.length() != 0 && !templateId.equals(selectedSearchTemplateId))
        {
            arg.replace("searchtemplateId", templateId);
            arg.replace("viewtemplateId", templateId);
            arg.remove("savedsearchObjectId");
            selectedSearchTemplateId = templateId;
            refreshSearchViewComponent(arg);
        }
    }

    public void refreshSearchViewComponent(ArgumentList args)
    {
        List list = getContainedControlsList();
        for(int i = 0; i < list.size(); i++)
        {
            Control control = (Control)list.get(i);
            if(control instanceof XFormsProcessInstanceListComponent)
                if(control.getName().equals(m_compName))
                {
                    // The old list component gets onExit before it is taken out of the contained
                    // controls.
                    control.onExit();
                    list.remove(control);
                    control = null;
                }
        }

        // Each refresh gets a new name, e.g. the first gives body_0 and moves m_compIdx to 1, the
        // next body_1; the initial name body is only matched before the first refresh.
        m_compName = "body_" + m_compIdx++;
        // The new component starts on its start page with the updated arguments, and the
        // container's contained-component fields are pointed at it so it is the one rendered.
        Component component = createComponent(m_compName, "xformsprocessinstances", "start", args);
        setContainedComponentName(component.getName());
        setContainedComponentId(component.getComponentId());
        setContainedComponentArgs(args);
        setContainedComponentPage("start");
    }

    public List<String> getSearchTemplates()
    {
        return m_searchTemplates;
    }

    public String getSearchComponentName()
    {
        // Returns null when no entry is mapped to the selected template id.
        return m_templateTypeMap.get(selectedSearchTemplateId);
    }

    public String getSelectedSearchTemplateId()
    {
        return selectedSearchTemplateId;
    }
    
}
