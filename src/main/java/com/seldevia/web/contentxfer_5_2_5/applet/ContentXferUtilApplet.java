/*
 * Answers checkout-related queries about local files for the page that hosts it, one query per
 * run. The operation code and the comma-separated object ids come from the setters or from the
 * "operation" and "objectId" applet parameters. executeImpl dispatches on the code to a private
 * handler. Simple queries return their answer as the result string. The list queries instead send
 * a string, or a Hashtable of Vectors, through sendDataToSink and return "true" or "false" to
 * signal success. Lookups go through ContentXferRegistryHelper and a RegistryCache over the
 * "Common\InlineDescendents" key, and file checks use java.io.File.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegistryCache;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ContentXferUtilApplet
  extends SecureApplet
{
    /**
     * Operation codes matched by executeImpl; the "operation" parameter or setOperation must
     * supply one of these values.
     */
    public static final int GET_CHECKOUT_FILE_PATH = 0;
    public static final int GET_INLINE_DESCENDANT_ROOT_ID = 1;
    public static final int IS_OBJECT_CHECKED_OUT = 2;
    public static final int GET_USER_DIRECTORY = 3;
    public static final int DELETE_CHECKEDOUT_ENTRY = 4;
    public static final int GET_CHECKOUT_PATHS_IF_FILES_EXIST = 5;
    public static final int GET_CLIENT_CHECKOUT_STATE_FOR_CANCEL = 6;
    public static final int GET_CLIENT_CHECKOUT_STATE_FOR_CHECKIN = 7;
    public static final int GET_CHECKOUT_PATHS_IF_FILES_EXIST_EX = 8;

    public void setOperation(int nOperation)
    {
        m_nOperation = nOperation;
    }

    public void setObjectId(String strObjectId)
    {
        m_strObjectId = strObjectId;
    }

    protected void initPermissions()
    {
        // Make sure we have everything we need to do our job
        addPrivilege("FullSystemAccess");
    }

    protected void initService()
    {
        // Retrieve an operation id and object id for use in initializing
        String strOperation = getParameter("operation");

        // A missing or empty parameter leaves any value set earlier through the setters in place;
        // the operation text must be a decimal integer.
        if (strOperation!=null && strOperation.length()>0)
            m_nOperation = Integer.valueOf(strOperation);

        String strObjectId  = getParameter("objectId");

        if (strObjectId !=null && strObjectId.length()>0)
            m_strObjectId = strObjectId;
    }

    protected String executeImpl()
    {
        String strResult = null;

        // An unknown code, including the initial -1, matches no case and yields null.
        switch (m_nOperation)
        {
            case GET_CHECKOUT_FILE_PATH:
                strResult = getCheckedOutFilePath();

                break;

            case GET_INLINE_DESCENDANT_ROOT_ID:
                strResult = getInlineDescendantRootId();

                break;

            case IS_OBJECT_CHECKED_OUT:
                // Boolean answers are turned into "true" or "false" because the result is returned
                // as text.
                Boolean result = new Boolean(isObjectCheckedOut());
                strResult = result.toString();

                break;

            case GET_USER_DIRECTORY:
                strResult = getUserDirectory();

                break;

            case DELETE_CHECKEDOUT_ENTRY:
                Boolean deleteResult = new Boolean(deleteCheckedOutEntry());
                strResult = deleteResult.toString();

                break;

            case GET_CHECKOUT_PATHS_IF_FILES_EXIST:
                strResult = getCheckedOutPathsIfFilesExist();

                break;

            case GET_CLIENT_CHECKOUT_STATE_FOR_CANCEL:
                strResult = getClientCheckoutStateForCancelCheckout();

                break;

            case GET_CLIENT_CHECKOUT_STATE_FOR_CHECKIN:
                strResult = getClientCheckoutStateForCheckin();

                break;
                
            case GET_CHECKOUT_PATHS_IF_FILES_EXIST_EX:
            	strResult = getCheckedOutPathsIfFilesExistEx();
            	
            	break;
            	
        }
 
        return strResult;
    }

    /**
     * Reports which of the given ids are checked-out roots of inline descendants and which are
     * inline descendants not checked out on their own, sent as two Vectors under fixed keys. With
     * no ids an empty Hashtable is sent. A lookup or send failure is printed and reported as
     * "false".
     */
    private String getClientCheckoutStateForCancelCheckout()
    {
        String strResult = null;

        try 
        {
            if (m_strObjectId!=null && m_strObjectId.length()>0)
            {
                Vector idsList = splitParameters(m_strObjectId, ",");

                Vector xmlVdmIds = new Vector();
                Vector xmlInlineIds = new Vector();

                retrieveXMLVdmClientData(idsList, xmlVdmIds, xmlInlineIds);

                xmlVdmIds.trimToSize();
                xmlInlineIds.trimToSize();

                Hashtable results = new Hashtable(2,1);

                results.put("xmlVdmsCheckedOutWithDesc", xmlVdmIds);
                results.put("xmlDocsCheckedAsInlineDesc", xmlInlineIds);

                this.sendDataToSink(results);

            }
            else
            {
                this.sendDataToSink(new Hashtable(0,1));
            }

            strResult = "true";
        }
        catch (ClassNotFoundException e)
        {
            System.out.println(e.toString());
            e.printStackTrace();
            strResult = "false";
        }
        catch (IOException e)
        {
          System.out.println(e.toString());
          e.printStackTrace();
          strResult = "false";
        } 
         catch (RegKeyException e)
        {
          System.out.println(e.toString());
          e.printStackTrace();
          strResult = "false";
        } 

        return strResult;
    }

    /**
     * Works like the cancel case but adds a third entry, "checkoutFilePaths", holding one readable
     * path or null per id in input order.
     */
    private String getClientCheckoutStateForCheckin()
    {
        String strResult = null;

        try 
        {
            if (m_strObjectId!=null && m_strObjectId.length()>0)
            {
                Vector idsList = splitParameters(m_strObjectId, ",");

                Vector xmlVdmIds = new Vector();
                Vector xmlInlineIds = new Vector();

                retrieveXMLVdmClientData(idsList, xmlVdmIds, xmlInlineIds);

                Vector filePaths = new Vector();

                retrieveCheckedOutPathsIfFilesExist(idsList, filePaths);

                filePaths.trimToSize();

                xmlVdmIds.trimToSize();
                xmlInlineIds.trimToSize();

                Hashtable results = new Hashtable(2,1);

                results.put("checkoutFilePaths", filePaths);
                results.put("xmlDocsCheckedAsInlineDesc", xmlInlineIds);
                results.put("xmlVdmsCheckedOutWithDesc", xmlVdmIds);
                this.sendDataToSink(results);

            }
            else
            {
                this.sendDataToSink(new Hashtable(0,1));
            }

            strResult = "true";
        }
        catch (ClassNotFoundException e)
        {
            System.out.println(e.toString());
            e.printStackTrace();
            strResult = "false";
        }
        catch (IOException e)
        {
          System.out.println(e.toString());
          e.printStackTrace();
          strResult = "false";
        } 
        catch (RegKeyException e)
        {
          System.out.println(e.toString());
          e.printStackTrace();
          strResult = "false";
        } 

        return strResult;
    }

   /**
    * Fills xmlVdmIds with the given ids that appear as the RootID value of some entry under
    * "Common\InlineDescendents". Fills xmlInlineIds with the given ids that are entry keys there
    * and have no checked-out file location of their own. A null output Vector skips that half of
    * the work.
    */
   private void retrieveXMLVdmClientData(Vector idsList, 
                                          Vector xmlVdmIds,
                                          Vector xmlInlineIds) throws RegKeyException
    {
        if ((xmlVdmIds != null) || (xmlInlineIds != null))
        {
            // Using hashtables to make lookups quick
            Hashtable xmlVdmLookup = new Hashtable();
            Hashtable xmlInlineLookup = new Hashtable();

            // Each id is stored as both key and value, so Hashtable.contains, which tests values,
            // matches the id itself.
            for (int i=0; i<idsList.size(); i++)
            {
                Object id = idsList.elementAt(i);
                if (xmlVdmIds != null)
                    xmlVdmLookup.put(id, id);
                
                if (xmlInlineIds != null)
    	                    xmlInlineLookup.put(id, id);
            }
    
            RegistryCache reg = new RegistryCache(8);
    
            for( Enumeration e = reg.enumKeys("Common\\InlineDescendents"); e.hasMoreElements(); )
            {
                String key = (String) e.nextElement();
                Properties props = reg.getKeyValues("Common\\InlineDescendents", key);
                String rootId = props.getProperty("RootID");
        
                // Removing a matched root means it is added at most once, even when several
                // entries share that root.
                if ((xmlVdmIds != null) && (rootId != null) && xmlVdmLookup.contains(rootId))
                {                                   
                    xmlVdmIds.addElement(rootId);
                    xmlVdmLookup.remove(rootId);
                }
                
                if ((xmlInlineIds != null) && xmlInlineLookup.contains(key))
                {
                    // check the descendent is not checked out with descendents
                    String strLocation = ContentXferRegistryHelper.getCheckedOutFileLocation(key);                
    
                    // A descendant that has its own checked-out location is left out of the inline
                    // list.
                    if (strLocation == null)
                    {                
                        xmlInlineIds.addElement(key);
                        xmlInlineLookup.remove(key);
                    }
                }

                // Stops scanning the registry once every id has been matched. When one output is
                // null its lookup stays empty, so only the other lookup decides when to stop.
                if (xmlInlineLookup.isEmpty() && xmlVdmLookup.isEmpty())
                	break;
                
            }
        }
    }

    private String getCheckedOutFilePath()
    {
        String strFilePath = null;

        // Returns null when no object id is set or the lookup throws; failures are only printed.
        try
        {
            if (m_strObjectId != null && m_strObjectId.length() > 0)
                strFilePath = ContentXferRegistryHelper.getCheckedOutFileLocation(m_strObjectId);
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }

	return strFilePath;
    }

    private String getInlineDescendantRootId()
    {
        String strRootId = null;

        try
        {
            // Same pattern: null for no id or a failed lookup, with the exception printed.
            if (m_strObjectId != null && m_strObjectId.length() > 0)
                strRootId = ContentXferRegistryHelper.getRootIdForInlineDescendant(m_strObjectId);
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }

        return strRootId;
    }

    private boolean isObjectCheckedOut()
    {
        boolean bIsCheckedOut = false;

        try
        {
            // Reports false both for an object that is not checked out and for a lookup that
            // throws.
            if (m_strObjectId != null && m_strObjectId.length() > 0)
                bIsCheckedOut = ContentXferRegistryHelper.isObjectCheckedOut(m_strObjectId);
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }

        return bIsCheckedOut;
    }

    private String getUserDirectory()
    {
        String strUserDir = null;

        try
        {
            strUserDir = ContentXferRegistryHelper.getUserDirectory();
        }
        catch (Exception e)
        {
            System.out.println(e); 
        }

        // In case the user has not "transferd" anything yet, the registry
        // will not contain "MyDocumentum..." information --> so return a default
        if ((strUserDir == null) || !canWriteDir(strUserDir))
        {
            // The fallback also applies when a registered directory exists but canWriteDir rejects
            // it; the parameter for the client's platform is passed through resolvePathVariables.
            if (ContentXferMgr.IS_WINDOWS_CLIENT)
                strUserDir = resolvePathVariables(getParameter("userLocationWindows"));
            else
                strUserDir = resolvePathVariables(getParameter("userLocationUNIX"));
        }

        return strUserDir;
    }

    private boolean deleteCheckedOutEntry()
    {
        boolean result = true;

        try
        {
            // Returns true unless removeCheckedOutEntry throws; the object id is passed on without
            // any emptiness check.
            ContentXferRegistryHelper.removeCheckedOutEntry(m_strObjectId, false);
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    private String getCheckedOutPathsIfFilesExist()
    {
        // Example: path1|null|path3|null|path5
        // For optimization: if the folder of a certain file is the same as the
        // folder of the previous file, then just store the file name + it's local
        // path under the previous folder
        // Example: path1|null|path3|null|%path5
        //                                 ^
        //                                 This is added because the folder of
        //                                 path5 is the same as the folder of
        //                                 path3.
        StringBuffer result = new StringBuffer("");
        // Example: ids resolving to the readable paths "C:\a\x.doc" and "C:\a\y.doc" give
        // "C:\a\x.doc|%\y.doc", because the second shares folder "C:\a" and the appended part
        // starts at the last separator.
        String strObjectId = null;
        String strFilePath = null;
        String strToAppend = null;

        try
        {
            if (m_strObjectId != null && m_strObjectId.length() > 0)
            {
                Vector objectIds = splitParameters(m_strObjectId, ",");
                String strPrevFolder = null; // used for the optimization described before
                
                for(int i=0; i<objectIds.size(); i++)
                {
                    strObjectId = (String) objectIds.elementAt(i);
                    strFilePath = ContentXferRegistryHelper.getCheckedOutFileLocation(strObjectId);
                    // An id with no recorded path or an unreadable file contributes "null" and
                    // leaves strPrevFolder unchanged, so the next file is still compared with the
                    // last real folder.
                    strToAppend = "null";
                    if (strFilePath != null && strFilePath.length() > 0)
                    {
                        File f = new File(strFilePath);
        
                        if (f.canRead())
                        {
                            int iLastSlash = strFilePath.lastIndexOf('/');
                            
                            // The forward slash is searched first, so backslashes are used only
                            // when the path contains no '/' at all.
                            if(iLastSlash == -1) // for windows clients
                                iLastSlash = strFilePath.lastIndexOf('\\');
                            
                            // A bare file name with no separator is written in full and does not
                            // update strPrevFolder.
                            if(iLastSlash == -1) // used for the optimization described before
                                strToAppend = strFilePath;
                            else
                            {
                                String strFolder = strFilePath.substring(0, iLastSlash);
                                
                                if (strFolder.equals(strPrevFolder))
                                    strToAppend = new StringBuffer().append("%").append(strFilePath.substring(iLastSlash)).toString();
                                else
                                    strToAppend = strFilePath;
                                
                                strPrevFolder = strFolder;
                            }
                        }
                    }
                                        
                    if (result.length() > 0)
                        result.append("|").append(strToAppend);
                    else
                        result.append(strToAppend);
                } // for(int i=0; i<objectIds.size(); i++)
            } // if (m_strObjectId != null && m_strObjectId.length() > 0)

            // With no ids an empty string is sent; the returned string only signals success.
            this.sendDataToSink(result.toString());
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            e.printStackTrace();
            return "false";
        }

        return "true";
    }

    /**
     * Sends one Vector of paths under "checkoutFilePaths"; with no ids an empty Hashtable is sent
     * instead.
     */
    private String getCheckedOutPathsIfFilesExistEx()
    {
        try
        {
            if (m_strObjectId != null && m_strObjectId.length() > 0)
            {
                Vector objectIds = splitParameters(m_strObjectId, ",");

                Vector filePaths = new Vector();

                retrieveCheckedOutPathsIfFilesExist(objectIds, filePaths);

                filePaths.trimToSize();

                Hashtable results = new Hashtable(1,1);

                results.put("checkoutFilePaths", filePaths);
                this.sendDataToSink(results);
            }
            else
            {
                this.sendDataToSink(new Hashtable(0,1));
            }
            
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            e.printStackTrace();
            return "false";
        }

        return "true";
    }

   /**
    * Appends exactly one element per id, in order, so index i of filePaths matches id i. A null
    * marks an id with no recorded path or an unreadable file. Does nothing for a null or empty id
    * list or a null output.
    */
   private void retrieveCheckedOutPathsIfFilesExist(Vector objectIds, Vector filePaths) throws RegKeyException
    {
        if ((filePaths != null) && (objectIds != null) && (objectIds.size() > 0))
        {
            String strObjectId = null;
            String strFilePath = null;

            for(int i=0; i<objectIds.size(); i++)
            {
                strObjectId = (String) objectIds.elementAt(i);
                strFilePath = ContentXferRegistryHelper.getCheckedOutFileLocation(strObjectId);
                if (strFilePath != null && strFilePath.length() > 0)
                {
                    File f = new File(strFilePath);

                    if (f.canRead())
                    {
                        filePaths.addElement(strFilePath);
                    }
                    else            
                        filePaths.addElement(null);
                }
                else
                {
                    filePaths.addElement(null);
                }
            }
        }
    }


    /**
     * Comma-separated id list as received; handlers split it with splitParameters before use.
     */
    private String m_strObjectId  = null;
    private int    m_nOperation   = -1;
}
