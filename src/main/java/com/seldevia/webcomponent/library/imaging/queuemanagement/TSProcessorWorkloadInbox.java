/*
 * Non-modal inbox component that copies a member name, a queue name and a category path from its
 * init arguments into fields, read back through the getters; closing it simply returns to the
 * caller.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;

public class TSProcessorWorkloadInbox extends Component
{
	private String m_MemberName = null;
	private String m_queueName = null;
	private String m_queueCategoryPath = null;

	private static final String PARAM_QUEUENAME = "queueName";
	private static final String QUEUE_USER_NAME = "objectname";
	private static final String PARAM_CATEGORY_PATH = "categoryPath";

	public TSProcessorWorkloadInbox()
	{
		super();
	}

	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_MemberName = args.get(QUEUE_USER_NAME);
		// The key here is "queueName" with a capital N, while the other queue components in this
		// package read "queuename".
		m_queueName = args.get(PARAM_QUEUENAME);
		m_queueCategoryPath = args.get(PARAM_CATEGORY_PATH);
		setModal(false);
	}

	public String getMemberName()
	{
		return m_MemberName;
	}

	public String getQueueName()
	{
		return m_queueName;
	}
	
	public String getQueueCategoryPath()
	{
		return m_queueCategoryPath;
	}

	public void onClose(Control control, ArgumentList args)
	{
		setComponentReturn();
	}
}
