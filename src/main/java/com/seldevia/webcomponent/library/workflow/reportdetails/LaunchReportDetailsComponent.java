package com.seldevia.webcomponent.library.workflow.reportdetails;

import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;

public class LaunchReportDetailsComponent extends LaunchComponent
{
   /**
    * Treats any non-empty id other than the null id and "newobject" as existing.
    */   
   protected boolean doesObjectExistInDocbase(Component caller, String processId)
   {
      boolean ok = false;
      if ((processId != null) && (processId.length() > 0))
      {
         // Exclude the null process instance id and new objects.
         if (!processId.equals("0000000000000000") && !processId.equals("newobject"))
         {
            ok = true;
         }
      }

      return ok;
   }
            
}
