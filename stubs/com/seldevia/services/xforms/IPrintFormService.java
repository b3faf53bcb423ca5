// Stand-in for the forms service library: form instances with a printable (document) rendering.
package com.seldevia.services.xforms;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.context.ExternalContext;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;

public interface IPrintFormService extends IFormService
{
    void updateFormInstanceContent(IDfId instanceId, IDfId templateId, ByteArrayOutputStream content, String format, String docbase) throws DfException;

    ByteArrayInputStream getFormContentPerInstance(IDfId instanceId, IDfId templateId, ExternalContext context, String options,
                                          boolean readOnly, String docbase) throws DfException;
}
