/*
 * Non-modal component that reads the queue name at init and resolves the task list form template
 * id for the selected role, exposing both through getters.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;

/**
 * Holds the queue name and the task list form template id
 * for a workQueue inbox.
 */
public class XFormsManageQueueInbox extends Component
{
	public static final String PARAM_QUEUE_NAME = "queuename";
	public static final String PARAM_CATEGORY_PATH = "categoryPath";
	
	private String m_queueName = null;
	private String m_formId = "";
	
	public void onInit(ArgumentList args)
	{
		// Read before super.onInit because the form id lookup on the next lines needs it.
		m_queueName = args.get(PARAM_QUEUE_NAME);
		try
		{
			// Config and repository failures are swallowed, so after a failed lookup m_formId
			// keeps its initial empty string.
			m_formId = WQInboxUseTaskListFormsEvaluator.getWQFormTemplateId(m_queueName, getContext());
		}
		catch (DfException e)
		{
		} 
		catch (ConfigServiceException e)
		{
		} 
		
		super.onInit(args);
		setModal(false);
	}

	public void onClose(Control control, ArgumentList args)
	{
		setComponentReturn();
	}
	
	public String getQueueName()
	{
		return m_queueName;
	}
	
	public String getFormTemplateId()
	{
		return m_formId;
	}
}
