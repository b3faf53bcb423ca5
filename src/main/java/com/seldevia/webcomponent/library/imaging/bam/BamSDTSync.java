/*
 * Lets an administrator synchronize or drop BAM SDT configurations through a lazily obtained
 * BamDataSynchronizationService. onInit fills two drop-down lists from the service: the delete
 * list from getAllSdtNames and the sync list from getAllCsSdtNames. onSave acts on whichever of
 * three radio controls is selected and then refills both lists. The service is cached in
 * m_bamSyncService; a null service leaves the lists empty during initialization and makes saving
 * fail with MSG_BAM_SYNC_SERVICE_ERROR.
 */
package com.seldevia.webcomponent.library.imaging.bam;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.dashboard.bam.BamUserAdapter;
import com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the user interface to synchronize the BAM SDT Tables. 
 */

public class BamSDTSync extends Component
{  
   // Controls
   public static final String SYNC_BAM_SDT_DD_CTRL = "_SYNC_BAM_SDT_DD_CTRLT";
   /**
    * onSave checks the three radio controls in the order sync-one, sync-all, delete, so the first
    * selected one decides the action.
    */
   public static final String SYNC_BAM_SDT_RADIO_CTRL = "_SYNC_BAM_SDT_RADIO_CTRL";
   public static final String DELETE_BAM_SDT_DD_CTRL = "_DELETE_BAM_SDT_DD_CTRL";
   public static final String DELETE_BAM_SDT_RADIO_CTRL = "_DELETE_BAM_SDT_RADIO_CTRL";
   public static final String SYNC_ALL_BAM_SDT_RADIO_CTRL = "_SYNC_ALL_BAM_SDT_RADIO_CTRL";
   

   
   /**
    * Cached after the first successful lookup; it stays null after a failed lookup, so later calls
    * try again.
    */
   private BamDataSynchronizationService m_bamSyncService = null;
   
   public BamSDTSync()
   {
   }
   
   public void onInit(ArgumentList arglist)
   {
      super.onInit(arglist);
      initControls();
   }     
   
   private void initControls()
   {
      DropDownList dlSyncCtrl = (DropDownList)getControl(SYNC_BAM_SDT_DD_CTRL,
                     DropDownList.class);
      
      DropDownList dlDeleteCtrl = (DropDownList)getControl(
      		DELETE_BAM_SDT_DD_CTRL, DropDownList.class);
      
      dlSyncCtrl.setMutable(true);
      
      dlDeleteCtrl.setMutable(true);
      
      // Options are cleared first so repeated calls, such as the one after each save, replace the
      // lists instead of appending duplicates.
      dlDeleteCtrl.clearOptions();
      
      dlSyncCtrl.clearOptions();
      
      List<String> configs = new ArrayList<String>();
      
      List<String> csConfigs = new ArrayList<String>();

	    try {
	         BamDataSynchronizationService bamSync = getBamSyncService();
	         // Without a service both lists stay empty and no error is reported.
	         if(bamSync != null) {
	        	 configs = bamSync.getAllSdtNames();
	        	 csConfigs = bamSync.getAllCsSdtNames();
	         }
	         Option o = null;
	         for(String config : configs) {
	           o = new Option();
	           o.setValue(config);
	           o.setLabel(config);
	           dlDeleteCtrl.addOption(o);
	         }
	         for (String config : csConfigs) {
		           o = new Option();
		           o.setValue(config);
		           o.setLabel(config);
		           dlSyncCtrl.addOption(o);
	         }
	    } 
		catch(Exception e) {
				// A failure from the service reports the error and returns before the lists are
				// made immutable again.
				setErrorMessage("MSG_BAM_SYNC_SERVICE_ERROR", null);
				return;
		}
      
      dlSyncCtrl.setMutable(false);
      dlDeleteCtrl.setMutable(false);
   }


   /**
    * Overriding the onSave method of BamSDTSync component to perform
    * the required actions for the BAM SDT table synchronization.
    * 
    * @return <CODE>true</CODE> if saving was successful, <CODE>false</CODE> otherwise.
    */
   public boolean onSave(Control control, ArgumentList arglist)
   {
      BamDataSynchronizationService bamService = getBamSyncService();
  	  if(bamService != null) {
  		  if(((Radio)getControl(SYNC_BAM_SDT_RADIO_CTRL)).getValue()) {
     		  String config = ((DropDownList)getControl(SYNC_BAM_SDT_DD_CTRL, DropDownList.class)).getValue();
     		  // An empty or null selection skips the service call, yet the method still returns
     		  // true.
     		  if(config != null && config.length() > 0) {
     			  bamService.synchronizeSdtByName(config);
     		  }
     	  } else if ( ((Radio)getControl(SYNC_ALL_BAM_SDT_RADIO_CTRL)).getValue() ) {
     		  bamService.synchronizeAllSdtConfigurations();
     	  } else if ( ((Radio)getControl(DELETE_BAM_SDT_RADIO_CTRL)).getValue() ) {
     		  String config = ((DropDownList)getControl(DELETE_BAM_SDT_DD_CTRL, DropDownList.class)).getValue();
     		  if(config != null && config.length() > 0) {
     			  bamService.dropSdtConfigurationByName(config);
     		  }
     	  }
     	  // Both lists are rebuilt after any action so they reflect the service's names
     	  // afterwards; exceptions from the service calls above are not caught in this method.
     	  initControls();
     	  return true; 
      }
      else {     	  
     	setErrorMessage("MSG_BAM_SYNC_SERVICE_ERROR", null);
     	return false;
      }  		   
   }
   
      /**
       * Gets the bamSDTSyncService to be used for the bam sdt table synchronization.
       *
       */
		public BamDataSynchronizationService getBamSyncService() {
			if(m_bamSyncService == null) {
			    try
			    {
			      BamUserAdapter bamUserAdapter = new BamUserAdapter();
			      m_bamSyncService = bamUserAdapter.getBamDataSynchronizationService();
			    }
			    catch(Exception e)
			    {
			     
			    }
			}
			return m_bamSyncService;
		}
      
      private void setErrorMessage(String sBaseMessage, Exception ex)
      {
          // Records the message both as the component's return error and as a non-fatal error with
          // the error service; both callers here pass a null exception.
          setReturnError(sBaseMessage, null, ex);
          WebComponentErrorService errorService = WebComponentErrorService.getService();
          errorService.setNonFatalError(this, sBaseMessage, ex);
      }
}
