package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;

import java.util.Iterator;

public class RoleConfigComponent extends DialogContainer
{
	/** Custom tab bar control name.**/	
	public static final String CONTROL_TABBAR = "roleconfigtabs";

	/** Configuration Control Label.**/	
	public static final String CONTROL_ROLECONFIG_LBL = "roleconfiglabel";
	
    /**
     *  Label for label indicating which role is configuration.
     */	
    public static final String MSG_CONFIG_ROLE = "MSG_CONFIG_ROLE";
     
    // -- list of components available for role configuration
    
	public static final String COMPONENT_ASSIGNEDTABS = "roletabsconfig";
	public static final String COMPONENT_GLOBALSEARCH = "globalsearch";
	public static final String COMPONENT_WORKFLOW_ASSIGNMAPPING = "workflowcomponentmapping";
	public static final String COMPONENT_DOCTYPE_ASSIGNMAPPING = "roledocumenttypeconfig";
	public static final String COMPONENT_FOLDERVIEW_ASSIGNMAPPING = "rolefolderviewconfig";

	protected static final String ROLE_NAME = "rolename";
	
	/** Label control to display any error on component  **/
    public static final String CONTROL_LABEL_ERROR = "errormsglbl";
    
    /**
     *  Default component init method.
     *  
     *  @param arguments passed from framework
     */
    public void onInit(ArgumentList arguments) {
    	try {
    		// Controls are prepared, and the role name argument rewritten, before the container
    		// starts the first tab's component.
    		initControls(arguments);	//-- initialize all necessary controls
    		super.onInit(arguments);
    	}
		catch(Exception wre) {
			// Any failure during init is rethrown unchecked, keeping its message and cause.
			throw new WrapperRuntimeException(wre.getMessage(), wre);
		}
    }
    
    /**
     * Initialize all required controls for this dialog
     * 
     */
    private void initControls(ArgumentList arguments) {
    	// The unescaped role name is shown in the label, while the contained components receive it
    	// hex-encoded.
    	String rolename = SafeHTMLString.unescape(arguments.get(ROLE_NAME));
		Label rolelabel = (Label)getControl(CONTROL_ROLECONFIG_LBL, Label.class);
		rolelabel.setLabel(StringUtil.replace(getNlsClass().getString(MSG_CONFIG_ROLE, LocaleService.getLocale()), "%1", rolename));

		// Replacing the argument in place means every tab component gets the encoded form.
		arguments.replace(ROLE_NAME, TaskSpaceStringUtil.hexEncode(rolename));
		
		// -- tab bar holds sections of configuration
    	Tabbar tabs = createTabBarControl();
		
		// select the 1st tab
		String startTab = lookupString("entrytab");      
		
		// The tab selection and the contained component must both use the configured "entrytab" id
		// so they match.
		tabs.setValue(startTab);
		setCurrentComponent(startTab);

		// -- displays error from anywhere on this component
		displayError("", false);

    }
    
    /**
     * Method to set current component by provided id and set contained component's name accordingly to naming convention.
     * @param component id
     */
    public void setCurrentComponent(String component)
    {
        // The component id also names the tab, which onTabClicked relies on.
        setContainedComponentId(component);
        setContainedComponentName(component + "_contents");
    }

   /**
     * Tab details are in the component configuration,
     * the call to lookupElement() will return the ConfigElement in the current context with the
     * passed name
     * @return the populated tabbar control
    */
    protected Tabbar createTabBarControl()
    {
        // The tab bar is filled only on first creation; later calls return it unchanged.
        Tabbar tabs = (Tabbar)getControl(CONTROL_TABBAR);

		if(tabs == null) {
    		// -- return <tabbar> element
    		tabs = (Tabbar)getControl(CONTROL_TABBAR, Tabbar.class);

    		// --
    		// -- add a set of tabs by their order defined in the configuration
    		// --
    		IConfigElement tabsConfig = lookupElement("tabs");
    		// Without a "tabs" element the bar is left empty.
    		if (tabsConfig != null)
    		{
    			// Get the custom tab configuration.
    			Iterator children = tabsConfig.getChildElements("tab");
    			while(children.hasNext())
    			{
    				// Get the custom Tab Configure entry.
    				IConfigElement tabConf = (IConfigElement) children.next();
    				// Get the Tab required properties.
    				String compId  = tabConf.getAttributeValue("componentid");
    				// A missing component id or label is a configuration error and fails init.
    				if (compId == null || compId.length() == 0)
    					throw new IllegalArgumentException("Custom Tab must specify component id!");
    				String startPage  = tabConf.getChildValue("startpage");
    				// An empty start page or the value "start" means the component's default page.
    				if (startPage == null || startPage.length() == 0 || startPage.equals("start")) startPage = null;
    				String tabLabel = tabConf.getChildValue("label");
    				if (tabLabel == null || tabLabel.length() == 0)
    					throw new IllegalArgumentException("Custom Tab must specify label!");
    				String tabTip = tabConf.getChildValue("tooltip");
    				// The tooltip falls back to the label.
    				if (tabTip == null || tabTip.length() == 0)
    					tabTip = tabLabel;
    				// Create a Tab
    				Tab tab = createTabControl(compId, startPage, tabLabel);
    				tab.setToolTip(tabTip);
    				tabs.addTab(tab);
    			}
    		}

    	}
        return tabs;
    }

    
   /**
     * Create the Tab control
     * @param compId the component id
     * @param startPage the start page
     * @param tabLabel the tab label
     * @return the tab control
     */
    protected Tab createTabControl(String compId, String startPage, String tabLabel)
    {
        String cmpName = compId;
        // The control name becomes "compId/startPage" when a start page is given, and this name is
        // later used as the component id.
        if (startPage != null) cmpName = cmpName + '/' + startPage;

        Tab tab = (Tab)createControl(cmpName, 0, Tab.class);
        tab.setValue(tabLabel);
        return tab;
    }

    
   /**
     * Handle tab clicked event.
	 * Set current component based on tab name
     * @param tab the clicked tab
     * @param arguments the arguments
     * 
    */
    public void onTabClicked(Tab tab, ArgumentList arguments)
    {
        // The tab name doubles as the component id, built in createTabControl.
        setCurrentComponent(tab.getName());
        // make any error message disappear upon change of tab
        displayError( "", false);
    }

    
    public void displayError( String errorMsg, boolean visible) {
    	
    	Label configErrorLbl	= (Label)getControl(CONTROL_LABEL_ERROR, Label.class);
    	
    	// Called with an empty message and false to clear the error.
    	configErrorLbl.setLabel(errorMsg);
    	configErrorLbl.setVisible(visible);
    }
}
