// Stand-in for the forms engine: a form whose instance is given as a document (the form definition is the content
// of the form template object).
package com.seldevia.xforms.engine.docbase;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.IDfId;
import com.seldevia.xforms.engine.XFormsProcessorException;
import com.seldevia.xforms.engine.adaptor.AdaptorContext;

import java.util.Locale;

import org.w3c.dom.Document;

public class DocumentXFormsContext extends DocbaseXFormsContext
{
    private final Document m_instance;

    public DocumentXFormsContext(Document instance, IDfId templateId, IDfSessionManager sessionManager, String docbaseName,
        AdaptorContext adaptorContext, boolean readOnly, boolean isNew, Locale locale, boolean fallbackToEnglish,
        String submissionHandlerClassName, String retrievalHandlerClassName)
    {
        super(null, templateId, sessionManager, docbaseName, adaptorContext, readOnly, isNew, locale, fallbackToEnglish,
            submissionHandlerClassName, retrievalHandlerClassName);
        m_instance = instance;
    }

    public Document getInstanceDocument() throws XFormsProcessorException
    {
        return m_instance;
    }
}
