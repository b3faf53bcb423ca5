// Stand-in for the forms engine: a form being shown and edited: its documents, its controls and their values.
package com.seldevia.xforms.engine;

import com.seldevia.xforms.engine.event.XFormsTriggerEventListener;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ChibaBean;
import org.w3c.dom.Document;

public abstract class XFormsProcessor
{
    public abstract ChibaBean getChibaBean();

    public abstract Document getInstanceDocument();

    public abstract XFormsDocument getXFormsDocument();

    /** Takes the values of a request and runs the trigger of the id (if it is one). */
    public abstract void process(String id, XFormsRequest request) throws XFormsProcessorException;

    public abstract void render(JspWriter out, Map parameters) throws XFormsProcessorException;

    public abstract boolean isDirty();

    public abstract boolean isValid();

    /** Ids of the controls whose state depends on the control of the id. */
    public abstract List getDependentControlIds(String id);

    public abstract void addTriggerListener(XFormsTriggerEventListener listener);

    public abstract void destroy();
}
