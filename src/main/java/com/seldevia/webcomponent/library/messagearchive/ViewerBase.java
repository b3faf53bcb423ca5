/*
 * Static helpers shared by the message-archive doc list and drill-down, which hand in themselves
 * as the navigation component. initPanels runs during init: it hides header panels and, when
 * needed, the Outlook-view link. It then shows either the inline attachments grid or the
 * attachments-folder layout, records the modify date, and makes sure folderPath is set.
 * renderControls runs after the base render and fills the from, to, cc, subject, date, importance,
 * attachment-count, body and title controls from the archive's message data. Both methods report
 * repository errors as a non-fatal MSG_CANNOT_FETCH_OBJECT error instead of throwing.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.collaboration.IAttachmentsManager;
import com.seldevia.services.message.IAttachmentData;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageArchiveData;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.control.richtext.RichTextDisplay;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.util.MessageArchiveUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.notepage.NotePageActionPrecondition;
import com.seldevia.webcomponent.navigation.AbstractNavigation;

public class ViewerBase
{
  public ViewerBase()
  {
  }

  /**
   * objId must be the id of an archived message, because in the inline case the fetched object is
   * cast to IMessageArchive.
   */
  public static void initPanels(ArgumentList arglist, AbstractNavigation navigation, String objId, String folderId)
  {
    IDfSession session = navigation.getDfSession();
    try
    {
      IMessageArchive ma;
      IDfSysObject o = (IDfSysObject)session.getObject(new DfId(objId));

      // create attachments manager
      String docbase = session.getDocbaseName();
      IAttachmentsManager attachMgr = (IAttachmentsManager)DfClient.getLocalClient()
              .newModule(docbase, IAttachmentsManager.class.getName(), session.getSessionManager());

      // All three header panels are looked up and hidden with no null check, so the navigation's
      // layout must contain each of them.
      Panel docListHeader = (Panel)navigation.getControl("doclist_header_panel", Panel.class);
      docListHeader.setVisible(false); // don't show doclist header panel
      docListHeader = (Panel)navigation.getControl("drilldown_header_panel", Panel.class);
      docListHeader.setVisible(false); // don't show drilldown header panel

      docListHeader = (Panel)navigation.getControl("drilldown_folder_header_panel", Panel.class);
      docListHeader.setVisible(false); // don't show drilldown folder header panel

			// The Outlook-message link is hidden when UCF content transfer is off or
			// message-archive support is disabled.
			if (!ContentTransferConfig.getConfig().isUcfEnabled() || !MessageArchiveUtil.isMessageArchiveSupportEnabled())
			{
				Panel linkPanel = (Panel)navigation.getControl(ViewerBase.CONTROL_VIEW_AS_OUTLOOK_MAIL_MSG_LINK,
						Panel.class);
				// The link panel may be missing from some layouts, so a null lookup is skipped
				// here.
				if(linkPanel != null)//Not all derived classes support this control
					linkPanel.setVisible(false);  // don't show the view as Outlook message link
			}

      IDfId idfolder = attachMgr.getFolder(o);
      // When there is no attachments folder, the folder attachments panel and the
      // body-with-attachments panel are hidden, and the inline grid is filled from the message
      // data.
      if (idfolder.isNull()) // no attachments folder, attachments are inline
      {
        Panel attDGHdrPanel = (Panel)navigation.getControl(ATTACHMENTS_PANEL_CONTROL, Panel.class);
        attDGHdrPanel.setVisible(false); // don't show the datagrid

        Datagrid inlineAttGrid = (Datagrid)navigation.getControl(INLINE_ATTACHMENTS_DATAGRID_CONTROL, Datagrid.class);
        TableResultSet trs = new TableResultSet(ATTRIBUTE_NAMES);
        ma = (IMessageArchive)o;
        IMessageArchiveData ma_data = ma.getMessageData();
        if (ma_data.getAttachmentCount() > 0)
        {
          for (int i = 0; i < ma_data.getAttachmentCount(); i++)
          {
            // Attachment data is numbered from 1, so loop index 0 reads entry 1.
            IAttachmentData ad = ma.getAttachmentData(i + 1);

            // The type falls back to dm_document when the attachment has no repository object or
            // the fetch returns null.
            String objectType = "dm_document";
            IDfId id = ad.getObjectId();
            if (id != null && !id.isNull())
            {
                IDfSysObject sysObject = (IDfSysObject)session.getObject(id);
                if(sysObject != null)
                  objectType = sysObject.getType().getName();
            }
            // Row values follow ATTRIBUTE_NAMES order: object type, format, name.
            trs.add(new String[] { objectType, ad.getFormatName(), ad.getName() });
          }
          inlineAttGrid.getDataProvider().setScrollableResultSet(trs);
        }
        else
        {
          // With no inline attachments, the inline panel is hidden as well.
          Panel attInlineHdrPanel = (Panel)navigation.getControl(ATTACHMENTS_INLINE_PANEL_CONTROL, Panel.class);
          attInlineHdrPanel.setVisible(false); // don't show the datagrid
        }

        Panel msgWithAttachPanel = (Panel)navigation.getControl(MESSAGE_BODY_WITH_ATTACHMENT_PANEL, Panel.class);
        msgWithAttachPanel.setVisible(false); // don't show the message body with attachment panel
      }
      else
      {
        Panel attInlineHdrPanel = (Panel)navigation.getControl(ATTACHMENTS_INLINE_PANEL_CONTROL, Panel.class);
        attInlineHdrPanel.setVisible(false); // don't show the datagrid

        Panel msgWithoutAttachPanel = (Panel)navigation.getControl(MESSAGE_BODY_WITHOUT_ATTACHMENT_PANEL, Panel.class);
        msgWithoutAttachPanel.setVisible(false); // don't show the message body without attachment panel
        // The attachments folder id is passed on as "folderId", so the navigation can list that
        // folder's contents.
        arglist.add("folderId", idfolder.toString());
      }

      // set modified date
      Label message_mod = (Label)navigation.getControl(CONTROL_MODIFIED, Label.class);
      // The label holds the modify date as epoch milliseconds in decimal text, not a formatted
      // date.
      message_mod.setLabel(Long.valueOf(o.getModifyDate().getDate().getTime()).toString());

      String strPath = folderId;
      if (strPath == null)
      {
        // With no folderPath argument, the path comes from the context and then from the object's
        // primary folder; the result is written back into the arguments.
        strPath = (String)navigation.getContext().get("folderPath", new NotePageActionPrecondition());
        if (strPath == null)
        {
          strPath = FolderUtil.getPrimaryFolderPath(o.getObjectId().getId());
        }
        arglist.replace("folderPath", strPath);
      }

      new ComponentColumnDescriptorList(navigation, "columns");
     }
    catch (DfException ex)
    {
      // The error is recorded both as the component's return error and as a non-fatal error, so
      // the page still renders.
      navigation.setReturnError("MSG_CANNOT_FETCH_OBJECT", null, ex);
      WebComponentErrorService.getService().setNonFatalError(navigation, "MSG_CANNOT_FETCH_OBJECT", ex);
    }
  }

  // assign values to the labels.
  private static void setLabel(AbstractNavigation navigation, String control, String str)
  {
    Label label = (Label)navigation.getControl(control, Label.class);
    label.setLabel(str);
  }

  private static String getNlsString(NlsResourceClass nrc, String strNlsId)
  {
    // Both arguments are required, and an empty id or missing resource class throws
    // IllegalArgumentException.
    if (strNlsId == null || strNlsId.length() == 0){
      throw new IllegalArgumentException("Null or empty NLS id specified!");
    }
    if (nrc == null)
    {
      throw new IllegalArgumentException("Null Resource class! The Form context may not be established correctly");
    }
    return nrc.getString(strNlsId, LocaleService.getLocale());
  }

  private static String getImportance(NlsResourceClass nrc, char key)
  {
    String result = "";
    // Keys '1', '2' and '3' map to low, normal and high; any other key gives an empty label.
    if (key == '1')
      result = getNlsString(nrc, "MSG_IMPORTANCE_LOW");
    if (key == '2')
      result = getNlsString(nrc, "MSG_IMPORTANCE_NORMAL");
    if (key == '3')
      result = getNlsString(nrc, "MSG_IMPORTANCE_HIGH");
    return result;
  }



  public static void renderControls(AbstractNavigation navigation, String strObjId, NlsResourceClass nrc)
  {
    String strName = null;

    // The body control is looked up before the try, so a missing control fails outside the error
    // handling below.
    RichTextDisplay rchBody = (RichTextDisplay)navigation.getControl(CONTROL_BODY, RichTextDisplay.class);

    IDfSysObject dfsysobject = null;
    IDfId object_id = new DfId(strObjId);
    try
    {
      dfsysobject = (IDfSysObject)navigation.getDfSession().getObject(object_id);
      strName = dfsysobject.getObjectName();
      IMessageArchive ma = (IMessageArchive)dfsysobject;
      IMessageArchiveData ma_data = ma.getMessageData();

      // The three address lists are each turned into a single string by the shared utility.
      String strFrom = MessageArchiveUtil.buildAddressString(ma_data.getFromAddresses());
      String strTo = MessageArchiveUtil.buildAddressString(ma_data.getToAddresses());
      String strCC = MessageArchiveUtil.buildAddressString(ma_data.getCcAddresses());

      setLabel(navigation, CONTROL_FROM, strFrom);
      setLabel(navigation, CONTROL_TO, strTo);
      setLabel(navigation, CONTROL_CC, strCC);
      setLabel(navigation, CONTROL_SUBJECT, ma_data.getMessageSubject());

      // message title
      setLabel(navigation, TITLE_CONTRL, ma_data.getMessageSubject());

      // message sent receive date
      if (ma_data.getSentDate() != null)
      {
        // sent date.
        setLabel(navigation, CONTROL_SENT, Long.valueOf(dfsysobject.getTime("sent_date").getDate().getTime()).toString());

      }
      // Each date label is set only when the message data has that date, and its value is read
      // from the object's sent_date or receive_date attribute as epoch milliseconds.
      if (ma_data.getReceiveDate() != null)
      {
        // receive date
        setLabel(navigation, CONTROL_RECEIVE, Long.valueOf(dfsysobject.getTime("receive_date").getDate().getTime())
                .toString());
      }

      // importance
      setLabel(navigation, CONTROL_IMPORTANCE, getImportance(nrc, ma_data.getMessageImportance()));

      // Attachments
      int attcount = ma_data.getAttachmentCount();

      Label lblAttachCount = (Label)navigation.getControl(CONTROL_ATTCHMENTS, Label.class);
      // The label shows the attachment count as a number, for example "3".
      lblAttachCount.setLabel(Integer.toString(attcount));

      // Message body
      rchBody.setValue(ma_data.getMessageBody());

      // title
      Label lblTitle = (Label)navigation.getControl(CONTROL_TITLE, Label.class);
      // The title label gets the repository object name, while TITLE_CONTRL above gets the message
      // subject.
      lblTitle.setLabel(strName);
    }
    catch (DfException ex)
    {
      navigation.setReturnError("MSG_CANNOT_FETCH_OBJECT", null, ex);
      WebComponentErrorService.getService().setNonFatalError(navigation, "MSG_CANNOT_FETCH_OBJECT", ex);
    }
  }

  public static boolean IsMessageArchive()
  {

    return true;
  }

  public static final String PARAM_OBJECTID = "objectId";
  public static final String CONTROL_BOOKMARK = "message_bookmark";
  public static final String CONTROL_TITLE = "message_title";
  public static final String CONTROL_BREADCRUMB = "message_breadcrumb";
  public static final String CONTROL_FROM = "message_from";
  public static final String CONTROL_TO = "message_to";
  public static final String CONTROL_CC = "message_CC";
  public static final String CONTROL_SUBJECT = "message_subject";
  public static final String CONTROL_SENT = "message_sent";
  public static final String CONTROL_RECEIVE = "message_receive";
  public static final String CONTROL_IMPORTANCE = "message_importance";
  public static final String CONTROL_ATTCHMENTS = "message_attchments";
  public static final String CONTROL_BODY = "message_body";
  public static final String CONTROL_VIEW_AS_OUTLOOK_MAIL_MSG_LINK = "view_as_outlook_mail_msg_link";
  public static final String CONTROL_MODIFIED = "message_mod_date_user";
  public static final String ATTACHMENTS_INLINE_PANEL_CONTROL = "attachments_inline_panel";
  public static final String ATTACHMENTS_PANEL_CONTROL = "attachments_panel";
  public static final String MESSGAE_BODY_DIV = "message_body_div";
  public static final String MESSAGE_BODY_WITH_ATTACHMENT_PANEL = "message_body_with_attachment_panel";
  public static final String MESSAGE_BODY_WITHOUT_ATTACHMENT_PANEL = "message_body_without_attachment_panel";
  public static final String TITLE_CONTRL = "title";
  public static final String INLINE_ATTACHMENTS_DATAGRID_CONTROL = "inline_attachments_datagrid";

  /**
   * Column names for the inline attachments table, in the order rows are added.
   */
  protected static final String[] ATTRIBUTE_NAMES = { "r_object_type", "a_content_type", "object_name" };

}
