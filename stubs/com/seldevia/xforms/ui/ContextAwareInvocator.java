// Stand-in for the forms engine: a control that runs an application action with parameters taken from the form
// (<input name value ref overridden/>, <output name ref/>, <scope name ref/> children).
package com.seldevia.xforms.ui;

import java.util.ArrayList;
import java.util.List;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContextAwareInvocator extends AbstractFormControl
{
    /** A named parameter: a value, or (referred value) an instance path. */
    public static class Parameter
    {
        private final String m_name;
        private final String m_value;
        private final boolean m_referred;

        Parameter(Element element)
        {
            m_name = element.getAttribute("name");
            m_referred = element.hasAttribute("ref");
            m_value = m_referred ? element.getAttribute("ref") : element.getAttribute("value");
        }

        public String getName()
        {
            return m_name;
        }

        public String getValue()
        {
            return m_value;
        }

        public boolean isReferredValue()
        {
            return m_referred;
        }
    }

    /** An input parameter; an overridden one takes its value from the caller. */
    public static class InputParameter extends Parameter
    {
        private final boolean m_overridden;

        InputParameter(Element element)
        {
            super(element);
            m_overridden = "true".equalsIgnoreCase(element.getAttribute("overridden"));
        }

        public boolean isOverridden()
        {
            return m_overridden;
        }
    }

    public ContextAwareInvocator(Element element, Container container)
    {
        super(element, container);
    }

    private List<Element> children(String name)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
                list.add((Element) n);
        }
        return list;
    }

    public List<InputParameter> getInputs()
    {
        List<InputParameter> inputs = new ArrayList<InputParameter>();
        for (Element e : children("input"))
            inputs.add(new InputParameter(e));
        return inputs;
    }

    public List<Parameter> getOutputs()
    {
        List<Parameter> outputs = new ArrayList<Parameter>();
        for (Element e : children("output"))
            outputs.add(new Parameter(e));
        return outputs;
    }

    public List<Parameter> getScopes()
    {
        List<Parameter> scopes = new ArrayList<Parameter>();
        for (Element e : children("scope"))
            scopes.add(new Parameter(e));
        return scopes;
    }

    public String getActionId()
    {
        return getXFormsAttribute("action");
    }

    public String getNavigation()
    {
        return getXFormsAttribute("navigation");
    }

    public String getHotkey(String name)
    {
        return getXFormsAttribute(name);
    }
}
