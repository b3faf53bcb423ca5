/*
 * Subscription locator for choosing workflow attachments. onInit stores the versionlabel values
 * and formTemplateId before the inherited setup, and createQuery builds a new
 * AttachmentSubscriptionLocatorQuery from them on every call. The list is never flat, so folder
 * paths are followed.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SubscriptionLocator;

public class AttachmentSubscriptionLocator extends SubscriptionLocator
{
    private  String []m_versionLabels;
    private String m_formTemplateId;	

    public void onInit(ArgumentList args)
    {
        m_versionLabels = args.getValues("versionlabel");	
        m_formTemplateId = args.get("formTemplateId");
        super.onInit(args);

    }

    protected LocatorQuery createQuery()
    {
    	AttachmentSubscriptionLocatorQuery query = new AttachmentSubscriptionLocatorQuery(m_versionLabels);
        query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
        query.setXFormTemplateId(m_formTemplateId);
        return query;
    }
    
	public boolean isFlatListEnabled()
	{
		return false;
	}
	
    protected String updateControlsFromPath(String path, String fileExtensions)
    {
        super.updateControlsFromPath(path, fileExtensions);

        LocatorQuery q = getQuery();

        // isFlatListEnabled returns false here, so the root is always stripped and the query and
        // breadcrumb follow the remaining container path, which is what the method returns.
        if (!isFlatListEnabled())
        {
            path = stripRootPath(path);
            q.setContainerPath(path, fileExtensions);
            setBreadcrumbPath(getRootListName() + path);
        }
        return path;
    }    
}
