package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.ServiceProcessorSupport;
import com.seldevia.web.util.DfcUtils;

/**
 * Performs data processing (during preProcess) to an import rendition operation on
 * behalf of calls made by a service to it regarding the operation.
 */
public class ImportRenditionProcessor extends ServiceProcessorSupport
{
    /** Flag indicating whether the replica's source object should be updated. */
    private boolean m_updateReplicaSource = false;
    /** Client machine location for the content file */
    private IDfClientServerFile m_file;
    /** New object format to reflect destination */
    private String m_format;
    /** Object ID of the source document */
    private String m_objectId;
    /** Page modifier of the source document format */
    private String m_pageModifier;
    private String m_resourceForkFilePath;

    /**
     * Constructor.
     */
    public ImportRenditionProcessor() {
    }

    /**
     * Adds a rendition node to the service operation if a well formed
     * object id value is set. When the replica source is to be updated and
     * the object is a replica, the node is added for the remote object.
     */
    public void preProcess(IServiceOperation operation) throws ContentTransferException
    {
        try
        {
            // When the ID string does not parse as an object ID, no node is added and no error is
            // raised.
            IDfId dfId = new DfId(getObjectId());
            if (dfId.isObjectId())
            {
                IDfSession dfSession = getContext().getDfSession();
                // The local object is always fetched first, since it is needed to test isReplica.
                IDfSysObject sourceDoc = (IDfSysObject)dfSession.getObject(dfId);
                // Add the rendition to the operation's node that is associated to the source object.
                ImportRenditionOperation renditionOperation = (ImportRenditionOperation)operation;
                ImportRenditionNode node = null;
                // The node goes on the local object unless both the flag is set and the object is
                // a replica. In that case the rendition is added to the remote source object
                // instead.
                if (! getUpdateReplicaSource() || !sourceDoc.isReplica())
                {
                	node = renditionOperation.add(sourceDoc);
                }
                else
                {
                	node = renditionOperation.add((IDfSysObject) dfSession.getObject(sourceDoc.getRemoteId())); 
                }
                // The parameters are set after add; the operation reads them only when it
                // executes.
                node.setFormat(getFormat());
                node.setPageModifier(getPageModifier());
                // The node holds the same file instance as this processor, so later changes to it
                // show in the node.
                node.setFile(getFile());
            }
        }
        catch (DfException e)
        {
            throw new ContentTransferException(e);
        }
    }

	/**
	 * Refreshes the replica source object of this processor.
	 */
    public void postProcess(IServiceOperation operation) throws ContentTransferException
    {
    	try
    	{
	    	// This runs only with the flag set. When preProcess sent the rendition to the remote
	    	// source, the replica's reference is refreshed here; non-replicas are left as they
	    	// are.
	    	if (getUpdateReplicaSource())
	    	{
	    		IDfId id = DfcUtils.getClientX().getId(getObjectId());
	    		IDfSysObject sourceDoc = (IDfSysObject) getContext().getDfSession().getObject(id);
		        if (sourceDoc.isReplica())
		        {
		        	sourceDoc.refreshReference();
		        }
	    	}
    	}
    	catch (DfException e)
    	{
    		throw new ContentTransferException(e);
    	}
    }
    
    /**
     * Returns the file representing the rendition to be imported.
     * @return IDfClientServerFile
     */
    public IDfClientServerFile getFile() {
        return m_file;
    }

    /**
     * Sets the file representing the rendition to be imported.
     * @param file the rendition's content file.
     */
    public void setFile(IDfClientServerFile file) {
        m_file = file;
    }

    /**
     * Returns the format for the destination rendition.
     * @return String
     */
    public String getFormat() {
        return m_format;
    }

    /**
     * Sets the format for the destination rendition.
     * @param format
     */
    public void setFormat(String format) {
        m_format = format;
    }

    /**
     * Returns the object ID of the source sysObject in docbase.
     * @return String
     */
    public String getObjectId() {
        return m_objectId;
    }

    /**
     * Sets the object ID of the sysObject to import the rendition into.
     * @param objectId a well-formed source object ID.
     */
    public void setObjectId(String objectId) {
        m_objectId = objectId;
    }

    /**
     * Returns the page modifier as a string which will be used to further classify 
     * the importing rendition. 
     * @return String
     */
    public String getPageModifier() {
        return m_pageModifier;
    }

    /**
     * Sets the page modifier for the destination format.
     * @param pageModifier
     */
    public void setPageModifier(String pageModifier) {
        m_pageModifier = pageModifier;
    }
    
    /**
     * Returns the full path to the rendition's resource fork file.
     * @return String
     */
    public String getResourceForkFilePath() {
    		return m_resourceForkFilePath;
    }
    
    /**
     * Sets the full path to the rendition's resource fork file.
     * @param resourceForkFilePath String full path to the rendition's resource fork file.
     */
    public void setResourceForkFilePath(String resourceForkFilePath)
	{
		m_resourceForkFilePath = resourceForkFilePath;
	}

	/**
	 * Gets the flag indicating whether the replica's source object should be
	 * updated.
	 * 
	 * @return <code>true</code> if the replica's source object is updated.
	 */
	public boolean getUpdateReplicaSource()
	{
		return m_updateReplicaSource;
	}

	/**
	 * Sets the updateReplicaSource flag. By default, this flag is <code>false</code>.
	 * @param updateReplicaSource <code>true</code> if the replica's source
	 * object should be updated.
	 */
	public void setUpdateReplicaSource(boolean updateReplicaSource)
	{
		m_updateReplicaSource = updateReplicaSource;
	}
   
}
