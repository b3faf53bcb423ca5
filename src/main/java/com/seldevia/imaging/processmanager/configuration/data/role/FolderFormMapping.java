package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the folder view mapping for an application role
 *
 */

public class FolderFormMapping extends ComponentMapping
{
    private final static String TAG_FOLDERTYPE_FORM = "foldertype-form";
    private final static String TAG_METADATA_FORM   = "metadata-form";
    private final static String TAG_CONTENT_FORM    = "content-form";
    private final static String TAG_FOLDERTYPE      = "foldertype";

    /**
     * Construct a default Folder mapping object.
     * 
     */

	public FolderFormMapping() {
		super();
	}

    /**
     * Construct a Folder mapping object that mapps folder types to forms.
     * 
     * @param element -
     *            element that contains the mapping data
     */
    public FolderFormMapping(Element element) {
        super();
        NodeList folderformnodes = element
                .getElementsByTagName(TAG_FOLDERTYPE_FORM);

        int nodeCounts = folderformnodes.getLength();
        // Three columns: the folder type, the content form and the metadata form.
        m_cols = FOLDERTYPE_MAPPING_COLS;
        m_mappingData = new String[nodeCounts][m_cols];

        // Stores name value pairs that holds folder type to metadata form
        // assignments
        for (int i = 0; i < nodeCounts; i++) {
            Element node = (Element) folderformnodes.item(i);
            Node folderTypeNode = node
                    .getElementsByTagName(TAG_FOLDERTYPE).item(0);
            // Column 1 is read from content-form, not metadata-form, and the metadata form goes in
            // column 2. toXML writes them back in that same order, so the two must change
            // together.
            Node templateFormNode = node.getElementsByTagName(
                    TAG_CONTENT_FORM).item(0);
            Node formNode = node.getElementsByTagName(TAG_METADATA_FORM)
                    .item(0);

            m_mappingData[i][0] = TaskSpaceUtil.getValue((folderTypeNode));
            // When a tag is missing, item(0) returns null and the value is whatever
            // TaskSpaceUtil.getValue returns for null.
            m_mappingData[i][1] = TaskSpaceUtil.getValue((templateFormNode));
            m_mappingData[i][2] = TaskSpaceUtil.getValue((formNode));

        }
    }

    /**
     * Return the XML representation of the Folder View Mapping.
     * 
     * @return XML representation of the Folder View Mapping.
     */
    public String toXML() {

        // No escaping is done; a mapping array with fewer than 3 columns throws
        // ArrayIndexOutOfBoundsException here.
        String xml = "<" + TAG_FOLDERTYPE_FORM_MAPPING + ">";

        for (int i = 0; i < m_mappingData.length; i++) {
            xml += "<" + TAG_FOLDERTYPE_FORM + ">";

            xml += "<" + TAG_FOLDERTYPE + ">" + m_mappingData[i][0]
                    + "</" + TAG_FOLDERTYPE + ">";
            xml += "<" + TAG_CONTENT_FORM + ">" + m_mappingData[i][1]
                    + "</" + TAG_CONTENT_FORM + ">";
            xml += "<" + TAG_METADATA_FORM + ">" + m_mappingData[i][2]
                    + "</" + TAG_METADATA_FORM + ">";

            xml += "</" + TAG_FOLDERTYPE_FORM + ">";
        }

        xml += "</" + TAG_FOLDERTYPE_FORM_MAPPING + ">";

        return xml;
    }
}
