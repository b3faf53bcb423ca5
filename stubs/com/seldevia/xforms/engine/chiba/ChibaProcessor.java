// Stand-in for the forms engine: the processor of a form. It loads the form definition and its instance through
// the context, makes the objects of the form's controls, takes posted values into the instance, tells listeners of
// activated triggers and has the form's user interface written by a UI generator (made by the subclass).
package com.seldevia.xforms.engine.chiba;

import com.seldevia.xforms.engine.XFormsContext;
import com.seldevia.xforms.engine.XFormsDocument;
import com.seldevia.xforms.engine.XFormsProcessor;
import com.seldevia.xforms.engine.XFormsProcessorException;
import com.seldevia.xforms.engine.XFormsRequest;
import com.seldevia.xforms.engine.event.XFormsTriggerEvent;
import com.seldevia.xforms.engine.event.XFormsTriggerEventListener;
import com.seldevia.xforms.engine.schema.Schema;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

import org.chiba.tools.xslt.UIGenerator;
import org.chiba.xml.xforms.ChibaBean;
import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.Trigger;
import org.w3c.dom.Document;

public abstract class ChibaProcessor extends XFormsProcessor
{
    protected final XFormsContext context;
    protected ChibaBean chibaBean;
    protected UIGenerator generator;
    protected Document m_layoutDocument;

    private final Map m_parameters;
    private final AliasGenerator m_aliasGenerator;
    private final List<XFormsTriggerEventListener> m_listeners = new ArrayList<XFormsTriggerEventListener>();
    private final Instance m_instance;
    private final XFormsDocument m_xformsDocument;

    protected ChibaProcessor(XFormsContext context, Map parameters, AliasGenerator aliasGenerator) throws XFormsProcessorException
    {
        this.context = context;
        m_parameters = parameters == null ? new HashMap() : parameters;
        m_aliasGenerator = aliasGenerator;
        Document form = context.getFormDocument();
        Document instance = context.getInstanceDocument();
        Container container = new Container(form, instance);
        container.setProperty("context", context);
        FormElements.build(container);
        chibaBean = new ChibaBean(container);
        m_instance = new Instance(container);
        m_xformsDocument = new XFormsDocument(form, new Schema(new InstanceDataModel(container)));
        m_layoutDocument = context.getLayoutDocument();
    }

    protected abstract UIGenerator createUIGenerator(Map parameters, boolean readOnly) throws XFormsException;

    public ChibaBean getChibaBean()
    {
        return chibaBean;
    }

    public Instance getInstance()
    {
        return m_instance;
    }

    public Document getInstanceDocument()
    {
        return chibaBean.container().getModel().getInstanceDocument();
    }

    public XFormsDocument getXFormsDocument()
    {
        return m_xformsDocument;
    }

    public AliasGenerator getAliasGenerator()
    {
        return m_aliasGenerator;
    }

    public void process(String id, XFormsRequest request) throws XFormsProcessorException
    {
        for (Iterator it = request.getAliases(); it.hasNext();)
        {
            String alias = (String) it.next();
            XFormsElement element = lookupAlias(alias);
            if (!(element instanceof AbstractFormControl) || element instanceof Trigger)
                continue;
            AbstractFormControl control = (AbstractFormControl) element;
            if (!control.isBound() || control.isReadOnly())
                continue;
            String[] values = request.getValues(alias);
            try
            {
                control.setValue(join(values, control.getDelimiter()));
            }
            catch (XFormsException e)
            {
                throw new XFormsProcessorException(e);
            }
        }
        XFormsElement target = id == null ? null : chibaBean.lookup(id);
        if (target instanceof Trigger)
        {
            // a trigger that sends a submission submits the instance data, when it is valid (as xforms-submit does)
            if (target.getElement().getElementsByTagNameNS("http://www.w3.org/2002/xforms", "send").getLength() > 0 && isValid())
                context.submit(getInstanceDocument());
            String eventName = target.getXFormsAttribute("event");
            XFormsTriggerEvent event = new XFormsTriggerEvent(id, eventName != null ? eventName : "DOMActivate");
            for (XFormsTriggerEventListener listener : new ArrayList<XFormsTriggerEventListener>(m_listeners))
            {
                if (listener.onTrigger(event))
                    break;
            }
        }
    }

    private XFormsElement lookupAlias(String alias)
    {
        String id = m_aliasGenerator == null ? null : m_aliasGenerator.getId(alias);
        if (id == null)
            id = alias.startsWith("s_") || alias.startsWith("d_") ? alias.substring(2) : alias;
        return chibaBean.lookup(id);
    }

    private static String join(String[] values, String delimiter)
    {
        if (values == null || values.length == 0)
            return "";
        StringBuffer result = new StringBuffer(values[0] == null ? "" : values[0]);
        for (int i = 1; i < values.length; i++)
            result.append(delimiter == null ? " " : delimiter).append(values[i]);
        return result.toString();
    }

    public void render(JspWriter out, Map parameters) throws XFormsProcessorException
    {
        Map all = new HashMap(m_parameters);
        if (parameters != null)
            all.putAll(parameters);
        try
        {
            generator = createUIGenerator(all, context.isReadOnly());
        }
        catch (XFormsException e)
        {
            throw new XFormsProcessorException(e);
        }
        render(out);
    }

    protected void render(Writer out) throws XFormsProcessorException
    {
        try
        {
            generator.setOutput(out);
            generator.setInputNode(chibaBean.container().getDocument().getDocumentElement());
            generator.generate();
        }
        catch (XFormsException e)
        {
            throw new XFormsProcessorException(e);
        }
    }

    public boolean isDirty()
    {
        return chibaBean.container().isDirty();
    }

    public boolean isValid()
    {
        for (XFormsElement element : chibaBean.container().getElements())
        {
            if (element instanceof AbstractFormControl && ((AbstractFormControl) element).isVisible()
                && !((AbstractFormControl) element).isValid())
                return false;
        }
        return true;
    }

    public List getDependentControlIds(String id)
    {
        return m_instance.getXFormsDependencyGraph().getDependents(id);
    }

    public void addTriggerListener(XFormsTriggerEventListener listener)
    {
        m_listeners.add(listener);
    }

    public void destroy()
    {
        m_listeners.clear();
        generator = null;
    }
}
