/*
 * Shows one queue member's work queue tasks in a datagrid, with user-chosen columns and a
 * breadcrumb for navigating back. onInit reads the member, queue and category from the arguments
 * and sets up the header, filter dropdown, column config and breadcrumb. onRender then builds the
 * inbox query through updateDatagridControl while m_bQueryUpdateRequired is set. onReturn raises
 * that flag again after the column selector closes, and update raises it when a navigation
 * notification arrives, so the next render rebuilds the query. The query comes from the member's
 * user queue, with the visible columns passed as extra attributes.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workqueue.IUserQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ProcessorWorkloadInbox extends Component implements Serializable, Observer, IReturnListener {
	protected String m_queueName=null;
	/**
	 * instance of workqueue manager service, used to retrieve the workqueue
	 * service
	 */
	protected IWorkQueueMgmt m_wqMgr = null;
	/**
	 * Starts true so the first render builds the query; onRender clears it after rebuilding, and
	 * onReturn and update set it again.
	 */
	protected boolean m_bQueryUpdateRequired = true;
	/**
	 * Queue member whose tasks are listed, read from the "objectname" argument; used in the
	 * header, in the user queue lookup and as the last breadcrumb segment.
	 */
	protected String m_strMemberName = null;
	/**
	 * Rebuilt by each readConfig call; the previous list is removed as a control listener first.
	 */
	protected ComponentColumnDescriptorList m_columns = null;
	public static final String PREF_PROCESSOR_WORKLOAD_INBOX = "application.display.processor_workload_inbox_columns";
	/**
	 * Attribute names of the columns to show, taken from the user preference or else from the
	 * "columns" config; null means no extra attributes are queried.
	 */
	protected Set m_visibleColumns = null;

	/** 
	 * configuration tag for the colunms attribute
	 * Attribute showattachmentinfo is optional within the "colunms" tag. If the attribute is not
	 * present on the colunms tag, the doc info fields in the datagrid are not
	 * shown by default.
	 */
	private static final String TAG_NAME_SHOW_DOC_INFO = "showattachmentinfo";

	/**
	 * This is a switch to control whether iinbox.setQueryDocInfo() is called in
	 * BPM to query documents.
	 */
    protected boolean m_showDocInfo = false;

    /**
     * Category path from the "categoryPath" argument; feeds the breadcrumb root and is passed on
     * when jumping to the member's users and groups page.
     */
    private String m_queueCategory = null;
    private static String m_categoryId = null;
    
    /* these constants are used to parse the query string parameters */
    private Context context = null;
    private static final String PARAM_QUEUENAME = "queueName";
	private static final String PARAM_QUEUE_ID="objectId";
	private static final String PARAM_CATEGORY_PATH="categoryPath";
    public static final String REFRESH_ON_COMPLETE = "_refresh";
    public static final String CONTROL_BREADCRUMB = "_breadcrumb";
    public static final String CONTROL_SHOW_DETAILS_CHECKBOX = "_showdetails";
    public static final String CONTROL_DATAGRID = "_queue_inbox_datagrid";
    public static final String CONTROL_HEADER_TITLE = "_header";
    public static final String CONTROL_FILTER = "_filter";

    /**
     * Given to the data provider when attachment info is shown; the variant below differs only by
     * leaving out "docNames".
     */
    private static String[] s_customAttrs = {
    "taskName", "docNames", "contentType", "itemType"
	};

    private static String[] s_customAttrsNoDocInfo = { 
	"taskName", "contentType", "itemType"
	};

	
    public ProcessorWorkloadInbox () { }

    /**
     * Order matters: the member name is read before the header label that embeds it, and
     * m_queueName is set before initBreadCrumbs because getBreadCrumbRoot reads that field rather
     * than its argument.
     */
    public void onInit(ArgumentList args)     {
        super.onInit(args);
        // Registers for navigation notifications, which arrive through update and force a config
        // reload and a query rebuild.
        NavigationObservable.getObservable(this).addObserver(this);

        m_strMemberName = args.get("objectname");
        ((Label)getControl(CONTROL_HEADER_TITLE, Label.class)).setLabel(buildHeaderlabel());

        m_queueName = args.get(PARAM_QUEUENAME);
        m_queueCategory = args.get(PARAM_CATEGORY_PATH);
        m_categoryId = args.get(PARAM_QUEUE_ID);
        context = getContext();
        // Stores the three values in the component context, which is the context handed to the
        // jumps and actions this component launches.
        context.set("categoryId", m_categoryId);
        context.set("categoryPath", m_queueCategory);
        context.set("queueName", m_queueName);

	    DropDownList queueSelDropdown =
		    (DropDownList)getControl(CONTROL_FILTER, DropDownList.class);
	    // The filter dropdown is cleared and given a single default option labelled with the
	    // all-tasks message; no other options are added here.
	    queueSelDropdown.setMutable(true);
	    queueSelDropdown.clearOptions();
	    // add default option
	    Option option = new Option();
	    option.setLabel(
		    getString("MSG_ALL_QUEUE_TASKS"));
	    queueSelDropdown.addOption(option);

    	readConfig((Datagrid)
		    getControl(CONTROL_DATAGRID, Datagrid.class));
	
	    // Visible columns are resolved now so the first render's query already includes them.
	    m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());

    	initBreadCrumbs(m_queueCategory, m_queueName);
    }

    /**
     * The session is set on the data provider on every render, but the query is rebuilt only when
     * m_bQueryUpdateRequired is true.
     */
    public void onRender() {
        super.onRender();
        Datagrid gridcontrol = (Datagrid)getControl(CONTROL_DATAGRID, Datagrid.class);
        gridcontrol.getDataProvider().setDfSession(getDfSession());
        if (m_bQueryUpdateRequired) {
            updateDatagridControl();
            m_bQueryUpdateRequired = false;
        }
    }

    public void onReturn(Form form, Map returnValues) {
	    // Saves the columns chosen in the selector as the user preference, then rereads that
	    // preference so m_visibleColumns and the next query match it.
	    ColumnSelector.updateColumnPreference(returnValues,
		    getColumnsPreferenceId(), this);
	    m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());
	    m_bQueryUpdateRequired = true;
    }

    public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args) throws DfException {
        String strbreadpath = breadcrumb.getValue();
        // The clicked crumb's full path value decides the jump target in updateQuery.
        updateQuery(strbreadpath);
    }

    public void onClickColumnsPrefs(Control control,
								       ArgumentList arguments)
    {
	    // Builds the config path of this component's columns element, so an id x gives
	    // "component[id=x].columns". This component is passed as return listener, so onReturn
	    // receives the selection.
	    StringBuffer buf = new StringBuffer(64);
	    buf.append("component[id=")
		    .append(getComponentId())
		    .append("].columns");

	    ColumnSelector.launchColumnPreferenceComponent(this,
		    this, getContext(), arguments,
		    buf.toString(), getColumnsPreferenceId());
    }

    /**
     * Callback when refreshing the datagrid
     */
    public void onRefreshData() {
        super.onRefreshData();
        // Unlike onRender, this rebuilds the query without checking m_bQueryUpdateRequired.
        updateDatagridControl();
    }

    /**
     * Updates the datagrid to show the items owned by the selected user.
     */
    protected void updateDatagridControl() {
        try {
		    IInbox iinbox = getInboxService();
		    // A null inbox means the service or user queue could not be obtained; that error was
		    // already reported as non-fatal, and the grid keeps its previous query.
		    if (iinbox == null) {
		        return;
		    }
		    // Visible column names, joined by commas, are queried as additional attributes; with
		    // no visible columns this is an empty string.
		    String addAttrcns = toCommaSeparatedString(getAdditionalAttrs());
		    iinbox.setAdditionalAttributes(addAttrcns);
		    iinbox.setFilter(4);
		    // Newest tasks come first, by sent date.
		    iinbox.setSortBy("date_sent DESC", true);
   
		    // Whether document info is queried follows the showattachmentinfo config read by
		    // readConfig.
		    iinbox.setQueryDocInfo(isShowAttachmentInfo());

		    String strQuery = iinbox.getInboxQuery();
		    Datagrid gridcontrol = (Datagrid)
				getControl(CONTROL_DATAGRID, Datagrid.class);
		    gridcontrol.setVisibleColumns(m_visibleColumns);
		    DataProvider dataProvider = gridcontrol.getDataProvider();
		    // "docNames" is listed as a custom attribute only when document info is queried,
		    // matching setQueryDocInfo above.
		    if (isShowAttachmentInfo()) {
				dataProvider.setCustomAttributesInQuery(s_customAttrs);
			} else {
				dataProvider.setCustomAttributesInQuery(s_customAttrsNoDocInfo);
			}
		    dataProvider.setDfSession(getDfSession());
		    dataProvider.clearResults();
		    dataProvider.setQuery(strQuery);
        } catch (DfException e) {
            // A DfException here is rethrown unchecked rather than reported as a non-fatal error
            // the way getInboxService does.
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Observer part. Responds to the selection notification from
     * observable objects.
     */
    public void update(Observable changedObj, Object object) {
        //re-read config params from config files
    	readConfig((Datagrid)
		    getControl(CONTROL_DATAGRID, Datagrid.class));
        // Config is reloaded on each navigation notification, then both a data refresh and a query
        // rebuild are flagged for the next render.
        setRefreshDataRequired(true, true);
	    m_bQueryUpdateRequired = true;
    }

    /**
     * Builds the heading label.
     */
    protected String buildHeaderlabel() {
        // With MSG_HEADER text H and member m the result is "H (m)"; a null member gives "H
        // (null)".
        StringBuffer sb = new StringBuffer(64);
        sb.append(getString("MSG_HEADER"))
                .append(" (").append(m_strMemberName).append(')');
        return sb.toString();
    }

    /**
     * This method creates association visibility set or custom attributes set
     * based on the column configurations from configuration preferences file
     * @param columnsPreferenceId The id of a preference that stores column
	 * metadata
     */
    protected Set getColumnVisibility(String columnsPreferenceId) {
		// if preference values exist, use these
		List preferenceValues = null;
		// A null or empty id skips the preference lookup, which sends the method to the config
		// fallback.
		if (columnsPreferenceId != null && columnsPreferenceId.length() > 0) {
			preferenceValues = ColumnListUtil.getPreferenceAsList(
					columnsPreferenceId, EnvironmentConfigScope.USER);
		}

    	// variables used for indexing through config elements
    	Iterator itColumns;
    	IConfigElement element;
    	
    	Set visibleCol = null;
    	
		// A non-null preference list wins even when it is empty; the set is created only when
		// there is a first element, so an empty list yields null rather than an empty set.
		if (preferenceValues != null) {
			Iterator itAttrib = preferenceValues.iterator();
			if (itAttrib.hasNext()) {
    			visibleCol = new HashSet(13, 1f);
			}
			while (itAttrib.hasNext()) {
				// Each preference entry is turned into its value string, and null or empty values
				// are dropped.
				String value = MultiSelectorUtil.getValueFromElement(
																itAttrib.next());
				if (value != null && value.length() != 0) {
					visibleCol.add(value);
				}
			}
		} else {// look up visible columns if it is not specified in preference
			// Fallback to the "columns" config element; with no such element the result is null.
			element = lookupElement("columns");
	
			if (element != null) {
				visibleCol = new HashSet(13, 1f);
				itColumns = element.getChildElements("column");
				while (itColumns.hasNext()) {
					element = (IConfigElement) itColumns.next();
					// A column is skipped only when its value is explicitly false, and a column
					// with no boolean value counts as visible. Columns valued true, unset and
					// false therefore yield the attribute names of the first two.
					Boolean visible = element.getValueAsBoolean();
					// skip over non-displayed attributes for 
					// displayed columns only
					if (visible != null && !visible.booleanValue()) {
						continue;
					}
					// Only columns with an "attribute" child contribute a name.
					element = element.getChildElement("attribute");
					if (element != null) {
						visibleCol.add(element.getValue());
					}
				}
			}
		}
		
    	return visibleCol;
    }
    
    /**
     * Gets the unique id for the preference representing column visibility. The
     * default implementation returns unique string
     * 'application.display.processor_workload_inbox_columns'. Subclass should override to return
     * unique ids for its own case.
     * 
     * @return unique preference id.
     */
    protected String getColumnsPreferenceId() {
    	return PREF_PROCESSOR_WORKLOAD_INBOX;
    }
    
    /**
     * Reads the configuration for the column visibility, additional attributes
     * to the dfc query
     * 
     * @param inboxcontrol
     *            This Datagrid control will use the configuration information.
     */
    protected void readConfig(Datagrid inboxcontrol) {
        // A missing showattachmentinfo tag leaves m_showDocInfo unchanged, so it stays false
        // unless an earlier read set it.
        Boolean showDocInfo = lookupBoolean(TAG_NAME_SHOW_DOC_INFO);
        if(showDocInfo != null) {
            m_showDocInfo = showDocInfo.booleanValue();
        }
        // The old descriptor list is detached before a new one is built, so repeated reloads from
        // update do not leave earlier lists registered as listeners.
        if (m_columns != null) {
            removeControlListener(m_columns);
        }
		m_columns = new ComponentColumnDescriptorList(this, "columns",
				getColumnsPreferenceId());	
    }

    protected Set buildCustomAttributes(String[] allAttrNames) {
        // Keeps only the names in allAttrNames that are not attributes of the dmi_workitem type,
        // collected into an unordered set.
        Set attrsSet = TypeUtil.getAllAttributes("dmi_workitem");
        Set result = new HashSet(11);
        for (int i = 0; i < allAttrNames.length; i++) {
            String name = allAttrNames[i];
            if (!attrsSet.contains(name)) {
                result.add(name);
            }
        }
        return result;
    }
    
    /**
     * Called in order to update query based on the user's selection in the
     * breadcrumb control. This method does not update the breadcrumb because it
     * is being changed in the breadcrumb onclick event.
     * 
     * @param strPath
     *            Path of the breadcrumb that was clicked.
     */
    private void updateQuery(String strPath) {
        // Only the segment after the last slash decides the target; a path without a slash, or one
        // ending in a slash, does nothing.
        int nPos = strPath.lastIndexOf('/');
        if (nPos != -1) {
            String name = strPath.substring(nPos + 1);
            if (name != null && !name.equals("")) {
                // Fixed labels are compared before the member name, so a member whose name equals
                // one of these labels jumps to that label's component.
                if (name.equals(getString("MSG_WORK_QUEUE_MONITOR"))) {
                    setComponentJump("queuemonitorlist", getContext());
                } else if (name.equals(getString("MSG_ADMINISTRATION_LINK"))) {
                    setComponentJump("administration", getContext());
                } else if (name.equals(getString("MSG_QUEUEMANAGEMENT_LINK"))) {
                    setComponentJump("queuemanagement", getContext());
                } else if (name.equals(getString("MSG_QUEUECATEGORY_LINK"))) {
                    setComponentJump("queuelist", getContext());
                } else if (name.equals(m_strMemberName)) {
                    // Clicking the member's own crumb opens its users and groups page, passing the
                    // member name, category path and queue name.
                    ArgumentList a = new ArgumentList();
                        a.add("queuename", m_strMemberName);
                        a.add("category_path", m_queueCategory);
                        a.add(PARAM_QUEUE_ID, m_queueName);
                    setComponentJump("queueusersandgroups", null, a, getContext());
                } else {
                    // Any other segment is treated as a category: the first four slash-separated
                    // segments are dropped and the rest is passed as category_path, so
                    // "a/b/c/d/e/f" becomes "e/f". Once no slash remains, indexOf gives -1 and
                    // substring(0) leaves the string unchanged.
                    nPos = strPath.indexOf('/');
                    strPath = strPath.substring(nPos + 1);
                    for (int i = 0; i < 3; i++) {
                        nPos = strPath.indexOf('/');
                        strPath = strPath.substring(nPos + 1);
                    }

                    ArgumentList a = new ArgumentList();
                    a.add("category_path", strPath);
                    setComponentJump("queuelist", null, a, getContext());
                }
            }
        }
    }

    /**
     * Builds the path from message labels: the monitor case gives "<monitor>/<queue>/<member>",
     * and any other case gives "<admin>/<queue
     * management>/<categories>/[<category>/]<queue>/<member>". Queue and member come from the
     * fields, not from the queueName parameter.
     */
    protected String getBreadCrumbRoot(String queueCategory, String queueName) {
        String queueLabel = null;
        String categoryPath = null;
        String sElementBaseName = "MSG_WORK_QUEUE_MONITOR";

        // "__QUEUE_MONITOR" selects the monitor path; any other value, including null, builds the
        // administration path.
        if ("__QUEUE_MONITOR".equals(queueCategory)) {
            sElementBaseName = "MSG_WORK_QUEUE_MONITOR";
            queueLabel = getString(sElementBaseName);
            categoryPath = queueLabel + "/";
        } else {
            queueLabel = getString("MSG_ADMINISTRATION_LINK");
            categoryPath = queueLabel;
            sElementBaseName = "MSG_QUEUEMANAGEMENT_LINK";
            queueLabel = getString(sElementBaseName);
            categoryPath += "/" + queueLabel + "/";
            sElementBaseName = "MSG_QUEUECATEGORY_LINK";
            queueLabel = getString(sElementBaseName);
            categoryPath += queueLabel + "/";

            // A null category is left out, so the path goes straight from the categories label to
            // the queue.
            if (queueCategory != null) {
                categoryPath += queueCategory + "/";
            }
        }

        categoryPath += m_queueName;
        categoryPath += "/" + m_strMemberName;

        return categoryPath;
    }
    
    private void initBreadCrumbs(String queueCategory, String queueName)
    {
	    Breadcrumb breadcrumb = (Breadcrumb)
			    getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
        breadcrumb.setValue(
			    getBreadCrumbRoot(queueCategory, queueName));
    }

    /**
     * Creates the work queue service on the first call, bound to the current docbase, and returns
     * the cached instance afterwards.
     */
    protected IWorkQueueMgmt getWorkQueueService() throws DfException {
        if (m_wqMgr == null) {
            m_wqMgr = (IWorkQueueMgmt)DfcUtils.getClientX().getLocalClient().newService(
                IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
            m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }

    /**
     * Joins with commas and no spaces: {"a","b","c"} gives "a,b,c", and an empty array gives "".
     */
    private String toCommaSeparatedString(String[] attrcs) {
	    StringBuffer strBuf = new StringBuffer();
	    int length = attrcs.length;
	    if (length > 0)
	    {
		    strBuf.append(attrcs[0]);
	    }
	    for (int i = 1; i < length; i++)
	    {
		    strBuf.append(",");
		    strBuf.append(attrcs[i]);
	    }
	    return strBuf.toString();
    }

    /**
     * Copies the visible column names into an array in the set's iteration order, which for a
     * HashSet need not match the configured order; a null set gives an empty array.
     */
    protected String[] getAdditionalAttrs() {
		if (m_visibleColumns == null) {
			return new String[0];
		}
		String[] additionalAttrs = new String[m_visibleColumns.size()];
		Iterator itAttrc = m_visibleColumns.iterator();
		int i = 0;
		while (itAttrc.hasNext())
		{
			additionalAttrs[i++] = (String) itAttrc.next();
		}
		return additionalAttrs;
    }

    /**
     * Returns the showDocInfo configuration property.
     */
    public boolean isShowAttachmentInfo() {
        return m_showDocInfo;
    }

	/**
	 * Unlike getWorkQueueService, this creates a fresh service on each call. It returns the
	 * member's user queue as the inbox, or null after reporting a non-fatal error if either the
	 * service or the queue lookup fails.
	 */
	protected IInbox getInboxService() {
		IWorkQueueMgmt wqMgr = null;
		IUserQueue userqueue = null;
		try {
			wqMgr = (IWorkQueueMgmt) DfcUtils.getClientX().getLocalClient()
					.newService(IWorkQueueMgmt.class.getName(),
							getDfSession().getSessionManager());
			wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
		} catch (DfException e) {
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_ERROR_GETTING_WQ_SERVICE", null, e);
		}
		if (wqMgr != null) {
			try {
				userqueue = wqMgr.getUserQueue(m_strMemberName);
				userqueue.setFilter(4);
			} catch (DfException df) {
				WebComponentErrorService
						.getService()
						.setNonFatalError(
								this,
								"MSG_ERROR_GETTING_PROCESSORS_TASKS",
								new String[] { m_strMemberName }, df);

			}
		}
		return userqueue;
	}

 
}
