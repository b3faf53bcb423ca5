/*
 * Holds which content view the queue administration tab shows. setSelectedComponentId turns a tree
 * selection into a component id plus an object argument. A repository object id is looked up first
 * as a work queue category and then as a work queue, and any other string is taken as the
 * component id itself. onInit registers this form's unique id in the session under a role-specific
 * key, and the URL helpers build frame ids from the tab name.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentDataHelper;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemComponent;

public class QueueAdminComponent extends TabItemComponent
{


    /**
     * Id of the content component to show; starts as "administration".
     */
    String m_compId;
    /**
     * True only after a work queue id was selected.
     */
    boolean m_isQueue;
    /**
     * Argument for the content component: a category selection gives "<id>&category_path=<name>",
     * and a queue selection gives the queue name.
     */
    String m_compObjectId;


    public QueueAdminComponent()
    {
        m_compId = "administration";
        m_isQueue = false;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String selectedRole = (String)SessionState.getAttribute("selectedrole");
        // The key is "TaskSpaceQueueAdminComponent" followed by the selected role; with no role in
        // the session, the key ends in "null".
        SessionState.setAttribute((new StringBuilder("TaskSpaceQueueAdminComponent")).append(selectedRole).toString(), getFormUniqueId());
    }

    public void setSelectedComponentId(String compId)
    {
        // The category is checked before the queue, so an id that matches both is treated as a
        // category. If it matches neither, all three fields keep their previous values.
        if(DfId.isObjectId(compId))
        {
            String categoryName = getCategoryName(compId);
            if(categoryName != null && categoryName.length() > 0)
            {
                m_compId = "queuelist";
                m_isQueue = false;
                // For example, id X with category "Claims" gives "X&category_path=Claims".
                m_compObjectId = (new StringBuilder(String.valueOf(compId))).append("&category_path=").append(categoryName).toString();
            } else
            {
                String queueName = getQueueName(compId);
                if(queueName != null && queueName.length() > 0)
                {
                    m_compId = "managequeueinbox";
                    m_compObjectId = queueName;
                    // m_isQueue is reset to false when a category or component id is selected.
                    m_isQueue = true;
                }
            }
        } else
        {
            m_compId = compId;
            m_compObjectId = null;
            m_isQueue = false;
        }
    }

    public boolean isQueue()
    {
        return m_isQueue;
    }

    private String getCategoryName(String categoryId)
    {
        String categoryName = null;
        try
        {
            // DfUtil quotes the id before it goes into the qualification string. Any DfException
            // is treated like no match and gives null.
            IWorkQueueCategory category = (IWorkQueueCategory)getDfSession().getObjectByQualification((new StringBuilder("dmc_workqueue_category where r_object_id=")).append(DfUtil.toQuotedString(categoryId)).toString());
            if(category != null)
                categoryName = category.getObjectName();
        }
        catch(DfException ex)
        {
            categoryName = null;
        }
        return categoryName;
    }

    private String getQueueName(String queueId)
    {
        String queueName = null;
        try
        {
            IWorkQueue queue = (IWorkQueue)getDfSession().getObjectByQualification((new StringBuilder("dmc_workqueue where r_object_id=")).append(DfUtil.toQuotedString(queueId)).toString());
            if(queue != null)
                queueName = queue.getWQName();
        }
        catch(DfException ex)
        {
            queueName = null;
        }
        return queueName;
    }

    public String getCompObjectId()
    {
        return m_compObjectId;
    }

    public void setCompObjectId(String compObjectId)
    {
        m_compObjectId = compObjectId;
    }

    public String getSelectedComponentId()
    {
        return m_compId;
    }

    public String getTabId()
    {
    	return getNavigationItemHandler().getTabName();
    }

    public String getComponentUrlArgs()
    {
        String componentName = "queueAdminContent_";
        // The frame id is built from the "queueAdminContent_" prefix and the tab name;
        // getTreeUrlArgs does the same with the tree prefix.
        return ContainedComponentDataHelper.buildFrameIdForUrl(componentName, getTabId());
    }

    public String getTreeUrlArgs()
    {
        String componentName = "queueAdminTree_";
        return ContainedComponentDataHelper.buildFrameIdForUrl(componentName, getTabId());
    }

	
}
