// Stand-in for the forms engine: prepares the instance of a new print form: the instance of its context with the
// form's initial values (<setvalue ref=".." value=".."/> of the form's model) applied.
package com.seldevia.xforms.engine.docbase;

import com.seldevia.xforms.engine.XFormsProcessorException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewPrintFormsProcessor
{
    private final DocbasePrintFormsContext m_context;

    public NewPrintFormsProcessor(DocbasePrintFormsContext context)
    {
        m_context = context;
    }

    /** The prepared instance (null when the form has none). */
    public Document getInstanceDocument() throws XFormsProcessorException
    {
        Document instance = m_context.getInstanceDocument();
        if (instance == null)
            return null;
        Document form = m_context.getFormDocument();
        NodeList setValues = form.getElementsByTagNameNS("*", "setvalue");
        for (int i = 0; i < setValues.getLength(); i++)
        {
            Element setValue = (Element) setValues.item(i);
            String ref = setValue.getAttribute("ref");
            if (ref.length() == 0)
                continue;
            String value = setValue.hasAttribute("value") ? setValue.getAttribute("value") : setValue.getTextContent();
            try
            {
                Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(ref.startsWith("/") ? ref : "/*/" + ref, instance,
                    XPathConstants.NODE);
                if (node != null && (node.getTextContent() == null || node.getTextContent().length() == 0))
                    node.setTextContent(value);
            }
            catch (XPathExpressionException e)
            {
                throw new XFormsProcessorException("Initial value of " + ref + ": " + e.getMessage(), e);
            }
        }
        return instance;
    }
}
