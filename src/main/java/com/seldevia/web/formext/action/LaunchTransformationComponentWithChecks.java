package com.seldevia.web.formext.action;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IProfileService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

/**
 * This action execution is designed to extend the <code>LaunchComponentWithPermitCheck</code>
 * class by allowing checks in the underlying transformation service to see if the
 * specified object is transformable.
 * 
 */
public class LaunchTransformationComponentWithChecks
    extends com.seldevia.web.formext.action.LaunchComponentWithPermitCheck  
{
  /**
   * This method will check to see if the object specified in the argument 
   * list (identified by the "objectId" property) is transformable.  
   *  
   * @param actionName    the name of the action
   * @param config        the configuration element
   * @param args          argument list
   * @param context       the action context
   * @param component     the component
   * @param props         properties
   */
  public boolean execute(String actionName, IConfigElement config, ArgumentList args,
      Context context, Component component, Map props)
  {
    // The result starts as true and the profile loop only ever sets it to true, so only a
    // DfException in the check turns it false.
    boolean result       = true;
    // The bundle name comes from the action config, and without it a failed check returns false
    // without reporting any error.
    String  bundle       = config.getChildValue("nlsbundle");
    NlsResourceBundle    nlsBundle   = null;
    if ( bundle != null )
    {
      nlsBundle   = new NlsResourceBundle( bundle );
    }
    
    String objectId = args.get("objectId");
    String contentType = args.get("contentType");
    
    try
    {
      //See if the object that the launching UI is tied to is transformable.
      IDfClient dfClient = DfClient.getLocalClient();
      // Both services are built on the session manager of the component's session, so the check
      // runs against the same docbase as the component.
      IProfileService pService = (IProfileService) dfClient.newService(IProfileService.class.getName(), component.getDfSession().getSessionManager());
      IMediaProfile[] profiles = null;
      
      ICTSService ctsService = (ICTSService)dfClient.newService(ICTSService.class.getName(), component.getDfSession().getSessionManager());
      // When the transformation service is unavailable, no profiles are fetched and the action
      // still proceeds to the permit check of the super class.
      if( ctsService.isCTSServiceAvailable(component.getDfSession()) )
      {
        // Only profiles from the "ADTS" and "Public" groups are requested for this content type
        // and object.
        profiles = pService.getProfiles(component.getDfSession(), contentType, objectId, new String[]{"ADTS", "Public"});
      }
      if( profiles != null )
      {
        for( int i=0; i<profiles.length; i++)  // set viewable to true if view permit 
        {
          // use .getPermit
          if(profiles[i].getPermit() >= 3)
          {
            result = true;
            break;
          }
        }
      }      
    }
    catch( DfException e )
    {
      //The source content could not be checked, so it is treated as not transformable.
      result = false;
    }
    
    // Only a passing check hands over to the permit check of the super class, whose result becomes
    // the return value.
    if( result == true )
    {
      //Call up the action execution mechanism of the super class.
      result = super.execute(actionName,config,args,context,component,props);
    }
    else if( nlsBundle != null )
    {
      //If source content is not transformable, set an error in the component.
      ActionExecutionUtil.setCompletionError(props, nlsBundle, "MSG_TRANSFORM_FAILED_OBJECT_NOT_TRANSFORMABLE", component, null, null);        
      // The same message is also posted as a non-fatal error, so it is shown besides being
      // recorded in the completion properties.
      ErrorMessageService errorMessageService = ErrorMessageService.getService();
      errorMessageService.setNonFatalError(nlsBundle, "MSG_TRANSFORM_FAILED_OBJECT_NOT_TRANSFORMABLE", component, null, null);
    }
    
    return result;
  }  
}
