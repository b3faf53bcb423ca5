/*
 * Turns a character stream into a Document tree. parse skips leading whitespace and steps over an
 * XML declaration and a DOCTYPE. At the first other '<' it creates the Document and its root
 * Element, and the Element constructor parses that whole element recursively. parse then returns
 * at once, so text after the root element is never examined, while any other non-whitespace before
 * the root raises ParseException. getDocument stays null until a root element has been found,
 * including after empty or unreadable input. dump lists the parsed tree, and main parses a file
 * named on the command line.
 */
package com.seldevia.web.contentxfer.applet.parser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Stack;

public class DOMParser {


    public DOMParser() {
        m_document = null;
        m_rootNode = null;
    }
    
    
    public Document getDocument() {
        return m_document;
    }

    
    public void parse(InputSource is)
        throws ParseException
    {
        log ("parsing started ...");
        // The whole input is read into memory in one call, and InputSource closes the stream
        // afterwards.
        char[] ca = is.getChars();
        
        for (int i=0; i < ca.length; i++) 
        {
            char ch = ca[i];

            switch (ch) 
            {
            case ' ':
            case '\t':
            case '\r':
            case '\n':           
                break;
                
            case '<':

                if ( isXMLDecl( ca, i ) )
                {
                    // The returned index is the declaration's closing '>', and the loop's i++
                    // resumes just after it.
                    i = processXMLDecl(ca, i);
                }
                else if (isDoctype (ca,i))
                {
                    i = processDoctype(ca,i);
                }
                else
                {
                    // Create the document and then the root node
                    // (and the subsequent parsing of the entire document) 
                    // are all handled in the root Node constructor.
                    
                    m_document = new Document();
                    // The Element constructor appends the root to the document, which makes it the
                    // document element.
                    m_rootNode = new Element(m_document,ca,i); 
                   
                    // Done - bail                    
                    return;
                
                }
                break;
                    

            default:
                // Any character other than space, tab, CR and LF before the root element is
                // rejected.
                throw new ParseException ("Non-whitespace detected outside root element", ca, i);
            }   
        }  

    }

    public String dump()
    {
        StringBuffer retVal = new StringBuffer();
        // Preorder, so each element comes before its children. Attribute nodes are not in the
        // enumeration and are reached through getAttributeNode.
        Enumeration en = getDocument().getDocumentElement().getPreorderEnumeration();
        while(en.hasMoreElements())
        {
            Node thisNode = (Node)en.nextElement();
            // These spaces go only to log, never into retVal, so the returned string carries no
            // indentation.
            for(int i = 1; i < 2 * thisNode.getDepth(); i++)
                log (" ");
            if(thisNode.getNodeType() == Node.ELEMENT_NODE)
            {
                retVal.append("<" + thisNode.getNodeName());
                AttributeNode atts = ((Element)thisNode).getAttributeNode();
                // Elements built by name have no attribute node until setAttribute is called;
                // parsed elements always have one.
                if(null != atts)
                    retVal.append(atts.getNodeValue());
                retVal.append(">");
            } else
            if(thisNode.getNodeType() == Node.TEXT_NODE)
            {
                retVal.append("#text[" + thisNode.getNodeValue() + "]");
            }
        }
        retVal.append("********************************************************");
        return retVal.toString();
    }

    
    private boolean isXMLDecl(char[] ca, int index)
    {
        // Starts one past index so the '<' at index is not compared.
        return stringMatch(ca, index+1, "?xml");
    }
    
    private int processXMLDecl(char[] ca, int index) 
        throws ParseException
    {
        log("Processing XML declaration");
        int endIndex = -1;
        
        // The first '>' after the '<' ends the declaration, with no regard to quotes.
        for(int i = index; i < ca.length; i++)
        {
            if ('>' == ca[i])
            {
                endIndex = i;
                break;
            }        
        }
        
        if(-1 == endIndex)
            throw new ParseException("Unable to locate XML declaration close", ca, index);
            
        log("xml decl = %" + new String (ca, index, (1 + endIndex)-index) +"%");
        return  endIndex;
        
    }
    
    
    private int processDoctype (char[] ca, int index )
        throws ParseException
    {
        Stack s = new Stack();
        int endIndex = -1;
        
        // Nesting depth is tracked so that bracket pairs inside the DOCTYPE do not end it early.
        // For <!DOCTYPE a [<!ENTITY b 'c'>]> the depth goes 1, 2, 1, 0, and the final '>' is taken
        // as the end.
        for(int i = index; i < ca.length; i++)
        {
            if ('<' == ca[i])
                s.push (new Object());
            else
            if ('>' == ca[i])
                if (!s.isEmpty())
                    s.pop();
            
            if (s.isEmpty())
            {
                endIndex = i;
                break;
            }        
        }
        
        if(-1 == endIndex)
            throw new ParseException("Unbalanced <> processing doctype", ca, index);
            
        log("!DOCTYPE = %" + new String (ca, index, (1 + endIndex)-index) +"%");
        return  endIndex;
        
    }
    
    
    private boolean isDoctype(char[] ca, int index)
    {
        return stringMatch(ca, index+1, "!DOCTYPE");
    }

    
    private boolean stringMatch(char[] ca, int index, String matchString)
    {
        int length = matchString.length();
        
        // Keeps the String constructor from reading past the array end, for example when '<' is
        // the last character.
        if (index + matchString.length() > ca.length)
            return false;
            
        String compareStr = new String (ca,index,length);
            
        return compareStr.equals(matchString);
    
    }
    
    
    public static void log (String inStr)
    {
        // Output is printed only when this local flag is true; as set here, log writes nothing.
        boolean debug = false;
        
        if(debug)
            System.out.println(inStr);
    
    }
    
    
    public static void main (String[] args)
    {
        try
        {
            // args[0] must name a file, and no other argument is read.
            FileInputStream fis = new FileInputStream (args[0]);
    
            log ("File opened OK: " + args[0]);
            
            DOMParser dp = new DOMParser();
           
            dp.parse(new InputSource (fis));
    
            // Sanity check
             
            Node root = dp.getDocument().getDocumentElement();
             
            if (null == root)
            {
                log ("root element is null");
                // Exit status 1 marks failure here and in both catch blocks.
                System.exit(1);
            }
            
            
        }
        catch (FileNotFoundException e)
        {
            log ("DOMParser.main() exception: " + e);
            e.printStackTrace();
            System.exit(1);
        }
        catch (ParseException e)
        {
            log ("DOMParser.main() exception: " + e);
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    
    private Document m_document;
    private Node          m_rootNode;
}
