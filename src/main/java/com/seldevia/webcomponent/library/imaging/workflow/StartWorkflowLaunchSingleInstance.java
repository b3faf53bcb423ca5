/*
 * On init, reads the template id and nested componentArgs, defaults the attachment and
 * unique-process flags to "false", joins the objectId of every componentArgs value into one
 * comma-separated string, and passes all of it to StartWorkflowUtil.launchProcess, which runs the
 * ts_startworkflowopenitem action once for the whole list.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Container;

public class StartWorkflowLaunchSingleInstance extends Container
{
	private String m_strTemplateId = null;
	private String m_strStartWorkflowComponentId = null;
	private String m_strAttachmentIds = null;
	private String m_asAttachment = null;
	private String m_uniqProcess = null;

	@Override
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		// All fields must be filled before the launch call reads them.
		initArgs(args);
		
		StartWorkflowUtil.launchProcess(m_strAttachmentIds,m_strTemplateId,m_strStartWorkflowComponentId,m_asAttachment,m_uniqProcess,getContext(),this);
	}
	
	private void initArgs(ArgumentList args)
	{
		m_strTemplateId = args.get("templateId");//Start workflow process template ID
		// The component id is fixed rather than taken from the arguments.
		m_strStartWorkflowComponentId = "ts_startworkflow";
		String componentArgs = args.get("componentArgs");
		
		if(null!=componentArgs)
		{
			ArgumentList nestedArgs = ArgumentList.decode(componentArgs);
			m_asAttachment = nestedArgs.get("asattachment");
			m_uniqProcess =  nestedArgs.get("uniqprocess");
		}
		
		if(null==m_asAttachment)
		{
			//default: objects are not passed as attachments
			m_asAttachment = "false";
		}
		
		if(null==m_uniqProcess)
		{
			m_uniqProcess = "false";
		}
		
		m_strAttachmentIds = getAttachmentIds(args);
	}

	private String getAttachmentIds(ArgumentList args) {
		String attachmentIds = null;
		// Each value is itself an encoded argument list; values carrying objectId a and b yield
		// "a,b".
		String[] arrAttachmentIds = args.getValues("componentArgs");
		
		// With no componentArgs the ids stay null.
		if(arrAttachmentIds!=null && arrAttachmentIds.length>0)
		{
			attachmentIds = ArgumentList.decode(arrAttachmentIds[0]).get("objectId");
			for(int i=1;i<arrAttachmentIds.length;i++)
			{
				String objectId = arrAttachmentIds[i];
				attachmentIds += ","+ArgumentList.decode(objectId).get("objectId");
			}
		}
		
		return attachmentIds;
	}
			
			
}
