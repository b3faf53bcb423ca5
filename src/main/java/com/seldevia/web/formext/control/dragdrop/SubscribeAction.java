/*
 * Runs the "subscribe" action for dragged objects. getDropOptionsForItem enables only restructure
 * and link, and only for a special target item whose object id is the literal "subscribe". execute
 * then runs the action once per dragged item with that item's object id, stopping at the first
 * failure.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;

public class SubscribeAction extends AbstractTargetAction

{
  private static final String ACTION_NAME = "subscribe";
  private static final Class[] m_supportedFormats = { ObjectIdData.class };

  public String getName()
  {
    return ACTION_NAME;
  }

  public String getLabel()
  {
    return getString("MSG_ACTION_SUBSCRIBE");
  }

  public Class[] getSourceFormats()
  {
    return (Class[]) m_supportedFormats.clone();

  }

  public Class[] getTargetFormats()
  {
    return (Class[]) m_supportedFormats.clone();
  }

  public DropOptions getDropOptionsForItem(Form form, IDragDropDataProvider provider, String item)
  {
    // Drop and move stay false in every case.
    boolean dropAllowed = false;
    boolean moveAllowed = false;
    boolean restructureAllowed = false;
    boolean linkAllowed = false;
    IDragDropData dropData = getTargetDataFromProvider(provider, item);

    String targetObjectId = null;

    if (dropData instanceof ObjectIdData)
    {
      targetObjectId = ((ObjectIdData) dropData).getObjectId();
    }

    // Example: target id "subscribe" gives restructure and link true; any other id leaves all four
    // options false.
    if ((targetObjectId != null) && (targetObjectId.equals(ACTION_NAME)))
    {
      restructureAllowed = true;
      linkAllowed = true;
    }

    return new DropOptions(dropAllowed, restructureAllowed, moveAllowed, linkAllowed);
  }

  public boolean execute(Form form, String position, IDragDropDataProvider[] sourceProviders, IDragDropDataProvider targetProvider, String[] sourceItems, String targetItem)
  {
    // SubscribeAction only operates on Component.

    if (!(form instanceof Component))
    {
      throw new IllegalArgumentException("SubscribeAction.execute() expects a Component as the first argument");
    }
    boolean result = true;
    ArgumentList actionArgs = new ArgumentList();
    Component component = (Component) form;

    String objectId;

    // The length check sits in the loop condition, so mismatched arrays skip the loop entirely and
    // the result stays true.
    for (int i = 0; (i < sourceItems.length) && (sourceItems.length == sourceProviders.length); i++)
    {
      IDragDropData sourceData = getSourceDataFromProvider(sourceProviders[i], sourceItems[i]);

      // Reset per item so an item that is not ObjectIdData passes null rather than the previous
      // item's id.
      objectId = null;
      if (sourceData instanceof ObjectIdData)
      {
        objectId = ((ObjectIdData) sourceData).getObjectId();
      }
      actionArgs.add("objectId", objectId);
      result = ActionService.execute(ACTION_NAME, actionArgs, component.getContext(), component, null);

      if (!result)
      {
        // Items processed before the failure have already been handled by the action.
        break;
      }

      // The same ArgumentList is reused, so objectId is removed to leave exactly one value for the
      // next call.
      actionArgs.remove("objectId");
    }

    return result;
  }
}
