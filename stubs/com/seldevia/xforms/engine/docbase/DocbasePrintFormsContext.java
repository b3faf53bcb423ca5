// Stand-in for the forms engine: the context of a print form (a form whose instance is rendered into a printable
// document); otherwise as a repository form.
package com.seldevia.xforms.engine.docbase;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.IDfId;
import com.seldevia.xforms.engine.adaptor.AdaptorContext;

import java.util.Locale;

public class DocbasePrintFormsContext extends DocbaseXFormsContext
{
    public DocbasePrintFormsContext(IDfId objectId, IDfId templateId, IDfSessionManager sessionManager, String docbaseName,
        AdaptorContext adaptorContext, boolean readOnly, boolean isNew, Locale locale, boolean fallbackToEnglish,
        String submissionHandlerClassName, String retrievalHandlerClassName)
    {
        super(objectId, templateId, sessionManager, docbaseName, adaptorContext, readOnly, isNew, locale, fallbackToEnglish,
            submissionHandlerClassName, retrievalHandlerClassName);
    }
}
