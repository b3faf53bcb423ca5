/*
 * Contract for a drag source: an enabled flag, its list of actions, and a method that runs a named
 * action against a target form.
 */
package com.seldevia.web.dragdrop;

import com.seldevia.web.form.Form;

import java.io.Serializable;

public interface IDragSource extends Serializable
{
    boolean isDragEnabled();

    IDragSourceAction[] getDragSourceActions();

    boolean executeDragSourceAction(Form targetForm, String strTargetId, String strActionName, IDragDropDataProvider[] aDataProviders, IDragDropDataProvider targetDragData, String[] aactionParams, String dropPosition);

}
