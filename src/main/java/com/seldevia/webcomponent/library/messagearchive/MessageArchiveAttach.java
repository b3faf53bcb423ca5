/*
 * Builds the attachments table for the message archive object named by the "objectId" argument,
 * then launches the properties action for rows the user selects. onInit calls initPanels, which
 * reads the attachment count and hides the attachments panel when it is zero. Otherwise it asks
 * the attachments manager for the object's attachments folder. When that folder id is null, rows
 * come from the archive's inline attachment data as an in-memory table; when it is not, rows come
 * from a repository query over the folder. onaction reads the selection string that the grid's
 * multiselect control posts back.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IAttachmentsManager;
import com.seldevia.services.message.IAttachmentData;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;

public class MessageArchiveAttach extends Component
{
  private static final String SELECT_QUERY = "select r_object_id , r_object_type , a_content_type, object_name from dm_sysobject where a_is_hidden = false and any i_folder_id = '";
  private static final String[] ATTRIBUTE_NAMES = { "r_object_type", "a_content_type", "object_name" };
  public static final String ATTACHMENTS_PANEL_CONTROL = "attachments_panel";
  public static final String ATTACHMENTS_GRID_CONTROL = "attachments_datagrid";
  public static final String ATTACHMENT_DATAGRID_HEADER_PANEL = "attachments_datagrid_header_panel";
  public static final String VIEW_ATTACHMENTS_PROP_ACTION = "messagearchiveattachviewproperties";

  @Override
  public void onInit(ArgumentList argumentlist)
  {
    super.onInit(argumentlist);
    // The whole table setup depends on the archive's id being passed in the "objectId" argument.
    initPanels(argumentlist.get("objectId"));
  }

  protected void initPanels(String objectId)
  {
    IDfSession session = getDfSession();
    try
    {
      IDfSysObject o = (IDfSysObject)session.getObject(new DfId(objectId));
      // The object fetched by id is cast straight to IMessageArchive, so the id must refer to an
      // archived message object, or the cast throws.
      IMessageArchive ma = (IMessageArchive)o;
      int count = ma.getMessageData().getAttachmentCount();

      if (count > 0)
      {
        Datagrid attDG = (Datagrid)getControl(ATTACHMENTS_GRID_CONTROL, Datagrid.class);

        // build if there is such folder
        String docbase = session.getDocbaseName();
        // A new attachments manager module is created for the session's docbase on each call and
        // used only to find the attachments folder.
        IAttachmentsManager attachMgr = (IAttachmentsManager)DfClient.getLocalClient()
                .newModule(docbase, IAttachmentsManager.class.getName(), session.getSessionManager());
        IDfId idfolder = attachMgr.getFolder(o);

        // A null folder id means the attachments live inside the message data itself; any other id
        // means they are stored as documents linked into that folder.
        if (idfolder.isNull())
          initInlineAttachmentsDataGrid(attDG, ma, count);
        else
          initExternalAttachmentsDataGrid(attDG, idfolder.getId());
      }
      else
      {
        ((Panel)getControl(ATTACHMENTS_PANEL_CONTROL, Panel.class)).setVisible(false); // don't show the datagrid
      }
    }
    catch (DfException ex)
    {
      // DfException is rethrown unchecked, because onInit cannot declare it.
      throw new WrapperRuntimeException("Error while initializing the attachments table component ", ex);
    }
  }

  // set the query that lists the children of the attachments folder
  protected void initExternalAttachmentsDataGrid(Datagrid dataGrid, String idfolder)
  {
    // Lists every non-hidden sysobject that has this folder among its i_folder_id values; the
    // folder id is placed between single quotes.
    String query = "select r_object_id , r_object_type , a_content_type, object_name from dm_sysobject where a_is_hidden = false and any i_folder_id = '"
            + idfolder + "'";
    dataGrid.getDataProvider().setQuery(query);
    dataGrid.getDataProvider().setDfSession(getDfSession());
  }

  // create results set for the attachments
  protected void initInlineAttachmentsDataGrid(Datagrid dataGrid, IMessageArchive ma, int count)
          throws MessageArchiveException, DfException
  {
    TableResultSet tableResultSet = new TableResultSet(ATTRIBUTE_NAMES);

    for (int i = 0; i < count; i++)
    {
      // Attachment data is numbered from 1, so loop index i reads entry i + 1; with a count of 3
      // the entries read are 1, 2 and 3.
      IAttachmentData ad = ma.getAttachmentData(i + 1);

      // Used when the attachment has no linked repository object, or when the fetch returns null.
      String objectType = "dm_document";
      IDfId id = ad.getObjectId();
      if (id != null && !id.isNull())
      {
          IDfSysObject o = (IDfSysObject)getDfSession().getObject(id);
          if(o != null)
            objectType = o.getType().getName();
      }
      tableResultSet.add(new String[] { objectType, ad.getFormatName(), ad.getName() });
    }
    // An in-memory result set takes the place of a query, so no session is set on the provider
    // here.
    dataGrid.getDataProvider().setScrollableResultSet(tableResultSet);

    Panel attDGHdrPanel = (Panel)getControl(ATTACHMENT_DATAGRID_HEADER_PANEL, Panel.class);
    attDGHdrPanel.setVisible(false); // don't show the datagrid header
  }

  @Override
  public void onaction(ActionControl action, ArgumentList argumentlist)
  {
    String actionName = argumentlist.get("action");
    // Entry k of this array describes the item at position k of the selection string, and the code
    // relies on action being an ActionMultiselect.
    ArgumentList args[] = ((ActionMultiselect)action).getMultiselectItemArgs();
    if (actionName.equals("messagearchiveattachviewproperties"))
    {
      // The selection string holds one character per grid row, and '1' marks a selected row;
      // "0110" gives nselected = 2.
      String argselection = argumentlist.get("selection");
      if (argselection != null)
      {
        int nselected = 0;
        for (int i = 0; i < argselection.length(); i++)
          if (argselection.charAt(i) == '1')
            nselected++;

        int nactual = nselected;
        ArgumentList properties = new ArgumentList();
        ArgumentList selectedItemProperties = null;
        String strObjIdProperties = null;
        int nProcessed = 0;
        for (int k = 0; k < argselection.length(); k++)
        {
          if (argselection.charAt(k) == '1')
          {
            // replace leaves a single objectId entry, so with several rows selected the last
            // selected row's id is the one kept.
            properties.replace("objectId", args[k].get("attachmentObjectId"));
            selectedItemProperties = new ArgumentList();
            selectedItemProperties.add("objectId", args[k].get("attachmentObjectId"));
            selectedItemProperties.add("type", args[k].get("attachmentObjectType"));
            ((ActionMultiselect)action).selectMultiselectItem(selectedItemProperties);
            // Each selected row adds its own encoded componentArgs entry (objectId and type), so
            // properties holds one entry per selected item.
            properties.add("componentArgs", ArgumentList.encode(selectedItemProperties));
            nProcessed++;
          }
        }
        // With "0110", nactual is 2, so the multi-object attributes component is used; one
        // selected row gives the single-object attributes component.
        if (nactual > 1)
        {
          properties.add("component", "multiobjectsattributes");
          properties.add("container", "multiobjectsproperties");
        }
        else
        {
          properties.add("component", "attributes");
          properties.add("container", "properties");
        }
        ActionService.execute("properties", properties, getContext(), this, null);
      }
    }
  }
}
