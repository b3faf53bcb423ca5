/*
 * Collects attachments from the user's own objects. onInit stores the versionlabel values and
 * formTemplateId before the inherited setup, and createQuery builds a fresh
 * AttachmentMyObjectLocatorQuery from them on each call, with the day filter and private-cabinet
 * flag. The list is always flat.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.MyObjectLocator;

/**
* Locator for workflow attachments among the user's own objects.
*/
public class AttachmentMyObjectLocator extends MyObjectLocator
{		
	private String []m_versionLabels;
	private String m_formTemplateId;
	
	public void onInit(ArgumentList args)
	{		
		m_versionLabels = args.getValues("versionlabel");
    	m_formTemplateId = args.get("formTemplateId"); 
		super.onInit(args);
	}
	
	protected LocatorQuery createQuery()
	{
		AttachmentMyObjectLocatorQuery query = new AttachmentMyObjectLocatorQuery(m_nDaysFilter, m_versionLabels);
        query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
        query.setXFormTemplateId(m_formTemplateId);
        return query;
	}
	
	public boolean isFlatListEnabled()
    {
        return true;
    }	
}
