/*
 * Launch-component evaluator for the "ismessagearchiveviewasvdm" criterion that decides from
 * request arguments alone whether an object can be opened as a virtual document. It rules out VDM
 * lists, renditions, click-action prompt containers and folder-type objects. After that, a
 * positive linkCount, a true or positive isVirtualDoc, or a non-null 16-character assembledFromId
 * each give "true".
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.renditions.Renditions;
import com.seldevia.webcomponent.library.vdm.clickactionprompt.ClickActionPromptContainer;
import com.seldevia.webcomponent.navigation.vdm.VDMList;

public class MessageArchiveViewAsVDMEvaluator implements ILaunchComponentEvaluator
{

  public MessageArchiveViewAsVDMEvaluator()
  {
  }

  public String evaluate(String topic, String additionalCriteria, IConfigElement actionEntry, ArgumentList arglist,
          Context context, Component comp)
  {
    String result = "false";

    // A null or different criterion is rejected before any argument is read.
    if (topic == null || !topic.equalsIgnoreCase(CRITERION))
      return result;

    // Do not open the VDMList criterion
    if (comp instanceof VDMList)
    	return result;

    // Do not open Rendition as VDM
    if (comp instanceof Renditions)
    	return result;

    // Do not open ClickActionPromptContainer as VDM
    if (comp instanceof ClickActionPromptContainer)
    	return result;

    double linkCntValue;
    boolean isVDM = false;
    String objectIdValue = arglist.get("objectId");
    String isVirtualDocValue = arglist.get("isVirtualDoc");
    String assembledFromIdValue = arglist.get("assembledFromId");
    String linkCount = arglist.get("linkCount");

    // Don't show the link for folder types
    if (objectIdValue != null && !FolderUtil.isFolderType(objectIdValue))
    {
        if ((linkCount != null) && (linkCount.length() > 0))
        {
        	linkCntValue = java.lang.Double.parseDouble(linkCount);
        	// Any count above 0.6 counts; "1" gives 1.0 and true, while "0" gives false.
        	if (linkCntValue > 0.6d)
        		isVDM = true;
        }

		if ((isVDM == false) && (isVirtualDocValue != null) && (isVirtualDocValue.length() > 0))
		{
		    try
		    {
		        // "true" counts, and so does any number above 0.6. A non-numeric string such as
		        // "false" throws NumberFormatException, which is caught and gives false.
		        isVDM = "true".equals(isVirtualDocValue) || java.lang.Double.parseDouble(isVirtualDocValue) > 0.6d;
		    }
		    catch (NumberFormatException e)
		    {
		        isVDM = false;
		    }
		}

		// Only a value exactly 16 characters long is parsed as an id, and it counts only if the
		// parsed id is not null.
		if ((isVDM == false) && (assembledFromIdValue != null) && (assembledFromIdValue.length() == 16))
		{
			IDfId assembledFromId;
			assembledFromId = new DfId(assembledFromIdValue);
			if (!assembledFromId.isNull())
			    isVDM= true;
		}
    }

    if (isVDM)
      result = "true";

    return result;
  }

  private static String CRITERION = "ismessagearchiveviewasvdm";
}
