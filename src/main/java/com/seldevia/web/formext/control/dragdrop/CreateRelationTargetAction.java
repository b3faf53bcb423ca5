/*
 * Creates a relation from a dropped-on document to one dragged object by running the newrelation
 * action with objectId set to the target and childObjectId set to the source.
 * getDropOptionsForItem offers only over, and only for targets that pass the document id check.
 * execute refuses more than one source, loads the source through the object cache and requires its
 * type to be dm_document or a subtype. It then runs the action under a copied context whose type
 * is the source's type. Refusals show non-fatal errors and return false, and DfException becomes
 * WrapperRuntimeException.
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
import com.seldevia.web.formext.docbase.TypeUtil;

/**
 * Target action that creates a relation from the drop target document to the
 * dropped document.
 */
public class CreateRelationTargetAction extends AbstractTargetAction {
  //~ Static fields/initializers ---------------------------------------------

  private static final String OBJECT_ID_NEWRELATION_ARG = "objectId";
  private static final String CHILD_OBJECT_ID_NEWRELATION_ARG =
      "childObjectId";

  private static final Class[] m_supportedSourceFormats = {ObjectIdData.class};
  private static final Class[] m_supportedTargetFormats = {ObjectIdData.class};

  private static final String ACTION_NAME = "createrelation";
  private static final String ACTION_ID = "newrelation";

  //~ Methods ----------------------------------------------------------------

  public String getName() {
    return ACTION_NAME;
  }

  public String getLabel() {
    return getString("MSG_ACTION_CREATE_RELATION");
  }

  public Class[] getSourceFormats() {
    return (Class[])m_supportedSourceFormats.clone();
  }

  public Class[] getTargetFormats() {
    return (Class[])m_supportedTargetFormats.clone();
  }

  public IDropTargetAction.DropOptions getDropOptionsForItem(
      Form form,
      IDragDropDataProvider targetDragDropDataProvider,
      String targetDataItem) {
    boolean dropOver = false;
    boolean dropPrev = false;
    boolean dropNext = false;
    // Every flag but over stays false; over is set only for document targets.
    boolean dropExecAction = false;

    ObjectIdData targetData =
        (ObjectIdData)targetDragDropDataProvider.getDragDropData(
            ObjectIdData.class,
            targetDataItem);

    if (targetData != null) {
      String objectId = targetData.getObjectId();

      // only documents (object ids starting with "09")
      if ((objectId != null) && (objectId.length() > 0)
          && (objectId.length() == 16) && (objectId.charAt(0) == '0')
          && (objectId.charAt(1) == '9')) {
        dropPrev = dropNext = false;
        dropOver = true;
      }
    }

    IDropTargetAction.DropOptions dropOptions =
        new IDropTargetAction.DropOptions(dropPrev, dropOver, dropNext, dropExecAction);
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
            "CreateRelationTargetAction.execute() expects a Component as the first argument");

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
          (IDragDropData)getSourceDataFromProvider(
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
      args.add(OBJECT_ID_NEWRELATION_ARG, targetObjectId);

      // The source is read as ObjectIdData, the only declared source format, and its id becomes
      // the child of the relation.
      ObjectIdData sourcedata = (ObjectIdData)sourceData;
      String childobjectId = sourcedata.getObjectId();
      args.add(CHILD_OBJECT_ID_NEWRELATION_ARG, childobjectId);

      IDfSysObject object = null;
      object = (IDfSysObject)ObjectCacheUtil.getObject(session, childobjectId);

      String objectType = object.getType().getName();

      // A source whose type is neither dm_document nor derived from it is refused with
      // MSG_SOURCE_UNSUPPORTED_TYPE.
      if (!TypeUtil.isSubtypeOf(objectType, "dm_document")) {
        ErrorMessageService.getService().setNonFatalError(
            getResourceBundle(),
            "MSG_SOURCE_UNSUPPORTED_TYPE",
            form,
            null,
            null);
        return false;
      }

      Context context = component.getContext();
      // A copy is changed so the component's own context keeps its type; the type entry takes the
      // source's type, not the target's.
      Context newContext = new Context(context);
      newContext.remove("type");
      newContext.set("type", objectType);

      // A false result from the action is reported as MSG_FAIL_TO_CREATE_RELATION.
      if (ActionService.execute(ACTION_ID, args, newContext, component, null)) {
        result = true;
      } else {
        ErrorMessageService.getService().setNonFatalError(
            getResourceBundle(),
            "MSG_FAIL_TO_CREATE_RELATION",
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
