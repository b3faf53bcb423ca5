package com.seldevia.web.dragdrop;

import com.seldevia.web.form.Form;

/**
 * A drop target action that can run in a modal popup window. The drag and
 * drop region asks it how the action is to be invoked for a drop.
 */
public interface IModalDropTargetAction extends IDropTargetAction
{
    /**
     * How the action is invoked: whether modally, the size of the popup
     * window and which window is refreshed after it closes.
     */
    class ActionInvocationData extends com.seldevia.web.formext.control.dragdrop.ActionInvocationData
    {
    }

    /**
     * @param sourceForm the form the drag started in
     * @param dataProvider the data of the dragged items
     * @param targetId the id of the drop target
     * @return how the action is to be invoked
     */
    ActionInvocationData getActionInvocationData(Form sourceForm, IDragDropDataProvider dataProvider, String targetId);
}
