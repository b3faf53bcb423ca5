package com.seldevia.web.formext.control.media;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ThumbnailService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ImageTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ThumbnailTag
    extends ImageTag
{
    private String m_strObjectId;
    
    public void release()
    {
    	super.release();
    	m_strObjectId = null;
    }
    
    public void setObjectid(String strObjectid)
    {
    	m_strObjectId = strObjectid;
    }
    
    /**
     * Method getControlClass...
     *
     * @return Class
     */
    protected Class getControlClass() 
    {
        return com.seldevia.web.formext.control.media.Thumbnail.class;
    }
    
    /**
     * This method is used to return valid datafield tag 
     * implementation
     * 
     * @param clazz
     * @return boolean
     */
    protected boolean isDatafieldHandlerClass(Class clazz) 
    {
        return clazz.equals(ThumbnailTag.class);
    }
    
    /**
     * Method setControlProperties...
     *
     * @param control
     */
    protected void setControlProperties(Control control) 
    {
        super.setControlProperties(control);
        Thumbnail image = (Thumbnail)control;
        
        // A resolved datafield takes priority over the objectid attribute; if the datafield
        // resolves to null the attribute is not used as a fallback.
        if (getDatafield() != null && isDatafieldHandlerClass(ThumbnailTag.class))
        {
            /* Only attempt to bind if we know handled it
             * or if object was created to be handled and happens to have gone unhandled
             * Don't want to handle the class outside of this scope for performance reasons.
             */	
            String objid = resolveDatafield(getDatafield());
            if (objid != null)
            {
            	 image.setObjectId(objid);
            }
        }
        else
        {  
        	if ( m_strObjectId != null ) image.setObjectId(m_strObjectId);
        }
    }
    
    /**
     * Method renderEnd...
     *
     * @param out
     * @throws java.io.IOException
     */
    protected void renderEnd(JspWriter out) throws IOException
    {
    	// Test to see if we have a thumbnail service available for this docbase
        Thumbnail thumbnail = (Thumbnail)getControl();  
        // The thumbnail renders only when the control is visible, the media server is available
        // for the current docbase, and a URL is found; otherwise nothing is written.
        String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();

        // The decision to show a thumbnail is based on the total running state
        // of the thumbnail service and availability on a per docbase basis
        if (thumbnail.isVisible() == true &&  ThumbnailService.isMediaServerAvailable(docbaseName) == true) 
        {        	            
            String src = getThumbnailUrl(thumbnail.getObjectId());

            if ( src != null ) 
            {
                thumbnail.setSrc(src);

                // The parent's end rendering is skipped when no URL exists, so no image markup is
                // emitted at all.
                super.renderEnd( out );
            }
        }        
    }
    
    /**
     * Method getThumbnailUrl...
     *
     * @param objid
     * @return String
     */
    private String getThumbnailUrl(String objid) 
    {
        String thumbnailUrl=null;
        
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session=null;
        IDfCollection collection=null;
        try 
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            
            StringBuffer queryStr = new StringBuffer(256);
            // The (all) form also searches non-current versions, so ids of older versions still
            // resolve.
            queryStr.append("select r_object_id, thumbnail_url ");
            queryStr.append("from dm_sysobject(all) where r_object_id=id('");
            // escape quotes so the id cannot break out of the DQL literal
            queryStr.append(objid == null ? null : objid.replace("'", "''"));
            queryStr.append("')");
            
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(queryStr.toString());
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            
            // Only the first row is read; with no match the URL stays null and nothing is
            // rendered.
            if (collection.next()) 
            {
                thumbnailUrl = collection.getString("thumbnail_url");
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Faile to read thumbnail url", e);
        }
        finally
        {
            // The nested finally releases the session even when closing the collection throws.
            try
            {
                if (collection != null)
                {
                    collection.close();
                }
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException("Failed to close collection", e);
            }
            finally
            {
	            if (session != null)
	            {
	               sessionManager.release(session);
	            }
            }
        }
        return thumbnailUrl;
    }
}
