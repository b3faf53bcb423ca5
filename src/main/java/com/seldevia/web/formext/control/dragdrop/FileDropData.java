/*
 * Parses the XML a client sends for files dropped from its file system into a flat list of
 * DroppedFilesystemItem entries. The constructor escapes ampersands, parses the text with a DOM
 * parser and, when the root is Files, walks its element children. saveValuesForElement records
 * each f or d element and recurses into d elements, passing the directory path down as the parent.
 * Callers then read the list by index and can ask whether any directory was present.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.internal.xml.XMLUtilsFactory;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileDropData implements IDragDropData
{

    /**
     * Parse errors are rethrown as WrapperRuntimeException with the escaped text in the message; a
     * root other than Files is not an error and leaves the list empty.
     */
    public FileDropData(String serializedItem)
    {
        m_xmlFileData = null;
        m_droppedFilesystemItems = new Vector();
        m_directoriesIncluded = false;
        // Every ampersand is escaped before parsing so raw & in paths does not break the XML; an
        // already escaped &amp; becomes &amp;amp; and parses back to the text "&amp;".
        String colloq1 = serializedItem.replaceAll("&", "&amp;");
        // The escaped text, not the original, is the text kept for toString.
        m_xmlFileData = colloq1;
        try
        {
            XMLUtilsFactory xuf = new XMLUtilsFactory();
            DocumentBuilder parser = xuf.getParserFactory().getDOMParser();
            StringReader sr = new StringReader(colloq1);
            InputSource inpsrc = new InputSource(sr);
            Document document = parser.parse(inpsrc);
            Element root = document.getDocumentElement();
            String tagName = root.getTagName();
            if(tagName.equals("Files"))
                if(root.hasChildNodes())
                {
                    NodeList children = root.getChildNodes();
                    int returnedChildrenCount = children.getLength();
                    for(int i = 0; i < returnedChildrenCount; i++)
                    {
                        Node nd = children.item(i);
                        // Node type 1 is ELEMENT_NODE, so whitespace text and comments between
                        // entries are skipped.
                        if(nd.getNodeType() == 1)
                            saveValuesForElement((Element)nd, null);
                    }

                }
        }
        catch(SAXException saxe)
        {
            throw new WrapperRuntimeException("SAXException parsing: " + colloq1, saxe);
        }
        catch(IOException ioe)
        {
            throw new WrapperRuntimeException("IOException parsing: " + colloq1, ioe);
        }
    }

    public boolean getDirectoriesIncluded()
    {
        return m_directoriesIncluded;
    }

    public int getItemCount()
    {
        return m_droppedFilesystemItems.size();
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public DroppedFilesystemItem getItem(int index)
    {
        DroppedFilesystemItem item = null;
        if(index >= 0 && index < m_droppedFilesystemItems.size())
            item = (DroppedFilesystemItem)m_droppedFilesystemItems.get(index);
        return item;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("xmlFileData=").append(m_xmlFileData);
        return buf.toString();
    }

    /**
     * Adds items in document order, each directory before its contents. For <d path="a"><f
     * path="a/x"/></d> the list holds directory a with a null parent, then file a/x with parent a.
     * Elements with other tags are skipped together with their subtree, children of f elements are
     * ignored, and a missing path attribute gives the empty string that DOM getAttribute returns.
     */
    private void saveValuesForElement(Element element, String parentPath)
    {
        DroppedFilesystemItem item = null;
        boolean isDirectory = false;
        String filePath = null;
        int i = 0;
        filePath = element.getAttribute("path");
        String tagName = element.getTagName();
        if(tagName.equals("d"))
        {
            isDirectory = true;
            // Set once any directory is seen, at any depth, and never reset.
            m_directoriesIncluded = true;
        } else
        if(!tagName.equals("f"))
            return;
        item = new DroppedFilesystemItem(filePath, parentPath, isDirectory);
        m_droppedFilesystemItems.add(item);
        if(isDirectory && element.hasChildNodes())
        {
            NodeList children = element.getChildNodes();
            int returnedChildrenCount = children.getLength();
            for(i = 0; i < returnedChildrenCount; i++)
            {
                Node nd = children.item(i);
                if(nd.getNodeType() == 1)
                    saveValuesForElement((Element)nd, filePath);
            }

        }
    }

    private String m_xmlFileData;
    private Vector m_droppedFilesystemItems;
    private boolean m_directoriesIncluded;
    private static final String FILES_TAG_NAME = "Files";
    private static final String DIRECTORY_TAG_NAME = "d";
    private static final String FILE_TAG_NAME = "f";
    private static final String PATH_ATTRIBUTE_NAME = "path";

    /**
     * Non-static inner class with a private constructor, so instances come only from FileDropData.
     */
    public class DroppedFilesystemItem {
        private String m_filePath;
        private String m_parentPath;
        private boolean m_isDirectory;
        
        private DroppedFilesystemItem(String filePath, String parentPath, boolean isDirectory) {
            m_filePath = null;
            m_parentPath = null;
            m_isDirectory = false;
            m_filePath = filePath;
            m_parentPath = parentPath;
            m_isDirectory = isDirectory;
        }

        public String getFilePath() {
            return m_filePath;
        }

        public String getParentPath() {
            return m_parentPath;
        }

        public boolean isDirectory() {
            return m_isDirectory;
        }
    }

}
