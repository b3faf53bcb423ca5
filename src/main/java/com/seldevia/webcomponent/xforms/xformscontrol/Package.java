/*
 * Opens the item chosen in a single-attachment control. Empty ids are ignored; folders and
 * cabinets run the viewfolder action, and any other item runs view, both with the item id and
 * inline=false.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;

public class Package extends AttachmentSingle
{
	
	protected void invokeViewAction(String sItemId)
  {
	  // Null or empty ids return before any action runs.
	  if (sItemId ==null || sItemId.length() == 0) {
      return;
    }
	  
	  ArgumentList args = new ArgumentList();
    args.add("objectId",sItemId);
    args.add("inline", "false");
    
    // folders and cabinets are opened with the viewfolder action
    if (FolderUtil.isCabinetType(sItemId) || FolderUtil.isFolderType(sItemId)) {
    	ActionService.execute( "viewfolder",args,new Context(),getComponent(),null);
		return;
    }
    
    ActionService.execute( "view",args,new Context(),getComponent(),null);

  }
}
