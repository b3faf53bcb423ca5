/*
 * Customizes the inherited node-management component in two ways. After the parent has
 * initialized, it hides the breadcrumb control. It also offers three configuration entries only
 * when the current docbase defines the type bam_gen_config, and leaves every other component id to
 * the parent class.
 */
package com.seldevia.webcomponent.library.imaging.administration.nodemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class NodeManagement extends com.seldevia.webcomponent.admin.nodemanagement.NodeManagement
{      
   /**
    * Type name probed in canAddComponent; whether it exists in the docbase is the only test
    * applied to the three ids below.
    */
   public static final String BAM_GEN_CONFIG_TYPE = "bam_gen_config";
   public static final String BAMGENCONFIG = "bgeneralconfig";
   public static final String BAMSCHEDULARCONFIG = "schedularconfig";
   public static final String BAMSDTSYNC = "sdtsync";
   
   public void onInit(ArgumentList arglist)
   {
      super.onInit(arglist);
      
	  // Disabling breadcrumb
	  Breadcrumb breadcrumb = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
      breadcrumb.setVisible(false);      
   }

   
   protected boolean canAddComponent(String sComponentId)
   {
      if(sComponentId != null && (BAMGENCONFIG.equals(sComponentId) ||
    		  					  BAMSCHEDULARCONFIG.equals(sComponentId) ||    		  					  
    		  					  BAMSDTSYNC.equals(sComponentId)))
      {
    	 // A session is fetched on each call and released in finally, so the check reflects the
    	 // docbase at that moment; a DfException leaves bIsBamInstalled false and hides the entry.
    	 IDfSession session = null;
         boolean bIsBamInstalled = false;
         try
         {
            session = 
                     SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
    		 IDfType type = session.getType(BAM_GEN_CONFIG_TYPE);
    		 if ( type != null )
    		 {
    			 bIsBamInstalled = true;
    		 }
         }
         catch(DfException dfe)
         {
         }
         finally
         {
            if(session != null)
               SessionManagerHttpBinding.getSessionManager().release(session);
         }
         return bIsBamInstalled;
      }
      else
      {
    	  return super.canAddComponent(sComponentId);
      }      
   }
}
