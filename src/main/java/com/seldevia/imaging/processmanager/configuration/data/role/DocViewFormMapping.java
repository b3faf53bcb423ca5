package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the document view mapping for an application role 
 *
 */

public class DocViewFormMapping extends ComponentMapping
{
    /**
     * These tag spellings must match the stored XML exactly, or the lookups below find nothing and
     * the entries are left out.
     */
    private final static String TAG_DOCTYPE_FORM = "documentype-form";
    private final static String  TAG_DOCTYPE       = "dcoumenttype";
    private final static String  TAG_FORM          = "form";

    /**
     * Construct a default document view mapping object.
     * 
     */
	public DocViewFormMapping() {
		super();
	}

    /**
     * Construct a document view mapping object that mapps document types to
     * forms
     * 
     * @param element
     *            element that contains mapping data
     */
    public DocViewFormMapping(Element element) {
        super();
        NodeList docformnodes = element
                .getElementsByTagName(TAG_DOCTYPE_FORM);

        int nodeCounts = docformnodes.getLength();
        m_cols = DOCTYPE_MAPPING_COLS;
        // Zero matching entries give an empty array, not null.
        m_mappingData = new String[nodeCounts][m_cols];

        // Stores name value pairs that holds document type to form
        // assignments
        for (int i = 0; i < nodeCounts; i++) {
            Element node = (Element) docformnodes.item(i);
            // Only the first matching child is used; any later duplicates are ignored.
            Node doctypeNode = node.getElementsByTagName(TAG_DOCTYPE).item(0);
            Node formNode = node.getElementsByTagName(TAG_FORM).item(0);

            // Column 0 holds the document type and column 1 holds the form.
            m_mappingData[i][0] = TaskSpaceUtil.getValue(doctypeNode);
            m_mappingData[i][1] = TaskSpaceUtil.getValue(formNode);

        }
    }

    /**
     * Return the XML representation of the document view mapping.
     * 
     * @return XML representation of the document view mapping.
     */
    public String toXML() {

        // Values are concatenated without XML escaping, so a value containing the < or & character
        // produces malformed XML.
        String xml = "<" + TAG_DOCTYPE_FORM_MAPPING + ">";

        for (int i = 0; i < m_mappingData.length; i++) {
            xml += "<" + TAG_DOCTYPE_FORM + ">";

            xml += "<" + TAG_DOCTYPE + ">" + m_mappingData[i][0]
                    + "</" + TAG_DOCTYPE + ">";
            xml += "<" + TAG_FORM + ">" + m_mappingData[i][1] + "</"
                    + TAG_FORM + ">";

            xml += "</" + TAG_DOCTYPE_FORM + ">";
        }

        xml += "</" + TAG_DOCTYPE_FORM_MAPPING + ">";

        return xml;
    }
}
