package com.seldevia.webcomponent.navigation.homecabinet;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.navigation.doclist.DocList;

/**
 * DocList subclass always shows the user's Home Cabinet contents
 *
 *
 */
public class HomeCabinetList extends DocList
{
    protected String m_strHomeCabinetPath = null;
    protected int m_nHomeCabinetPathDepth = 0;
    
    public void onInit(ArgumentList args)
    {
        if (m_strHomeCabinetPath == null) { 
            m_strHomeCabinetPath = HomeCabinetService.getHomeCabinetPath(); 
            // Computed together with the path so the depth always matches the cached path.
            m_nHomeCabinetPathDepth = FolderUtil.getPathDepth(m_strHomeCabinetPath);
        }
        
        String strPathParam = args.get("folderPath");
        // An empty folderPath, unlike a null one, is passed through unchanged; a folderId (a folder
        // chosen below the tree's home cabinet node) opens that folder.
        if (strPathParam == null && args.get("folderId") == null) { 
            // determine if a home cabinet was set up.
            if (FolderUtil.getFolderId(m_strHomeCabinetPath) == null) { // home cabinet not set up.
                m_strHomeCabinetPath = null;
                args.replace("folderPath", "");
            } else {
                args.replace("folderPath", m_strHomeCabinetPath); 
            }
        }

        super.onInit(args);
    } 

    public void onClickFolderPath(Breadcrumb control, ArgumentList args)
    {
        String strFolderPathRelative = control.getValue();
        if (strFolderPathRelative.indexOf('/', 1) != -1) { // absolute path
            strFolderPathRelative = strFolderPathRelative.substring(strFolderPathRelative.indexOf('/', 1));
        } else { // just the user username
            strFolderPathRelative = ""; // the breadcrumb already includes the user name
        }
        StringBuffer strFolderPath = new StringBuffer(128);
        // A null m_strHomeCabinetPath would be appended as the text "null".
        strFolderPath.append(m_strHomeCabinetPath).append(strFolderPathRelative);
        strFolderPathRelative = strFolderPath.toString();
        
        boolean bTypeDifferent = isTypeDifferent(m_strFolderId, FolderUtil.getFolderId(strFolderPathRelative));
        updateControlsFromPath(strFolderPathRelative);
        updateContextFromPath(strFolderPathRelative);
        if (bTypeDifferent) onTypeChanged(strFolderPathRelative);
    }

    protected void updateControlsFromPath(String strFolderPath)
    {
        // determine if a home cabinet was set up.
        if (m_strHomeCabinetPath != null) {
            super.updateControlsFromPath(strFolderPath);
        } else { // no home cabinet set up.
            Label title = (Label)getControl("doclist_title", Label.class);
            title.setLabel(getString("MSG_NO_HOME_CABINET"));
            Datagrid grid = (Datagrid)getControl("doclist_grid", Datagrid.class);
            // The cast selects the String overload of setQuery for the null argument.
            grid.getDataProvider().setQuery((String)null);
        }
    }

    protected void updateBreadcrumbPath(String strPath)
    {
        if (strPath == null) { return; }
        
        Label title = (Label)getControl("doclist_title", Label.class);
        Breadcrumb breadcrumb = (Breadcrumb)getControl("doclist_breadcrumb", Breadcrumb.class);
        // Assumes strPath starts with the home cabinet path and that m_strHomeCabinetPath is not
        // null. updateControlsFromPath only reaches the super call in that case.
        String strPathRelativized = strPath.substring(m_strHomeCabinetPath.length());

        if (strPathRelativized.length() == 0) {
            title.setLabel(getString("MSG_HOME_CABINET") + " (<span class=\"webcomponentSubTitle\" >" + getCurrentLoginUsername() + "</span>)");
            breadcrumb.setValue(getString("MSG_HOME_CABINET"));
        } else {
            title.setLabel(getString("MSG_HOME_CABINET") + " (<span class=\"webcomponentSubTitle\" >" + getFolderName(strPathRelativized) + "</span>)");
            FolderUtil.initBreadcrumb(breadcrumb, getString("MSG_HOME_CABINET"), m_strHomeCabinetPath, strPathRelativized, null);
        }
    }
}
