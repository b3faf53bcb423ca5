/*
 * Answers a launch-criterion check with the string "true" or "false". For the criterion
 * isAttachmentFolder, matched ignoring case, it loads the object named by the objectId argument
 * and decides whether that object belongs to an attachment folder. isFolderAttachmentAspectType
 * runs the aspect scan, both on a folder itself and on each parent of a non-folder. Any other
 * criterion, a missing or empty id, a null object or a DfException leaves the answer "false".
 */
package com.seldevia.webcomponent.library.attachments;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.aspect.IDfAspects;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

public class AttachmentFolderEvaluator implements ILaunchComponentEvaluator
{
  private static final String CRITERION = "isAttachmentFolder";
  
  public String evaluate(String sCriterion, String sValue, IConfigElement conElem, 
  			             ArgumentList argList, Context context, Component component)
  {
	// Default answer. Only the two match branches below change it, so every other exit returns
	// "false".
	String sResult="false";
	if (sCriterion != null && sCriterion.equalsIgnoreCase(CRITERION))
	{
	  String sObjectId = argList.get("objectId");
	  if(sObjectId != null && sObjectId.length() != 0)
	  {
		IDfSession session = component.getDfSession();
	    try
	    {
		  IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(sObjectId));
		  if(sysObject != null)
		  {
			if(!FolderUtil.isFolderType(sObjectId))
			{
			  //object is a non-folder type: it belongs to an attachment folder if at least one
			  //of its parent folders has the attachment folder aspect
			  int cntFolders = sysObject.getFolderIdCount();
			  for(int i=0;i<cntFolders;i++)
			  {
			    // If the session returns a parent as null, the helper returns false for it and the
			    // scan moves on to the next parent.
			    IDfSysObject folder = (IDfSysObject)session.getObject(sysObject.getFolderId(i));
			    if(isFolderAttachmentAspectType(folder))
			    {
			      sResult = "true";
			      break;
			    }
			  }
			}
			else
			{
			  //object is a folder type, then the object itself must have the attachment aspect type
			  sResult = String.valueOf(isFolderAttachmentAspectType(sysObject));
			}
		  }
		}
		catch(DfException e)
		{
		  // The exception is swallowed and the result stays "false". Its message is printed only
		  // when action-service tracing is on.
		  if (Trace.ACTIONSERVICE)
		  {
		    Trace.println("AttachmentFolderEvaluator.evaluate() receives an exception: " 
		  				  + e.getMessage());
		  }
		}
	  }
	}
	return sResult;
  }
  

  private static boolean isFolderAttachmentAspectType(IDfSysObject sysObject) throws DfException
  {
	final String	AS_ATTACHMENT_FOLDER = "dmc_attachmentfolder_aspect";	
	boolean    result = false;
	
	if(null != sysObject)
	{
      IDfList aspects = ((IDfAspects)sysObject).getAspects();
      for(int j=0; j< aspects.getCount(); j++)
      {
   	    // The aspect name must match exactly, including case, and the first match ends the scan.
   	    if(((String)aspects.get(j)).equals(AS_ATTACHMENT_FOLDER))
		{
		  result = true;
		  break;	
		}
	  }    	   	
	}

	return result;
  }

}
