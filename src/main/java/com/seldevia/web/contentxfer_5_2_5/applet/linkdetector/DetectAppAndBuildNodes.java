package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.web.contentxfer_5_2_5.common.Base64;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.xml.common.DfAppLoader;
import com.seldevia.xml.common.DfApplication;
import com.seldevia.xml.common.DfLinkDetectionConfigHandler;
import com.seldevia.xml.common.DfParserFactory;
import com.seldevia.xml.common.IDfNodeTreeBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Hashtable;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Detects which XML application matches a local file and builds the node tree of the files it
 * references, using the servlet set by setServletURL for every server query.
 */
public class DetectAppAndBuildNodes
{
	/**
	 * Shared by all instances; setServletURL must be called before any method that builds a URL,
	 * since every request is constructed against this value.
	 */
	private static String s_servletURL;
    
    /**
     * Static and stateful: each request clears and refills its parameter list, so concurrent calls
     * from different threads would mix parameters.
     */
    private static XMLUtil        s_xmlUtil    = new XMLUtil();
    private static NLSContentXfer s_lookup     = new NLSContentXfer();
	/**
	 * Per-instance cache keyed by application id, so each application is downloaded and parsed at
	 * most once per detector.
	 */
	private 	   Hashtable   	  m_xmlAppCache = null;
	/**
	 * Application id meaning no application; findRelatedFiles adds the node but skips link
	 * detection for it.
	 */
	public  final static String   NULLID_STR = "0000000000000000";
    
	DetectAppAndBuildNodes()
	{  	
    	m_xmlAppCache = new Hashtable();
	} 
    public static void setServletURL(String url)
    {
        s_servletURL = url;
    }
    /**
     * Finds the XML application(s) and returns the results.
     * @param filePath
     * @param wantSingleApp - return at most one application if true
     * @return               the application list, or null if there is none
     * @throws IOException
     * @throws SAXException
     * @throws Exception
     */
    public String findXMLApplication(String filePath, boolean wantSingleApp) throws IOException, SAXException, Exception
    {
    	String xmlAppsName = null;	
        String parseableFileCategory = s_xmlUtil.getParseableFilesCategory(filePath);
        
        // Only files whose extension maps to a parseable category are accepted.
        if (parseableFileCategory == null)
            throw new Exception(filePath + s_lookup.getString("MSG_INVALID_PARSEABLE_FILE_EXT"));
         
        StringBuffer dtdSystemId = new StringBuffer();
        StringBuffer dtdPublicId = new StringBuffer();
        StringBuffer namespace   = new StringBuffer();
		StringBuffer rootElement = new StringBuffer();
		
	    XMLReader xmlReader      = DfParserFactory.newXMLReader();
        HandlerBase contentHandler = new HandlerBase(dtdSystemId, dtdPublicId, namespace, rootElement);
        FileInputStream fileInputStream = null;
        
		try
		{
          	xmlReader.setContentHandler(contentHandler);
            xmlReader.setErrorHandler(contentHandler);
            xmlReader.setEntityResolver(contentHandler);
			// The lexical handler is what delivers startDTD, which supplies the DTD ids and root
			// element name.
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", contentHandler);
            fileInputStream = new FileInputStream(filePath);
            InputSource inputSource = new InputSource(fileInputStream); 
            inputSource.setSystemId(new StringBuffer().append("file:").append(filePath).toString());
            // HandlerBase throws EndPrologException at the first element, so only the prolog is
            // read, not the whole file.
            xmlReader.parse(inputSource); //We are purposely ignoring EndPrologException
        }
        catch (EndPrologException epe)
		{
			//Do nothing. EndPrologException signals end of the file's prolog
		}
          finally
          {
              if (fileInputStream != null){
                  fileInputStream.close();
              }
          }
		StringBuffer xmlAppName = contentHandler.getXMLApplicationName();
		        
		// A dctm processing instruction naming exactly "Ignore" skips the server lookup and
		// returns null; any other name, or none, is sent to the server.
		if ((xmlAppName == null) || (xmlAppName.length() == 0) || (!xmlAppName.toString().equals("Ignore")))
		{
    	    String findApplicationURL = getFindApplicationURL(contentHandler, wantSingleApp, parseableFileCategory);
            xmlAppsName = (String)s_xmlUtil.getResultFromURLConnection(findApplicationURL, 1);
			 
			// An empty server reply is reported to callers as null.
			if (xmlAppsName.length() == 0)
			    xmlAppsName = null;
	    }

		return xmlAppsName;
    }
    /**
     * Finds all applications based on the parseableFileCategory
     * and returns the result.
     * @param filePath
     * @throws SAXException
     * @throws IOException
     * @throws Exception
     */
    public String findAllApplications(String filePath) throws Exception
    {
    	String xmlAppsName = null;
        String parseableFileCategory = s_xmlUtil.getParseableFilesCategory(filePath);
        
        if (parseableFileCategory == null)
            throw new Exception(filePath + s_lookup.getString("MSG_INVALID_PARSEABLE_FILE_EXT"));
            
        String findAllApplicationsURL = getFindAllApplicationsURL(parseableFileCategory);
        xmlAppsName = (String)s_xmlUtil.getResultFromURLConnection(findAllApplicationsURL, 1 );
        
        // An empty reply means no applications and is returned as null.
        if (xmlAppsName.length() == 0)
		    xmlAppsName = null;
            		        
        return xmlAppsName;
    }
	/**
    * Find all the files that are related to the file
    * 
    * @param filePath			the full path to the file
	* @param originalParentRef  the value of the file's URI reference in the parent file
	* @param isRootNode         boolean, is the file the root file
	* @param appId              the XML application's id
	* @param nodeMgr            the node manager for the tree
	*/
	public void findRelatedFiles(String filePath, String originalParentRef, boolean isRootNode, String appId,
		NodeMgr nodeMgr) throws SAXException, IOException, Exception
	{
		findRelatedFiles(filePath, null, originalParentRef, isRootNode, appId, nodeMgr);
	}
	/**
	* Find all the files that are related to the file
	* 
	* @param filePath			the full path to the file
	* @param objId				the content object objId
	* @param originalParentRef  the value of the file's URI reference in the parent file
	* @param isRootNode         boolean, is the file the root file
	* @param appId              the XML application's id
	* @param nodeMgr            the node manager for the tree
	*/
	public void findRelatedFiles(String filePath, String objId, String originalParentRef, boolean isRootNode,
		String appId, NodeMgr nodeMgr) throws SAXException, IOException, Exception
	{    
		// The root node carries the application id; other nodes are attached by their reference in
		// the parent.
		if (isRootNode)
			nodeMgr.addItemNodeAsRoot(filePath, appId);
		else
			nodeMgr.addItemNodeAsParent(originalParentRef);

		if (!appId.equals(DetectAppAndBuildNodes.NULLID_STR))
		{    
		    XMLApplication xmlApp = (XMLApplication)m_xmlAppCache.get(appId);
		    
			if (xmlApp == null)
			{
				xmlApp = new XMLApplication(); 
				m_xmlAppCache.put(appId, xmlApp);
			}
            
			// Both calls fill the cached XMLApplication on first use and reuse it afterwards.
			DfApplication.App app = getSerializedApplication(appId, xmlApp);
            setAppSupportDocsObjectNames(appId, xmlApp);		    	    	    	    
		    DfLinkDetectionConfigHandler handler = new DfLinkDetectionConfigHandler(filePath, app);		    
    		handler.setLinkDetectionModeToRemote();
				    
		    IDfNodeTreeBuilder nodeTreeBuilder = new NodeTreeBuilder(nodeMgr);
		    handler.setBuilder(nodeTreeBuilder);

			XMLReader xmlReader = DfParserFactory.newXMLReader();
			xmlReader.setContentHandler(handler);
            xmlReader.setDTDHandler(handler);
            xmlReader.setEntityResolver(new LinkDetectorEntityResolver(filePath, nodeMgr, xmlApp, handler));
            xmlReader.setErrorHandler(handler);
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			xmlReader.setProperty("http://xml.org/sax/properties/declaration-handler", handler);
			// Namespace processing is off, so handlers receive raw qualified names.
			xmlReader.setFeature("http://xml.org/sax/features/namespaces", false);
			
            FileInputStream fileInputStream = null;

			try
            {
				fileInputStream = new FileInputStream(filePath);
				
				InputSource inputSource = new InputSource(fileInputStream);
				inputSource.setSystemId(new StringBuffer().append("file:").append(filePath).toString());
				xmlReader.parse(inputSource);
			}
			catch (SAXException saxExcept)
			{
    			// A parse error is tolerated only for the root file when its application allows
    			// work in progress; otherwise it propagates.
    			if (!isRootNode || (app == null) || !app.wip.canAllowWIP()) throw saxExcept;
    			if (objId != null && objId.length() > 0)
    			{
    				//If the content object has a value set for a_category, then a sax exception for the
    				//master's file is really a bad parse which should be thrown up. So we will just
    				//re-throw the exception here.
    				String category = (String)getObjectSingleAttrValue(objId, "a_category");
    				// A non-empty a_category means the object was already categorised, so the
    				// parse error is raised instead of being treated as work in progress.
    				if (category != null && category.length() > 0)
    					throw saxExcept;
    			}
			}
			finally
			{
				if (fileInputStream != null)
					fileInputStream.close();
			}
		}
	}
	

	/**
	 * Loads and parses the XML application from the server.
	 * @param appId
	 * @param xmlApp
	 * @return   the parsed XML application
	 * @throws SAXException
	 * @throws IOException
	 */
	private DfApplication.App getSerializedApplication(String appId, XMLApplication xmlApp) throws SAXException, IOException 
	{
	    DfApplication.App app = xmlApp.getApplication();
		if (app == null)
    	{
	        DfAppLoader appLoader = new DfAppLoader();	        
    		// The DTD must be set on the loader before the application stream is parsed.
    		InputStream dtdStream = getDocbaseObjectBytes(appId, 4);
    		appLoader.setDTD(dtdStream);    		

    		InputStream appStream = getDocbaseObjectBytes(appId, 3);
    		app = (DfApplication.App) appLoader.parseApp(appStream, false);
    		xmlApp.setApplication(app);
    	}
	    return app;
	}
    /**
     * Returns a InputStream of the XML application or DTD as a Piece.
     * @param appId
     * @param operationType  i.e. xml application or DTD
     * @return               InputStream of the XML application or DTD
     * @throws IOException
     */
    private InputStream getDocbaseObjectBytes(String appId, int operationType ) throws IOException
    {
        // Operation 4 fetches the DTD and operation 3 the application definition for the given
        // application folder.
        s_xmlUtil.clearParameters();     

        s_xmlUtil.insertURLParameter("operation", operationType);                                
        s_xmlUtil.insertURLParameter("appFolderId", appId);
        String fileLoaderURL = s_xmlUtil.constructURL(s_servletURL); 
        
        InputStream appInputStream = (InputStream)s_xmlUtil.getResultFromURLConnection( fileLoaderURL, 2 );
        
        // The whole response is copied into memory so the connection stream is fully read before
        // parsing starts.
        byte[] buffer = new byte[4092];
        int totalNumberRead = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			while ((totalNumberRead = appInputStream.read(buffer)) != -1)
			{
		        baos.write(buffer, 0, totalNumberRead);
		        baos.flush();
			}
		}
		finally
		{
			baos.flush();
			baos.close();
		}

        return new ByteArrayInputStream(baos.toByteArray());
    }
     
     /**
      * Get an object's single attribute value from the repository.
      * @param objectId
      * @param attrName
      * @return          the attribute value
      * @throws IOException
      * @throws ClassNotFoundException
      */
     private Object getObjectSingleAttrValue(String objectId, String attrName) throws IOException, ClassNotFoundException
     {
       s_xmlUtil.clearParameters();     
       s_xmlUtil.insertURLParameter("operation", 6);                               
       s_xmlUtil.insertURLParameter("objectId", objectId);   
       s_xmlUtil.insertURLParameter("attributeValue", attrName);   
       String fileLoaderURL = s_xmlUtil.constructURL(s_servletURL); 
    
       InputStream attrInputStream = (InputStream)s_xmlUtil.getResultFromURLConnection( fileLoaderURL, 2 );
	   ObjectInputStream ois = null;
	   try
	   {
       		// Only java.lang.String may be deserialized; any other class in the stream raises
       		// InvalidClassException before it is loaded.
       		ois = new ObjectInputStream(attrInputStream)
       		{
       			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
       			{
       				if (!String.class.getName().equals(desc.getName()))
       					throw new InvalidClassException(desc.getName(), "Unexpected attribute value type");
       				return super.resolveClass(desc);
       			}
       		};
       		return ois.readObject();
	   }
	   finally
	   {
		   if (ois != null)
		   		ois.close();
	   }
    }
 
    /**
    * Creates the URL string to be executed on the server.
    * 
    */
    private String getFindApplicationURL(HandlerBase contentHandler, boolean wantSingleApp, String parseableFileCategory)
    {
        s_xmlUtil.clearParameters();
        String namespaceStr = checkStringBuffer(contentHandler.getNamespace());
		String rootElementStr  = checkStringBuffer(contentHandler.getRootElement());
		String dtdSystemIdStr   = checkStringBuffer(contentHandler.getDtdSystemId());
		// The identifiers and the application name are Base64 encoded, while namespace and root
		// element are sent as plain text.
		dtdSystemIdStr = Base64.encode(dtdSystemIdStr);
		String dtdPublicIdStr   = checkStringBuffer(contentHandler.getDtdPublicId());
		dtdPublicIdStr = Base64.encode(dtdPublicIdStr);
		String xmlAppNameStr    = checkStringBuffer(contentHandler.getXMLApplicationName());
		xmlAppNameStr = Base64.encode(xmlAppNameStr);
        String schemaStr        = checkStringBuffer(contentHandler.getSchema());
		schemaStr = Base64.encode(schemaStr);
     
        s_xmlUtil.insertURLParameter("operation", 1);                               
        s_xmlUtil.insertURLParameter("appName", xmlAppNameStr);
        s_xmlUtil.insertURLParameter("dtdSystemId", dtdSystemIdStr );
        s_xmlUtil.insertURLParameter("dtdPublicId", dtdPublicIdStr );
        s_xmlUtil.insertURLParameter("namespace", namespaceStr);
        s_xmlUtil.insertURLParameter("rootElement", rootElementStr);
        s_xmlUtil.insertURLParameter("returnSingleApp", String.valueOf(wantSingleApp));
        s_xmlUtil.insertURLParameter("fileCategory", parseableFileCategory);
		s_xmlUtil.insertURLParameter("schema", schemaStr);
        return s_xmlUtil.constructURL(s_servletURL);    
    }
    
    /**
     * Creates the URL string to be executed on the server finding all
     * available applications.
     * @param parseableFileCategory
     * @return   the URL string
     */
    private String getFindAllApplicationsURL(String parseableFileCategory)
    {
        s_xmlUtil.clearParameters();    
        s_xmlUtil.insertURLParameter("operation", 2);                          
        s_xmlUtil.insertURLParameter("fileCategory", parseableFileCategory);
        return s_xmlUtil.constructURL(s_servletURL);
    }
    /**
     * Set XML App's support documents object names
     * @param appObjId, String
     * @param xmlApp, XmlApplication
     */
    private void setAppSupportDocsObjectNames(String appObjId, XMLApplication xmlApp)
        throws IOException     
    {
        // Support document names are fetched only once per cached application.
        if (xmlApp.isAppSupportDocsObjectNameSet() )
            return; 
            
        s_xmlUtil.clearParameters();
        s_xmlUtil.insertURLParameter("operation", 5);                                
        s_xmlUtil.insertURLParameter("appFolderId", appObjId);
        String suppDocsURL = s_xmlUtil.constructURL(s_servletURL); 
        String supportDocsNames = (String)s_xmlUtil.getResultFromURLConnection( suppDocsURL, 1 ); 
        xmlApp.parseAndSetAppSupportDocsObjectNames(supportDocsNames); 
    }
    
    /**
     * Checks the StringBuffer for null, convert it to a String and trims
     * any leading or trailing white spaces. 
     * @param buffer
     * @return			the trimmed String
     */
    private String checkStringBuffer(StringBuffer buffer)
    {
        String retval = null;
        if (buffer != null)
        {	    
        	retval = buffer.toString().trim();
			// A literal "null" text, in any case, is treated the same as a missing value.
			if (retval.equalsIgnoreCase("null"))
				retval = null;
		}
		return retval;
	 }
}
