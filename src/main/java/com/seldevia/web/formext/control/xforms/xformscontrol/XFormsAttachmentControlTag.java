/*
 * Renders an XForms attachment control by handing it to a single or multiple attachment tag,
 * chosen from the chiba element's multiple setting and created by class name.
 * setControlTagProperties copies the element's ids, a default import location and the read-only
 * state onto that tag and its control through one-String-argument setters found by reflection, and
 * it routes the control's change event to the XForms control's onChangeAttachment. postEndTag then
 * routes the value child's "attachment_on_return" event to this tag's control, whose
 * onReturnFromLocator fires that change event.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.xforms.engine.chiba.AttachmentControl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.jsp.JspTagException;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsAttachmentControlTag extends XFormsControlTag 
{
	
	protected Class getControlClass()
    {
        return XFormsAttachmentControl.class;
    }
    
    /**
     * The element must be a chiba AttachmentControl or the cast fails, and any class-loading or
     * instantiation failure is rethrown wrapped.
     */
    protected ControlTag getDelegationControlTag()
    {             
        ControlTag delegationTag = null;
        String tagName = null;
        try        
        {
            XForms xformsCtrl = (XForms)getForm().getControl(getXFormsId());
            AbstractFormControl attachmentElement = xformsCtrl.getXFormsElementById(getXFormsElementId());
            boolean isMultiple = Boolean.valueOf(((AttachmentControl)attachmentElement).getIsMultiple()).booleanValue();
            
            if(isMultiple)
            {
                tagName = "com.seldevia.webcomponent.xforms.xformscontrol.AttachmentMultipleTag";
            }
            else
            {
                tagName = "com.seldevia.webcomponent.xforms.xformscontrol.AttachmentSingleTag"; 
            }                
            
            if(tagName != null)
            {
                delegationTag = (ControlTag)Class.forName(tagName).newInstance();        
            }
                            
            return delegationTag; 
        }
        catch(ClassNotFoundException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(InstantiationException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }
    
        
    
    
    protected void setControlTagProperties(ControlTag ctrlTag)
    {        
        super.setControlTagProperties(ctrlTag);  
        
        XForms xformsCtrl = (XForms)getForm().getControl(getXFormsId());
        if(xformsCtrl != null)
        {
            AbstractFormControl element = xformsCtrl.getXFormsElementById(getXFormsElementId());
            if(element != null) 
            {
                String attachmentIds = element.getValue();        
                invokeMethod(ctrlTag, "setAttachmentIds", attachmentIds);
                
                String importlocation = ((AttachmentControl)element).getImportLocation();
                String allowImport = ((AttachmentControl)element).getAllowImport();
                String allowChooseFromRepo = ((AttachmentControl)element).getAllowChooseFromRepo();
                
                IDfId xformObjectId = xformsCtrl.getObjectId();
                // Both flags missing counts as "use the default," as does allowImport exactly
                // "true" with an empty or null import location.
                boolean isBlank = importlocation == null || importlocation.length() == 0;
                boolean neitherValueExists = allowImport == null && allowChooseFromRepo == null;
                        
                // For example, allowImport "true", an empty location and a known object id give
                // the primary folder path of the form's object; allowImport "false" leaves the
                // location untouched and unsent.
                if(((allowImport != null && allowImport.equals("true") && isBlank) || neitherValueExists) && xformObjectId != null)
                {        	
                	importlocation = FolderUtil.getPrimaryFolderPath(xformObjectId.getId());
                    invokeMethod(ctrlTag, "setImportlocation", importlocation);
                }       
               
                String isreadOnly = null;        
                
                // The read-only state is turned into "true" or "false" because invokeMethod passes
                // only String values.
                isreadOnly = Boolean.valueOf(getIsReadOnly(xformsCtrl, element)).toString();
                
                invokeMethod(ctrlTag, "setIsreadonly", isreadOnly);
                
                // The ids go to both the delegation tag and its control, and the control also
                // learns the XForms element id.
                invokeMethod(ctrlTag.getControl(), "setAttachmentIds", attachmentIds);
                invokeMethod(ctrlTag.getControl(), "setXFormsElementId", getXFormsElementId());
            }
        }
        
        Control theControl = this.getControl();
        // The change event is routed to the XForms control fetched above, whether or not its
        // element was found.
        theControl.setEventHandler(XFormsAttachmentControl.ON_CHANGE_ATTACHMENT, "onChangeAttachment", xformsCtrl);        
    } 
            
    public void postEndTag()throws IOException,JspTagException{
		super.postEndTag();
        // A hidden control gets no locator return handler.
        if(!getControl().isVisible())
            return;
        
        Control valCtrl = getForm().getControl(getControl().getElementName("value"));
        if(valCtrl != null)
            valCtrl.setEventHandler("attachment_on_return", "onReturnFromLocator", getControl());
	}
	
	/**
	 * Calls a public method taking one String; if the target has none, it only traces and returns,
	 * and any failure inside the method is rethrown wrapped.
	 */
	protected void invokeMethod(Object target, String methodName, String methodValue)
	{		
		Class objClass = target.getClass();
        try
        {
            Method method = objClass.getMethod(methodName, new Class[] {
                String.class
            });
            Object args[] = new Object[1];
            args[0] = methodValue;
            method.invoke(target, args);
        }
        catch(NoSuchMethodException e)
        {
            Trace.println("Unable to find " + methodName + " of class " + objClass.getName());
        }
        catch(IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(InvocationTargetException e)
        {
            throw new WrapperRuntimeException(e);
        } 	
	}
    
    /* (non-Javadoc)
     * @see com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag#canReRenderAsEventSource()
     */
    public boolean canReRenderAsEventSource() {
        // Always answers true for this tag.
        return true;        
    }
}
