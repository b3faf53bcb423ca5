/*
 * After a normal check-in completes, regenerates the stored content of a newly checked-in "odt"
 * form instance through the print form service. The work runs under a lock on this class, the same
 * lock the checkout processor takes. Both temporarily set the JVM-wide DocumentBuilderFactory
 * system property to a specific Xerces implementation and then put the prior value back.
 * Operations that are not check-ins, or that were aborted, get only the parent's post-processing.
 */
package com.seldevia.webcomponent.xforms.checkin;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.services.xforms.IPrintFormService;
import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.webcomponent.library.contenttransfer.checkin.CheckinProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PrintFormCheckinProcessor extends CheckinProcessor {
	 @Override
	 public void postProcess(IServiceOperation serviceOperation) throws ContentTransferException {
	        // Call parent postProcess
		 super.postProcess(serviceOperation);
		 IDfOperation dfOperation = serviceOperation.getDfOperation();
	        
		 if (dfOperation instanceof IDfCheckinOperation && !dfOperation.isAborted()){
			 
			 ByteArrayOutputStream oStream= new ByteArrayOutputStream();
			 // The system property is global to the JVM, so holding this lock keeps two threads
			 // from interleaving their set and restore of it.
			 synchronized (PrintFormCheckinProcessor.class) {
			 String documentBuilderFactoryClassName = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
		        try {
		        	System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl"); 
		        	 IDfCheckinNode cNode = (IDfCheckinNode ) getDfOperationNode(); // get IDfCheckinNode from the operation
		        	  // Only nodes whose format is "odt" are reprocessed; for others the property
		        	  // is still swapped and restored, but nothing else happens.
		        	  if (cNode != null && "odt".equals(cNode.getFormat())){
		        		  IDfSession session=getContext().getDfSession();
		        		  IDfClient dfClient = DfClient.getLocalClient();
		        		  IPrintFormService service=  (IPrintFormService ) dfClient.newService(IPrintFormService.class.getName(), session.getSessionManager());
		        		  IDfId formInstanceId=cNode.getNewObjectId();
		        		  IDfSysObject formInstance=(IDfSysObject)session.getObject(formInstanceId);
		        		  ByteArrayInputStream content=formInstance.getContent();
		        		  // Copies the new object's content into the stream the finally block
		        		  // closes; when nothing is copied, the initial empty stream is closed
		        		  // instead.
		        		  oStream =StringUtility.getOutputStream(content);
		        		  // A null template id is passed here, whereas checkout looks the template
		        		  // up from the instance's relation.
		        		  service.updateFormInstanceContent(formInstanceId, null, oStream, "odt",session.getDocbaseName());
		        	  }
		        	
					
				} catch (Exception e) {
					DfLogger.error(this, e.getMessage(), null, e);
					// Any failure is logged and rethrown as a ContentTransferException after the
					// finally block has restored the property.
					throw new ContentTransferException(e);
				}
				finally {
					try {
						oStream.close();					
					} catch (IOException e) {
						DfLogger.error(this, e.getMessage(), null, e);
						
					}
					
					// Restores the previous factory class, or clears the property if none was set,
					// so other XML parsing in the JVM sees its original setting.
					if(null!=documentBuilderFactoryClassName)
						System.setProperty("javax.xml.parsers.DocumentBuilderFactory", documentBuilderFactoryClassName);  
		            else
		            	System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
						
				}
			 }
		 }
		
	 }
}
