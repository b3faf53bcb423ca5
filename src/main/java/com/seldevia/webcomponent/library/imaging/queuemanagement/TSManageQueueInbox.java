/*
 * Inbox component for a single queue, opened with the "queuename", "categoryPath" and "tabName"
 * arguments. onClose clears the queue name stored for its tab. It then either returns to the
 * calling form or, when there is no caller, selects the tab by its key.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class TSManageQueueInbox extends Component
{
    public static final String PARAM_QUEUE_NAME = "queuename";
    public static final String PARAM_CATEGORY_PATH = "categoryPath";
    private String m_queueName;
    private String m_tabName;
    private String m_categoryPath;

	public TSManageQueueInbox()
    {
        m_queueName = null;
        m_tabName = null;
        m_categoryPath = null;
    }
	
	public void onInit(ArgumentList args) 
    {
        super.onInit(args);
        m_queueName = args.get("queuename");
        m_categoryPath = args.get("categoryPath");
        // The tab name is the key used on close, both for the contained data and for tab
        // selection.
        m_tabName = args.get("tabName");
        setModal(false);
    }
	public void onClose(Control source, ArgumentList args) 
	{
        IContainedComponentData contentData = TaskSpaceUtil.getTaskSpaceContentComponent(getPageContext().getSession()).getContainedComponentData(m_tabName);
        if(contentData != null)
            contentData.setCompArgs("queueName", "");
        if(getCallerForm() != null)
        {
            setComponentReturn();
        } else
        {
            // Reopens the originating tab, not inline and without opening an item.
            args.add("componentKey", m_tabName);
            args.add("inline", "false");
            args.add("openItem", "false");
            ActionService.execute("tabselect", args, getContext(), this, null);
        }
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
