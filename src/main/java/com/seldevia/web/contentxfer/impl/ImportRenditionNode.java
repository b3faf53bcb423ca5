/*
 * Holds what is needed to add one rendition to a repository object: the target object's ID, the
 * content file, format, page modifier and an optional resource fork. It is created by an
 * ImportRenditionOperation, which reads these values when it adds the rendition. The target object
 * is looked up through that operation's session on first use and then cached.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.web.util.DfcUtils;

public class ImportRenditionNode {

    private ImportRenditionOperation m_operation;

    //rendition's content path
    private IDfClientServerFile m_file;
    
    //rendition's resource fork path
    private IDfFile m_resourceFork;
    
    private String m_pageModifier;    
    
    //rendition's format
    private String m_format;
    private IDfId m_objectId;    
    private IDfSysObject m_sysObj;
    
    protected ImportRenditionNode(ImportRenditionOperation operation, IDfId objectId) {
    	m_operation = operation;
    	m_objectId = objectId;
    }
    
    /**
     * Takes the ID from the given object and caches the object itself, so getObject needs no
     * session lookup.
     */
    protected ImportRenditionNode(ImportRenditionOperation operation, 
    		IDfSysObject obj) throws DfException { 
    	this(operation, obj.getObjectId());
    	m_sysObj = obj;
    }
    
    public IDfId getObjectId() throws DfException {
    	return m_objectId;
    }
    
	public IDfSysObject getObject() throws DfException {
		// A node built from an ID alone loads its object on the first call through the owning
		// operation's session; later calls reuse the cached object.
		if (m_sysObj == null) {
			m_sysObj = (IDfSysObject) getOperation().getDfSession().getObject(getObjectId());
		}
		return m_sysObj;
	}

	public IDfClientServerFile getFile() {
		return m_file;
	}
	
	public void setFile(IDfClientServerFile file) {
		m_file = file;
	}
	
	public String getPageModifier() {
		return m_pageModifier;
	}
	
	public void setPageModifier(String pageModifier) {
		m_pageModifier = pageModifier;
	}
	
	public String getFormat() throws DfException {
		return m_format;
	}
	
	public void setFormat(String format) {
		m_format = format;
	}
	
	public String getResourceFork() throws DfException {
		// Returns null when no resource fork was set.
		return (m_resourceFork != null) ? m_resourceFork.getFullPath() : null;
	}
	
	public IDfFile getResourceForkFile() throws DfException {
		return m_resourceFork;
	}
	
	public void setResourceFork(String resourceFork) throws DfException {
		// Turns the path into a file handle, whose full path getResourceFork later returns.
		m_resourceFork = DfcUtils.getClientX().getFile(resourceFork);
	}
	
	protected ImportRenditionOperation getOperation() {
		return m_operation;
	}
}
