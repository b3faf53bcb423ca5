/*
 * Collects folder view settings per folder type, keyed by type name, and writes them back as one
 * folderview element. The Element constructor builds a FolderViewConfig for each foldertype
 * descendant; toXML joins each stored config's XML.
 */
package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.fc.common.DfLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class stores folder view configuration data
 *
 */

public class FolderViewMap extends HashMap
{

    public static final String  TAG_FOLDERVIEW = "folderview";
    public static final String  TAG_FOLDERTYPE = "foldertype";

    /**
     * Construct a FolderViewMap data object.
     * 
     */
	public FolderViewMap() {
		super();
	}

    /**
     * Construct a FolderViewMap data object.
     * 
     * @param element
     *            element that contains folder configuration data
     */
    public FolderViewMap(Element element) {
        try {

            NodeList folderNodes = element
                    .getElementsByTagName(TAG_FOLDERTYPE);
            for (int i = 0; i < folderNodes.getLength(); i++) {
                Node folderNode = folderNodes.item(i);
                FolderViewConfig folderConfig = new FolderViewConfig(
                        (Element) folderNode);
                // Two foldertype entries with the same name keep only the later one, since put
                // replaces the earlier value.
                put(folderConfig.getTypeName(), folderConfig);
            }
        } catch (Exception e) {
            // A failure stops the loop and is only logged, so the map keeps configs added before
            // it and callers get no exception.
            DfLogger.error(this, "Failed to retrieve folder view configuration."+e.getMessage(), null, e);
        }

    }

    public String toXML() {
        String xml = "<" + TAG_FOLDERVIEW + ">";
        // HashMap iteration order is undefined, so folder types may be written in a different
        // order than read.
        for (Iterator i = entrySet().iterator(); i.hasNext();) {
            Map.Entry element = (Map.Entry) i.next();
            FolderViewConfig config = (FolderViewConfig) get((String) element
                    .getKey());
            xml += config.toXML();
        }
        xml += "</" + TAG_FOLDERVIEW + ">";

        return xml;

    }
}
