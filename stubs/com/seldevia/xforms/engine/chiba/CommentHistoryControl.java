// Stand-in for the forms engine: a comment history control; its values are the comments (instance nodes) shown.
package com.seldevia.xforms.engine.chiba;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommentHistoryControl extends AbstractFormControl
{
    public CommentHistoryControl(Element element, Container container)
    {
        super(element, container);
    }

    /** The texts of the nodes the control's nodeset selects in the instance. */
    public String[] getValues()
    {
        List<String> values = new ArrayList<String>();
        String path = getInstancePath();
        if (path != null && getModel().getInstanceDocument() != null)
        {
            try
            {
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, getModel().getInstanceDocument(),
                    XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++)
                    values.add(nodes.item(i).getTextContent());
            }
            catch (XPathExpressionException e)
            {
                // no values
            }
        }
        return values.toArray(new String[values.size()]);
    }

    public String getWidth()
    {
        return getXFormsAttribute("width");
    }

    public String getCommentHeight()
    {
        return getXFormsAttribute("commentheight");
    }

    public String getInputHeight()
    {
        return getXFormsAttribute("inputheight");
    }

    public String getCommentHeightAutoFit()
    {
        return getXFormsAttribute("commentheightautofit");
    }

    public String getMaxLength()
    {
        return getXFormsAttribute("maxlength");
    }
}
