// Stand-in for the forms engine: helpers on form elements (appearance, which elements are controls).
package com.seldevia.xforms.engine.util;

import com.seldevia.xforms.engine.chiba.FormElements;

import java.util.ArrayList;
import java.util.List;

import org.chiba.xml.xforms.XFormsElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFormsUtility
{
    public static String getAppearance(XFormsElement element)
    {
        return element == null ? null : element.getXFormsAttribute("appearance");
    }

    public static String getParentAppearance(XFormsElement element)
    {
        return element == null ? null : getAppearance(element.getParentObject());
    }

    private static String localName(Node node)
    {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /** Whether the node is an element of a form control (input, output, select, trigger, the application's controls ...). */
    public static boolean isXFormsControl(Node node)
    {
        if (!(node instanceof Element))
            return false;
        String name = localName(node);
        return FormElements.isControlName(name) && !"group".equals(name) && !"switch".equals(name) && !"case".equals(name)
            && !"repeat".equals(name);
    }

    public static boolean isXFormsControl(Element element)
    {
        return isXFormsControl((Node) element);
    }

    /** The ids of the form controls inside the element. */
    public static List getContainedFormControlIds(Element element)
    {
        List<String> ids = new ArrayList<String>();
        collect(element, ids);
        return ids;
    }

    private static void collect(Element element, List<String> ids)
    {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            if (isXFormsControl(n) && ((Element) n).getAttribute("id").length() > 0)
                ids.add(((Element) n).getAttribute("id"));
            collect((Element) n, ids);
        }
    }
}
