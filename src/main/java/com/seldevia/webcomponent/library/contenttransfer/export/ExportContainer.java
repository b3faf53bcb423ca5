/*
 * Sets up the contained export components when the container opens, and on OK validates and
 * commits them before invoking the content transfer service.
 */
package com.seldevia.webcomponent.library.contenttransfer.export;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferServiceContainer;

/**
 * Export container: one export component per object; the transport-specific subclasses decide
 * when the export starts.
 *
 * @see Export
 */
public class ExportContainer extends ContentTransferServiceContainer
{
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        initContainedComponents();
    }

    public void onOk(Control source, ArgumentList arguments)
    {
        validate();
        // The && chain short-circuits, so changes are committed only on a valid page that can
        // commit, and the service runs only when the commit succeeds.
        if (getIsValid() && canCommitChanges() && onCommitChanges())
        {
            try
            {
                invokeService();
            }
            catch (ContentTransferException e)
            {
                // onOk declares no checked exceptions, so the transfer failure is rethrown
                // unchecked.
                throw new WrapperRuntimeException(e);
            }
        }
    }
}
