package com.seldevia.webcomponent.navigation.homecabinet;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.navigation.drilldown.DrillDown;

/**
 * Drilldown component to be used for the home cabinet.  This component does not really
 * do anything different from the ordinary Drilldown except when the home cabinet is
 * not set it will not perform any queries, etc.
 *
 *
 */
public class HomeCabinetDrillDown extends DrillDown
{
    protected String m_strHomeCabinetPath = null;

    /**
     * Base implementation -- override this if you have a different way to determine initial path.
     */
    public void onInit(ArgumentList args)
    {
        // The path is looked up only once per instance, because subsequent onInit calls keep the
        // cached value.
        if (m_strHomeCabinetPath == null) { m_strHomeCabinetPath = HomeCabinetService.getHomeCabinetPath(); }
        // This must run before super.onInit so the base class reads the rewritten folderPath.
        initPrefs(args); // replace absent folderPath param with the home cabinet path
        
        super.onInit(args);
        
        // determine if no home cabinet is set and disable accordingly.
        IDfId idHomeCabinet = new DfId(FolderUtil.getFolderId(HomeCabinetService.getHomeCabinetPath()));
        if (idHomeCabinet.isNull()) {
            String strQuery = null;
            ((Datagrid)getControl("foldergrid", Datagrid.class)).getDataProvider().setQuery(strQuery);
            ((Datagrid)getControl("docgrid", Datagrid.class)).getDataProvider().setQuery(strQuery);
            ((Label)getControl("drilldown_title", Label.class)).setLabel(getString("MSG_NO_HOME_CABINET"));
        }
    }
    public void onClickBreadcrumb(Breadcrumb control, ArgumentList args)
    {
        String strFolderPathRelative = control.getValue();
        // A '/' after position 0 means the breadcrumb value holds a subpath. Example:
        // "/jsmith/docs" becomes "/docs", which is appended to the home cabinet path; a
        // single-segment value maps to the cabinet itself.
        if (strFolderPathRelative.indexOf('/', 1) != -1) { // absolute path
            strFolderPathRelative = strFolderPathRelative.substring(strFolderPathRelative.indexOf('/', 1));
        } else { // just the user username
            strFolderPathRelative = ""; // the breadcrumb already includes the user name
        }
        StringBuffer strFolderPath = new StringBuffer(128);
        strFolderPath.append(m_strHomeCabinetPath).append(strFolderPathRelative);
        strFolderPathRelative = strFolderPath.toString();
        
        // Computed before the controls change m_strFolderId, so the comparison uses the old
        // folder.
        boolean bTypeDifferent = isTypeDifferent(m_strFolderId, FolderUtil.getFolderId(strFolderPathRelative));
        updateControlsFromPath(strFolderPathRelative);
        updateContextFromPath(strFolderPathRelative);
        if (bTypeDifferent) onTypeChanged(strFolderPathRelative);
    }

    public void onRefreshData()
    {
        initPrefs();
        super.onRefreshData();
    }

    /**
     * Impl. using a custom Home Cabinet title and breadcrumb.  If the home cabinet
     * has not been set up these controls will show the "no home cabinet set" message.
     */
    protected void updateControlsFromPath(String strPath)
    {
        super.updateControlsFromPath(strPath);
        strPath = getFolderPath();
        // Both null means no home cabinet and no current path, so the title and breadcrumb are
        // left untouched.
        if (m_strHomeCabinetPath != null || strPath != null) { // null if home cabinet not set
            if (strPath == null) { strPath = ""; }
            m_strFolderId = FolderUtil.getFolderId(strPath);
            setFolderPath(strPath);

            Label title = (Label)getControl("drilldown_title", Label.class);
            if (getFolderPath().equals(m_strHomeCabinetPath)) {
                title.setLabel(getCurrentLoginUsername());
            } else {
                title.setLabel(getFolderName(strPath));
            }
    
            Breadcrumb breadcrumb = (Breadcrumb)getControl("drilldown_breadcrumb", Breadcrumb.class);
            String strPathRelativized = strPath;
            // The length check keeps substring from throwing when the path is shorter than the
            // home cabinet path.
            if (m_strHomeCabinetPath != null && m_strHomeCabinetPath.length() <= strPathRelativized.length()) { 
                // May be null if user does not have a home cabinet set
                strPathRelativized = strPath.substring(m_strHomeCabinetPath.length()); 
            }
            // handle the root case
            if (strPathRelativized.length() != 0) {
                FolderUtil.initBreadcrumb(breadcrumb, getCurrentLoginUsername(), m_strHomeCabinetPath, strPathRelativized, null);
            } else {
                breadcrumb.setValue(getCurrentLoginUsername());
            }
        }
    }

    private void initPrefs() { initPrefs(getInitArgs()); }
    private void initPrefs(ArgumentList args)
    {
        String strPath = args.get("folderPath");
        if (strPath == null || strPath.length() == 0) { strPath = m_strHomeCabinetPath; }
        // An unresolvable path, including a null home cabinet, clears m_strHomeCabinetPath and
        // sets folderPath to empty. That empty value is what the null checks elsewhere depend on.
        if (FolderUtil.getFolderId(strPath) == null) {
            m_strHomeCabinetPath = null; 
            args.replace("folderPath", "");
        } else {
            args.replace("folderPath", strPath);
        }
    }
}
