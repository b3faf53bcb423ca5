package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**
 * Can parse the ContentXfer IContentXferProperty XML file. Calls into a IXMLVisitor
 * which actually handles the logic.
 *
 */
public class ContentXferXMLFileParser
    extends ContentXferXMLFile
    implements IXMLParser {
    /**
     * Constructs a ContentXferXMLFileParser that will parse the
     * ContentXfer XML property file at strFilePath.
     */
    public ContentXferXMLFileParser(String strFilePath) {
        // The path is only checked for null or empty here; the file is not opened until parse().
        if (strFilePath == null || strFilePath.length() == 0) {
            throw new IllegalArgumentException(
                s_lookup.getString("MSG_EXCEPTION_STRFILEPATH_MANDATORY"));
        }
    
        m_strXMLPropertyFilePath = strFilePath;
    }

    /**
     * DTD usage is not supported by this parser; does nothing.
     */
    public void setUsingDTD(boolean usingDTD) {
    }
    
    /**
     * Parses the previously specified ContentXfer XML property file.
     */
    public void parse(IXMLVisitor iVisitor) {
        if (iVisitor == null) {
            throw new IllegalArgumentException(
                s_lookup.getString("MSG_EXCEPTION_IVISTOR_MANDATORY"));
        }
    
        // The visitor is kept in a field so that the recursive parseElement can reach it.
        m_iXMLVisitor = iVisitor;

        InputStreamReader reader = null;
        ContentXferXMLFileElement rootElement = null;
        try{
            FileInputStream fileInputStream = new FileInputStream(m_strXMLPropertyFilePath);
            // The file is read as UTF-8, matching the encoding in XML_DECLARATION.
            reader = new InputStreamReader(fileInputStream, "UTF8");
            BufferedReader bufferedReader = new BufferedReader(reader); 
            // Parsing is line-based: every tag must start at the beginning of its own line with no
            // indentation, since each line is matched with startsWith.
            rootElement = parseContentxfer(bufferedReader); 
        }
        catch (IOException ioe){
            // The IOException is wrapped, keeping both its text in the message and the exception
            // itself as the cause.
            throw new ContentXferException(
                s_lookup.getString("MSG_PARSE_XML_FILE_FAILED") + "\n" + ioe.toString(), ioe);            
        }
        finally{
            if (reader != null){
                try{
                    // Closing the InputStreamReader also closes the FileInputStream beneath it.
                    reader.close();
                }
                catch(IOException intentionallyIgnored){
                    ;
                }
            }            
        }
            
        // Visiting starts only after the whole tree is built and the file is closed. If no
        // contentxfer line was found, the root is null and nothing is visited.
        parseElement(rootElement);    
    }

    /**
     * Parses the contentxfer element and all child elements and returns an
     * IXMLElement representing contentxfer.
     */
    private ContentXferXMLFileElement parseContentxfer(BufferedReader reader) 
        throws IOException {
        
        ContentXferXMLFileElement root = null;
        String strLine = reader.readLine();
        while( strLine != null){
            // Every line before the root, including the XML declaration and the DOCTYPE, is
            // skipped.
            if(strLine.startsWith(OPEN_START_TAG + CONTENT_XFER_TAG_NAME)){
                root = new ContentXferXMLFileElement(strLine);
                break;
            }

            strLine = reader.readLine();
        }
      
        // advance to the next child element
        strLine = reader.readLine();
        // Lines that match none of the tags below are ignored.
        while( strLine != null){
            if(strLine.startsWith(OPEN_END_TAG + CONTENT_XFER_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + TRANSFER_TAG_NAME)){                
                // Each child parser consumes lines up to and including its own closing tag, so
                // this loop resumes after that child.
                ContentXferXMLFileElement child = addChild(root, strLine);
                parseTransfer(reader, child);
            }
            else if(strLine.startsWith(OPEN_START_TAG + FILES_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(root, strLine);
                parseFiles(reader, child);
            }
            else if(strLine.startsWith(OPEN_START_TAG + OBJECTS_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(root, strLine);
                parseObjects(reader, child);
            }

            // advance to the next child element
            strLine = reader.readLine();
        }
        
        return root;
    }
  
    /**
     * Parses the transfer element and all child elements.
     */
    private void parseTransfer(BufferedReader reader, ContentXferXMLFileElement parent)
        throws IOException {
        
        String strLine = reader.readLine();
        while(strLine != null){            
            // Each sub-parser stops at its closing tag or at end of file, whichever comes first.
            if(strLine.startsWith(OPEN_END_TAG + TRANSFER_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + PROPERTIES_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(parent, strLine);
                parseProperties(reader, child);
            }            

            // advance to the next child element
            strLine = reader.readLine();
        }     
    }
  
    /**
     * Parses the files element and all child elements.
     */
    private void parseFiles(BufferedReader reader, ContentXferXMLFileElement parent)
        throws IOException {
        
        String strLine = reader.readLine();
        while(strLine != null){
            
            if(strLine.startsWith(OPEN_END_TAG + FILES_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + FILE_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(parent, strLine);
                parseFile(reader, child);
            }            

            // advance to the next child element
            strLine = reader.readLine();
        }     
    }
  
    /**
     * Parses the file element and all child elements.
     */
    private void parseFile(BufferedReader reader, ContentXferXMLFileElement parent)
        throws IOException {
        
        String strLine = reader.readLine();
        while(strLine != null){
            
            if(strLine.startsWith(OPEN_END_TAG + FILE_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + PROPERTIES_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(parent, strLine);
                parseProperties(reader, child);
            }      
            else if(strLine.startsWith(OPEN_START_TAG + TARGET_TAG_NAME)){
                // A target is a single-line leaf: opening tag, text and closing tag must share one
                // line.
                addChild(parent, strLine);
            }

            // advance to the next child element
            strLine = reader.readLine();
        }     
    }
  
    /**
     * Parses the objects element and all child elements.
     */
    private void parseObjects(BufferedReader reader, ContentXferXMLFileElement parent)
        throws IOException {
        
        String strLine = reader.readLine();
        while(strLine != null){
            
            if(strLine.startsWith(OPEN_END_TAG + OBJECTS_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + OBJECT_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(parent, strLine);
                parseObject(reader, child);
            }            

            // advance to the next child element
            strLine = reader.readLine();
        }     
    }
  
    /**
     * Parses the object element and all child elements.
     */
    private void parseObject(BufferedReader reader, ContentXferXMLFileElement parent)
        throws IOException {
        
        String strLine = reader.readLine();
        while(strLine != null){
            if(strLine.startsWith(OPEN_END_TAG + OBJECT_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + PROPERTIES_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(parent, strLine);
                parseProperties(reader, child);
            }      
            else if(strLine.startsWith(OPEN_START_TAG + TARGET_TAG_NAME)){
                addChild(parent, strLine);                
            }      

            // advance to the next child element
            strLine = reader.readLine();
        }     
    }
  
    /**
     * Parses the properties element and all property child elements.
     */
    private void parseProperties(BufferedReader reader, ContentXferXMLFileElement parent)
        throws IOException {
        
        String strLine = reader.readLine();
        while(strLine != null){
            if(strLine.startsWith(OPEN_END_TAG + PROPERTIES_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + PROPERTY_TAG_NAME)){
                ContentXferXMLFileElement child = addChild(parent, strLine);                
                parseProperty(reader, child);
            }            

            // advance to the next child element
            strLine = reader.readLine();
        }     
    }
    
    /**
     * Parses the property element and its name and value child elements.
     */
    private void parseProperty(BufferedReader reader, ContentXferXMLFileElement parent)
        throws IOException {
        
        String strLine = reader.readLine();
        while(strLine != null){
            if(strLine.startsWith(OPEN_END_TAG + PROPERTY_TAG_NAME)){
                break;
            }
            else if(strLine.startsWith(OPEN_START_TAG + NAME_TAG_NAME)){
                // A name or value must be written on one line, for example "<name>format</name>".
                // The text is taken only from that line.
                addChild(parent, strLine);
            }            
            else if(strLine.startsWith(OPEN_START_TAG + VALUE_TAG_NAME)){
                addChild(parent, strLine);
            }            

            // advance to the next child element
            strLine = reader.readLine();
        }     
    }

    private ContentXferXMLFileElement addChild(ContentXferXMLFileElement parent, String strValue){
        // The whole raw line becomes the element definition, so its name and value come from that
        // line alone.
        ContentXferXMLFileElement child = new ContentXferXMLFileElement(strValue);
        parent.addChild(child);
        return child;        
    }
    
    /**
     * Visits the specified element and then visits all of its children.
     */
    private void parseElement(IXMLElement iElement) {
        if (iElement != null) {
            // The traversal is depth-first pre-order: a parent is visited before its children, and
            // the children in file order.
            m_iXMLVisitor.visitElement(iElement);

            Enumeration enumChildren = iElement.getChildren();
            // Leaf elements return null from getChildren, which ends the recursion.
            if (enumChildren != null) {

                IXMLElement iChildElement = null;
                while(enumChildren.hasMoreElements()) {
                    iChildElement = (IXMLElement) enumChildren.nextElement();
                    parseElement(iChildElement);
                }
            }
        }
    }
    
    private static NLSContentXfer s_lookup = new NLSContentXfer();
    
    /**
     * The string path leading to the ContentXfer IContentXferProperties XML file.
     */
    private String m_strXMLPropertyFilePath = null;

    /**
     * The IXMLVisitor that performs visiting operations for this parser.
     */
    private IXMLVisitor m_iXMLVisitor = null;
    }
