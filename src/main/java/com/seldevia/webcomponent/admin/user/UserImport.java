/*
 * Builds a bulk user import from a file plus default attribute values chosen on the form, then
 * runs it as an admin command against the current session. onInit fills the home repository list
 * and shows either the Windows or the Unix user-source choices based on the server version string.
 * It also preselects the session's repository and decides whether the global-user checkbox is
 * shown and honoured. The doneXxxBrowse callbacks write locator selections into labels, and
 * onCommitChanges reads those labels and the other controls into a DfImportUser command. The
 * import file path is cached in m_filePath once resolved.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.commands.admin.DfAdminCommand;
import com.seldevia.fc.commands.admin.DfImportUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.admin.DfAdminUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ListResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;
import java.util.Vector;

public class UserImport extends Component
{
    /**
     * Server-side path of the import file; it is set by setServerFilePath or lazily by
     * getServerFilePath, and stays null until one of them finds a path.
     */
    private String m_filePath;
    /**
     * True only when the repository is federated and governing; it gates whether commit forwards
     * the global checkbox value.
     */
    private boolean m_bCheckGlobal;
    public static final String USER_SOURCE_DROPDOWN = "usersourcedropdown";
    public static final String IMPORT_USER_TITLE = "importusertitle";
    public static final String USER_STATE_ACTIVE = "userstateactive";
    public static final String USER_STATE_INACTIVE = "userstateinactive";
    public static final String FILE_INPUT = "fileinput";
    public static final String USER_SOURCE = "usersourcedropdown";
    public static final String EMAIL_TEXTBOX = "emailtextbox";
    public static final String USER_WINDOWS_DOMAIN_TEXTBOX = "windowsdomaintextbox";
    public static final String USER_HOME_DOCBASE_LIST_PANEL = "homedocbaselistpanel";
    public static final String USER_HOME_LIST = "userhomelist";
    public static final String USER_HOME_DOCBASE_LABEL_PANEL = "userhomedocbaselabelpanel";
    public static final String USER_ISGLOBAL_PANEL = "isglobalpanel";
    public static final String USER_ISGLOBAL_CHECKBOX = "userisglobalcheckbox";
    public static final String USER_DBNAME_TEXTBOX = "dbnametextbox";
    public static final String USER_PRIVILEGES_LIST = "userprivilegeslist";
    public static final String USER_CLIENTCAPABILITY_LIST = "clientcapabilitylist";
    public static final String USER_EXISTS_OVERWRITE = "userexistsoverwrite";
    public static final String USER_EXISTS_IGNORE = "userexistsignore";
    public static final String USER_DESCRIPTION = "userdescription";
    public static final String USER_OSNAME = "userosname";
    public static final String DEFAULT_FOLDER = "defaultfolder";
    public static final String DEFAULT_GROUP = "defaultgroup";
    public static final String DEFAULT_ACL = "defaultacl";
    public static final String DEFAULT_ALIAS_SET = "defaultaliasset";
    public static final String WINDOWS_DOCBASE_USER_SOURCE_CHOICES = "windowspanel";
    public static final String UNIX_DOCBASE_USER_SOURCE_CHOICES = "unixchoices";
    public static final int USER_PRIVILEGES_NONE = 0;
    public static final int USER_PRIVILEGES_TYPE = 1;
    public static final int USER_PRIVILEGES_CABINET = 2;
    public static final int USER_PRIVILEGES_TYPECABINET = 3;
    public static final int USER_PRIVILEGES_GROUP = 4;
    public static final int USER_PRIVILEGES_GROUPTYPE = 5;
    public static final int USER_PRIVILEGES_GROUPCABINET = 6;
    public static final int USER_PRIVILEGES_GROUPTYPECABINET = 7;
    public static final int USER_PRIVILEGES_SYSADMIN = 8;
    public static final int USER_PRIVILEGES_SUPERUSER = 16;
    public static final int USER_CLIENTCAPABILITY_DEFAULT = 0;
    public static final int USER_CLIENTCAPABILITY_CONSUMER = 1;
    public static final int USER_CLIENTCAPABILITY_CONTRIBUTOR = 2;
    public static final int USER_CLIENTCAPABILITY_COORDINATOR = 4;
    public static final int USER_CLIENTCAPABILITY_SYSTEMADMINISTRATOR = 8;
    public static final String USER_SOURCE_LDAP = "ldap";
    public static final int USER_AUTHENTICATE_NONE = 0;
    public static final int USER_AUTHENTICATE_LDAP = 1;
    public static final int USER_AUTHENTICATE_UNIX_ONLY = 2;
    public static final int USER_AUTHENTICATE_DOMAIN_ONLY = 3;
    public static final int USER_AUTHENTICATE_UNIX_FIRST = 4;
    public static final int USER_AUTHENTICATE_DOMAIN_FIRST = 5;

    public UserImport()
    {
        m_filePath = null;
        m_bCheckGlobal = false;
    }
    /**
     * Initializes the instance is here ...
     */
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        // The list is filled before setValue below, which selects the current session's repository
        // as the default home.
        DataDropDownList datadropdownlist = (DataDropDownList)getControl("userhomelist", DataDropDownList.class);
        ListResultSet lSet = new ListResultSet(getDocbaseNames(), "docbasename");
        lSet.sort("docbasename", 0, 0);
        datadropdownlist.getDataProvider().setScrollableResultSet(lSet);
        populateUserSourceChoices();
        try
        {
            datadropdownlist.setValue(getDfSession().getDocbaseName());
            Panel panel = (Panel)getControl("isglobalpanel", Panel.class);
            // Three outcomes: a repository that is not federated hides the panel. Federated and
            // governing shows the panel with the checkbox usable and sets m_bCheckGlobal.
            // Federated but not governing shows it with the checkbox disabled and leaves
            // m_bCheckGlobal false.
            if(DfAdminUtils.isDocbaseFederated(getDfSession()))
            {
                // Visibility and enabled state are set together, so a hidden panel's checkbox is
                // also inactive.
                panel.setVisible(true);
                panel.setEnabled(true);
                Checkbox checkbox = (Checkbox)getControl("userisglobalcheckbox", Checkbox.class);
                if(DfAdminUtils.isDocbaseGoverning(getDfSession()))
                    m_bCheckGlobal = true;
                else
                    checkbox.setEnabled(false);
            } else
            {
                panel.setVisible(false);
                panel.setEnabled(false);
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    public boolean onCommitChanges()
    {
        if(getIsValid())
        {
            String strUserFilePath = getServerFilePath();
            // With no resolvable file path, nothing is imported and no error is set, yet the
            // method still returns true.
            if(strUserFilePath != null && strUserFilePath.length() > 0)
                try
                {
                    // Each setter below records one default value on the command before execute
                    // runs it.
                    DfImportUser dfimportuser = (DfImportUser)DfAdminCommand.getCommand(3);
                    dfimportuser.setFilePath(strUserFilePath);
                    dfimportuser.setDefaultDescription(((TextArea)getControl("userdescription", TextArea.class)).getValue());
                    dfimportuser.setDefaultUserAddress(((Text)getControl("emailtextbox")).getValue());
                    DropDownList dropdownlist = (DropDownList)getControl("usersourcedropdown");
                    // A blank or non-numeric user source falls back to 0; Integer.parseInt also
                    // throws NumberFormatException for null, so a missing value yields 0 too.
                    int iUserSource = 0;
                    try
                    {
                        iUserSource = Integer.parseInt(dropdownlist.getValue());
                    }
                    catch(NumberFormatException _ex) { }
                    dfimportuser.setDefaultUserSource(iUserSource);
                    dfimportuser.setDefaultUserOSDomain(((Text)getControl("windowsdomaintextbox")).getValue());
                    dfimportuser.setDefaultHomeDocbase(((DataDropDownList)getControl("userhomelist")).getValue());
                    // When m_bCheckGlobal is false, the globally managed default is never set on
                    // the command.
                    if(m_bCheckGlobal)
                        dfimportuser.setDefaultGloballyManaged(((Checkbox)getControl("userisglobalcheckbox")).getValue());
                    // These labels hold text written by the browse callbacks, so they carry
                    // whatever was last picked, or whatever the label held initially.
                    dfimportuser.setDefaultDefaultFolder(((Label)getControl("defaultfolder")).getLabel());
                    dfimportuser.setDefaultUserGroupName(((Label)getControl("defaultgroup")).getLabel());
                    dfimportuser.setDefaultDefaultACL(((Label)getControl("defaultacl")).getLabel(), "dm_dbo");
                    dfimportuser.setDefaultUserDBName(((Text)getControl("dbnametextbox")).getValue());
                    // Privileges and client capability come from their drop-downs as integers,
                    // each falling back to 0 when the value is not numeric.
                    dfimportuser.setDefaultUserPrivileges(getUserPrivileges());
                    dfimportuser.setDefaultClientCapability(getClientCapability());
                    dfimportuser.setDefaultAliasSet(getAliasSetId());
                    // Overwrite is only ever turned on here; selecting userexistsignore just
                    // leaves the command's own setting.
                    if(((Radio)getControl("userexistsoverwrite")).getValue())
                        dfimportuser.setOverwriteUser(true);
                    // The returned collection is closed straight away and a failure to close is
                    // ignored, since nothing is read from it.
                    IDfCollection idfcollection = dfimportuser.execute(getDfSession());
                    if(idfcollection != null)
                        try
                        {
                            idfcollection.close();
                        }
                        catch(DfException _ex) { }
                }
                catch(DfException dfe)
                {
                    // Import errors are reported but do not change the return value, which is true
                    // on every path.
                    setReturnError("MSG_ERROR_USER_IMPORT", null, dfe);
                    ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_USER_IMPORT", dfe);
                }
        }
        return true;
    }

    public void doneFolderBrowse(String strTag, boolean bCancel, Map argsMap)
    {
        if(strTag.equals("folderbrowse"))
        {
            // Only the first selected row is used; a missing or empty selection leaves the label
            // unchanged. The column read differs per callback: fullpath here, group_name for
            // groups, and object_name for ACLs and alias sets.
            LocatorItemResultSet sel = (LocatorItemResultSet)argsMap.get("_locator_sel");
            if(sel != null && sel.first())
                setLabelValue("defaultfolder", (String)sel.getObject("fullpath"));
        }
    }

    public void doneGroupBrowse(String strTag, boolean bCancel, Map argsMap)
    {
        if(strTag.equals("groupbrowse"))
        {
            LocatorItemResultSet sel = (LocatorItemResultSet)argsMap.get("_locator_sel");
            if(sel != null && sel.first())
                setLabelValue("defaultgroup", (String)sel.getObject("group_name"));
        }
    }

    public void doneAclBrowse(String strTag, boolean bCancel, Map argsMap)
    {
        if(strTag.equals("aclbrowse"))
        {
            LocatorItemResultSet sel = (LocatorItemResultSet)argsMap.get("_locator_sel");
            if(sel != null && sel.first())
                setLabelValue("defaultacl", (String)sel.getObject("object_name"));
        }
    }

    public void doneAliasSetBrowse(String strTag, boolean bCancel, Map argsMap)
    {
        if(strTag.equals("aliassetbrowse"))
        {
            LocatorItemResultSet sel = (LocatorItemResultSet)argsMap.get("_locator_sel");
            if(sel != null && sel.first())
                setLabelValue("defaultaliasset", (String)sel.getObject("object_name"));
        }
    }

    private void setLabelValue(String strControlId, String strLabelValue)
    {
        Label label = (Label)getControl(strControlId);
        label.setLabel(strLabelValue);
    }

    /**
     * Returns each name in the docbroker map in index order, or an empty Vector when the map is
     * null.
     */
    protected Vector getDocbaseNames()
    {
        try
        {
            IDfDocbrokerClient docbrokerClient = SessionManagerHttpBinding.getDocbrokerClient();
            Vector docbaseNames = new Vector();
            IDfDocbaseMap docbaseMap = docbrokerClient.getDocbaseMap();
            if(docbaseMap != null)
            {
                int iMapCount = docbaseMap.getDocbaseCount();
                for(int i = 0; i < iMapCount; i++)
                {
                    docbaseNames.addElement(docbaseMap.getDocbaseName(i));
                }

            }
            return docbaseNames;
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    private int getUserPrivileges()
    {
        DropDownList dropdownlist = (DropDownList)getControl("userprivilegeslist");
        int iPrivileges = 0;
        try
        {
            // Example: a selected value of "3" gives 3; an empty or non-numeric value leaves the
            // default 0.
            iPrivileges = Integer.parseInt(dropdownlist.getValue());
        }
        catch(NumberFormatException _ex) { }
        return iPrivileges;
    }

    private int getClientCapability()
    {
        DropDownList dropdownlist = (DropDownList)getControl("clientcapabilitylist");
        int iCapability = 0;
        try
        {
            iCapability = Integer.parseInt(dropdownlist.getValue());
        }
        catch(NumberFormatException _ex) { }
        return iCapability;
    }

    private IDfId getAliasSetId()
    {
        // Resolves the alias set name shown in the defaultaliasset label to an object id through a
        // qualification on dm_alias_set.
        Label label = (Label)getControl("defaultaliasset");
        String strLabel = label.getLabel();
        IDfId aliasSetId = null;
        try
        {
            // quotes in the name are doubled so the DQL literal stays intact
            String strQuery = "dm_alias_set where object_name = '" + (strLabel == null ? null : strLabel.replace("'", "''")) + "'";
            // Example: a label of team's set produces the qualification dm_alias_set where
            // object_name = 'team''s set'.
            aliasSetId = getDfSession().getIdByQualification(strQuery);
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return aliasSetId;
    }

    public String getFilePath()
    {
        String strFilePath = null;
        // Returns the raw value of the file control, as opposed to getServerFilePath, which
        // resolves the control's File object to an absolute path.
        FileBrowse fileBrowse = (FileBrowse)getControl("fileinput");
        strFilePath = fileBrowse.getValue();
        return strFilePath;
    }

    public void setServerFilePath(String strFilePath)
    {
        m_filePath = strFilePath;
    }

    protected String getServerFilePath()
    {
        // Once set, the cached path wins; otherwise it is filled only when the control's file
        // exists, so a missing file returns null and the next call tries again.
        if(m_filePath == null)
        {
            FileBrowse fileBrowse = (FileBrowse)getControl("fileinput");
            if(fileBrowse.getFile() != null && fileBrowse.getFile().exists())
                m_filePath = fileBrowse.getFile().getAbsolutePath();
        }
        return m_filePath;
    }

    public String getFormat()
    {
        // Fixed format name for the import file; it is not derived from the chosen file.
        return "crtext";
    }

    private void populateUserSourceChoices()
    {
        Panel windowsPanel = (Panel)getControl("windowspanel", Panel.class);
        Panel unixPanel = (Panel)getControl("unixchoices", Panel.class);

        try
        {
            // The version string is lowercased before the search, so win in any case counts. A
            // match hides the Unix choices and anything else hides the Windows choices, so exactly
            // one set stays shown.
            String strDocbaseServerOS = getDfSession().getServerVersion();
            strDocbaseServerOS = strDocbaseServerOS.toLowerCase();
            int winIndx = strDocbaseServerOS.indexOf("win");
            if(winIndx != -1)
            {
            	unixPanel.setEnabled(false);
            	unixPanel.setVisible(false);
            }
            else
            {
            	windowsPanel.setEnabled(false);
            	windowsPanel.setVisible(false);
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }
}
