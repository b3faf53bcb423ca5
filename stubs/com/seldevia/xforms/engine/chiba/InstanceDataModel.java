// Stand-in for the forms engine: the data model of a form's instance: a data node for each instance node, typed by
// the data type of the control bound to it.
package com.seldevia.xforms.engine.chiba;

import com.seldevia.tools.datamodel.IDataControl;
import com.seldevia.tools.datamodel.IDataModel;
import com.seldevia.tools.datamodel.impl.DataItemControl;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class InstanceDataModel implements IDataModel
{
    private final Container m_container;

    public InstanceDataModel(Container container)
    {
        m_container = container;
    }

    public IDataControl findDataControlByXPath(String xpath)
    {
        Document instance = m_container.getModel().getInstanceDocument();
        if (instance == null || xpath == null)
            return null;
        Node node;
        try
        {
            node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, instance, XPathConstants.NODE);
        }
        catch (XPathExpressionException e)
        {
            return null;
        }
        if (node == null)
            return null;
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        DataItemControl control = new DataItemControl(name, xpath);
        for (XFormsElement element : m_container.getElements())
        {
            if (element instanceof AbstractFormControl && xpath.equals(((AbstractFormControl) element).getInstancePath()))
            {
                AbstractFormControl c = (AbstractFormControl) element;
                control.setDataType(c.getDatatype());
                String pattern = c.getXFormsAttribute("pattern");
                if (pattern != null)
                    control.setPattern(pattern);
                String min = c.getXFormsAttribute("minlength");
                String max = c.getXFormsAttribute("maxlength");
                if (min != null)
                    control.setMinLength(Integer.parseInt(min.trim()));
                if (max != null)
                    control.setMaxLength(Integer.parseInt(max.trim()));
                control.setMinInclusive(c.getXFormsAttribute("mininclusive"));
                control.setMaxInclusive(c.getXFormsAttribute("maxinclusive"));
                break;
            }
        }
        return control;
    }
}
