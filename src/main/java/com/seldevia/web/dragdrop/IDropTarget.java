/*
 * Contract for a drop target: an enabled flag, its actions, and execution of a named action. The
 * dropPosition argument carries one of the three string constants below.
 */
package com.seldevia.web.dragdrop;

import com.seldevia.web.form.Form;

import java.io.Serializable;

public interface IDropTarget extends Serializable
{
    static final String DROP_POSITION_OVER = "over";
    static final String DROP_POSITION_ABOVE = "above";
    static final String DROP_POSITION_BELOW = "below";
    
    boolean isDropEnabled();

    IDropTargetAction[] getDropTargetActions();

    boolean executeDropTargetAction(Form targetForm, String strTargetId, String strActionName, IDragDropDataProvider[] adataProviders, IDragDropDataProvider targetDragData, String[] aactionParams, String dropPosition);
}
