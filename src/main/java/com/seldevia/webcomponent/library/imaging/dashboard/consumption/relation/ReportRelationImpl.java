package com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfAuthenticationException;
import com.seldevia.fc.client.DfIdentityException;
import com.seldevia.fc.client.DfPrincipalException;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.tab.DashboardTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.dashboard.util.DomUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The report relation implementation.
 */
public class ReportRelationImpl extends BaseReportRelation {
    /**
     * The current session cached data attribute.
     */
    private static final String SESSION_ATTR_DASHBOARD_REPORTS_RELATION = "dashboard_reports_relation";

    /**
     * The add tsData objects operation.
     */
    private static final int ADD_TS_DATA_OBJECTS_OPERATION = 0;

    /**
     * The delete tsData objects operation.
     */
    private static final int DELETE_TS_DATA_OBJECTS_OPERATION = 1;

    /**
     * Returns the report relation object.
     * @return the report relation object.
     * @throws ConfigServiceException in case of an error.
     * @throws DfServiceException in case of an error.
     */
    public static ReportRelation instance()
            throws ConfigServiceException, DfServiceException {
        // The first call creates the shared instance using the current application manager. Later
        // calls return it unchanged.
        if (_instance == null) {
            _instance =
                new ReportRelationImpl(Util.getApplicationManager());
        }
        return _instance;
    }

    /**
     * Constructor.
     * @param appManager the task space application manager.
     * @throws ConfigServiceException in case of an error.
     * @throws DfServiceException in case of an error.
     */
    public ReportRelationImpl(TaskSpaceApplicationManager appManager)
            throws ConfigServiceException, DfServiceException {
        super(appManager);
    }

    /**
     * Updates the report ids in the reports data map.
     * @param xml the input xml.
     */
    @Override
    public void updateReportsIds(String xml) {
    }

    /**
     * Data recovery.
     * @throws ConfigServiceException in case of an error.
     */
    @Override
    public void reportsDataRecovery() throws ConfigServiceException {
        super.reportsDataRecovery();
        // Passing null makes commitReportsData rebuild the data from the dashboards themselves.
        commitReportsData(null);
    }

    /**
     * Commits the current data (cache) to the persistence layer.
     * @throws ConfigServiceException in case of an error.
     */
    @Override
    public void commitDataChanges() throws ConfigServiceException {
        // Committing is the same as recovery: rebuild from the dashboards, then reconcile with the
        // repository.
        reportsDataRecovery();
    }

    /**
     * Does the needed initialization before using this object for the first time.
     * @throws ConfigServiceException in case of an error.
     * @throws DfServiceException in case of an error.
     */
    @Override
    public void init()
            throws ConfigServiceException, DfServiceException {
        super.init();
        // Init session cache
        setData(getRepositoryData());
    }

    /**
     * Commits the report relation in memory cache.
     * @param data the report relation data cache.
     * @throws ConfigServiceException in case of an error.
     */
    private void commitReportsData(Map<String, ReportRelationData> data)
        throws ConfigServiceException {
        try {
            // An empty or null argument falls back to the map rebuilt from every dashboard's xml,
            // so reportsDataRecovery and commitDataChanges always compare the live dashboards
            // against the repository.
            Map<String, ReportRelationData> dataCache =
                (data != null) && (!data.isEmpty()) ? data : getCurrentReportsData();
            Map<String, ReportRelationData> repositoryData = getRepositoryData();
            // Keys present in the dashboards but not in the repository become new bam_report data
            // objects. For example, dashboards {A, B} and repository {B, C} give {A}.
            Map<String, ReportRelationData> increasedData =
                getDeltaData(dataCache, repositoryData);
            // The reverse delta holds keys stored in the repository that no dashboard references
            // any more. With the same sets it gives {C}, which is then removed.
            Map<String, ReportRelationData> decreasedData =
                getDeltaData(repositoryData, dataCache);
            // Additions run before deletions, and each operation opens and releases its own
            // session. If a deletion fails, the additions are already applied.
            tsDataObjectsOperation(ADD_TS_DATA_OBJECTS_OPERATION, increasedData);
            tsDataObjectsOperation(DELETE_TS_DATA_OBJECTS_OPERATION, decreasedData);
        } catch (DfIdentityException e) {
          DfLogger.error(null, "Report relation commit failed: " + e.getMessage(), null, e);
        } catch (DfAuthenticationException e) {
            DfLogger.error(null, "Report relation commit failed: " + e.getMessage(), null, e);
        } catch (DfPrincipalException e) {
            DfLogger.error(null, "Report relation commit failed: " + e.getMessage(), null, e);
        } catch (DfServiceException e) {
            DfLogger.error(null, "Report relation commit failed: " + e.getMessage(), null, e);
        }
    }

    /**
     * Updates the report ids in the reports data map.
     * @param map the reports data map.
     * @param xml the input xml.
     */
    private void updateReportsIds(
        Map<String, ReportRelationData> map, String xml) {
        Document document = DomUtil.createDocument(xml);
        String confXmlId = getConfXmlId(document);
        Node node = null;
        // Each "states" element is a group whose element children are chart nodes. Only those
        // direct children are inspected, not deeper descendants.
        NodeList nodeList = document.getElementsByTagName("states");
        if (nodeList != null) {
            Map<String, String> foundReportIds =new HashMap<String, String>();
            for(int i = 0;i < nodeList.getLength();i ++) {
                node = nodeList.item(i);
                if(node.getNodeType() == Node.ELEMENT_NODE)	{
                    NodeList chartNodeList = node.getChildNodes();
                    if (chartNodeList != null) {
                        for (int j = 0;j < chartNodeList.getLength();j ++) {
                            node = chartNodeList.item(j);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                String reportId = getReportId(node);
                                if (reportId != null) {
                                    // The map is used as a set of the report ids found in this
                                    // dashboard. It is passed to cleanReportsIds afterwards.
                                    foundReportIds.put(reportId, reportId);
                                    // addReportId resolves the id again with a second repository
                                    // query, because getReportId runs one DQL per call.
                                    addReportId(map, node, confXmlId);
                                }
                            }
                        }
                    }
                }
            }
            // Clean removed reports (which are still in cache)
            cleanReportsIds(map, confXmlId, getKeys(foundReportIds));
        }
    }

    /**
     * Performs a ts data object operation.
     * @param operationType the operation type.
     * @param dataMap the data map.
     * @throws ConfigServiceException in case of an error.
     * @throws DfIdentityException in case of an error.
     * @throws DfAuthenticationException in case of an error.
     * @throws DfPrincipalException in case of an error.
     * @throws DfServiceException in case of an error.
     */
    private void tsDataObjectsOperation(
        int operationType, Map<String, ReportRelationData> dataMap)
        throws ConfigServiceException, DfIdentityException,
            DfAuthenticationException, DfPrincipalException, DfServiceException {
        if ((dataMap != null) && (!dataMap.isEmpty())) {
            String[] objIds = getKeys(dataMap);
            if (objIds.length > 0) {
                IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                // Without an HTTP-bound session manager, nothing is done and no error is raised.
                if (sessionManager != null) {
                    IDfSession session = null;
                    try {
                        // The session is taken for the docbase from Util, and the finally block
                        // always releases it, even when the archive call throws.
                        session = sessionManager.getSession(Util.getDocBase());
                        if (operationType == DELETE_TS_DATA_OBJECTS_OPERATION) {
                            // Deletion removes the objects by id within the current application.
                            _archiveManager.removeObjects(
                                session,
                                Util.getApplicationName(),
                                objIds);
                        } else if (operationType == ADD_TS_DATA_OBJECTS_OPERATION) {
                            // Additions register the ids as data objects of type bam_report in the
                            // current application.
                            _archiveManager.addTSDataObjects(
                                session,
                                Util.getApplicationName(),
                                objIds,
                                "bam_report");
                        }
                    } finally {
                        if (session != null) {
                            sessionManager.release(session);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the report relation data stored in the repository.
     * @return the repository report relation data.
     * @throws ConfigServiceException in case of an error.
     * @throws DfIdentityException in case of an error.
     * @throws DfAuthenticationException in case of an error.
     * @throws DfPrincipalException in case of an error.
     * @throws DfServiceException in case of an error.
     */
    private Map<String, ReportRelationData> getRepositoryData()
         throws ConfigServiceException, DfIdentityException,
            DfAuthenticationException, DfPrincipalException, DfServiceException {
        Map<String, ReportRelationData> reportRelationMap = null;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        if (sessionManager != null) {
            IDfSession session = null;
            try {
                session = sessionManager.getSession(Util.getDocBase());
                List applications = Util.getApplicationManager().getAllApplicationNames();
                List reportsList = null;
                if (applications != null) {
                    Iterator appIter = applications.iterator();
                    // The map exists only when the application list is non-null. Otherwise the
                    // method returns null.
                    reportRelationMap = Collections.synchronizedMap(new HashMap());
                    while ((appIter != null) && (appIter.hasNext())) {
                        String appName = (String)appIter.next();
                        // A ConfigServiceException for one application skips only that
                        // application. The others are still read.
                        try {
                            // Go through all applications and try to get objects by bam_report type.
                            reportsList =
                                _archiveManager.getTSDataObjects(
                                "bam_report", session, appName);
                            if (reportsList != null && !reportsList.isEmpty()) {
                                Iterator reportsIter = reportsList.iterator();
                                while ((reportsIter != null) && (reportsIter.hasNext())) {
                                    ApplicationComponent appComp =
                                        (ApplicationComponent)reportsIter.next();
                                    if (appComp != null) {
                                        // Repository entries carry only the object id. Their
                                        // config xml id and node stay null.
                                        reportRelationMap.put(appComp.getObjectId(),
                                            new ReportRelationData(appComp.getObjectId(), null, null));
                                    }
                                }
                            }

                        } catch (ConfigServiceException e) {
                            // Do nothing
                        }
                    }
                }
            } finally {
                // The session is released even if reading the applications or data objects throws.
                if (session != null) {
                    sessionManager.release(session);
                }
            }
        }
        return reportRelationMap;
    }

    /**
     * Gets the current report relation data from the dashboards.
     * @return the current report relation data.
     */
    private Map<String, ReportRelationData> getCurrentReportsData() {
        List<String> ids = getAllDashboardComponents();
        return getDataMapByDashboardComponents(ids);
    }

    /**
     * Gets the dashboard components.
     * @return the dashboard components.
     * @throws ConfigServiceException in case of an error.
     */
    private List<String> getDashboardComponents() throws ConfigServiceException {
        List<TaskSpaceTab> tsTabs = Util.getApplicationManager().getTabs();
        if (tsTabs != null) {
            for (Iterator<TaskSpaceTab> iter = tsTabs.iterator();iter.hasNext();) {
                TaskSpaceTab tab = iter.next();
                // Only the first dashboard tab is used. Null is returned when there is no such tab
                // or no tabs at all.
                if ((tab != null) && tab.getType().equals("dashboard")) {
                    return ((DashboardTab)tab).getDashboardComponents();
                }
            }
        }
        return null;
    }

    /**
     * Gets all dashboard components (all applications).
     * @return all dashboard components.
     */
    private List<String> getAllDashboardComponents() {
        List<String> dashboards = null;
        try {
            // Dashboards are collected across all applications by reading every dmc_dashboard data
            // object. Each is identified by its component name.
            List tsDataObjects =
                Util.getApplicationManager().getTSDataObjects(
                "dmc_dashboard");
            if (tsDataObjects != null) {
                dashboards = new ArrayList<String>();
                Iterator<ApplicationComponent> appIter =
                    tsDataObjects.iterator();
                while ((appIter != null) && (appIter.hasNext())) {
                    ApplicationComponent comp = (ApplicationComponent)appIter.next();
                    if (comp != null) {
                        dashboards.add(comp.getName());
                    }
                }
            }
        } catch (ConfigServiceException e) {
            throw new IllegalStateException("Reading the dashboard data objects failed", e);
        }
        return dashboards;
    }

    /**
     * Gets the data map.
     * @param components the dashboard components which will be used to extract the data.
     * @return the report relation data map based on the dashboard components list.
     */
    private Map<String, ReportRelationData> getDataMapByDashboardComponents(List<String> components) {
        Map<String, ReportRelationData> dataMap = null;
        try {
            // A null or empty component list yields a null map, not an empty one.
            if ((components != null) && (!components.isEmpty())) {
                dataMap = Collections.synchronizedMap(new HashMap());
                Iterator<String> dashboardCompIter = components.iterator();
                TaskSpaceApplicationManager appManager =
                    Util.getApplicationManager();
                while (dashboardCompIter.hasNext()) {
                    String componentName = dashboardCompIter.next();
                    if (componentName != null) {
                        // Get the dashboard xml
                        String data = appManager.loadTSDataObject(
                            "dmc_dashboard", componentName);
                        // A dashboard whose xml cannot be loaded is skipped.
                        if (data != null) {
                            // Load report relation from dashboard xml data
                            updateReportsIds(dataMap, data);
                        }
                    }
                }
            }
        } catch (ConfigServiceException e) {
            throw new IllegalStateException("Loading the dashboard data failed", e);
        }
        return dataMap;
    }

    /**
     * Sets the report relation data in the session.
     * @param data the report relation data.
     */
    private void setData(Map data) {
        // An empty map is never cached. The value held in the session attribute is reused instead,
        // and is created empty when absent.
        if ((data != null) && !data.isEmpty()) {
            _dataCache = data;
        } else {
            // Get from session attribute
            _dataCache = getData();
        }
        // The chosen map is written back to the session, so later requests in the same session see
        // it.
        SessionState.setAttribute(SESSION_ATTR_DASHBOARD_REPORTS_RELATION, _dataCache);
    }

    /**
     * Gets the report relation data from the session.
     * @return the report relation data.
     */
    private Map getData() {
        Map data = (Map)SessionState.getAttribute(SESSION_ATTR_DASHBOARD_REPORTS_RELATION);
        if (data == null) {
            // A synchronized map is created so that a first access without cached data still
            // returns a usable, non-null map.
            data = Collections.synchronizedMap(new HashMap());
        }
        return data;
    }

    /**
     * Add the report id to the report relation data map.
     * @param reportsDataMap the data map.
     * @param chartNode the node representing the report (chart).
     * @param confXmlId the dashboard number.
     */
    private void addReportId(
        Map<String, ReportRelationData> reportsDataMap,
        Node chartNode, String confXmlId) {
        String reportId = getReportId(chartNode);
        if (reportId != null) {
            reportsDataMap.put(reportId,
                new ReportRelationData(null, confXmlId, chartNode));
        }
    }

    /**
     * Gets the report id if any.
     * @param chartNode the chart (report) node.
     * @return the report id if any.
     */
    private String getReportId(Node chartNode) {
        Attr attrBean = DomUtil.getAttrByName(chartNode, "reportType");
        // Only charts with reportType 1, 2 or 3 are treated as reports. Any other value, or a
        // missing attribute, gives no id.
        if ((attrBean != null) && (attrBean.getNodeValue() != null) &&
            (attrBean.getNodeValue().equals(String.valueOf(2)) ||
            attrBean.getNodeValue().equals(String.valueOf(3)) ||
            attrBean.getNodeValue().equals(String.valueOf(1)))) {
            String reportName = null;
            String reportPath = null;
            attrBean = DomUtil.getAttrByName(chartNode, "reportPath");
            if (attrBean != null) {
                reportPath = attrBean.getNodeValue();
            }
            attrBean = DomUtil.getAttrByName(chartNode, "contentName");
            if (attrBean != null) {
                reportName = attrBean.getNodeValue();
            }
            // Both contentName and reportPath are needed to locate the report. If either is
            // absent, the chart is ignored.
            if ((reportName != null) && (reportPath != null)) {
                return getReportId(reportName, reportPath);
            }
        }
        return null;
    }

    /**
     * Gets the report id.
     * @param reportName the report name.
     * @param reportPath the report path.
     * @return the report id.
     */
    private String getReportId(String reportName, String reportPath) {
        IDfSession session = null;
        IDfCollection collection = null;
        String id = null;
        if (!Util.isEmptyString(reportName) && !(Util.isEmptyString(reportPath))) {
            try {
                session =
                    SessionManagerHttpBinding.getSessionManager().getSession(
                        SessionManagerHttpBinding.getCurrentDocbase());
                StringBuffer query = new StringBuffer();
                query.append(" select r_object_id from bam_report");
                // Quotes are doubled so the values stay DQL string literals
                query.append(" where object_name = '" + reportName.replace("'", "''") + "'");
                // FOLDER() limits the match to objects linked in the given folder path.
                query.append(" and FOLDER('" + reportPath.replace("'", "''") + "')");
                collection = runQuery(session, query.toString(), IDfQuery.DF_READ_QUERY);
                // If several objects match, the last row read wins. No match leaves the id null.
                while (collection.next()) {
                    id = collection.getString("r_object_id");
                }
            } catch (DfException e) {
                throw new IllegalStateException("Report lookup failed", e);
            } finally {
                closeCollection(collection);
                // The session is released through the same binding's session manager it was
                // obtained from.
                if (session != null) {
                    SessionManagerHttpBinding.getSessionManager().release(session);
                }
            }
        }
        return id;
    }

    /**
     * Runs a DQL on the given session.
     * @param session the dm session.
     * @param query the query string.
     * @param queryType the query type.
     * @return the resulted collection.
     * @throws DfException in case of an error.
     */
    private static IDfCollection runQuery(
        IDfSession session, String query, int queryType)
        throws DfException {
        // A new client query object is built on every call. The caller owns the returned
        // collection and must close it.
        IDfClientX clientx = new DfClientX();
        IDfQuery dqlQuery = clientx.getQuery();
        dqlQuery.setDQL(query);
        return dqlQuery.execute(session, queryType);
    }

    /**
     * Closes the dm collection.
     * @param collection the dm collection.
     */
    private static void closeCollection(IDfCollection collection) {
        try {
            if (collection != null) {
                // Failures on close are ignored, so cleanup in finally blocks never masks the
                // original outcome.
                collection.close();
            }
        } catch (DfException e) {
        }
    }

    /**
     * Cleans reports ids that are not part of the dashboard anymore.
     * @param reportDataMap the report data map.
     * @param confXmlId the dashboard id.
     * @param reportIds the report ids of the dashboard.
     */
    private void cleanReportsIds(
        Map<String, ReportRelationData> reportDataMap,
        String confXmlId, String[] reportIds) {
        if (confXmlId != null && reportIds != null && reportDataMap != null &&
            !reportDataMap.isEmpty()) {
            for (Iterator<String> iter = reportDataMap.keySet().iterator();iter.hasNext();) {
                String reportId = iter.next();
                ReportRelationData relationData = reportDataMap.get(reportId);
                if (relationData != null) {
                    String id = relationData.getConfigXmlId();
                    // Only entries whose config xml id matches the dashboard being processed are
                    // candidates for removal.
                    if (id != null && id.equals(confXmlId)) {
                        String relationId = relationData.getReportId();
                        boolean removeId = true;
                        // The entry is kept when its report id appears among the ids found in the
                        // current xml. A null report id never matches, so such an entry is marked
                        // for removal.
                        for (int i = 0;i < reportIds.length;i ++) {
                            if (relationId != null && reportIds[i].equals(relationId)) {
                                removeId = false;
                                break;
                            }
                        }
                        if (removeId) {
                            reportDataMap.remove(relationData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the keys of a map of string elements.
     * @param map the map.
     * @return the keys of a map of string elements.
     */
    private String[] getKeys(Map map) {
        String[] keys = null;
        if (map != null && !map.isEmpty()) {
            // The array is sized to the map, so any null keys leave trailing null slots. An empty
            // or null map returns null.
            keys = new String[map.size()];
            int i = 0;
            Set keysSet = map.keySet();
            Iterator iter = keysSet.iterator();
            for (;iter.hasNext();) {
                String reportId = (String)iter.next();
                if (reportId != null) {
                    keys[i] = reportId;
                    i ++;
                }
            }
        }
        return keys;
    }

    /**
     * Gets the config xml id.
     * @param document the dashboard document.
     * @return the config xml id.
     */
    private String getConfXmlId(Document document) {
        // The id comes from the first "dashboard" element. Null is returned when the document has
        // none.
        NodeList nodeList = document.getElementsByTagName("dashboard");
        if (nodeList != null) {
            Node dashboardNode = nodeList.item(0);
            if (dashboardNode != null) {
                return DomUtil.getAttrByName(dashboardNode, "id").getNodeValue();
            }
        }
        return null;
    }

    /**
     * Gets the delta in data between the cached data and the data stored in the repository.
     * Usually this helps in calculating what is being removed from or added to the relation.
     * @param data the first data.
     * @param comparisonData the comparison data.
     * @return the delta in data (get elements not in the comparison data set).
     */
    private Map<String, ReportRelationData> getDeltaData(
        Map<String, ReportRelationData> data,
        Map<String, ReportRelationData> comparisonData) {
        Map<String, ReportRelationData> deltaData = null;
        // A null or empty first map yields null, never an empty map. tsDataObjectsOperation skips
        // null.
        if (data != null && !data.isEmpty()) {
            if (comparisonData != null && !comparisonData.isEmpty()) {
                deltaData = new HashMap();
                for (String dataId : data.keySet()) {
                    // Membership is decided by key alone. Entries whose values differ but whose
                    // keys match produce no delta.
                    if (!comparisonData.containsKey(dataId)) {
                        deltaData.put(dataId, data.get(dataId));
                    }
                }
            } else {
                // When there is nothing to compare against, the input map itself is returned
                // rather than a copy. Everything in it counts as a delta.
                deltaData = data;
            }
        }
        return deltaData;
    }
}
