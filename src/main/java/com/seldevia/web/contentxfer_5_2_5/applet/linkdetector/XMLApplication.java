package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.xml.common.DfApplication;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Glue class for the DfApplication class in DF and the document application class.
 *
 */
public class XMLApplication {

	// An instance of the DF XML application object
	private DfApplication.App m_app = null;

	// A hastable to store the Application Supporting Objects
    private Hashtable m_appSupportDocsObjectNameTable = null;
    // set once the support object names have been parsed
    boolean isAppSupportDocsObjectNameSet = false;

	/**
     * Default constructor
     */
	public XMLApplication() {
        m_appSupportDocsObjectNameTable = new Hashtable(10);
    }

	public void setApplication(DfApplication.App app){ m_app = app;}

    DfApplication.App getApplication(){ return m_app;}
    /**
     * Reads the objectNames for the Support document and puts them in a hastable
     * @param objectNameList
     */
    public void parseAndSetAppSupportDocsObjectNames(String objectNameList){
    	// Set even for a null or empty list, so it means the names were parsed, not that any
    	// exist.
    	isAppSupportDocsObjectNameSet = true;
    	if(objectNameList == null || objectNameList.length() == 0)
    		return;

		// Record the names of the supported documents.
		StringTokenizer tokenizer = new StringTokenizer(objectNameList, ";", false);
		String token = null;
		while (tokenizer.hasMoreTokens()){
			token = tokenizer.nextToken();
			m_appSupportDocsObjectNameTable.put(token, token);
		}
    }// parseAndSetAppSupportDocsObjectNames

    /**
     * checks to see if the objectName is one of the Supporting documents.
     * returns true if present and false otherwise.
     */
    public boolean isAppSupportDocsObjectNamePresent(String objectName){

    	// FIRST OPTIMIZED TRY.
    	// The normal case is where no dotted extension appears in the objectName.
    	// Hence we look for the main objectName first.
    	String validTarget;
    	// The exact name is checked first, then the name with its last dot suffix removed.
    	// "spec.dtd" matches "spec", and "a.b.c" is checked only as "a.b".
    	validTarget = (String)m_appSupportDocsObjectNameTable.get(objectName);

    	if(validTarget != null)
   			return true;

    	// Now if the objectName contains a '.' , the main objectName could be
    	// present as the substring. We make a search for Supporting Objects with this
    	// substring.
    	// Say "specObjectName.3" is present
    	int index = objectName.lastIndexOf('.');

    	if(index != -1)
    		validTarget = (String)m_appSupportDocsObjectNameTable.get(objectName.substring(0,index));

    	if(validTarget == null)
    		return false;
    	else
    		return true;
    }//isAppSupportDocsObjectNamePresent

    /**
     * did we set support objects?
     */
    public boolean isAppSupportDocsObjectNameSet(){
    	return isAppSupportDocsObjectNameSet;
    }

}// XMLApplication definition
