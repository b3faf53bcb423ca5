/*
 * Non-modal component that captures queue identity from its init arguments in onInit and exposes
 * it through getters; onClose returns to the calling component without adding return values.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;

/**
 * Holds the queue id, queue name and category path passed in the
 * component arguments.
 */
public class TSQueueUsersAndGroups extends Component
{
    public static final String PARAM_QUEUE_NAME = "queuename";
    public static final String PARAM_QUEUE_ID = "objectId";
    public static final String PARAM_CATEGORY_PATH = "categoryPath";
	   
	private String m_queueId = null;
    private String m_queueName = null;
    private String m_categoryPath = null;
    
    public TSQueueUsersAndGroups()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        
        // A caller must pass the queue's id under "objectId" and its name under the lowercase
        // "queuename", since these are the keys the getters depend on.
        m_queueId = args.get(PARAM_QUEUE_ID);
        m_queueName = args.get(PARAM_QUEUE_NAME);
        m_categoryPath = args.get(PARAM_CATEGORY_PATH);
        // Called after super.onInit, so the non-modal setting is applied after the base
        // initialisation.
        setModal(false);
    }

    public void onClose(Control control, ArgumentList args)
    {
        setComponentReturn();
    }
    
    public String getQueueId()
    {
    	return m_queueId;
    }
    
    public String getQueueName()
    {
        return m_queueName;
    }
    
    public String getCategoryPath()
    {
    	return m_categoryPath;
    }
}
