/*
 * Builds the internal DTD for the XML file that carries ContentXfer properties, and holds the tag
 * names and markup pieces that subclasses such as ContentXferXMLFileParser reuse to read the same
 * format. getDTD keeps no state. It writes the DOCTYPE opening, then one element declaration per
 * line, then the closing bracket, so each call returns the same text on a given platform. Every
 * declaration is built from the same run of constants: element start, name, list start, child
 * names with occurrence markers and separators, list end, then CLOSE_TAG.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * Manages the structure and content of the IContentXfer XML property file.
 *
 */
public class ContentXferXMLFile{
    /**
     * Returns a DTD that identifies the structure of the XML in the format
     * that the ContentXfer package uses to pass Properties between client and
     * server code.
     */
    public String getDTD(){
        // StringBuffer keeps the appends in order, and nothing but the constants below is read, so
        // the result depends only on them.
        StringBuffer strBuffer = new StringBuffer();
        
        // The declarations sit inside the DOCTYPE internal subset, so the text opens with the
        // DOCTYPE line and ends with its closing bracket.
        strBuffer.append(DOCTYPE_DECLARATION_START);
        strBuffer.append(NEW_LINE);
        
        //<!ELEMENT contentxfer (transfer?, files?)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(CONTENT_XFER_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(TRANSFER_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_SEPARATOR);
        strBuffer.append(FILES_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);
        
        //<!ELEMENT transfer (properties?)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(TRANSFER_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(PROPERTIES_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);
        
        //<!ELEMENT files (file*)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(FILES_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(FILE_TAG_NAME);
        strBuffer.append(ZERO_OR_MORE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);
        
        //<!ELEMENT file (target?, properties?)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(FILE_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START); 
        strBuffer.append(TARGET_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_SEPARATOR); 
        strBuffer.append(PROPERTIES_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);
        
        //<!ELEMENT objects (object*)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(OBJECTS_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(OBJECT_TAG_NAME);
        strBuffer.append(ZERO_OR_MORE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);

        //<!ELEMENT object (target?, properties?)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(OBJECT_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START); 
        strBuffer.append(TARGET_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_SEPARATOR); 
        strBuffer.append(PROPERTIES_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);

        //<!ELEMENT properties (property*)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(PROPERTIES_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(PROPERTY_TAG_NAME);
        strBuffer.append(ZERO_OR_MORE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);
        
        //<!ELEMENT property (name?, value?)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(PROPERTY_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(NAME_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_SEPARATOR);    
        strBuffer.append(VALUE_TAG_NAME);
        strBuffer.append(ZERO_OR_ONE);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);
    
        //<!ELEMENT name (#PCDATA)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(NAME_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        // Leaf elements take no occurrence marker or separator; only #PCDATA goes between the
        // parentheses.
        strBuffer.append(PCDATA);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);

        //<!ELEMENT value (#PCDATA)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(VALUE_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(PCDATA);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);

        //<!ELEMENT target (#PCDATA)>
        strBuffer.append(DTD_ELEMENT_START);
        strBuffer.append(TARGET_TAG_NAME);
        strBuffer.append(DTD_ELEMENT_LIST_START);    
        strBuffer.append(PCDATA);
        strBuffer.append(DTD_ELEMENT_LIST_END);
        strBuffer.append(CLOSE_TAG);
        strBuffer.append(NEW_LINE);

        // Without this closing bracket the DOCTYPE would stay open, and any XML written after the
        // DTD would be read as part of the declaration.
        strBuffer.append(DOCTYPE_DECLARATION_END);
        strBuffer.append(NEW_LINE);
        
        // Each line, the last included, ends in NEW_LINE, so a caller can append the root element
        // directly after the returned text.
        return strBuffer.toString();
    }
    
    //Tag names.
    public static final String CONTENT_XFER_TAG_NAME = "contentxfer";
    /**
     * ContentXferXMLFileParser matches lines with startsWith on "<" or "</" plus these names. A
     * name that is a prefix of another (file of files, object of objects, property of properties)
     * also matches the longer tag. The parser only tests the shorter name inside elements where
     * the longer tag is not expected, so a new or renamed tag must keep that true.
     */
    public static final String TRANSFER_TAG_NAME = "transfer";
    public static final String FILES_TAG_NAME = "files";
    public static final String FILE_TAG_NAME = "file";
    public static final String OBJECTS_TAG_NAME = "objects";
    public static final String OBJECT_TAG_NAME = "object";
    public static final String TARGET_TAG_NAME = "target";
    public static final String PROPERTIES_TAG_NAME = "properties";
    public static final String PROPERTY_TAG_NAME = "property";
    public static final String NAME_TAG_NAME = "name";
    public static final String VALUE_TAG_NAME = "value";

    protected static final String XML_DECLARATION = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
    
    protected static final String DOCTYPE_DECLARATION_START = "<!DOCTYPE contentxfer [";    
    protected static final String DOCTYPE_DECLARATION_END = "]>";    
    /**
     * The pieces are joined with no extra spacing. The spaces inside DTD_ELEMENT_START and
     * DTD_ELEMENT_LIST_START are what put a blank after the keyword and before the opening
     * parenthesis.
     */
    protected static final String DTD_ELEMENT_START = "<!ELEMENT ";
    protected static final String DTD_ELEMENT_LIST_START = " (";
    protected static final String DTD_ELEMENT_LIST_END = ")";
    protected static final String DTD_ELEMENT_LIST_SEPARATOR = ", ";
    protected static final String PCDATA = "#PCDATA";
    /**
     * Occurrence markers are appended straight after a child name, following DTD content-model
     * syntax: ? allows zero or one, * zero or more, + one or more.
     */
    protected static final String ZERO_OR_ONE = "?";
    protected static final String ONE_OR_MORE = "+";
    protected static final String ZERO_OR_MORE = "*";

    /**
     * OPEN_START_TAG and OPEN_END_TAG prefix tag names when the parser tests lines; CLOSE_TAG also
     * ends each DTD declaration in getDTD.
     */
    protected static final String OPEN_START_TAG = "<";
    protected static final String OPEN_END_TAG = "</";
    protected static final String CLOSE_TAG = ">";
    
    /**
     * Read once when the class loads, so the DTD uses the running platform's line ending: carriage
     * return plus line feed on Windows, line feed alone on Unix-like systems.
     */
    protected static final String NEW_LINE = System.getProperty("line.separator");
}
