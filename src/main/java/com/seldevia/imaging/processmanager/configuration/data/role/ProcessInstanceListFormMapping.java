/*
 * Reads pairs of process instance list type and form from a DOM element into the two-column table
 * inherited from ComponentMapping, and writes the table back as XML under
 * processinstancelisttype-form-mapping. Row i holds the type in column 0 and the form in column 1,
 * in document order.
 */
package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessInstanceListFormMapping extends ComponentMapping
{
    public ProcessInstanceListFormMapping()
    {
        super();
    }
    
    public ProcessInstanceListFormMapping (Element element)
    {
        super();
        
        NodeList nodes = 
            element.getElementsByTagName(TAG_PILTYPE_FORM);
        int nodecnt = nodes.getLength();
        m_cols = 2;
        // Creates one row per processinstancelisttype-form element at any depth; with none, the
        // table has zero rows and toXML writes only the empty wrapper.
        m_mappingData = new String[nodecnt][m_cols];
        for (int i = 0; i < nodecnt; i ++)
        {
            Element formNode = (Element)nodes.item(i);
            Node docTypeNode = 
                formNode.getElementsByTagName(TAG_PILTYPE).item(0);
            Node formValNode =
                formNode.getElementsByTagName(TAG_FORM).item(0);
            // Only the first matching child of each entry is read, and values are stored as
            // returned, with no filtering of empty ones.
            m_mappingData[i][0] = TaskSpaceUtil.getValue(docTypeNode);
            m_mappingData[i][1] = TaskSpaceUtil.getValue(formValNode);
        }
    }

    public String toXML()
    {
        String xmlStr = "<processinstancelisttype-form-mapping>";
        for (int i = 0; i < m_mappingData.length; i ++)
        {
            xmlStr += "<processinstancelisttype-form>";
            // The closing tags come from the constants, which hold the same names as the literal
            // opening tags, so parsing this output reads the same rows back.
            xmlStr += "<processinstancelisttype>" + m_mappingData[i][0] + 
                "</" + TAG_PILTYPE + ">";
            xmlStr += "<form>" + m_mappingData[i][1] + "</" + TAG_FORM + ">";
            xmlStr += "</processinstancelisttype-form>";
        }
        xmlStr += "</processinstancelisttype-form-mapping>";
        return xmlStr;
    }
    
    private static final String TAG_PILTYPE_FORM = "processinstancelisttype-form";
    private static final String TAG_PILTYPE = "processinstancelisttype";
    private static final String TAG_FORM = "form";
}
