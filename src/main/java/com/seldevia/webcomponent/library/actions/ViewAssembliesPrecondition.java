/*
 * Enables viewing assemblies when an object either looks virtual from its virtual-document flag or
 * link count, or was assembled from another object. The two static helpers judge this from request
 * arguments alone, with no repository call, and the action is enabled if either says yes.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

public class ViewAssembliesPrecondition
    implements IActionPrecondition
{

    public ViewAssembliesPrecondition()
    {
    }


    public boolean queryExecute(String sActionName, IConfigElement config, ArgumentList params, Context context, Component component)
    {
        boolean bEnableAssembly = false;
        boolean bEnableVirtual = false;
        // The "objectId" value is what isVirtual receives as the type name for its folder and
        // cabinet test.
        String sType = params.get("objectId");
        String sLinkCnt = params.get("linkCount");
        String sIsVirtDoc = params.get("isVirtualDoc");
        String sAssembleFrom = params.get("assembledFromId");
        bEnableVirtual = isVirtual(sType, sLinkCnt, sIsVirtDoc);
        bEnableAssembly = isAssembly(sAssembleFrom);
        return bEnableVirtual || bEnableAssembly;
    }

    public String[] getRequiredParams()
    {
        return null;
    }


    public static boolean isVirtual(String sTypeName, String sLinkCnt, String sIsVirtDoc) {
      boolean bResult = false;
      // Folders and cabinets are never treated as virtual, whatever the other arguments say.
      if ( FolderUtil.isFolderType(sTypeName) || FolderUtil.isCabinetType(sTypeName)) 
        return bResult;
      double val = 0;
      if (sIsVirtDoc != null) {
          try{
              val = Double.parseDouble(sIsVirtDoc);
              // The flag is compared as a number, e.g. "1" gives 1.0 and counts while "0" does
              // not; non-numeric text falls through to the link count.
              if(val > 0.6)
                  bResult = true;
          }
          catch(NumberFormatException e){
              bResult = false;
          }    
      }    
      if (!bResult && sLinkCnt !=null)
      {
        // The link count is checked only when the flag did not decide. The literal "true" counts,
        // otherwise a number above 0.6 such as "2" does, and unparseable text returns false.
        if(sLinkCnt.equals("true"))
          return true;
        else {
          try{
              val = Double.parseDouble(sLinkCnt);
              if(val > 0.6)
                  return true;
          }
          catch(NumberFormatException e){
              return false;
          }
        }
      }
      return bResult;
    }   
    
    public static boolean isAssembly(String sAssembleFrom) {
        DfId srcId = new DfId(sAssembleFrom);
        return srcId.isNull() ? false : true;
    }   
}
