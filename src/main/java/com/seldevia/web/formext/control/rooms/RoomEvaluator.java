/*
 * Launch evaluator that answers "true" for the governed criterion (matched case-insensitively)
 * only when the roomId argument is an object id that FolderUtil reports as a folder type. Every
 * other case yields "false".
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

public class RoomEvaluator implements ILaunchComponentEvaluator
{
  public static String CRITERION = "governed";
  public String evaluate(String criterion,
                         String operator,
                         IConfigElement config,
                         ArgumentList args,
                         Context context,
                         Component master)
  {
     String strReturn = "false";

     if (criterion != null && criterion.equalsIgnoreCase(CRITERION)) {
         // The roomId argument is only checked for being a folder id; no governance lookup is made
         // here.
         DfId folderId = new DfId(args.get("roomId"));
         if (folderId.isObjectId ()) {
             if (FolderUtil.isFolderType (folderId.toString())) {
                 strReturn = "true";
             }
         }
     }
     return strReturn;
  }
}
