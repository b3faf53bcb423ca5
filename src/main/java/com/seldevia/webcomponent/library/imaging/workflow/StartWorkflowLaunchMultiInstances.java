/*
 * Container that, on init, collects a template id, attachment ids and two flags from its arguments
 * and hands them to StartWorkflowUtil.launchMultiInstProcess, with ts_startworkflow as the start
 * component. Each componentArgs value is a separately encoded argument list. initArgs reads the
 * asattachment and uniqprocess flags from the decoded value returned by args.get, and
 * getAttachmentIds joins the objectId of every value.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Container;

public class StartWorkflowLaunchMultiInstances extends Container
{
	private String m_strTemplateId                      = null;
	private String m_strStartWorkflowComponentId        = null;
	private String m_strAttachmentIds                   = null;
    private String m_asAttachment                       = null;
    private String m_uniqProcess                        = null;
     
	/**
	 * Init method of this component
	 * @param args
	 */
	public void onInit( ArgumentList args )
	{
		super.onInit( args );
        
        // The fields must be filled before the launch call below, which reads all of them.
        initArgs( args );
        
        
		StartWorkflowUtil.launchMultiInstProcess(m_strAttachmentIds, m_strTemplateId,
                m_strStartWorkflowComponentId, m_asAttachment, m_uniqProcess, getContext(), this);        
        
  	}
    
    private String getAttachmentIds( ArgumentList args )
    {
        String attachmentIds = null;
        String[] srrComponentArgs = args.getValues( "componentArgs" );
        // Ids are joined with commas in argument order. For example, entries with objectIds a and
        // b give a,b; no entries leave the result null.
        if (srrComponentArgs != null && srrComponentArgs.length > 0)
        {
            attachmentIds = ArgumentList.decode( srrComponentArgs[0] ).get( "objectId" );
            for ( int index = 1; index < srrComponentArgs.length; index ++ )
            {
                String strComponentArgs = srrComponentArgs[index];
                attachmentIds += ( "," + ArgumentList.decode( strComponentArgs ).get( "objectId" ) );
            }
        }
        
        return attachmentIds;
    }
    
    private void initArgs( ArgumentList args )
    {
        m_strTemplateId = args.get( "templateId" );
        m_strStartWorkflowComponentId = "ts_startworkflow";      
        
        // asattachment and uniqProcess parameters
        String strComponentArgs = args.get( "componentArgs" );
        if ( strComponentArgs != null )
        {
            ArgumentList alComponentArgs = ArgumentList.decode( strComponentArgs );
            m_asAttachment = alComponentArgs.get( "asattachment" );
            m_uniqProcess = alComponentArgs.get( "uniqprocess" );
        }
        
        // Both flags default to the text false when absent, so launchMultiInstProcess never
        // receives null for them.
        if ( m_asAttachment == null )
            m_asAttachment = "false";
        if ( m_uniqProcess == null )
            m_uniqProcess = "false";
        
        m_strAttachmentIds  = getAttachmentIds( args );                
    }

}
