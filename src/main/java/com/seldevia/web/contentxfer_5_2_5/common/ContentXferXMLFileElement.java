package com.seldevia.web.contentxfer_5_2_5.common;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stores an element in a ContentXfer XML File.
 *
 */
public class ContentXferXMLFileElement implements IXMLElement {
    /**
     * Constructs an ContentXferXMLFileElement from the given definition string,
     * which should have the form &lt;tagName&gt;tagValue&lt;/tagName&gt; or
     * &lt;tagName&gt;.
     */
    public ContentXferXMLFileElement(String strDefinition) {
        // A null or empty definition is rejected before any substring call could fail on it.
        if (strDefinition == null || strDefinition.length() == 0) {
            throw new IllegalArgumentException(
                s_lookup.getString("MSG_EXCEPTION_DEFINITION_MANDATORY"));
        }

        // The presence of a closing tag decides whether the element carries a value. Position 0 is
        // excluded because an opening tag must come before it.
        int nCloseTagStartPos = strDefinition.indexOf("</");

        if (nCloseTagStartPos > 0) {
            int nFirstTagEndPos = strDefinition.indexOf(">");
            // The name runs from character 1 to the first ">", so the definition must begin with
            // "<" and have no leading whitespace. For example, "<name>abc</name>" gives the name
            // "name" and the value "abc".
            m_strName = strDefinition.substring(1, nFirstTagEndPos);

            String value = strDefinition.substring(nFirstTagEndPos + 1, nCloseTagStartPos);
            // The raw text between the tags is passed through SafeXMLString.decode before it is
            // stored.
            m_strValue = SafeXMLString.decode(value);            
        }
        else {
            // The first and last characters are dropped, so "<files>" gives "files". Anything
            // after the ">" would stay in the name.
            m_strName = strDefinition.substring(1, strDefinition.length() - 1);
        }

    }

    /**
     * Returns the name of this IContentXferXMLFile element.
     */
    public String getName() {
        return m_strName;
    }

    /**
     * Returns the parent element, null if there is none.
     */
    public IXMLElement getParent() {
        return m_iElementParent;
    }

    /**
     * Returns an Enumeration of all the child elements of this element, null if 
     * there are none.
     */
    public Enumeration getChildren() {
        // A leaf returns null rather than an empty Enumeration, so callers must test for null.
        Enumeration enumChildren = null;
    
        if (m_vecChildren != null) {
            enumChildren = m_vecChildren.elements();        
        }
    
        return enumChildren;
    }

    /**
     * Returns the first child element of this element, null if there are 
     * no children.
     */
    public IXMLElement getFirstChild() {
        IXMLElement iFirstChild = null;
    
        if (m_vecChildren != null && m_vecChildren.size() > 0) {
            iFirstChild = (IXMLElement) m_vecChildren.elementAt(0);
        }
    
        return iFirstChild;
    }

    /**
     * Returns the value of this element, null if there is none.
     */
    public String getValue() {
        return m_strValue;
    }

    /**
     * Attributes are not supported; always returns null.
     */
    public String getAttrValue(String strAttributeName) {
        return null;
    }
    
    /**
     * Adds a child element to this element.
     */
    public void addChild(IXMLElement iElement) {
        // Null children are rejected, so getChildren never yields a null element.
        if (iElement == null) {
            throw new IllegalArgumentException(
                s_lookup.getString("MSG_EXCEPTION_I_ELEMENT_MANDATORY"));
        }
    
        // The Vector is created lazily on the first child, which is why a leaf keeps null.
        if (m_vecChildren == null) {
            m_vecChildren = new Vector();
        }
    
        m_vecChildren.addElement(iElement);
    }
    
    private static NLSContentXfer s_lookup = new NLSContentXfer();

    private String m_strName = null;
    private String m_strValue = null;
    private IXMLElement m_iElementParent = null;
    private Vector m_vecChildren = null;
    }
