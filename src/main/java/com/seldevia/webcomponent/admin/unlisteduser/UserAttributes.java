/*
 * Extends the administrator user-attributes form so that dce_user_manager members who are not
 * system administrators or superusers can create and edit users with a reduced set of controls, an
 * "unlisted" flag and a list of restricted folders. onInit records the user name and locks
 * controls. updateControls loads the user object, sets a new user's source to inline password for
 * such managers, and fills the restricted-folder label and the "selectedfolderids" context entry;
 * folder browsing later replaces that list. On commit the attributes are saved, then the password
 * is put on the user object and the unlisted flag is captured; UserManagerContainer reads these
 * back through the public getters. m_userObject is set only by updateControls, so it must run
 * before any commit step that writes to it.
 */
package com.seldevia.webcomponent.admin.unlisteduser;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionLink;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserAttributes extends com.seldevia.webcomponent.admin.user.UserAttributes
{
  public void onInit(ArgumentList argumentList)
  {
    super.onInit(argumentList);
    // Cached before disableControls, which passes it to canEditUser for an existing user.
    m_userName = getUserName();
    disableControls();
  }

  /**
   * Every panel change goes through showPanel or hidePanel, which also switch the panel's enabled
   * state.
   */
  protected void initUnlistedUserPanels()
  {
    showPanel("externaluserchoices");
    showPanel("isuserunlistedpanel");
    showPanel("useraccessiblefolderpanel");
    showPanel("useraccessiblefoldermessagepanelhidden");
    showPanel("useraccessiblefolderpanelhidden");
    hidePanel("userosnamevalidatorpanel");
    hidePanel("privilegevalidator");
    hidePanel("userclearaccessiblefolders");
  }

  private boolean isUserManager()
  {
    // Group membership is looked up on every call. A missing dce_user_manager group aborts the
    // page with a runtime exception instead of returning false.
    boolean isUserManager = false;

    try
    {
      IDfGroup g = getDfSession().getGroup("dce_user_manager");
      if (g == null)
      {
        throw new WrapperRuntimeException("The dce_user_manager role is missing from repository. Please contact your admin.");
      }
      if (g.isUserInGroup(getDfSession().getLoginUserName()))
      {
        isUserManager = true;
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed ser", e);
    }
    return isUserManager;
  }

  private void disableControls()
  {
    try
    {
      IDfUser loginuser = getDfSession().getUser(getDfSession().getLoginUserName());

      // The privilege-validator panel is shown, and no control is locked, when the login user is
      // not a user manager, cannot edit this existing user, or is a system administrator or
      // superuser. Only a plain user manager gets the locked-down form.
      if (!isUserManager() || (!isUserNew() && !UserManagerContainer.getMemberManager().canEditUser(m_userName)) || (loginuser.isSystemAdmin() || loginuser.isSuperUser()))
      {

        showPanel("privilegevalidator");
      }
      else
      {
        hidePanel("privilegevalidator");
        // Maps each control id to the class getControl needs. Every listed control is then
        // disabled, so a user manager cannot change source, OS name or domain, privileges,
        // capabilities, workflow or authentication settings.
        Map clsmap = new HashMap();
        clsmap.put("statechangecheckbox", Checkbox.class);
        clsmap.put("userource", DataDropDownList.class);
        clsmap.put("userosname", DocbaseAttributeValue.class);
        clsmap.put("userosdomain", DocbaseAttributeValue.class);
        clsmap.put("userisglobalcheckbox", Checkbox.class);
        clsmap.put("aclbrowserlink", ActionLink.class);
        clsmap.put("userdbname", DocbaseAttributeValue.class);
        clsmap.put("userprivilegeslist", DropDownList.class);
        clsmap.put("privilegechangecheckbox", Checkbox.class);
        clsmap.put("extprivilegeslist", DropDownList.class);
        clsmap.put("clientcapabilitylist", DropDownList.class);
        clsmap.put("capabilitychangecheckbox", Checkbox.class);
        clsmap.put("workflowdisabled", Checkbox.class);
        clsmap.put("workflowchangecheckbox", Checkbox.class);
        clsmap.put("userauthenticationcheckbox", Checkbox.class);
        Iterator itr = clsmap.keySet().iterator();
        while (itr.hasNext())
        {
          String controlId = (String) itr.next();
          getControl(controlId, (Class) clsmap.get(controlId)).setEnabled(false);
        }
        if (isUserNew())
        {
          // A new user starts with the inline password source; index 0 makes setUserChoice use the
          // string.
          setUserChoice("inline password", 0);
        }
      }
    }
    catch (DfException e)
    {
      // Session errors here are only printed, so the form still opens with whatever state was set
      // before the failure.
      e.printStackTrace();
    }
  }

  private void setHidden() throws DfException
  {
    // Called only from onCommitChanges, so getIsUnlisted returns false until a commit has run.
    m_isUnlisted = ((Checkbox) getControl("userisunlistedcheckbox")).getValue();
  }

  @Override
  protected void updateControls()
  {
    try
    {

      super.updateControls();

      m_userObject = getUserObject();
      IDfUser loginuser = getDfSession().getUser(getDfSession().getLoginUserName());

      // Same user-manager test as disableControls, so the source set here matches the locked
      // source dropdown.
      if (isUserManager() && isUserNew() && !(loginuser.isSystemAdmin() || loginuser.isSuperUser()))
      {
        m_userObject.setUserSourceAsString("inline password");

      }

      if (m_userObject.getUserSourceAsString().equals("inline password"))
      {
        RequiredFieldValidator rfv = (RequiredFieldValidator) getControl("userosnamevalidator", RequiredFieldValidator.class);
        rfv.setEnabled(false);
        showPanel("userloginnamedomainpanel");
        showPanel("externaluserpasswordpanel");
        hidePanel("userosnamevalidatorpanel");
        hidePanel("userosnamerequiredlabelpanel");
        Password pcontrol = (Password) getControl("externaluserpassword", Password.class);
        // Both password fields get the sixteen-dash placeholder. setUserPassword treats that exact
        // text as unchanged and does not write user_password.
        pcontrol.setValue("----------------");
        pcontrol = (Password) getControl("verifypassword", Password.class);
        pcontrol.setValue("----------------");
      }

      if (!isUserNew())
      {
        Checkbox hiddencontrol = (Checkbox) getControl("userisunlistedcheckbox", Checkbox.class);
        // The unlisted state comes from the member manager, not from an attribute on the user
        // object.
        hiddencontrol.setValue(UserManagerContainer.getMemberManager().isUserUnlisted(m_userObject.getUserName()));

        StringBuffer buf = new StringBuffer();
        StringBuffer folderIds = new StringBuffer();
        int rcnt = m_userObject.getValueCount("restricted_folder_ids");
        m_listOfAccessibleFolderIds = new ArrayList();
        int folderInAcntCnt = 1;

        // Each restricted_folder_ids entry is resolved to its first folder path. Paths go into buf
        // joined by newlines and ids into folderIds joined by " ,"; for example, folders /a and /b
        // with ids x and y give "/a\n/b" and "x ,y".
        for (int i = 0; i < rcnt; i++)
        {
          IDfId id = m_userObject.getRepeatingId("restricted_folder_ids", i);
          String folderId = null;

          String folderPath = null;
          try
          {
            folderId = id.getId();
            IDfFolder affolder = (IDfFolder) getDfSession().getObject(id);
            folderPath = affolder.getFolderPath(0);
            if (affolder.getTypeName().equals("dmc_room"))
            {
            }
          }
          catch (DfException e)
          {
            // A folder the session cannot fetch (DM_API_E_EXIST) stops the scan: the label text
            // becomes a message, the list is flagged hidden and the clear panel is shown. Any
            // other DfException leaves folderPath null, so only that entry is skipped.
            if (e.getMessageId().equals("DM_API_E_EXIST"))
            {
              buf = new StringBuffer(getString("MSG_CANNOT_SHOW_RESTRICTED_FOLDERS"));
              m_isRestrictedHidden = true;
              showPanel("userclearaccessiblefolders");
              hidePanel("useraccessiblefoldermessagepanelhidden");
              hidePanel("useraccessiblefolderpanelhidden");
              break;
            }
          }
          if (folderPath != null)
          {
            // The default folder is never listed as a restricted folder.
            if (!folderId.equals(m_defaultFolderId))
            {
              m_listOfAccessibleFolderIds.add(id);
              if (buf.length() > 0)
              {
                buf.append("\n");
                folderIds.append(" ,");
              }
              buf.append(folderPath);
              folderIds.append(folderId);
            }
          }
        }
        Context context = getContext();
        if (folderIds.length() > 0)
        {
          // While the list is hidden, the context gets an empty string rather than the ids read
          // before the failure.
          context.set("selectedfolderids", m_isRestrictedHidden ? "" : folderIds.toString());
          setLabelValue("accessiblefolderlabel", buf.toString());
        }
        else
        {
          context.remove("selectedfolderids");
          setLabelValue("accessiblefolderlabel", getString("MSG_NONE_SELECTED"));
        }

        // Set the user choice of m_userObject into the control
        String userSource = m_userObject.getUserSourceAsString();

        setUserChoice(userSource, m_userObject.getUserSource());
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Chooses the dropdown value. A positive index is written as its number (3 becomes "3");
   * otherwise a non-empty source string is used; otherwise "0". setUserSource later parses this
   * value back.
   */
  private void setUserChoice(String userSource, int idx)
  {
    DataDropDownList userChoice = (DataDropDownList) getControl("userource", DataDropDownList.class);
    if (idx > 0)
    {
      userChoice.setValue(idx + "");
    }
    else if (userSource != null && userSource.length() > 0)
    {
      userChoice.setValue(userSource);
    }
    else
    {
      userChoice.setValue(Integer.toString(idx));
    }
  }

  private void setUserPassword() throws DfException
  {
    // A password is written only when the password panel is visible, which is the inline-password
    // case, and the field no longer holds the placeholder.
    Panel passpanel = (Panel) getControl("externaluserpasswordpanel", Panel.class);
    if (passpanel.isVisible())
    {
      Password pcontrol = (Password) getControl("externaluserpassword", Password.class);
      String newPassword = pcontrol.getValue();

      if (!newPassword.equals("----------------"))
      {
        m_userObject.setString("user_password", newPassword);
      }
    }
  }

  public boolean onCommitChanges()
  {
    boolean res = false;
    // An invalid form returns false without saving. A DfException is reported as a non-fatal
    // error, and the result stays whatever the base commit returned; it is false only if the base
    // commit itself threw.
    validate();
    if (getIsValid())
    {
      try
      {
        res = super.onCommitChanges();
        setUserPassword();
        setHidden();
      }
      catch (DfException e)
      {
        ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_USER_COMMIT", e);
      }
    }
    return res;
  }

  public boolean getIsUnlisted()
  {
    return (m_isUnlisted);
  }

  /**
   * Copies the current restricted-folder list into an array; with no list yet, it returns an empty
   * array, never null.
   */
  public IDfId[] getRestrictedFolderIds()
  {
    int len = 0;
    if (m_listOfAccessibleFolderIds != null)
    {
      len = m_listOfAccessibleFolderIds.size();
    }
    IDfId[] idarray = new IDfId[len];
    for (int i = 0; i < len; i++)
    {
      idarray[i] = (IDfId) m_listOfAccessibleFolderIds.get(i);
    }
    return (idarray);
  }

  public boolean isRestrictedFolderHidden()
  {
    return m_isRestrictedHidden;
  }

  /**
   * Holds only the folders picked while the stored list was hidden; it is null unless such a
   * browse happened.
   */
  public Set getNewRestrictedFolders()
  {
    return m_newrestricted;
  }

  /**
   * System administrators and superusers get the full base attribute update. Anyone else can
   * change only the source (new users only), description, state and default labels. Both paths
   * then save the docbase object; the method returns false after reporting a DfException.
   */
  protected boolean setUserAttributes()
  {
    boolean res = false;
    try
    {
      IDfUser loginuser = getDfSession().getUser(getDfSession().getLoginUserName());

      if (loginuser.isSystemAdmin() || loginuser.isSuperUser())
      {
        super.setUserAttributes();
      }
      else
      {
        setUserSource();
        setDescription();
        setUserState();
        setDefaultLabels();
      }
      ((DocbaseObject) getControl("userdocbaseobject")).save();
      res = true;
    }
    catch (DfException e)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_USER_COMMIT", e);
    }
    return res;
  }

  protected void setRestrictedFolders() throws DfException
  {
  }

  /**
   * Visibility and enabled state change together, and only when the panel is currently visible.
   */
  private void hidePanel(String panelName)
  {
    Panel p = (Panel) getControl(panelName, Panel.class);
    if (p.isVisible())
    {
      p.setVisible(false);
      p.setEnabled(false);
    }
  }

  /**
   * Mirror of hidePanel: acts only on a panel that is not visible.
   */
  private void showPanel(String panelName)
  {
    Panel p = (Panel) getControl(panelName, Panel.class);
    if (!p.isVisible())
    {
      p.setVisible(true);
      p.setEnabled(true);
    }
  }

  private void setUserSource() throws DfException
  {
    // The source is written only for a new user; an existing user's stored source is kept.
    if (m_userObject.isNew())
    {
      DataDropDownList control = (DataDropDownList) getControl("userource");
      String value = null;
      int intValue = 0;
      try
      {
        // A numeric dropdown value such as "3" goes through setUserSource(int). A non-numeric one
        // such as "inline password" is stored directly in the user_source attribute.
        intValue = Integer.parseInt(control.getValue());
        m_userObject.setUserSource(intValue);

      }
      catch (NumberFormatException e)
      {

        value = control.getValue();
        m_userObject.setString("user_source", value);
      }
    }
  }

  // To handle the case of done browsing.
  @Override
  public void doneFolderBrowse(String id, boolean isCancelPressed, Map map)
  {
    // The locator returns its picks under "_locator_sel" as a result set, read from its first row.
    LocatorItemResultSet folders = (LocatorItemResultSet) map.get("_locator_sel");
    Context context = getContext();
    StringBuffer folderIds = new StringBuffer();
    // "folderbrowse" only updates the default-folder label, using the first selected row's full
    // path.
    if (id.equals("folderbrowse"))
    {
      if (folders != null && folders.first())
      {
        String defaultFolderPath = (String) folders.getObject("fullpath");
        setLabelValue("defaultfolder", defaultFolderPath);
      }
    }
    else if (id.equals("accessiblefolderbrowse"))
    {
      if (folders != null)
      {
        HashSet ids = new HashSet();
        if (folders.first())
        {
          StringBuffer buf = new StringBuffer(1024);
          do
          {
            String path = (String) folders.getObject("fullpath");
            String folderId = (String) folders.getObject("r_object_id");
            String type = (String) folders.getObject("r_object_type");
            // Selected folders are joined as in updateControls: paths by newline, ids by " ,",
            // with the default folder skipped.
            if (!folderId.equals(m_defaultFolderId))
            {
              if (buf.length() > 0)
              {
                buf.append("\n");
                folderIds.append(" ,");
              }
              buf.append(path);
              folderIds.append(folderId);
              ids.add(new DfId(folderId));
            }
          }
          while (folders.next());
          context.set("selectedfolderids", folderIds.toString());
          setLabelValue("accessiblefolderlabel", buf.toString());
          // With a visible list, the selection replaces it. With a hidden list, the unreadable
          // stored ids stay, the new picks are added, and m_newrestricted keeps just the new picks
          // for saveObject to append.
          if (!m_isRestrictedHidden)
          {
            if (m_listOfAccessibleFolderIds == null)
            {
              m_listOfAccessibleFolderIds = new ArrayList();
            }
            else
            {
              m_listOfAccessibleFolderIds.clear();
            }
          }
          else
          {
            m_newrestricted = ids;
          }
          m_listOfAccessibleFolderIds.addAll(ids);
        }
        else
        {
          // An empty selection resets the label and, unless the list is hidden, clears the list
          // itself.
          context.remove("selectedfolderids");
          setLabelValue("accessiblefolderlabel", getString("MSG_NONE_SELECTED"));
          if (!m_isRestrictedHidden && m_listOfAccessibleFolderIds != null)
          {
            m_listOfAccessibleFolderIds.clear();
          }
        }
        // Overwrites the entry with the built ids, or an empty string when nothing was picked; the
        // check below removes it again if the list ends up empty.
        context.set("selectedfolderids", folderIds.toString());
      }
    }
    // Do the clear in the end as context may be set above after all these checks - if empty check
    // are performed initially.
    if (m_listOfAccessibleFolderIds == null || m_listOfAccessibleFolderIds.size() == 0)
    {
      context.remove("selectedfolderids");
    }
  }

  public void onClearRestricted(Button b, ArgumentList a)
  {
    // Leaving hidden mode with an empty list makes saveObject take the saveUser path with no
    // restricted folders.
    m_listOfAccessibleFolderIds.clear();
    m_isRestrictedHidden = false;
  }

  private void setLabelValue(String controlId, String label)
  {
    Label lb = (Label) getControl(controlId);
    lb.setLabel(label);
  }

  private void setUserState() throws DfException
  {
    DropDownList userstateList = (DropDownList) getControl("userstatelist", DropDownList.class);
    String value = userstateList.getValue();
    // The state dropdown value must be an integer string; a NumberFormatException is not caught
    // here.
    int userstate = Integer.parseInt(value);
    m_userObject.setUserState(userstate, false);
  }

  /**
   * Set in updateControls and written by setUserPassword, setUserSource and setUserState.
   */
  private IDfUser           m_userObject = null;
  /**
   * Compared against folder ids to keep the default folder out of restricted lists.
   */
  private String            m_defaultFolderId = null;
  private String            m_defaultFolderName = null;
  private String            m_userName = null;
  private boolean           m_isUnlisted = false;
  /**
   * True once a stored restricted folder could not be read. It switches saveObject from replacing
   * the folder list to appending new folders.
   */
  private boolean           m_isRestrictedHidden = false;
  HashSet                   m_newrestricted = null;
}
