package com.seldevia.webcomponent.library.imaging.administration;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;
import java.util.Vector;

/**
 * Lists the administration tools configured under this component's nodes.
 * 
 * @see com.seldevia.web.formext.component.Component
 * 
 */
public class TSAdministration extends Component
{
    /**
     * Config tag names read from this component's nodes element.
     */
    public static final String kstrCompName = "administration";
    public static final String kstrNodesTag = "nodes";
    public static final String kstrNodeTag = "node";
    public static final String kstrCompDescTag = "description";
    public static final String kstrCompHandlerTag = "handlerclass";
    public static final String kstrCompIconTag = "icon";
    public static final String kstrCompIdTag = "componentid";
    public static final String kstrCompLabelTag = "label";

    /** Administration table */
    public static final String CONTROL_ADMINISTRATION = "_web_administration";

    /** Administration table grid */
    public static final String CONTROL_GRID = "_web_administration_grid";

    /** Administration grid header */
    public static final String CONTROL_HEADER = "_web_administration_header";

    /**
     * Tool id that is hidden when the repository has no bam_gen_config type.
     */
    private static final String SERVER_MANAGEMENT_COMP_ID = "processessystem";

    private static final String BAM_GEN_CONFIG_TYPE = "bam_gen_config"; 

    /**
     * List of available administration tools
     */
    private TableResultSet m_oAdminTools = null;

    /**
     * Column names of the administration tool list.
     */
    private static final String[] s_strDefaultAttributes = {
            "comp_id", "tool_name", "description" };

    /**
     * Component initialization
     * 
     * @param oArgs
     *            the ArgumentList used to pass information to the new component
     *            instance.
     */
    public void onInit(ArgumentList oArgs)
    {
        // jump to a target component if one is requested
        this.jumpToTargetComponent(oArgs);

        // Config is read only after super.onInit has set up the component context that
        // lookupElement depends on.
        super.onInit(oArgs);

        readConfig();

        // initialize controls
        getControl(CONTROL_GRID, Datagrid.class);

        getControl(CONTROL_HEADER, Label.class);

        updateControl();
    }

    /**
     * Event that is fired on every page display. Here we should update the text
     * on the labels according to the current user's locale.
     */
    public void onRender()
    {
        // Let the supertype render the page first
        super.onRender();

        // Update the controls
        updateControl();
    }

    /**
     * Update the controls
     */
    protected void updateControl()
    {
        ((Label) getControl(CONTROL_HEADER)).setLabel(getString("MSG_ADMINPAGE_HEADER"));
        ((Datagrid) getControl(CONTROL_GRID)).getDataProvider().setScrollableResultSet(m_oAdminTools);

    }

    /**
     * Read the configuration
     */
    private void readConfig()
    {
        // A missing nodes element makes lookupElement return null and fail here.
        Iterator itContents = this.lookupElement(this.kstrNodesTag).getChildElements(this.kstrNodeTag);
        Vector<Vector<String>> vecToolData = new Vector<Vector<String>>();

        while (itContents.hasNext())
        {
            String compId;
            String title;
            String description;
            Vector<String> vecRowData = new Vector<String>(s_strDefaultAttributes.length);
            IConfigElement node = (IConfigElement) itContents.next();

            compId = node.getAttributeValue(kstrCompIdTag);
            title = node.getChildValue(kstrCompLabelTag);
            description = node.getChildValue(kstrCompDescTag);

            vecRowData.add(compId);
            vecRowData.add(title);
            vecRowData.add(description);

            // The row is built before this filter runs; rejected rows are simply dropped.
            if (this.canAddComponent(compId))
            {
                vecToolData.add(vecRowData);
            }
        }
        
        // An empty list gets a result set with only the column names, so the grid still has its
        // columns.
        if (vecToolData.size() == 0)
        {
            this.m_oAdminTools = new TableResultSet(s_strDefaultAttributes);
        }
        else
        {
            this.m_oAdminTools = new TableResultSet(vecToolData, s_strDefaultAttributes);
        }
    }

    private boolean canAddComponent(String componentId)
    {    
        // Hides only the server management tool, and only when BAM is not supported; every other
        // id, including null, is allowed.
        return !(SERVER_MANAGEMENT_COMP_ID.equals(componentId) && !isBamAdministrationSupported());
    }
    
    /**
     * Determine if this repository's status supports BAM administration
     * 
     * @return boolean true if BAM administration is supported
     */
    private boolean isBamAdministrationSupported()
    {
        boolean hasBAM = false;

        try
        {
            // BAM support is taken to mean the bam_gen_config type exists. A DfException counts as
            // unsupported.
            if (getDfSession().getType(BAM_GEN_CONFIG_TYPE) != null)
            {
                hasBAM = true;
            }
        }
        catch (DfException e)
        {
            // ignore it
        }
        return hasBAM;
    }
}
