// Stand-in for the forms engine: where a form comes from: its definition (form template), its instance data and
// the settings it is shown with.
package com.seldevia.xforms.engine;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.tools.context.ExternalContext;
import com.seldevia.xforms.engine.adaptor.AdaptorContext;

import java.util.Locale;

import org.w3c.dom.Document;

public abstract class XFormsContext
{
    private ExternalContext m_externalContext = new ExternalContext();

    /** The form definition (XForms document). */
    public abstract Document getFormDocument() throws XFormsProcessorException;

    /** The instance data the form edits. */
    public abstract Document getInstanceDocument() throws XFormsProcessorException;

    /** The layout document of the form, or null when it has none. */
    public Document getLayoutDocument() throws XFormsProcessorException
    {
        return null;
    }

    /**
     * Submits the instance data (the xf:send of an activated trigger). This context holds the instance in memory, so
     * there is nothing more to do; a context whose instance is a repository object stores it there.
     */
    public void submit(Document instance) throws XFormsProcessorException
    {
    }

    public abstract boolean isReadOnly();

    public abstract Locale getLocale();

    public abstract IDfSessionManager getSessionManager();

    public abstract String getDocbaseName();

    public abstract AdaptorContext getAdaptorContext();

    public ExternalContext getExternalContext()
    {
        return m_externalContext;
    }

    public void setExternalContext(ExternalContext externalContext)
    {
        m_externalContext = externalContext;
    }
}
