package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import com.seldevia.web.contentxfer_5_2_5.applet.parser.DOMParser;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.Document;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.Element;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.InputSource;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.Node;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.NodeList;
import com.seldevia.web.contentxfer_5_2_5.applet.parser.ParseException;
import com.seldevia.web.contentxfer_5_2_5.common.SafeXMLString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps a registry as an XML file named registry.xml in a chosen directory. Each key is an
 * element, nested by path, and each value is an attribute of that element. Reads and writes always
 * act on the single current key that openKey() sets, and the file is written back on closeKey() or
 * closeFile().
 */
public class RegistryXMLFile extends Registry
{
   private static final String NEWFILE_EXTENSION = ".new";
   private static final String BACKUPFILE_EXTENSION = ".bak";
   private static final String TEMPFILE_EXTENSION = ".bak";
   private static final String REGISTRY_FILENAME = "registry.xml";
   private static final int CREATE_FILES = 1;
   private static final int CLEANUP_FILES = 3;
    

   // local copy of Registry file object
   private File m_registryFile = null;
   // absolute name of the registry file
   private String m_registryFileName = null;
   // XML document representing the Registry file.
   private Document m_document = null;
   // The root element of the registry tree.
   private Element m_root = null;
   // Pointer to current key - really a pointer into the registry XML 
   // data structure.
   private Element m_currentKey = null;
   // dateStamp to check if the registry file has changed.
   private long m_registryFileStamp = 0;
   
   
   /**
    * This method will also be responsible for creating a new registry.
    * @param registryLocation the directory holding the registry file; created if missing
    * @param keyPath not used
    * @throws RegKeyException
    */
   public RegistryXMLFile(String registryLocation, String keyPath)
       throws RegKeyException
   {
	   log("RegistryXMLFile()");

     File regDir = new File(registryLocation);
     if(regDir.exists() == false)
     {
       if(regDir.mkdirs() == false)
       {
         // can't make the directory so we should throw an exception
         log("Registry directory " + regDir.getAbsolutePath() + " could not be created.");
         throw new RegKeyException(4096, "Error in path " + regDir.getAbsolutePath());
       }
     }
     else
     {
       if(regDir.isDirectory() == false)
       {
         // found a file with this name instead of a directory.
         log("Registry directory " + regDir.getAbsolutePath() + " exists but is not a directory");
         throw new RegKeyException(4096, "Error in path " + regDir.getAbsolutePath());
       }
     }
     
     // The file name is fixed, so two instances given the same directory share one file.
     // reloadRegistry() picks up changes made by the other instance, but only when a key is
     // opened.
     File registryFile = new File(regDir.getAbsolutePath() + File.separator + REGISTRY_FILENAME);
     // register the file name for the registry for use later.
     m_registryFile = registryFile;
     m_registryFileName = m_registryFile.getAbsolutePath();
     if(registryFile.exists() == false)
     {
       try
       {
         createNewRegistryFile(registryFile);
       }
       catch (IOException ioe)
       {
         throw new RegKeyException(ioe);
       }
     }
     // A freshly created file is parsed like any other file, so the empty shell from
     // emptyRegistry() must stay well-formed XML.
     loadRegistry();
   }
   
   /**
    * Load the registry into memory as an XML model
    * @throws RegKeyException
    */
   protected void loadRegistry()
     throws RegKeyException
   {
     DOMParser xmlParser = null;
     try
     {
       // Set up the parser
       xmlParser = new DOMParser(); 
       // The input stream is never closed here, so every load or reload leaves a file handle open
       // until it is collected.
       xmlParser.parse(new InputSource(new FileInputStream(m_registryFile)));
       // load the document handle
       m_document = xmlParser.getDocument();
       m_root = m_document.getDocumentElement();
     }
     catch(IOException ioe)
     {
       throw new RegKeyException(ioe);
     }
     catch (ParseException pe)
     {
       throw new RegKeyException(pe);
     }
   }
   
   /**
    * Reload the registry into memory if the file has changed on disk
    * @throws RegKeyException
    */
   protected void reloadRegistry()
     throws RegKeyException
   {
     // reload the registry only if the registry as changed on disk.
     if(m_registryFileStamp < m_registryFile.lastModified())
     {
       // If loadRegistry() throws, the stamp keeps its old value and the next openKey() tries
       // again.
       loadRegistry();
       // update the timestamp only in a successful reload of the registry.
       m_registryFileStamp = m_registryFile.lastModified();
     }
   }
   
   /**
     * closeFile()
     * Close the entire registry
     */
    public void closeFile()
      throws RegKeyException
    {
      log("**********");
      log("RegistryXMLFile.closeFile()");
      log("**********");
      // write the file to disk after a close
      writeFile();
    }    
    
    /**
     * Open the specified subkey
     */
    public void openKey (
      String subKey)
      throws RegKeyException
    {
      log("RegistryXMLFile.openKey(): " + subKey);
      if (m_currentKey != null)
      {
      }
      // check if the registry was updated out of this process; reload it if necessary.
      reloadRegistry();
      // create the path to the current key.
      m_currentKey = createPath(subKey);
    }
    
    /**
     * Checks if the specified string is the name of a subkey of the current 
     * key.  If subKey is null, a stack trace is dumped. 
     */
    public boolean isSubKey (String subKey)
      throws RegKeyException
    {
      log("RegistryXMLFile.isSubKey(): " + subKey);
      boolean bResult = false;
      
      // A null name only dumps a stack trace and then carries on into the lookup below.
      if (null == subKey) Thread.dumpStack();
      if (m_currentKey == null)
        throw new RegKeyException(4232);
      // Only the first child element with this tag counts, so a duplicate tag shadows any later
      // ones.
      bResult = (null != (m_currentKey.getFirstChildElement(subKey)));
      return bResult;
    }
    
    /**
     * Removes the specified value from the current key.
     */

    public void deleteValue (
      String name)
      throws RegKeyException
    {
      log("RegistryXMLFile.deleteValue()");
      if (null != m_currentKey)
      {
        m_currentKey.removeAttribute(name);
        return;
      }
      throw new RegKeyException(4232);
    }
    
    /**
     * Removes the specified subkey from the current key, including all its 
     * subkeys in the hierarchy.
     */

    public void deleteSubKey (
      String subKey)
      throws RegKeyException
    {
      log("RegistryXMLFile.deleteSubKey()");
      if (null != m_currentKey)
      {
        // Only the first matching child is removed. If the key is absent, the call returns without
        // error.
        Element thisChild = m_currentKey.getFirstChildElement(subKey);
        if (null != thisChild)
        {
          m_currentKey.removeChild(thisChild);
        }
        return;
      }
      throw new RegKeyException(4232);
      
    }
    
    /**
     * Removes all the subkeys under the current key.
     */


    public void deleteSubKeys ()
      throws RegKeyException
    {
      log("RegistryXMLFile.deleteSubKeys()");
      if (null != m_currentKey)
      {
        // Removing children while indexing forward shifts the list when the NodeList is live, so
        // the loop can skip every other child.
        NodeList children = m_currentKey.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
          m_currentKey.removeChild(children.item(i));
        }
        return;
      }
      throw new RegKeyException(4232);
    }
    
    /**
     * Closes the current key, and sets the current key to null.
     */

    public void closeKey ()
      throws RegKeyException
    {
      log("RegistryXMLFile.closeKey() ");
      // empty the pointer element
      m_currentKey = null;
      // write the file out.
      writeFile();
    }

    /**
     * Returns an enumeration of EnumValue objects, one for each value in the 
     * current key.
     */

    public Enumeration enumValues ()
      throws RegKeyException
    {
      log("RegistryXMLFile.enumValues() ");
      if (null != m_currentKey)
      {
        Vector vValues = new Vector();
        Properties prop = m_currentKey.getAttrs();
        for (Enumeration enu = m_currentKey.getAttrs().propertyNames(); enu.hasMoreElements();)
        {
          EnumValue enumVal = new EnumValue();
          String theKey = (String)enu.nextElement();
          enumVal.setValueName(theKey);
          // Values are reported as REG_NONE here, while hashValues() reports the same attributes
          // as REG_SZ. The attribute text is decoded as in getStringValue().
          enumVal.set(ValueInfo.REG_NONE, SafeXMLString.decode((String)prop.get(theKey)));
          vValues.addElement(enumVal);
        }
        return vValues.elements();
      }
      else
        throw new RegKeyException(4232);
    }

   
   /**
     * Returns an enumeration of the names of the subkeys of the current key.
     */

    public Enumeration enumSubKeys ()
      throws RegKeyException
    {
      Vector retVal = new Vector();
      log("RegistryXMLFile.enumSubKeys()");
      if (null != m_currentKey)
      {
        Node thisNode;
        log("Enumerating subKeys for " + m_currentKey.getNodeName() );
        NodeList children = m_currentKey.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
          thisNode = children.item(i);
          // only element nodes are subkeys
          if (1 == thisNode.getNodeType())
          {
            log("  adding Node name: " + thisNode.getNodeName());
            retVal.addElement(children.item(i).getNodeName());
          }
        }
        return retVal.elements();
      }
      else
        throw new RegKeyException(4232);
    }

    /**
     * Returns the int value for a given value name from the current key.
     */


    public int getIntValue (
      String name)
      throws RegKeyException
    {
      log("RegistryXMLFile.getIntValue()");
      if (null != m_currentKey)
      {
        // A missing (read as "") or non-numeric attribute holds no integer value.
        try
        {
          return (new Integer(m_currentKey.getAttribute(name))).intValue();
        }
        catch (NumberFormatException nfe)
        {
          throw new RegKeyNoSuchValueException(name);
        }
      }
      else
        throw new RegKeyException(4232);
      
    }

    /**
     * Sets an int value for the specified value name in the current key.  If the 
     * value does not exist, it is created.
     */


    public void setIntValue (
      String name,
      int data)
      throws RegKeyException
    {
      log("RegistryXMLFile.setIntValue() " + name + "=" + data);
      if (null != m_currentKey)
      {
        // Ints are stored as decimal text. For example, 42 becomes the attribute "42".
        m_currentKey.setAttribute(name, data + "");
      }
      else
        throw new RegKeyException(4232);
    }

    /**
     * Returns the string value for the specified value name in the current key.
     */

    public String getStringValue (
      String name)
      throws RegKeyException
    {
      log("RegistryXMLFile.getStringValue(): " + name);
      if (null != m_currentKey)
      {
        // This reverses the SafeXMLString.encode applied in setStringValue(). The quote entities
        // added by escape() are expected to be resolved by the parser when the file is read back.
        String retVal = SafeXMLString.decode(m_currentKey.getAttribute(name));
        log(" - returning: " + retVal);
        return retVal;
      }
      else
        throw new RegKeyException(4232);
    }

    /**
     * Sets the string value for a specified name in the current key.  If the value
     * does not exist, it is created.
     */

    public void setStringValue (
      String name,
      String data)
      throws RegKeyException
    {
      log("RegistryXMLFile.setStringValue() " + name + "=" + data);
      if (null != m_currentKey)
      {
        // The value is encoded first and then has its quotes escaped. This way the attribute can
        // be printed between either delimiter by print() without breaking the XML.
        m_currentKey.setAttribute(name, escape(SafeXMLString.encode(data)));
      }
      else
        throw new RegKeyException(4232);
    }
    
    /**
     * Not implemented; always returns an empty array.
     * @param name
     * @return
     */
    public byte[] getBinValue(String name) throws RegKeyException
    {
      log("RegistryXMLFile.getBinValue() NOT IMPLEMENTED");
      return(new byte[0]);
    }

    /**
     * Not implemented; does nothing.
     * @param name
     * @param abytesData
     */
    public void setBinValue(String name, byte[] abytesData) throws RegKeyException
    {
      log("RegistryXMLFile.setBinValue() NOT IMPLEMENTED");
    }

    /**
     * Returns a Hashtable of value information for the current key.
     */

    public Hashtable hashValues ()
      throws RegKeyException
    {
      log("RegistryXMLFile.hashValues()");
      if (null != m_currentKey)
      {
        Properties props = m_currentKey.getAttrs();
        String thisKey, thisValue;
        Enumeration en;
        Hashtable retVal = new Hashtable();
        for (en = props.propertyNames(); en.hasMoreElements();)
        {
          thisKey = (String)en.nextElement();
          thisValue = props.getProperty(thisKey);
          ValueInfo vi = new ValueInfo();
          // Every attribute is reported as REG_SZ with its text decoded as in getStringValue(). That
          // lets ValueInfo.asString() accept it.
          vi.set(ValueInfo.REG_SZ, SafeXMLString.decode(thisValue));
          retVal.put(thisKey, vi);
        }        
        return retVal;
      }
      else
        throw new RegKeyException(4232);
    }
    
    /**
     * Create the file if it doesn't already exist.
     * @param regFile the file to create
     * @throws IOException 
     */
    private void createNewRegistryFile(File regFile) 
      throws IOException
    {
      FileOutputStream fos;
      fos = new FileOutputStream(regFile);
      // The fresh file holds only a root "registry" element with an empty Common child.
      fos.write(emptyRegistry().getBytes("UTF8"));
      fos.close();
      // record the timestamp of the save
      m_registryFileStamp = m_registryFile.lastModified();
    }
    
    /**
     * Flushes the registry to disk; called by closeKey() and closeFile().
     */
    private void writeFile()
      throws RegKeyException
    {
        log("RegistryXMLFile.writeFile()");
        if(null == m_registryFile)
        {
          return;
        }
        // This lock only excludes writers within the same process. Reassigning m_registryFile
        // below means a later writer can lock a different File object.
        synchronized(m_registryFile)
        {
          try
          {
          // now, save the registry to file.
          File backupFile = new File(m_registryFile.getAbsolutePath() + BACKUPFILE_EXTENSION);
          // first delete the previous backup file
          if(backupFile.exists())
          {
            backupFile.delete();
          }
          // rename the current registry to a backup file
          m_registryFile.renameTo(backupFile);
          // reset the pointer
          m_registryFile = new File(m_registryFileName);
          FileOutputStream fos;
          fos = new FileOutputStream(m_registryFile);
          fos.write(print().getBytes("UTF8"));
          fos.close();
          log("RegistryXMLFile.writeFile(). File written");
          // record the timestamp of the save
          m_registryFileStamp = m_registryFile.lastModified();
        }
        catch(IOException ioe)
        {
          // Write errors are logged and reported to callers of closeKey() or closeFile(), and the
          // previous file is put back from the backup.
          log("RegistryXMLFile.writeFile() IOException: " + ioe);
          File backupFile = new File(m_registryFileName + BACKUPFILE_EXTENSION);
          if(backupFile.exists())
          {
            m_registryFile.delete();
            backupFile.renameTo(m_registryFile);
          }
          throw new RegKeyException(ioe);
        }
      }
      
    }
    
    /**
     * Create an empty registry "shell" for a brand 
     * new registry.
     * @return
     */
    private String emptyRegistry()
    {
      StringBuffer retVal = new StringBuffer();
      retVal.append("<registry>");
      retVal.append("<Common />");
      retVal.append("</registry>");
      return retVal.toString();
    }
    
    private Element createPath(String path)
    {
      StringTokenizer st = new StringTokenizer(path, "\\");
      String nextPathElement;
      Element currentNode = m_root;
      Element nextChild;
      while(st.hasMoreElements())
      {
        nextPathElement = st.nextToken();
        // get first child with the tag = nextPathElement
        nextChild = currentNode.getFirstChildElement(nextPathElement);
        if(null == nextChild)
        {
          // An Element built with a parent is expected to join that parent's tree, so new path
          // segments are attached as they are created.
          Element newElement = new Element(currentNode, nextPathElement);
          currentNode = newElement;
        }
        else
        {
          currentNode = nextChild;
        }
      }
      return currentNode;
    }
    
    // print the registry
    private String print()
    {
      StringBuffer retVal = new StringBuffer();
      print(retVal, m_root);
      return retVal.toString();
    }
    
    // recursive print
    private void print(StringBuffer out, Node node)
    {
      // is there anything to do? only element nodes are printed
      int type = node.getNodeType();
      // Only elements are printed, so text, comments and any other node kinds are dropped whenever
      // the file is rewritten.
      if(1 == type)
      {
        String thisName;
        String thisValue;
        out.append("\n<" + node.getNodeName() + " ");
        // print the attributes
        Properties atts = ((Element)node).getAttrs();
        for(Enumeration en = atts.propertyNames(); en.hasMoreElements();)
        {
          thisName = (String)en.nextElement();
          thisValue = atts.getProperty(thisName);
          // The delimiter is a single quote unless the value itself contains one, in which case a
          // double quote is used. Values escaped by escape() contain neither.
          String delimiter = "'";
          if(0 <= thisValue.indexOf(delimiter))
          {
            delimiter = "\"";
          }
          out.append("\n  " + thisName + "=" + delimiter + thisValue + delimiter);
        }
        out.append(">");
        // recurse through the children of this node
        NodeList children = node.getChildNodes();
        for(int i=0; i < children.getLength(); i++)
        {
          print(out, children.item(i));
        }
        out.append("\n</" + node.getNodeName() + ">");
      }
    }
    
    private void log(String inStr)
    {
    }
  /**
   * Replaces the following characters with the strings below:
   *   Character  XML Escaped Replacement String
   *   ---------  ------------------------------
   *   '          &apos;
   *   "          &quot;
   */
  private String escape(String strText)
  {
    String strReturn;
    
    // Null and empty input come back unchanged.
    strReturn = strText;
    if( strText != null && strText.length() != 0 )
    {
      StringBuffer strSafe = null;
      int          len     = strText.length();
      
      for( int i=0; i<len; i++ )
      {
        char c = strText.charAt(i);
        
        switch(c)
        {
          case '"':
            if( strSafe == null )
              strSafe = new StringBuffer( strText.length() + 16 );
            strSafe.append("&quot;");
            break;
            
          case '\'':
            if( strSafe == null )
              strSafe = new StringBuffer( strText.length() + 16 );
            strSafe.append("&apos;");
            break;
            
          // Every character is copied, so the buffer always exists after the first character. The
          // extra 16 chars of capacity cover growth from entity expansion.
          default:
            if( strSafe == null )
              strSafe = new StringBuffer( strText.length() + 16 );
            strSafe.append(c);
            break;
        } // end of switch(c)
      } // end of for( int i=0; i<len; i++ )
      if( strSafe != null )
        strReturn = strSafe.toString();
    }

    return strReturn;

  } // end of String escape( String strText )
  
  
}
