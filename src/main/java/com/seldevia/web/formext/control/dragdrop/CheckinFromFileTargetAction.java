/*
 * Checks a document back in from a file dropped onto a locked document, by running the checkin
 * action with the target's object id and the file's path. getDropOptionsForItem offers only the
 * over position, and only for locked targets that pass the document id check. execute refuses more
 * than one source or file, loads the target through the object cache and requires its lock owner
 * to be the session's login user. It then runs checkin under a copy of the component's context
 * whose type is the document's own type. Each refusal shows a non-fatal error and returns false,
 * and repository errors become WrapperRuntimeException.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

/**
 * Target action that checks in a locked document from a dropped file.
 */
public class CheckinFromFileTargetAction extends AbstractModalTargetAction {
  //~ Static fields/initializers ---------------------------------------------

  private static final String OBJECT_ID_CHECKIN_ARG = "objectId";
  /**
   * Argument key under which the dropped file's path reaches the checkin action.
   */
  private static final String FILE_PATH_CHECKIN_ARG = "filenamewithpath";

  private static final Class[] m_supportedSourceFormats = {FileDropData.class};
  private static final Class[] m_supportedTargetFormats = {LockData.class};

  private static final String ACTION_NAME = "checkinfromfile";
  private static final String ACTION_ID = "checkin";

  //~ Methods ----------------------------------------------------------------

  public String getName() {
    return ACTION_NAME;
  }

  public String getLabel() {
    return getString("MSG_ACTION_CHECKIN_FROM_FILE");
  }

  public Class[] getSourceFormats() {
    return (Class[])m_supportedSourceFormats.clone();
  }

  public Class[] getTargetFormats() {
    return (Class[])m_supportedTargetFormats.clone();
  }

  /**
   * Unlocked targets and targets failing the id check get no positions at all; for a locked
   * document the fourth flag is set together with over.
   */
  public IDropTargetAction.DropOptions getDropOptionsForItem(
      Form form,
      IDragDropDataProvider targetDragDropDataProvider,
      String targetDataItem) {
    boolean dropOver = false;
    boolean dropAbove = false;
    boolean dropBelow = false;
    boolean dropExecAction = false;

    LockData targetData =
        (LockData)targetDragDropDataProvider.getDragDropData(
            LockData.class,
            targetDataItem);

    if (targetData != null) {
      String objectId = targetData.getObjectId();

      // only documents (object ids starting with "09")
      if ((objectId != null) && (objectId.length() > 0)
          && (objectId.length() == 16) && (objectId.charAt(0) == '0')
          && (objectId.charAt(1) == '9')) {
        if (targetData.isLocked()) {
          dropAbove = false;
          dropBelow = false;
          dropOver = true;
          dropExecAction = true;
        }
      }
    }

    IDropTargetAction.DropOptions dropOptions =
        new IDropTargetAction.DropOptions(dropAbove, dropOver, dropBelow, dropExecAction);
    return dropOptions;
  }

  public boolean execute(
      Form form,
      String dropPosition,
      IDragDropDataProvider[] sourceDragDropDataProviders,
      IDragDropDataProvider targetDragDropDataProvider,
      String[] sourceDataItems,
      String targetDataItem) {
    try {
      if (!(form instanceof Component))
        throw new IllegalArgumentException(
            "CheckinFromFileTargetAction.execute() expects a Component as the first argument");

      Component component = (Component)form;
      IDfSession session = component.getDfSession();

      boolean result = true;
      ArgumentList args = new ArgumentList();

      // Only one drag source is accepted; more than one item or provider shows
      // MSG_MULTIPLE_DRAG_SOURCE_ERROR.
      if ((sourceDataItems.length > 1)
          || (sourceDragDropDataProviders.length > 1)) {
        ErrorMessageService.getService().setNonFatalError(
            getResourceBundle(),
            "MSG_MULTIPLE_DRAG_SOURCE_ERROR",
            form,
            null,
            null);

        return false;
      }

      IDragDropData sourceData =
          getSourceDataFromProvider(
              sourceDragDropDataProviders[0],
              sourceDataItems[0]);

      // A provider that yields no data ends the drop without an error message.
      if (sourceData == null)
        return false;

      ObjectIdData targetData =
          (ObjectIdData)getTargetDataFromProvider(
              targetDragDropDataProvider,
              targetDataItem);

      String targetObjectId = targetData.getObjectId();
      args.add(OBJECT_ID_CHECKIN_ARG, targetObjectId);

      // Loaded through ObjectCacheUtil so its lock owner and type can be checked.
      IDfSysObject checkoutobject =
          (IDfSysObject)ObjectCacheUtil.getObject(session, targetObjectId);

      FileDropData fileData = (FileDropData)sourceData;

      // A single source may still carry several files; only one is allowed, and its path is passed
      // on.
      if (fileData.getItemCount() > 1) {
        ErrorMessageService.getService().setNonFatalError(
            getResourceBundle(),
            "MSG_MULTIPLE_DRAG_SOURCE_ERROR",
            form,
            null,
            null);
        return false;
      }

      args.add(FILE_PATH_CHECKIN_ARG, fileData.getItem(0).getFilePath());

      String checkoutusername = checkoutobject.getLockOwner();

      // A null or blank lock owner means nobody holds the lock, so there is nothing to check in.
      if ((null == checkoutusername) || (checkoutusername.trim().length() == 0)) {
        ErrorMessageService.getService().setNonFatalError(
            getResourceBundle(),
            "MSG_FILE_NOT_CHECKED_OUT_ERROR",
            form,
            null,
            null);
        return false;
      }

      // Only the user holding the lock may check in; the names must match exactly, case included.
      if (!session.getLoginUserName().equals(checkoutusername)) {
        ErrorMessageService.getService().setNonFatalError(
            getResourceBundle(),
            "MSG_FILE_NOT_CHECKED_OUT_BY_CURRENT_USER_ERROR",
            form,
            null,
            null);
        return false;
      }

      Context context = component.getContext();
      // A copy is changed so the component's own context keeps its type; its type entry is
      // replaced with the document's actual type name before the action runs.
      Context newContext = new Context(context);
      newContext.remove("type");
      newContext.set("type", checkoutobject.getType().getName());

      if (ActionService.execute(ACTION_ID, args, newContext, component, null)) {
        result = true;
      } else {
        ErrorMessageService.getService().setNonFatalError(
            getResourceBundle(),
            "MSG_FAIL_TO_CHECKIN_FROM_FILE",
            form,
            null,
            null);
        result = false;
      }

      return result;
    } catch (DfException dfx) {
      throw new WrapperRuntimeException(dfx);
    }
  }

  protected String getActionId() {
    return ACTION_ID;
  }

  /**
   * Supplies dm_document as the type argument whatever the target is.
   */
  protected ArgumentList getActionArguments(
      Form form,
      IDragDropDataProvider targetDragDropDataProvider,
      String targetDataItem) {
    ArgumentList result = new ArgumentList();
    result.add("type", "dm_document");
    return result;
  }
}
