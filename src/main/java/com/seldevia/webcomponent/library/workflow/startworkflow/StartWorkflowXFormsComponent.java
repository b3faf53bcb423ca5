/*
 * Hosts an XForms control for starting a workflow and reports the user's choice back to the
 * calling component through return values. On init it records the ids passed in. When
 * isactivityformtemplate is "true" it fills control xform1 with an XML instance built from the
 * process object, a template id, and an external context that lists the mandatory packages and the
 * attachmentIds, uniqprocess and asattachment arguments. The submit and cancel handlers each set
 * an eventname return value, plus the object id and result document where relevant, then end the
 * component with setComponentReturn, so the caller reads those values in its return handler.
 */
package com.seldevia.webcomponent.library.workflow.startworkflow;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.utils.ProcessDataHelper;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Shows the forms
 */
public class StartWorkflowXFormsComponent extends XFormsComponent {

    /**
     * Id read from the objectId argument; getFormInstance loads it as a process object and the
     * submit handlers return it as objectId.
     */
    protected String m_xFormObjId = null;
    private IDfId formtempid = null;
    private static  int DF_WF_VISIBLE_MANDATORY = 1;
    private String m_asAttachment = null;
    private String m_uniqProcess = null;
    private String m_attachmentIds = null;
    public StartWorkflowXFormsComponent() {
        super();
    }

    public void onInit(ArgumentList args) {
        super.onInit(args);

        m_xFormObjId = args.get("objectId");
        String createFormInstance = args.get("isactivityformtemplate");
        String activityId = args.get("activityId");
        m_attachmentIds = args.get("attachmentIds");
        m_uniqProcess = args.get("uniqprocess");
        m_asAttachment = args.get("asattachment");
        // Only the exact string "true" switches the control to a generated form instance; any
        // other value, or none, leaves xform1 untouched here.
        if (createFormInstance != null && createFormInstance.equals("true")) {
            XForms xform = (XForms) getControl("xform1", XForms.class);
            xform.setObjectId(null);
            xform.setInstance(getFormInstance(m_xFormObjId));
            xform.setTemplateId(getFormTemplateId(args));
            setupExternalContext(activityId,xform);
        }

        setModal(false);
    }

    /**
     * Loads the object with the given id as IDfProcessEx and asks ProcessDataHelper for its
     * manual-initiate XML instance. Parser and repository failures are rethrown unchecked, so a
     * failure surfaces as a runtime exception rather than a null document.
     */
    protected Document getFormInstance(String instanceObjectId) {
        Document xmlDoc = null;
        try {
            IDfProcessEx process = 
                (IDfProcessEx) getDfSession().getObject(new DfId(instanceObjectId));
            xmlDoc = 
                    ProcessDataHelper.getXMLInstanceDocumentForManualInitiate(process);
        } catch (ParserConfigurationException e) {
            throw new WrapperRuntimeException("Failed to Parse the doc", e);
        } catch (DfException e) {
            throw new WrapperRuntimeException("Failed to get the document", e);
        }
        return xmlDoc;
    }

    /**
     * The submit trigger hands back only the event name and the object id, not the form document;
     * onClickSubmit is the path that also returns the result instance.
     */
    public void onSubmitTrigger(Control cmp, ArgumentList args)
    {
    	setReturnValue("eventname", ON_SUBMIT_TRIGGER);
		setReturnValue("objectId", m_xFormObjId);
		setComponentReturn();
    }	
    
    public void onCancelTrigger(Control cmp, ArgumentList args)
    {
    	setReturnValue("eventname", ON_CANCEL_TRIGGER);
		setComponentReturn();	
    }	

    public void onClickCancel(Control cmp, ArgumentList args)
    {
    	setReturnValue("eventname", XForms.ON_CLICK_CANCEL);
		setComponentReturn();	
    }
    
    public void onClickSubmit(Control cmp, ArgumentList args)
    {
		XForms xform = (XForms) getControl("xform1");
		Document xmlDoc = xform.getResultInstance();
    	setReturnValue("eventname", XForms.ON_CLICK_SUBMIT);
		setReturnValue("objectId", m_xFormObjId);
		setReturnValue("formInstance", xmlDoc);
		setComponentReturn();
    }	
    
    /**
     * Routes by the eventName argument; a missing or unrecognised name is ignored and the
     * component stays open.
     */
    public void onClickButton(Control cmp, ArgumentList args) {
		String eventName = args.get("eventName");
	
		if (eventName != null) {
			if (XForms.ON_CLICK_SUBMIT.equals(eventName))
				onClickSubmit(cmp, args);
			else if (XForms.ON_CLICK_CANCEL.equals(eventName))
				onClickCancel(cmp, args);
		}
	}
    
    private void setupExternalContext(String activityId, XForms xform)
    {    	
    	// The context is filled only for a non-empty activityId; otherwise the form gets no
    	// mandatory package list and none of the three id arguments.
    	if ( ( activityId != null ) && (activityId.length() > 0 ))
    	{
    		List packageNames = new ArrayList();

    		IDfCollection packages = null;
    		try
    		{
    			//Get Mandatory Packages
    			IDfActivity defActivity = (IDfActivity) getDfSession().getObject(new DfId(activityId));
    			packages = defActivity.getPackagesMetaData();

    			// Rows are read to the end, and a package name is collected only when
    			// r_package_flag equals DF_WF_VISIBLE_MANDATORY.
    			while( (packages != null) && packages.next() ) {

    				int iPkgFlag = packages.getInt("r_package_flag");
    				if(iPkgFlag == DF_WF_VISIBLE_MANDATORY ) { //mandatory package ?
    					packageNames.add( ( packages.getString("r_package_name")));

    				}
    			}

    			// The names are handed over as a String array, which is empty when no package
    			// matches.
    			String[] asPackages = (String[])packageNames.toArray(new String[packageNames.size()]);
    			xform.getExternalContext().set( "mandatoryPackages", asPackages );
    			xform.getExternalContext().set( "attachmentIds", m_attachmentIds );
    			xform.getExternalContext().set( "uniqprocess", m_uniqProcess );
    			xform.getExternalContext().set( "asattachment", m_asAttachment );
    			
    		}
    		catch(DfException e)
    		{
    			throw new WrapperRuntimeException(e);

    		} finally{
    			// The collection is closed even when reading fails. A close failure is also
    			// rethrown, and in that case it replaces any exception from the try block.
    			if(packages != null)
    				try {
    					packages.close();
    				} catch (DfException e) {
    					throw new WrapperRuntimeException(e);
    				}
    		}
    	}
    }
}
