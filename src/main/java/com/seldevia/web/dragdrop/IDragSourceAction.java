/*
 * Contract for one named drag action: the format classes it accepts and produces, a validity check
 * for each item, and execution against a target form, data providers and drop position.
 */
package com.seldevia.web.dragdrop;

import com.seldevia.web.form.Form;

import java.io.Serializable;

public interface IDragSourceAction extends Serializable
{

    String getName();
    Class[] getSourceFormats();
    Class[] getTargetFormats();
    boolean execute(Form targetForm, String strTargetId, IDragDropDataProvider[] aDataProviders, IDragDropDataProvider targetDragData, String[] aactionParams, String dropPosition);
    boolean isValidForItem(Form targetForm,
                           IDragDropDataProvider sourceDragData,
                           String dragItemIndex);
}
