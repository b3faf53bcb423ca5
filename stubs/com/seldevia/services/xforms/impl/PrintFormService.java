// Stand-in for the forms service library: print forms (form instances with a document rendering). The rendering
// engine is a server part that is not here: rendering throws DfException; contents of any format are stored.
package com.seldevia.services.xforms.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.xforms.IPrintFormService;
import com.seldevia.tools.context.ExternalContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class PrintFormService extends FormService implements IPrintFormService
{
    /**
     * Stores the content in the given format: the primary content when it has that format, else a rendition.
     */
    public void updateFormInstanceContent(IDfId instanceId, IDfId templateId, ByteArrayOutputStream content, String format, String docbase) throws DfException
    {
        update(instanceId, content, format, docbase);
    }

    public ByteArrayInputStream getFormContentPerInstance(IDfId instanceId, IDfId templateId, ExternalContext context, String options,
                                                          boolean readOnly, String docbase) throws DfException
    {
        throw new DfException("Print forms cannot be rendered: the print form rendering engine is not available");
    }
}
