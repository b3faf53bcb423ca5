/*
 * Before a form instance is checked out, rebuilds its stored "odt" content from its form template.
 * For an id that parses as an object id, it finds the template through the instance's
 * dm_xfm_instance_form relation. It then asks the print form service for the instance's form
 * content, passing the current user's roles in an external context, and writes that content back
 * to the instance. As in the checkin processor, the DocumentBuilderFactory system property is
 * swapped under the shared class lock and restored in finally.
 */
package com.seldevia.webcomponent.xforms.checkout;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.services.xforms.IPrintFormService;
import com.seldevia.tools.context.ExternalContext;
import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.impl.CheckoutProcessor;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.xforms.checkin.PrintFormCheckinProcessor;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Document;

public class PrintFormCheckoutProcessor extends CheckoutProcessor {

	/* (non-Javadoc)
	 * @see com.seldevia.web.contentxfer.impl.CheckoutProcessor#preProcess(com.seldevia.operations.contentpackage.IDfContentPackage)
	 */
	@Override
	public void preProcess(IDfContentPackage contentPackage) throws ContentTransferException {
		
		super.preProcess(contentPackage);
	    IDfId objectId = new DfId(getObjectId());
	    // Ids that are not valid object ids skip the rebuild entirely.
	    if (objectId.isObjectId()){
	    	// The lock is the one the print form checkin and creation take around the same property.
	    	synchronized (PrintFormCheckinProcessor.class) {
	    	String documentBuilderFactoryClassName = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
	        try {
				IDfSession session=getContext().getDfSession();
				IDfClient dfClient = DfClient.getLocalClient();
				System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl"); 
				IPrintFormService service=  (IPrintFormService ) dfClient.newService(IPrintFormService.class.getName(), session.getSessionManager());
				// Null when the instance has no template relation; the null is then passed to both
				// service calls.
				IDfId formTemplateId=getFormTemplateIdFromInstance(session,objectId);
				ExternalContext externalContext = new ExternalContext();
				Context context = new Context();
				
				// The roles of the user bound to the current web session are stored under "role"
				// for the service's form rendering.
				externalContext.set("role", XForms.getRoleService(context).getRolesOfUser(SessionManagerHttpBinding.getSessionManager(),SessionManagerHttpBinding.getCurrentDocbase(), SessionManagerHttpBinding.getUsername()));
				java.io.ByteArrayInputStream doc=service.getFormContentPerInstance(objectId, formTemplateId, externalContext, "", false, session.getDocbaseName());
				ByteArrayOutputStream contentStream = StringUtility.getOutputStream(doc);
				service.updateFormInstanceContent(objectId, formTemplateId, contentStream, "odt",session.getDocbaseName());
			} 
	        catch (DfException e) {
	            // A repository error is only logged, so checkout proceeds without an exception;
	            // any other exception aborts it with a ContentTransferException.
	            DfLogger.error(this, e.getMessage(), null, e);
	        } 
	        catch (Exception e) {
	        	DfLogger.error(this, e.getMessage(), null, e);
	        	throw new ContentTransferException(e);
			}
	        finally {
	        	 if(null!=documentBuilderFactoryClassName)
	        		 System.setProperty("javax.xml.parsers.DocumentBuilderFactory", documentBuilderFactoryClassName);  
	             else
	            	 System.clearProperty("javax.xml.parsers.DocumentBuilderFactory"); 	
				}		        	  
	    	}
	    }
	}
	

	/**
	 * Returns the child_id of the first relation of this type under the instance, or null when
	 * there is none. The collection is closed on every path, including both returns.
	 */
	private  IDfId getFormTemplateIdFromInstance(IDfSession session,IDfId formInstanceId) throws DfException{

		  IDfCollection collection = null;
		   try{
	            collection = session.getObject(formInstanceId).getChildRelatives("dm_xfm_instance_form");
	            if (!collection.next()){
	                return null;
	            }else{
	                return collection.getId("child_id");
	            }
	            }finally{
	            if (collection != null){
	                collection.close();
	            }
	        }
		
	}
}
