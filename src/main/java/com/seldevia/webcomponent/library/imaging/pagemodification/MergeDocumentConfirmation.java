/*
 * Collects the user's merge options for a set of selected documents: keep or delete the originals,
 * copy metadata or not, and the new document's name, type, folder and comments. initControls
 * checks permits on the selected objects, picks a default folder and fills the type list from the
 * selected objects' types. The wizard container reads the controls back through the getters. The
 * folder can also be picked in a selection dialog, whose result arrives later in onComplete, and
 * showError lets the container report a bad folder in the same error label.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;
import java.util.TreeSet;

public class MergeDocumentConfirmation extends Component implements IActionCompleteListener
{
  public static final String CONTROL_KEEP_ORIGINAL_DOCUMENTS = "ctrl_keeporiginals";
  public static final String CONTROL_DELETE_ORIGINAL_DOCUMENTS = "ctrl_deleteoriginals";
  public static final String CONTROL_COPY_METADATA = "ctrl_copymetadata";
  public static final String CONTROL_DONTCOPY = "ctrl_dontcopy";
  public static final String CONTROL_OBJECT_NAME = "ctrl_objectname";
  public static final String CONTROL_OBJECT_TYPE = "ctrl_objecttype";
  public static final String CONTROL_FOLDER_NAME = "ctrl_foldername";
  public static final String CONTROL_ERROR_FIELD = "ctrl_errorfield";
  public static final String CONTROL_COMMENTS = "ctrl_comments";
  /**
   * Action id used both to launch the folder selector and to recognise its completion in
   * onComplete.
   */
  private static final String FILE_SELECTOR_ACTION = "addwfattachment";

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    initControls(args);
  }

  private void initControls(ArgumentList args)
  {
    String strSelectedDocuments = null;
    String objectId = null;
    String strFolderPath;
    String m_strObjectName = null;
    boolean canDeleteOriginalDocuments = false;
    strSelectedDocuments = args.get("objectList");
    String[] ids = null;
    IDfSession session = this.getDfSession();

    try
    {
      ids = strSelectedDocuments.split(",");

      // The loop stops at the first object whose permit is below 7, so the result is true only if
      // every selected object reaches 7. For permits 7, 5, 7 it ends false after the second id.
      for (int i = 0; i < ids.length; ++i)
      {
        objectId = ids[i];
        IDfSysObject curObject = (IDfSysObject)session.getObject(new DfId(objectId));
        canDeleteOriginalDocuments = curObject.getPermit() >= 7;

        if (!canDeleteOriginalDocuments)
        {
          break;
        }
      }
    }
    catch (Exception e)
    {
      // Any failure disables deletion. If objectList is missing, the split throws here and ids
      // stays null, so the folder falls back to the user's default folder and the type list holds
      // only dm_document.
      canDeleteOriginalDocuments = false;
    }

    // The delete option is preselected and enabled only when every object allowed it.
    Radio ctrl_delete_orifiles = (Radio)this.getControl(CONTROL_DELETE_ORIGINAL_DOCUMENTS, Radio.class);
    ctrl_delete_orifiles.setValue(canDeleteOriginalDocuments);
    ctrl_delete_orifiles.setEnabled(canDeleteOriginalDocuments);
    Radio ctrl_keep_orifiles = (Radio)this.getControl(CONTROL_KEEP_ORIGINAL_DOCUMENTS, Radio.class);
    ctrl_keep_orifiles.setValue(true);
    Radio ctrl_copymetadata = (Radio)this.getControl(CONTROL_COPY_METADATA, Radio.class);
    ctrl_copymetadata.setValue(true);
    Text ctrl_objectname = (Text)this.getControl(CONTROL_OBJECT_NAME, Text.class);
    m_strObjectName = args.get("ctrl_objectname");
    ctrl_objectname.setValue(m_strObjectName);
    Text ctrl_foldername = (Text)this.getControl(CONTROL_FOLDER_NAME, Text.class);

    // Folder precedence is an explicit ctrl_foldername argument first, then the primary folder
    // path of the first selected document, then the session user's default folder. A DfException
    // during the lookup becomes ERR_HOME_FOLDER.
    if (args.get("ctrl_foldername") != null)
    {
      strFolderPath = args.get("ctrl_foldername");
    }
    else
    {
      try
      {
        if (ids != null && ids.length > 0)
        {
          objectId = ids[0];
          strFolderPath = FolderUtil.getPrimaryFolderPath(objectId);
        }
        else
        {
          IDfUser userInSession = this.getDfSession().getUser((String)null);
          strFolderPath = userInSession.getDefaultFolder();
        }
      }
      catch (DfException e)
      {
        throw new WrapperRuntimeException(this.getString("ERR_HOME_FOLDER"), e);
      }
    }

    ctrl_foldername.setValue(strFolderPath);
    DataDropDownList ctrl_objecttype = (DataDropDownList)this.getControl(CONTROL_OBJECT_TYPE, DataDropDownList.class);
    // The first column is the label and the second the value; for a type both carry its name. The
    // leading "None" row has an empty value.
    TableResultSet rSet = new TableResultSet(new String[] {"object_type_label", "object_type"});
    rSet.add(new String[] {"None", ""});
    // The set comes back sorted and without duplicates, so the types follow the None row in
    // alphabetical order.
    TreeSet<String> types = this.getDocumentTypes(ids);

    for (String type : types)
    {
      rSet.add(new String[] {type, type});
    }

    ctrl_objecttype.getDataProvider().setScrollableResultSet(rSet);
    ctrl_objecttype.getDataProvider().setDfSession(this.getDfSession());
    Label ctrl_errorlabel = (Label)this.getControl(CONTROL_ERROR_FIELD, Label.class);

    // The label is null-checked here as in showError and onComplete; clearing it opens the dialog
    // with no error shown.
    if (ctrl_errorlabel != null)
    {
      ctrl_errorlabel.setLabel("");
    }
  }

  /**
   * Returns the sorted type names of the given objects, always including dm_document. A null array
   * yields only that entry, and two documents of the same type add one name.
   */
  private TreeSet<String> getDocumentTypes(String[] ids)
  {
    TreeSet<String> rTypes = new TreeSet();
    rTypes.add("dm_document");
    IDfSession session = this.getDfSession();

    for (int i = 0; ids != null && i < ids.length; ++i)
    {
      try
      {
        IDfId objectId = new DfId(ids[i]);
        IDfSysObject sysobj = (IDfSysObject)session.getObject(objectId);
        rTypes.add(sysobj.getTypeName());
      }
      catch (DfException e)
      {
        // objects that cannot be fetched are skipped
      }
    }

    return rTypes;
  }

  public boolean needKeepOriginalFiles()
  {
    Radio ctrl_keep_orifiles = (Radio)this.getControl(CONTROL_KEEP_ORIGINAL_DOCUMENTS, Radio.class);
    return ctrl_keep_orifiles.getValue();
  }

  public boolean needCopyMetadata()
  {
    Radio ctrl_copymetadata = (Radio)this.getControl(CONTROL_COPY_METADATA, Radio.class);
    return ctrl_copymetadata.getValue();
  }

  public String getObjectName()
  {
    Text ctrl_objectname = (Text)this.getControl(CONTROL_OBJECT_NAME, Text.class);
    return ctrl_objectname.getValue();
  }

  public String getObjectType()
  {
    DataDropDownList ctrl_objecttype = (DataDropDownList)this.getControl(CONTROL_OBJECT_TYPE, DataDropDownList.class);
    // Gives the value column, so the None row yields an empty string.
    return ctrl_objecttype.getValue();
  }

  public String getFolderName()
  {
    Text ctrl_foldername = (Text)this.getControl(CONTROL_FOLDER_NAME, Text.class);
    return ctrl_foldername.getValue();
  }

  public String getActionComments()
  {
    Text ctrl_comments = (Text)this.getControl(CONTROL_COMMENTS, Text.class);
    return ctrl_comments.getValue();
  }

  public void showError(String strError)
  {
    Label ctrl_errorlabel = (Label)this.getControl(CONTROL_ERROR_FIELD, Label.class);

    if (ctrl_errorlabel != null)
    {
      ctrl_errorlabel.setLabel(strError);
    }
  }

  /**
   * Runs the selector action with this component as its completion listener, so the chosen item
   * comes back through onComplete.
   */
  public void onLaunchSelectionDialog(Control control, ArgumentList args)
  {
    ActionService.execute("addwfattachment", args, this.getContext(), this, this);
  }

  public void onComplete(String id, boolean success, Map returnValues)
  {
    LocatorItemResultSet resultSet = null;

    // Other actions, a failure, a null map or an empty selection leave the dialog unchanged; only
    // the first selected row is used.
    if ("addwfattachment".equals(id) && success)
    {
      if (returnValues == null)
        return;

      resultSet = (LocatorItemResultSet)returnValues.get("_locator_sel");

      if (resultSet == null || !resultSet.first())
        return;

      String objectId = resultSet.getObject("r_object_id").toString();

      // A folder or cabinet replaces the folder path and clears any earlier error. Any other
      // object keeps the current path and shows ERR_NOT_FOLDER.
      if (FolderUtil.isFolderType(objectId) || FolderUtil.isCabinetType(objectId))
      {
        String strPath = FolderUtil.getPrimaryFolderPath(objectId, true);
        Text ctrl_foldername = (Text)this.getControl(CONTROL_FOLDER_NAME, Text.class);
        ctrl_foldername.setValue(strPath);
        Label ctrl_errorlabel = (Label)this.getControl(CONTROL_ERROR_FIELD, Label.class);

        if (ctrl_errorlabel != null)
        {
          ctrl_errorlabel.setLabel("");
        }
      }
      else
      {
        Label ctrl_errorlabel = (Label)this.getControl(CONTROL_ERROR_FIELD, Label.class);

        if (ctrl_errorlabel != null)
        {
          ctrl_errorlabel.setLabel(this.getString("ERR_NOT_FOLDER"));
        }
      }
    }
  }
}
