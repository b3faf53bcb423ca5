package com.seldevia.webcomponent.library.queuemanagement.list;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

/**
 * SkillInfoList is a Control class for skillinfolist.xml.
 */
public class SkillInfoList extends Component {
    /**
     * Created on first use and then reused for the life of this component.
     */
    private IWorkQueueMgmt m_wqMgr = null;
    public static final String BREADCRUMB_CONTROL = "__BREADCRUMB_CONTROL";
    public static final String DATA_GRID_CONTROL = "__DATA_GRID_CONTROL";

    public static final String TYPE_NAME_WQ_SKILL_INFO = "dmc_wq_skill_info";
    /**
     * Lists every skill info object with no filtering; override getSkillInfoQuery to narrow it.
     */
    private final static String s_query_all_skillinfo = "SELECT skill_name, r_object_id FROM dmc_wq_skill_info";

    /**
     * Creates an instance of the control.
     */
    public SkillInfoList() {
    }

    /**
     * Processes event sent to the control before the control is rendered (before the control's tag is evaluated).
     * <p/>
     *
     * @param args the arguments passed to the control.
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);

        // If loading the grid fails, the breadcrumb value is not set, but the visibility setting
        // below is still applied.
        try {
            updateDataGrid();
            initBreadCrumbs();
        } catch (DfException ise) {
            ErrorMessageService errMsg = ErrorMessageService.getService();
            errMsg.setNonFatalError(this, "MSG_ERROR_UPDATING_SKILLINFO_LIST", ise);
        }

        initShowBreadcrumb();
    }

    private void initShowBreadcrumb() {
        String showBreadcrumb = lookupString("showbreadcrumb");
        if (showBreadcrumb != null) {
            // Any value starting with "f" in any case hides the breadcrumb. A missing value leaves
            // it visible.
            if (showBreadcrumb.toLowerCase().startsWith("f")) {
                Breadcrumb breadcrumb = (Breadcrumb) getControl(BREADCRUMB_CONTROL, Breadcrumb.class);
                breadcrumb.setVisible(false);
            }
        }
    }

    protected IWorkQueueMgmt getWorkQueueService() throws DfException {
        if (m_wqMgr == null) {
            IDfClient dfClient = DfcUtils.getClientX().getLocalClient();
            m_wqMgr = (IWorkQueueMgmt) dfClient.newService(IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
            m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }

    protected String getBreadCrumbRoot() {
        String admin = getString("MSG_ADMINISTRATION_LINK");
        String wqmgmt = getString("MSG_QUEUEMANAGEMENT_LINK");
        String skillmgmt = getString("MSG_SKILLMANAGEMENT_LINK");
        String tohome = getString("MSG_COMPONENT_ID");
        // The root has four levels, ending at this component's own label.
        String labelpath = admin + "/" + wqmgmt + "/" + skillmgmt + "/" + tohome;

        return labelpath;
    }

    private void initBreadCrumbs() {
        Breadcrumb breadcrumb = (Breadcrumb) getControl(BREADCRUMB_CONTROL, Breadcrumb.class);
        breadcrumb.setValue(getBreadCrumbRoot());
    }

    public void onClickBreadcrumb(Breadcrumb bread_crumb, ArgumentList args) throws DfException {
        String value = bread_crumb.getValue();
        updateQuery(value);
    }

    private void updateQuery(String bread_crumb_value) {
        // As in QueueList, a value with no '/' (the first link) is treated as a single name.
        int bcindex = bread_crumb_value.lastIndexOf('/');
        String bread_crumb_name = null;

        if (bcindex != -1) {
            bread_crumb_name = bread_crumb_value.substring(bcindex + 1);
        } else {
            bread_crumb_name = bread_crumb_value;
        }

        if ((bread_crumb_name == null) || (bread_crumb_name.equals(""))) {
            return;
        }

        String admin = getString("MSG_ADMINISTRATION_LINK");
        String wqmgmt = getString("MSG_QUEUEMANAGEMENT_LINK");
        // The third target here is the skill management label. Clicking this component's own last
        // segment matches none of these labels and does nothing.
        String tohome = getString("MSG_SKILLMANAGEMENT_LINK");

        //check the select value of bread crumb
        if (bread_crumb_name.equals(admin)) {
            invokeComponentJump("administration");
        } else if (bread_crumb_name.equals(wqmgmt)) {
            invokeComponentJump("queuemanagement");
        } else if (bread_crumb_name.equals(tohome)) {
            invokeComponentJump("wqskillmanagement");
        }
    }

    /**
     * Handles invoking another component with a known name.
     * Clients should override this method to supply an alternative behavior.
     * <p/>
     *
     * @param invokedComponentName the name of the component being invoked.
     */
    protected void invokeComponentJump(String invokedComponentName) {
        setComponentJump(invokedComponentName, getContext());
    }

    /**
     * Refreshes the grid.
     */
    public void onRefreshData() {
        try {
            updateDataGrid();
        } catch (DfException ise) {
            ErrorMessageService errMsg = ErrorMessageService.getService();
            errMsg.setNonFatalError(this, "MSG_ERROR_UPDATING_SKILLINFO_LIST", ise);
        }
    }

    /**
     * Returns the query to be used for the grid's datagrid.
     * Clients should override this method to supply an alternative query.
     * <p/>
     *
     * @return the skill info query string.
     */
    protected String getSkillInfoQuery() {
        String query = s_query_all_skillinfo;

        return query;
    }

    /**
     * Updates the grid's datagrid with new data.
     * <p/>
     *
     * @exception DfException
     */
    protected void updateDataGrid() throws DfException {
        Datagrid datagrid = (Datagrid) getControl(DATA_GRID_CONTROL, Datagrid.class);
        // The session must be set before the query. The query is rerun on every call.
        datagrid.getDataProvider().setDfSession(getDfSession());
        datagrid.getDataProvider().setQuery(getSkillInfoQuery());
        datagrid.getDataProvider().refresh();
    }
}
