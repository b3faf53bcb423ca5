package com.seldevia.webtop.app;

import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.webtop.Trace;

import java.io.Serializable;

/**
 * Maintains the location within the application docbase tree (folder and component hierarchies).
 * 
 * Location is a "path" to currently selected folder or component preceded by docbase or component name.
 * Here is the examples :
 *  /docbaseName/Temp/Projects/Office Activities
 *  docbaseName.componentId/componentPath
 *  
 * Example: 
 * 	"docbaseName.worklistview" 
 * 	"docbaseName.doclistview/Temp/Winter"
 * 
 * ComponentId identifies the id of the component associated with the tab selected 
 * in repository tree view. 
 * In general, it can be for example: "worklistview", "myproductsview", "mylibraryview" 
 *  
 */     
public class ApplicationLocation implements Serializable, Cloneable
{
    /** Application (docbase:component-id) location objects should be constructed for the first time
     * only within AppSessionContext.
     */
    ApplicationLocation() {
    }

    /**
     * Instances of this class must be consistent, create this object with strAppLocation initialized.
     * @param strAppLocation - application (repository-tab) location.
     */
	public ApplicationLocation(String strAppLocation)
	{
        // Rejects null and empty input before tokenizeLocation reads the first character.
        if(strAppLocation == null || strAppLocation.length() == 0)
        	throw new IllegalArgumentException("Application location cannot be null!");

        if(Trace.APPCONTEXT)
        {
            StringBuffer buf = new StringBuffer(512);
            buf.append("ApplicationLocation: client id = ");
            buf.append(ClientSessionState.getClientId());
            buf.append(", new appLocation = ");
            buf.append(strAppLocation);
            Trace.println(buf.toString());
        }

        tokenizeLocation(strAppLocation);
	}

	/** Creates a copy for AppSessionContext. */
    public Object clone() throws CloneNotSupportedException 
    {
        return super.clone();
    }

	/** Application location accessor method */
    public String getAppLocation() { return buildLocation(); }
    
    /** Application location mutator method */
    public void setAppLocation(String strAppPath)
    {
        if(Trace.APPCONTEXT)
        {
            StringBuffer buf = new StringBuffer(512);
            buf.append("ApplicationLocation: client id = ");
            buf.append(ClientSessionState.getClientId());
            buf.append(", set appLocation =");
            buf.append(strAppPath);
            Trace.println(buf.toString());
        }
        
        tokenizeLocation(strAppPath);
    }
    
    public void setAppLocation(String strDocbase, String strFolderPath)
    {
        if(strFolderPath == null) strFolderPath = "";
        // The capacity is exact, e.g. "repo" and "/Temp" give 1 + 4 + 5 = 10 characters for
        // "/repo/Temp".
        StringBuffer buf = new StringBuffer(strDocbase.length() + strFolderPath.length() + 1);
        buf.append('/');
        buf.append(strDocbase);
        buf.append(strFolderPath);
        setAppLocation(buf.toString());
    }

    public void setAppLocation(String strDocbase, String strComponentId, String strPath)
    {
        if(strPath == null) strPath = "";
        StringBuffer buf = new StringBuffer(strDocbase.length() + strComponentId.length() + strPath.length() + 1);
        // This builds the component form, e.g. "repo", "doclistview", "/Temp" give
        // "repo.doclistview/Temp".
        buf.append(strDocbase);
        buf.append('.');
        buf.append(strComponentId);
        buf.append(strPath);
        setAppLocation(buf.toString());
    }

    /**
     * Folder path mutator method.
     */
    public void setFolderPath(String strFolderPath) 
    {
        if(Trace.APPCONTEXT)
        {
            StringBuffer buf = new StringBuffer(512);
            buf.append("ApplicationLocation: client id = ");
            buf.append(ClientSessionState.getClientId());
            buf.append(", set folderPath = ");
            buf.append(strFolderPath);
            Trace.println(buf.toString());
        }
        
        // The docbase-or-component flag is not changed. The folder path affects the component
        // location only in docbase form.
        m_strFolderPath = strFolderPath; 
        updateComponentLocation();
    }
    
    /** Returns true if the location is a /docbase/path otherwise false. */
    public boolean isDocbaseLocation() { return m_bIsDocbasePathCurrent; }

    /** Returns true if the location is a docbase.componentid/path otherwise false. */
    public boolean isComponentLocation() { return !m_bIsDocbasePathCurrent; }
  
    /** Returns docbase name. */   
    public String  getDocbase() { return m_strDocbase; }
    
    /**
     * Returns current folder path.
     */
    public String getFolderPath() { return m_strFolderPath; }
    
    /** 
     * Returns current component identification or null if the current location is given as a /docbase/path.
     */
    public String getComponentId()
    {
        if(!m_bIsDocbasePathCurrent)
            return m_strCompId;
        return null;
    }
    
    /** 
     * Returns current component path if the current location is given as a docbase.componentid/compPath otherwise null. 
     */
    public String getComponentPath()
    {
        if(!m_bIsDocbasePathCurrent)
            return m_strCompPath;
        return null;
    }
    
    /**
     * Sets top node component id which is used as a prefix for all component paths.
     * @param strComponentId - top component id of a node.
     * @param fSetAsLocation - if true then the location for a node is set to strComponentId.
     */
    public void setTopAppLocationComponent(String strComponentId, boolean fSetAsLocation)
    {
        // The top component id prefixes the folder path when the component location is built for a
        // docbase location.
        m_strTopCompId = strComponentId;
        if(fSetAsLocation)
        {
            m_strCompId = strComponentId;
            m_strCompPath = null;
            m_strFolderPath = "";
            // Switching to this component keeps the docbase and clears the folder so no path from
            // the previous location remains.
            m_bIsDocbasePathCurrent = false;
        }
            
        updateComponentLocation();
    }
    
    //------------- Private methods from now on ----------------------------------------------------------        
	// Check the given string is a docbase.componentid/compPath or just /docbase/path
	private void tokenizeLocation(String strLocation)
	{
	    // Examples: "/repo/Temp/Winter" gives docbase "repo" and folder "/Temp/Winter"; "/repo"
	    // gives folder "". "repo.doclistview/Temp" gives docbase "repo", component "doclistview"
	    // and path "/Temp". An empty string throws StringIndexOutOfBoundsException at charAt(0).
	    int iPathStart;
	    if(strLocation.charAt(0) == '/') {
	        // This is a docbase-location string. 
            iPathStart = strLocation.indexOf('/', 1);
            if(iPathStart != -1) {
                m_strDocbase = strLocation.substring(1, iPathStart);                    
                m_strFolderPath = strLocation.substring(iPathStart);
            } else {
                m_strDocbase = strLocation.substring(1);
                m_strFolderPath = "";
            }
            m_bIsDocbasePathCurrent = true;
        } else {
            // The first '.' ends the docbase name. The component form requires a '.', otherwise
            // IllegalArgumentException is thrown.
            int iCompIdStart = strLocation.indexOf('.');
            if(iCompIdStart == -1) {
                throw new IllegalArgumentException("Malformed AppLocation: " + strLocation);
            }
            m_strDocbase = strLocation.substring(0, iCompIdStart);
            iPathStart = strLocation.indexOf('/', 1);
            if(iPathStart != -1) {
                m_strCompId = strLocation.substring(iCompIdStart + 1, iPathStart);
                m_strCompPath = strLocation.substring(iPathStart);
            } else {
                m_strCompId = strLocation.substring(iCompIdStart + 1);
                m_strCompPath = null;
            }
            // Fields of the other form are not cleared here. The flag decides which fields the
            // getters and buildLocation use.
            m_bIsDocbasePathCurrent = false;
        }
		updateComponentLocation();
	}
	
    // Builds a string of form docbase.componentid/compPath or just /docbase/path
    private String buildLocation()
	{
		// Must produce the same formats that tokenizeLocation parses, so a built location can be
		// fed back through setAppLocation.
		StringBuffer buf = new StringBuffer(100);
		if(m_bIsDocbasePathCurrent)
		{
			buf.append('/');
			buf.append(m_strDocbase);
			buf.append(m_strFolderPath);
		}
		else
		{
			buf.append(m_strDocbase);
			buf.append('.');
			buf.append(m_strCompId);
			if(m_strCompPath != null)
				buf.append(m_strCompPath);
		}		
		return buf.toString();
	}

    String getComponentLocation() { return m_strCompLocation; }
    
    /**
     * Rebuilds the component location and mirrors it into the client session attribute "location".
     * Example: top id "doclistview" plus folder "/Temp" gives "doclistview/Temp". An empty result
     * removes the attribute and leaves the field null.
     */
    private void updateComponentLocation()
    {
        m_strCompLocation = "";
        if(m_bIsDocbasePathCurrent)
        {
            if(m_strTopCompId != null)
                m_strCompLocation = m_strTopCompId;
            if(m_strFolderPath != null)
                m_strCompLocation += m_strFolderPath;
        }
        else
        {
            if(m_strCompId != null)
                m_strCompLocation = m_strCompId;
            if(m_strCompPath != null)
                m_strCompLocation += m_strCompPath;
        }
        if(m_strCompLocation.length() < 1)
        {
            ClientSessionState.removeAttribute(STR_CONTEXT_LOCATION);
            m_strCompLocation = null;
        }
        else
        {
            ClientSessionState.setAttribute(STR_CONTEXT_LOCATION, m_strCompLocation);
        }
    }

    private String m_strCompId = null;          // id of the component on current node
    private String m_strCompPath = null;        // related component path if any 
    
    private String m_strDocbase = null;         // current docbase
    private String m_strFolderPath = "";        // related folder path
    
    /**
     * True means the docbase and folder fields are current; false means the component id and path
     * are.
     */
    private boolean m_bIsDocbasePathCurrent = false;
    
    private String m_strTopCompId = null;
    private String m_strCompLocation = null;
    
    static final String STR_CONTEXT_LOCATION="location"; 
}
