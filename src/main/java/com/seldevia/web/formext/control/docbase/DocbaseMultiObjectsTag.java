/*
 * A JSP tag that passes object ids, a config id and a validate flag to a DocbaseMultiObjects
 * control. When the tag ends, it fetches every listed object through the control's repository
 * session. If validation is on, it then builds a validator tag in code, bound to this control, and
 * runs it. The tag writes no markup of its own, so any output comes from that nested validator.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.control.validator.DocbaseMultiObjectsValidatorTag;
import com.seldevia.web.util.DfcUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseMultiObjectsTag extends ControlTag
{

    public DocbaseMultiObjectsTag()
    {
        m_objectIds = null;
        // Config id defaults to "attributes", the same value as CONFIG_ID_DEFAULT.
        m_configId = "attributes";
        m_validate = null;
    }

    protected Class getControlClass()
    {
        return DocbaseMultiObjects.class;
    }

    /**
     * Restores the constructor defaults, including the "attributes" config id.
     */
    public void release()
    {
        m_objectIds = null;
        m_configId = "attributes";
        m_validate = null;
    }

    public void setObjectids(String objectIds)
    {
        m_objectIds = objectIds;
    }

    public void setConfigid(String configId)
    {
        m_configId = configId;
    }

    public void setValidate(String validate)
    {
        m_validate = validate;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseMultiObjects webControl = (DocbaseMultiObjects)control;
        if(m_objectIds != null)
            webControl.setObjectIds(m_objectIds);
        if(m_configId != null)
            webControl.setConfigId(m_configId);
        if(m_validate != null)
            webControl.setValidate(Boolean.valueOf(m_validate));
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        try
        {
            DocbaseMultiObjects multiObjects = (DocbaseMultiObjects)getControl();
            List objectIdsList = multiObjects.getObjectIdsList();
            // Each id is resolved and fetched in list order; the first DfException aborts the
            // loop, and the validator below is then never rendered.
            for(int i = 0; i < objectIdsList.size(); i++)
            {
                String objectId = (String)objectIdsList.get(i);
                IDfPersistentObject object = multiObjects.getDfSession().getObject(DfcUtils.getClientX().getId(objectId));
                object.fetch(null);
            }

            // Validation runs only after every object has been fetched without error.
            renderDocbaseMultiObjectsValidator();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Cannot fetch an object.", e);
        }
    }

    private void renderDocbaseMultiObjectsValidator()
    {
        DocbaseMultiObjects multiObjects = (DocbaseMultiObjects)getControl();
        if(multiObjects.getValidate())
        {
            // The validator is created by hand, so its page context, parent and name must be set
            // before its start tag runs.
            DocbaseMultiObjectsValidatorTag dmofvTag = new DocbaseMultiObjectsValidatorTag();
            dmofvTag.setPageContext(pageContext);
            dmofvTag.setParent(this);
            dmofvTag.setName(multiObjects.getElementName("validator"));
            dmofvTag.setHeader(multiObjects.getNlsResourceBundle().getString("MSG_VALIDATE_ERROR", LocaleService.getLocale()));
            ((BaseValidator)dmofvTag.getControl()).setControlToValidate(multiObjects);
            try
            {
                // Runs the tag's start and end in order; a JspTagException is rethrown unchecked.
                dmofvTag.doStartTag();
                dmofvTag.doEndTag();
            }
            catch(JspTagException e)
            {
                throw new WrapperRuntimeException("Cannot render the validator for the objects.", e);
            }
        }
    }

    private String m_objectIds;
    private String m_configId;
    private String m_validate;
    private static final String CONFIG_ID_DEFAULT = "attributes";
}
