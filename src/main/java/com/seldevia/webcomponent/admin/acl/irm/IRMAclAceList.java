/*
 * Adds an IRM layer to the ACL entry list. It shows the ACL's IRM application permits in a grid
 * and edits them through a nested "irmaccessor" component. It also binds an IRM server policy
 * template to the ACL, or unbinds it, when the form commits. The IRM service is prepared for an
 * ACL save in the constructor and cleaned up in onExit. onInit resolves the ACL, then fills the
 * grid, the server list and the template list in that order. The template list depends on the
 * server value and the template name that initServerName sets. Permit changes from onReturn and
 * onaction go to the in-memory ACL and are refreshed into the grid. The template binding is
 * written only in onCommitChanges.
 */
package com.seldevia.webcomponent.admin.acl.irm;

import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.irm.IIRMActionPermit;
import com.seldevia.services.irm.IIRMServiceInternal;
import com.seldevia.services.irm.IIRMTemplatePermit;
import com.seldevia.services.irm.IRMServerPolicyTemplate;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.webcomponent.admin.acl.AclAceList;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.irm.IRMAccessor;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * ACL entry list form that adds IRM application permits and an IRM template choice to the base
 * entries.
 */
public class IRMAclAceList extends AclAceList
{
  /**
   * Keys for the form's IRM controls; the panel, grid, server list and template list constants are
   * the ones passed to getControl below.
   */
  public static final String IRM_ACCESS_PERMISSION_LINK  = "irmpermissionlink";
  public static final String IRM_ACCESS_PERMISSION_PANEL = "irmpermissionpanel";
  public static final String IRM_CONTROL_GRID            = "irmgrid";
  public static final String IRM_PERMIT                  = "irmpermits";
  public static final String IRM_WATERMARK               = "irmwatermark";
  public static final String IRM_ACCESSOR_NAME           = "irmaccessors";
  public static final String SERVER_NAME_LIST            = "servernamelist";
  public static final String TEMPLATE_NAME_LIST          = "templatenamelist";

  /**
   * ACL being edited, null until onInit resolves it; the grid, the revoke logic and
   * onCommitChanges all read and change this one object.
   */
  private IDfACL             m_aclObject;
  /**
   * Template name found on the ACL by initServerName; initTemplateName reselects it each time it
   * rebuilds the template options.
   */
  private String             m_irmTemplateName;
  /**
   * Grid column names, in the same order as the two values added to each row in initIRMDataGrid:
   * accessor name, then the permit string.
   */
  static private final String[] IRM_ATTRIBUTE_NAMES = {
          "r_accessor_name",
          "r_application_permit"
  };

  /**
   * Readies the IRM service for an ACL save when a session is available; onExit makes the matching
   * cleanupAfterACLSave call.
   */
  public IRMAclAceList()
  {

      IDfSession dfc_session = getDfSession();
      if (dfc_session != null)
      {
          try
          {
              IIRMServiceInternal irm_service = getIRMService();
              if (irm_service != null)
              {
                  irm_service.prepareForACLSave(dfc_session);
              }
          }
          catch(DfException dfe)
          {
              // A service failure is rethrown unchecked, so the component cannot be built without
              // a prepared service.
              throw new RuntimeException(dfe);
          }
      }

      m_aclObject = null;
      m_irmTemplateName = null;
  }

  /**
   * Gets a new service instance on each call from the session's client, using the interface name
   * in m_strServicename; this needs a live session and casts the result to the internal interface.
   */
  private IIRMServiceInternal getIRMService()
          throws DfException
  {
      return  ((IIRMServiceInternal)getDfSession().getClient().newService(m_strServicename,
              getDfSession().getSessionManager()));
  }

  /**
   * Resolves the ACL, then fills the grid, the server list and the template list; the template
   * list comes last because it reads the selected server and m_irmTemplateName.
   */
  public void onInit(ArgumentList arguments)
  {
    super.onInit(arguments);
    String strObjId = arguments.get("objectId");
    try
    {
      // The ACL is looked up first as a session-state attribute keyed by the objectId argument; if
      // none is stored, the container's typed object is used.
      m_aclObject = ((IDfACL) SessionState.getAttribute(strObjId));
      if (m_aclObject == null)
      {
          m_aclObject = ((IDfACL) ((ITypedObjectContainer) getContainer())
                  .getDfTypedObject());
      }

      // The context objectId is replaced with the resolved ACL's real id, so later calls see that
      // id even when the argument was only a session key.
      getContext().set("objectId", m_aclObject.getObjectId().toString());

      Link IRMGrantLink = (Link) getControl("irmpermissionlink",Link.class);
      IRMGrantLink.setLabel(getString("MSG_IRM_PERMISSION_SHOW"));
      initIRMDataGrid();

      // The raw argument is passed on because initServerName checks it against "newobject" to
      // decide whether to read the ACL's current template.
      initServerName(strObjId);
      initTemplateName();
    }
    catch (DfException e)
    {
        throw new RuntimeException(e);
    }

  }


  /**
   * Shows or hides the IRM permission panel and swaps the link label; enabled state changes
   * together with visibility.
   */
  public void onIRMPermissionClick(Link linkIRMPermission, ArgumentList arguments)
 {
    Panel panel = (Panel)getControl(IRM_ACCESS_PERMISSION_PANEL);

    if (panel.isVisible())
    {
        panel.setEnabled(false);
        panel.setVisible(false);
        linkIRMPermission.setLabel(getString("MSG_IRM_PERMISSION_HIDE"));
    }
    else
    {
        panel.setEnabled(true);
        panel.setVisible(true);
        linkIRMPermission.setLabel(getString("MSG_IRM_PERMISSION_SHOW"));
    }
 }

  /**
   * Gets the object_name of each row the locator returned under "_locator_sel" and opens the
   * irmaccessor component once per accessor; if nothing is selected, nothing opens.
   */
  public void addIRMAccessor(String strActionId ,boolean blnMultipleInstanceAllowed,Map collectionObjects)
  {
    Vector vAddedAccessors = new Vector();
    LocatorItemResultSet itemResultSet = (LocatorItemResultSet)collectionObjects.get("_locator_sel");
    String selectedObjectName;
    if (itemResultSet != null)
    {
        // first() is false for an empty result set; the do-while reads the current row before
        // next() moves on, so the first row is not skipped.
        if (itemResultSet.first())
        {
            do
            {
                selectedObjectName = (String)itemResultSet.getObject("object_name");
                vAddedAccessors.add(selectedObjectName);
            }
            while (itemResultSet.next());
        }
    }

    // The selected server id is read once and shared by every accessor's arguments; if no server
    // is selected, the irmserver argument is left out.
    String strIrmServerId = ((DataDropDownList)(getControl(SERVER_NAME_LIST, DataDropDownList.class))).getValue();

    if (vAddedAccessors != null &&
        vAddedAccessors.size() > 0)
    {
        int iNoOfAccessors = vAddedAccessors.size();

        int i;
        String[] args = new String[iNoOfAccessors];
        for (i = 0; i < iNoOfAccessors; i++)
        {
            ArgumentList argList = new ArgumentList();

            String strAclAccessor = (String)vAddedAccessors.get(i);
            argList.add("permitType", DfPermit.DF_APPLICATION_PERMIT_STR);
            argList.add ("accessorName", strAclAccessor);
            argList.add("component","irmaccessor");

            if (strIrmServerId != null)
            {
                argList.add("irmserver", strIrmServerId);
            }

            // Each accessor gets its own encoded argument string; for example, two picked names
            // give args of length 2, one entry per accessor.
            args[i] = ArgumentList.encode(argList);
        }
        ArgumentList argList = new ArgumentList();
        argList.add("componentArgs",args);
        argList.add("component","irmaccessor");
        // The nested combocontainer runs one irmaccessor instance per encoded entry; with this as
        // the callback, its results come back through onReturn.
        this.setComponentNested("combocontainer", argList, getContext(), this);
    }
  }

  /**
   * Applies what the irmaccessor components returned: a Vector of Hashtables, each with
   * "accessorName" and an AccessorValues under "permit". Any exception is reported as a non-fatal
   * error and skips the refresh; permits already applied before the failure stay on the in-memory
   * ACL.
   */
  public void onReturn(Form form, Map resultDataMap)
  {
      super.onReturn(form,resultDataMap);
      try
      {
          if (resultDataMap != null)
          {
              Vector vpermissionValues =
                      (Vector)resultDataMap.get("irmpermissions");

              if (vpermissionValues != null)
              {
                  Enumeration enumIrmValues = vpermissionValues.elements();
                  Hashtable hshCollectionValues = null;
                  String selectedAccessorName = null;
                  IRMAccessor.AccessorValues IrmPermitValues=null;
                  String selectedWatermarkName;
                  int[] irmPermitList;
                  IIRMServiceInternal irm_service = getIRMService();

                  while (enumIrmValues.hasMoreElements())
                  {
                      hshCollectionValues = (Hashtable)enumIrmValues.nextElement();
                      selectedAccessorName = (String)hshCollectionValues.get("accessorName");
                      IrmPermitValues =
                              (IRMAccessor.AccessorValues)hshCollectionValues.get("permit");
                      selectedWatermarkName = IrmPermitValues.getWatermarkName();
                      irmPermitList = IrmPermitValues.getActions();
                      // The old IRM permits are revoked before the new ones are added, so the
                      // returned actions replace the accessor's set instead of merging with it.
                      revokeApplicationPermits(selectedAccessorName);
                      // With no actions and no watermark (an empty int array and null), the
                      // accessor keeps no IRM permit, so the entry works as a removal.
                      if (irmPermitList.length == 0 && selectedWatermarkName == null)
                          continue;
                      irm_service.addACLIRMActions(m_aclObject,
                                                   selectedAccessorName,true,irmPermitList, selectedWatermarkName);
                  }
              }
              }
              // Runs even when no result map came back, so the base list and the grid always match
              // the current ACL after a return.
              onRefreshData();
      }
      catch(Exception e)
      {
          setReturnError("MSG_GRANT_PERM_FAILED", null, e);
          WebComponentErrorService.getService().setNonFatalError(this,
                  "MSG_GRANT_PERM_FAILED", null, e);
      }
  }

  /**
   * Builds one row for each application permit whose value string the IRM service parses into an
   * action permit; other permit types stay with the base list. If the ACL is still null, the grid
   * is left as it is.
   */
  private void initIRMDataGrid()
  {
      Datagrid irmGrid=(Datagrid)getControl(IRM_CONTROL_GRID,Datagrid.class);
      String p_accessorName=null;

      try
      {
          ArrayList IRMList=new ArrayList();

          if (m_aclObject != null)
          {
              IDfList IrmPermits = m_aclObject.getPermissions();

              IIRMServiceInternal irm_service = getIRMService();
              if (IrmPermits != null && IrmPermits.getCount() > 0)
              {
                  for (int j=0; j < IrmPermits.getCount(); ++j)
                  {
                      IDfPermit p_perm = (IDfPermit)IrmPermits.get(j);

                      if (p_perm.getPermitType() == IDfPermit.DF_APPLICATION_PERMIT)
                      {
                          p_accessorName=p_perm.getAccessorName();
                          String p_application_permit=p_perm.getPermitValueString();
                          // Only values the service recognizes as IRM permits, and that are
                          // non-empty, become rows; other application permits are skipped.
                          IIRMActionPermit p_actionPermit=
                                  irm_service.getIRMPermitFromString(p_application_permit);
                          if (p_application_permit!=null &&
                                  p_application_permit.length() > 0 &&
                                  p_actionPermit != null)
                          {
                              ArrayList collectionValues=new ArrayList();
                              collectionValues.add(p_accessorName);
                              collectionValues.add(p_application_permit);
                              IRMList.add(collectionValues);
                          }
                      }
                  }

              }

              // The result set is built even when no rows were found, so an ACL without IRM
              // permits shows an empty grid instead of old rows.
              TableResultSet irmResultSet=new TableResultSet(IRMList,IRM_ATTRIBUTE_NAMES);
              irmGrid.getDataProvider().setDfSession(getDfSession());
              irmGrid.getDataProvider().refresh(irmResultSet);
              // Paging resets to the first page, since the row count may have shrunk after
              // revokes.
              irmGrid.getDataProvider().setCurrentPage(1);
          }
      }
      catch(DfException dfe)
      {
          throw new RuntimeException(dfe);
      }

  }

  /**
   * Refreshes the base ACE list, then rebuilds the IRM grid from the same ACL so both show the
   * in-memory changes.
   */
  public void onRefreshData()
  {
      super.onRefreshData();
      initIRMDataGrid();
  }

  /**
   * Writes the template choice for the selected server: any value other than the localized
   * no-template placeholder is bound as the ACL's template, and the placeholder removes the
   * binding. On any exception it reports the error and returns false.
   */
  public boolean onCommitChanges()
  {
      boolean blnReturn = true;
      try
      {
          DataDropDownList existingServerList = (DataDropDownList)(getControl(SERVER_NAME_LIST, DataDropDownList.class));
          DropDownList existingTemplateList = (DropDownList)(getControl(TEMPLATE_NAME_LIST, DropDownList.class));
          IIRMServiceInternal irm_service = getIRMService();
          // A template was chosen: bind it to the ACL
          if (!existingTemplateList.getValue().equals(getString("MSG_NO_TEMPLATE")))
          {
              // The server id comes from the drop-down value string; the template is stored by its
              // name as shown in the list.
              irm_service.setACLIRMTemplate(m_aclObject, new DfId(existingServerList.getValue()),existingTemplateList.getValue());
          }
          // No template chosen: remove the IRM template from the ACL
          else
          {
              irm_service.removeACLIRMTemplate(m_aclObject,new DfId(existingServerList.getValue()));
          }
      }
      catch(Exception e)
      {
          setReturnError("MSG_SAVE_ACL_FAILED", null, e);
          WebComponentErrorService.getService().setNonFatalError(this,
                  "MSG_SAVE_ACL_FAILED", null, e);
          blnReturn = false;
      }
      return blnReturn;

  }

  /**
   * Counterpart of the constructor's prepareForACLSave; a DfException here is swallowed so the
   * component can still exit.
   */
  public void onExit()
  {

      try
      {
          IIRMServiceInternal irm_service = getIRMService();
          irm_service.cleanupAfterACLSave(getDfSession());
      }
      catch(DfException e)
      {
          // Ignored
      }
  }
  /**
   * After base handling, processes only the multiselect actions "editirmaccessor" and
   * "rmirmaccessor". The selection string holds one '0' or '1' flag per grid item, in the same
   * order as getMultiselectItemArgs. Remove revokes at once on the in-memory ACL; edit opens
   * irmaccessor for every selected item with its current permit.
   */
  public void onaction(ActionControl ctrl, ArgumentList arglist)
  {
      super.onaction(ctrl,arglist);
      try
      {
          if (ctrl instanceof ActionMultiselect)
          {
              String action = arglist.get("action");
              if (!action.equals("editirmaccessor") && !action.equals("rmirmaccessor"))
                  return;



              String selection = arglist.get("selection");
              ArgumentList argListArray[] = ((ActionMultiselect)ctrl).getMultiselectItemArgs();

              if (selection != null)
              {
                  int i = 0;
                  int j;
                  // Counts the selected items to size actionData; for example, "0110" gives 2
                  // slots, for items 1 and 2.
                  for (int k = 0; k < selection.length(); k++)
                      if (selection.charAt(k) == '1')
                          i++;

                  String[] actionData = new String[i];
                  j = 0;
                  String strIrmServerId = ((DataDropDownList)(getControl(SERVER_NAME_LIST, DataDropDownList.class))).getValue();

                  for (int k = 0; k < selection.length(); k++)
                  {
                      if (selection.charAt(k) == '1')
                      {
                          // The flag position k indexes straight into the item argument array, so
                          // the two must have the same length and order.
                          String strAccessor = (String)argListArray[k].get("accessorName");
                          String existingAppPermitValue = (String)argListArray[k].get("permit");
                          if (action.equals("rmirmaccessor"))
                          {
                              revokeApplicationPermits(strAccessor);
                          }

                          else if (action.equals("editirmaccessor"))
                          {
                              ArgumentList argList = new ArgumentList();
                              argList.add("permitType", DfPermit.DF_APPLICATION_PERMIT_STR);
                              argList.add("accessorName", strAccessor);
                              argList.add("permit",existingAppPermitValue);
                              if (strIrmServerId != null)
                              {
                                  argList.add("irmserver", strIrmServerId);
                              }
                              argList.add("component", "irmaccessor");
                              actionData[j] = ArgumentList.encode(argList);

                          }
                          // j moves on for every selected item, so for edit actionData is filled
                          // with no gaps in selection order.
                          j++;
                      }
                  }
                  if (action.equals("editirmaccessor"))
                  {

                      ArgumentList argList = new ArgumentList();
                      argList.add("componentArgs", actionData);
                      argList.add("component", "irmaccessor");
                      // Same nested launch as addIRMAccessor, but each entry carries the existing
                      // permit so the editor can start from it.
                      this.setComponentNested("combocontainer", argList, getContext(), this);
                  }
                  else if (action.equals("rmirmaccessor"))
                  {
                  }

              }
          }
      }
      catch (DfException e)
      {
          throw new RuntimeException(e);
      }

  }

  /**
   * Revokes every application-type permit of the named accessor whose value parses as an IRM
   * permit. Other permits of that accessor are kept, and the name match is exact and
   * case-sensitive.
   */
  private void revokeApplicationPermits(String strAccessor) throws DfException
  {
      // Revoke the accessor's IRM application permits
    IDfList IrmPermits = m_aclObject.getPermissions();

    if (IrmPermits != null && IrmPermits.getCount() > 0)
    {
      IIRMServiceInternal irm_service = getIRMService();
      for (int j=0;j<IrmPermits.getCount();++j)
      {
        IDfPermit p_perm = (IDfPermit)IrmPermits.get(j);
        if (p_perm.getAccessorName().equals(strAccessor) &&
            p_perm.getPermitType()== IDfPermit.DF_APPLICATION_PERMIT &&
            irm_service.getIRMPermitFromString(p_perm.getPermitValueString()) != null)
        {
          m_aclObject.revokePermit(p_perm);
        }
      }
    }
  }

  /**
   * Binds the server list to m_srvListQuery; for an existing ACL, it selects the server from the
   * ACL's template binding and saves the template name for initTemplateName. Errors are reported
   * as non-fatal instead of thrown.
   */
  private void initServerName(final String strObjId)
  {
      DataDropDownList existingDropDownList =
              (DataDropDownList)(getControl(SERVER_NAME_LIST,
                                            DataDropDownList.class));
      try
      {
          existingDropDownList.getDataProvider().setDfSession(getDfSession());
          existingDropDownList.getDataProvider().
                  setQuery(m_srvListQuery);

          // For objectId "newobject" the template lookup is skipped, so the list keeps its default
          // value and m_irmTemplateName stays null.
          if (!strObjId.equals("newobject"))
          {
              IIRMServiceInternal irm_service = getIRMService();

              IIRMTemplatePermit permObject=irm_service.getACLIRMTemplate(m_aclObject);
              if (permObject != null)
              {
                  existingDropDownList.setValue(permObject.getServerId().toString());
                  m_irmTemplateName=permObject.getTemplateName().toString();
              }
          }

      }
      catch(Exception e)
      {
          setReturnError("MSG_ERROR", null, e);
          WebComponentErrorService.getService().setNonFatalError(this,
                  "MSG_ERROR", e);
      }

  }

    /**
     * Rebuilds the template options from scratch on each call: the no-template placeholder that
     * onCommitChanges checks for comes first, then the names of the chosen server's templates.
     */
    private void initTemplateName()
    {
        DropDownList existingTemplateList = (DropDownList)(getControl(TEMPLATE_NAME_LIST, DropDownList.class));
        DataDropDownList existingServerList = (DataDropDownList)(getControl(SERVER_NAME_LIST, DataDropDownList.class));
        IIRMServiceInternal irm_service;
        String string_server_id ;
        try
        {
            // The list is made mutable before it is cleared, so the options built here replace any
            // fixed ones.
            existingTemplateList.setMutable(true);
            existingTemplateList.clearOptions();
            Option opt=new Option();
            opt.setValue(getString("MSG_NO_TEMPLATE"));
            opt.setLabel(getString("MSG_NO_TEMPLATE"));
            existingTemplateList.addOption(opt);
            Collection templs=null;
            irm_service = getIRMService();
            if (existingServerList.getValue()!=null)
            {
                templs=irm_service.getIRMTemplates(getDfSession(),
                        new DfId(existingServerList.getValue()));
            }
            else
            {
                // No server selected yet: use the first IRM server
                if (getFirstQueryResult(m_srvListQuery) != null)
                {
                    // The query runs again here to read the id; both runs return the first server
                    // by object_name.
                    string_server_id = getFirstQueryResult(m_srvListQuery).getString("r_object_id");
                    templs=irm_service.getIRMTemplates(getDfSession(),
                            new DfId(string_server_id));
                }
            }

            if ( templs != null)
            {

              Iterator it=templs.iterator();
              while (it.hasNext())
              {
                Option option=new Option();
                  Object o_tmp= it.next();
                    // Each template is shown by name, and the same name is the option value that
                    // onCommitChanges passes on.
                    IRMServerPolicyTemplate servr=(IRMServerPolicyTemplate)o_tmp;
                option.setValue(servr.getName());
                option.setLabel(servr.getName());
                existingTemplateList.addOption(option);
              }
            }
            // The template read from the ACL is reselected after every rebuild, including after a
            // server change.
            if (m_irmTemplateName != null && m_irmTemplateName.length() > 0)
            {
                existingTemplateList.setValue(m_irmTemplateName);
            }
        }
        catch (Exception e)
        {
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this,
                    "MSG_ERROR", null, e);
        }

    }

    public void onSelectServer(DataDropDownList existingServerList, ArgumentList arglist)
    {

    }

    /**
     * Changing the server reloads the template list, so only that server's templates can be
     * chosen.
     */
    public void onChangeServer(DataDropDownList changedServerList)
    {
        initTemplateName();
    }

 /**
  * Lists the IRM servers sorted by name; initServerName binds it to the drop-down, and its first
  * row is the default server in initTemplateName.
  */
 static public final String m_srvListQuery="select r_object_id,object_name FROM irm_server order by object_name";

  /**
   * Interface name passed to newService by getIRMService.
   */
  static private final String m_strServicename="com.seldevia.services.irm.IIRMService";

  /**
   * Runs a read query and returns the first row's typed object, or null when the query gives no
   * collection or no rows; the collection is closed in finally, even when execution throws.
   */
  private IDfTypedObject getFirstQueryResult(String strQuery) throws DfException
  {
    IDfTypedObject dfTypedObject = null;
    DfQuery diQuery=new DfQuery();
    IDfCollection collection=null;
    try
    {
        diQuery.setDQL(strQuery);
        collection = diQuery.execute(getDfSession(),
              diQuery.DF_READ_QUERY);
        if (collection != null && collection.next())
        {
            dfTypedObject  = collection.getTypedObject();
        }
    }
    finally
    {
        if (collection != null)
            collection.close();
    }

     return dfTypedObject;
  }

}
