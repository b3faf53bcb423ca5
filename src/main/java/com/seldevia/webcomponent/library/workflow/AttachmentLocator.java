package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

/**
 * Locator for workflow attachments, limited by the "versionlabel" values and an optional XForm
 * template id.
 */
public class AttachmentLocator extends SysObjectLocator
{
    private String []m_versionLabels;
    private String m_formTemplateId; 
 
    protected AttachmentLocatorQuery m_query;

    public void onInit(ArgumentList map)
    {
    	m_versionLabels = map.getValues("versionlabel");
    	m_formTemplateId = map.get("formTemplateId"); 
        super.onInit(map);
    }

    protected LocatorQuery createQuery()
    {
        // The query is built once and cached, so labels or template ids read later do not reach
        // it.
        if (m_query == null)
        {
        	m_query = new AttachmentLocatorQuery(m_versionLabels);
            m_query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
        	m_query.setXFormTemplateId(m_formTemplateId);
        }
        return m_query;
    }
    
	/**
	 * Decides if the 'Show All Versions' feature should be offered.
	 * 
	 * @return <code>true</code> if the 'All Versions' feature should be offered 
	 *         to the user, <code>false</code> otherwise.
	 */
	protected boolean isShowAllVersionEnabled()
	{
		// Relies on createQuery having run first, because m_query is null until then.
		return m_query.isVersionFilterRequired();
	}
}
