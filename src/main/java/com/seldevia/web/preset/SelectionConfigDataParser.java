package com.seldevia.web.preset;

import com.seldevia.fc.internal.xml.XMLUtilsFactory;
import com.seldevia.web.common.WrapperRuntimeException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Helper class to parse a Preset selection config data string.
 */
public class SelectionConfigDataParser implements IPresetConstants
{
    /** id attribute returned by parsing config file */
    private String m_id = null;
    
    /** the entry list picked up by the parser */
    private List<Entry> m_selection = new ArrayList<Entry>();
    
    /** the Element maintained by the parsing */
    private Element m_presetItemElement = null;

    /** C'tor based on the config data of a selection item.
     * @param selectionConfigData is the config data for a selection item
     */
    public SelectionConfigDataParser( String selectionConfigData )
    {
        // Parsing happens here, so a malformed string fails at construction with
        // WrapperRuntimeException.
        doParse( selectionConfigData );
    }
    
    /** retrieves the presetItem id parsed out of the configData string passed to the constructor.
     * @return the id attribute of the preset item object retrieved when the config string was parsed.
     *         The method returns null if no preset item was found in the config string.
     */
    public String getId()
    {
        return m_id;
    }
    
    /** retrieves the names of the selection entries described in the config data.
     * @return an unmodifiable list of entry.getName() String values.
     *  If no valid selection config string is passed to the constructor, an empty list
     *  is returned.
     */
    public List<String> getSelection()
    {
        List<String> names = new ArrayList<String>();
        
        for(Entry entry : m_selection)
        {
            names.add( entry.getName()  );
        }
        
        // Names are copied into a new list and wrapped, so later parser state does not alter the
        // result.
        return Collections.unmodifiableList( names );
    }
    
    /** retrieves the Preset item entry objects described in the config data.
     * @return an unmodifiable list of entry objects.
     *  If no valid selection config string is passed to the constructor, an empty list
     *  is returned.
     */
    public List<Entry> getSelectionEntries()
    {        
        return Collections.unmodifiableList( m_selection  );
    }   
    
    /**Retrieves the preset item node as a DOM element object.
     * @return an Element object representing the preset item
     *   if the node exists and null otherwise.
     *  If no valid selection config string is passed to the constructor, null
     *  is returned.
     */
    public Element getPresetItemElement()
    {
        return m_presetItemElement;
    }
    
    /** retrieves the text value of the element with the specified name in the preset item node.
     * @param  tagName  the name of the element to lookup in the Preset item.
     * @return the text string value, or null if there is no preset item node.
     * @throws WrapperRuntimeException if the element is missing.
     */
    public String getNodeValue(String tagName)
    {
        Element presetItemElement = getPresetItemElement();
        
        if (presetItemElement != null)
        {    
            Element nodeElement = getElementByTagName(presetItemElement, tagName);
            if ( nodeElement != null)
            {
               // Only the first matching descendant is read, including the preset item itself when
               // its tag matches.
               return getValue(nodeElement);
            }
            else
            {
               // Display illegal state
               throw new WrapperRuntimeException("configData string is missing: " + tagName + " element.");                                               
            }
        }
        
        return null;
    }
    
    /** Searches an element with the specified tag name, starting with the specified node
     * itself and then doing a depth-first search of its children. The first element
     * that satisfies the specified tag name is returned.
     * 
     * @param  parent  the parent Element node to search...
     * @param  tagName the name of the node to look for.
     * @return the found Element node or null if no node is found.
     */
     public static Element getElementByTagName(Node parent, String tagName)
     {
        // Non-element nodes such as text and comments end the search on their branch.
        if (parent == null || parent.getNodeType() != Node.ELEMENT_NODE)
        {
            return null;
        }
        
        // The check runs before the children, so the parent wins over any matching descendant.
        if (tagName.equals(parent.getNodeName()))
        {
            return (Element) parent;
        }
        
        NodeList children = parent.getChildNodes();
        if (children != null)
        {
        	 int len = children.getLength();
             for (int i = 0; i < len; i++)
             {
                 Element ele = getElementByTagName(children.item(i), tagName);
                 if ( ele != null)
                 {
                	 return ele;
                 }
             }
        }
        
        // still got nothing
        return null;      
     }
    
    /** helper method to parse the name and owner_name child nodes of an entry.
     * 
     * @param  parent The entry node from which the parse starts
     * @return an Entry built from the name and owner name values
     */
    protected Entry parseEntryChildNodes(Node parent)
    {
        String name = null;
        String ownerName = null;

        // Begin traversing to the child nodes        
        NodeList children = parent.getChildNodes();       
        int length = children.getLength();        
        for ( int i = 0; i < length; i++ )
        {
            Node node = children.item(i);
            if ((node != null)                
                && "name".equals(node.getNodeName()))
            {
            	// A name element with no text child yields null and the entry is then skipped by
            	// the caller.
            	name = getValue((Element)node);
            }
            else if ((node != null)                
                    && "owner_name".equals(node.getNodeName()))
            {
            	// getValue already trims; an owner_name element with no text leaves the owner name
            	// null.
            	ownerName = getValue((Element)node);
            }
        }
        
        // The owner name is passed as the second Entry argument, which doParse reads back through
        // getDescription.
        return new Entry(name, ownerName);
    }
    
    /** Helper method that gets the value of the node in consideration. For an element
     * it recurses into the first child until it gets to a TEXT_NODE node.
     * @param  root  the node to read the value from
     * @return the trimmed text value of the node, or null if there is none
     */
     private String getValue(Node root)
     {
        if ( root != null )
        {
            if ( root.getNodeType() == Node.ELEMENT_NODE )
            {
               // Only the first child is followed, so leading whitespace text or a comment ahead
               // of the text hides the value.
               Node node = root.getFirstChild();
               return getValue( node );
            }
            else if ( root.getNodeType() == Node.TEXT_NODE )
            {    
            	String str = root.getNodeValue(); 
                if (str != null)
                {
                    str = str.trim();
                }
                 
                return str;
            }
        }
        
        return null; 
     }
     
     private void  doParse( String  selectionConfigData )
     {
         try
         {
            m_presetItemElement = _getPresetItemElement(selectionConfigData);            
            
            if (m_presetItemElement != null)
            {
            	// getAttribute returns an empty string, not null, for a missing attribute, so the
            	// length check catches that case.
            	m_id = m_presetItemElement.getAttribute("id");
                
                if (m_id == null || m_id.length() == 0)
                {
                   throw new WrapperRuntimeException("configData string is missing: id attribute."); 
                }
    
                // Get the first selection element
                Node candidate = getElementByTagName(m_presetItemElement, "selection");
    
                if (candidate == null)
                {
                    throw new WrapperRuntimeException("configData string is missing: selection element.");                                               
                }
                
                // The entries element must be the very first child of selection; whitespace before
                // it causes the "missing entries" error.
                candidate = candidate.getFirstChild();
                if (candidate == null ||  !"entries".equals(candidate.getNodeName()))
                {
                    throw new WrapperRuntimeException("configData string is missing: entries element.");                                               
                }
                
                // Get the entry elements
                NodeList children = candidate.getChildNodes(); 
                int length = children.getLength();        
                for ( int i = 0; i < length; i++ )
                {
                    String nameVal = null;
                    String descriptionVal = null;
                    Node node = children.item(i);
                    if ((node != null) && "entry".equals(node.getNodeName()))
                    {
                        // An entry's own text is used as its name unless a child name element
                        // supplies one.
                        nameVal =  getValue((Element)node);
                        Entry selectionEntry = parseEntryChildNodes(node);
                        if (selectionEntry.getName() != null)
                        {
                            nameVal = selectionEntry.getName();
                            descriptionVal = selectionEntry.getDescription();
                        }
                    }
                    
                    // Non-entry children such as whitespace text leave nameVal null and are
                    // skipped.
                    if (nameVal != null)
                    {                       
                        nameVal = nameVal.trim();
                        m_selection.add(new Entry(nameVal, descriptionVal));
                    }
                }
            }
         }
         catch (SAXException se)
         {
            throw new WrapperRuntimeException(se);
         }
         catch (IOException ie)
         {
        	 throw new WrapperRuntimeException(ie);
         }
     }
     
      /** Method to extract the preset_item Element node from
       * a configData string.
       * 
       * Because the selection config data may contain an unescaped '&' symbol,
       * every '&' is escaped before parsing.
       * 
       * @return preset_item Element node or null if preset item node isn't found in the passed
       *              configData string. configData passed can also be null.
       */
      private static Element _getPresetItemElement(String selectionConfigData)
            throws SAXException, IOException
      {
          if ( selectionConfigData == null)
          {
              return null;
          }
          
          XMLUtilsFactory factory = new XMLUtilsFactory();
          DocumentBuilder parser = factory.getParserFactory().getDOMParser();
          if (parser == null)
          {
              throw new IllegalStateException("Fail to retrieve DOM parser");
          }    
          
          // Escape the & symbol
          String newSelectionConfigData = selectionConfigData.replace("&", "&amp;");
          StringReader sr = new StringReader( newSelectionConfigData );              
          Element actualElement = parser.parse(new InputSource(sr)).getDocumentElement();
          
          // The root may itself be preset_item or contain it anywhere below.
          return getElementByTagName(actualElement, "preset_item");
      }
}
