/*
 * A JSP tag that copies its attributes onto a DocbaseObject control: object id or type, lifecycle
 * id and state, source, validate, modify-on-version and config id. When the tag ends, it fetches
 * the control's persistent object. If validation is on, it then runs a validator tag that refers
 * to the control by name. Last, it writes an HTML comment naming either the object id or the type.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.validator.DocbaseObjectValidatorTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseObjectTag extends ControlTag
{

    public DocbaseObjectTag()
    {
        m_strObjectId = null;
        m_strSrc = null;
        m_strType = null;
        m_strLifecycleId = null;
        m_strLifecycleState = null;
        m_strIsType = null;
        m_strConfigId = "attributes";
        // The bundle is created per instance and kept through release, since it never changes.
        m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");
        m_bValidate = null;
        m_bModifyOnVersion = null;
    }

    public void release()
    {
        super.release();
        m_strObjectId = null;
        m_strSrc = null;
        m_strType = null;
        m_strLifecycleId = null;
        m_strLifecycleState = null;
        m_strIsType = null;
        m_strConfigId = "attributes";
        m_bValidate = null;
        m_bModifyOnVersion = null;
    }

    public void setObjectid(String strObjectId)
    {
        m_strObjectId = strObjectId;
    }

    public void setType(String type)
    {
        m_strType = type;
    }

    public void setLifecycleid(String lifecycleId)
    {
        m_strLifecycleId = lifecycleId;
    }

    public void setLifecyclestate(String lifecycleState)
    {
        m_strLifecycleState = lifecycleState;
    }

    public void setIstype(String istype)
    {
        m_strIsType = istype;
    }

    public void setSrc(String src)
    {
        m_strSrc = src;
    }

    /**
     * Any value other than "true" in any case, including null, stores FALSE. Once this setter has
     * been called, the flag is always pushed to the control; before that, it stays null and the
     * control keeps its own default.
     */
    public void setValidate(String value)
    {
        if(value != null && value.equalsIgnoreCase("true"))
            m_bValidate = Boolean.TRUE;
        else
            m_bValidate = Boolean.FALSE;
    }

    public void setModifyonversion(String modifyOnVersion)
    {
        if(modifyOnVersion != null && modifyOnVersion.equalsIgnoreCase("true"))
            m_bModifyOnVersion = Boolean.TRUE;
        else
            m_bModifyOnVersion = Boolean.FALSE;
    }

    public void setConfigid(String configId)
    {
        m_strConfigId = configId;
    }

    protected Class getControlClass()
    {
        return DocbaseObject.class;
    }

    protected boolean isDatafieldHandlerClass(Class dataFieldHandlerClass)
    {
        return dataFieldHandlerClass.equals(DocbaseObjectTag.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseObject dcObject = (DocbaseObject)control;
        // A resolved datafield goes to the type when istype is exactly "true" (case-sensitive),
        // otherwise to the object id. A null resolved value sets nothing, and the objectid
        // attribute is used only when no datafield is set.
        if(getDatafield() != null && isDatafieldHandlerClass(DocbaseObjectTag.class))
        {
            String datafield = resolveDatafield(getDatafield());
            if(datafield != null)
                if(m_strIsType != null && m_strIsType.equals("true"))
                    dcObject.setType(datafield);
                else
                    dcObject.setObjectId(datafield);
        } else
        if(m_strObjectId != null)
            dcObject.setObjectId(m_strObjectId);
        // Applied after the datafield branch, so an explicit type attribute replaces a type taken
        // from the datafield.
        if(m_strType != null)
            dcObject.setType(m_strType);
        if(m_strLifecycleId != null)
            dcObject.setLifecycleId(m_strLifecycleId);
        if(m_strLifecycleState != null)
            dcObject.setLifecycleState(m_strLifecycleState);
        if(m_strIsType != null)
            dcObject.setIsType(m_strIsType);
        if(m_strSrc != null)
            dcObject.setSource(m_strSrc);
        if(m_bValidate != null)
            dcObject.setValidate(m_bValidate);
        if(m_bModifyOnVersion != null)
            dcObject.setModifyOnVersion(m_bModifyOnVersion);
        if(m_strConfigId != null)
            dcObject.setConfigId(m_strConfigId);
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        DocbaseObject dcObject = (DocbaseObject)getControl();
        try
        {
            IDfPersistentObject docbaseObject = dcObject.getDfObject();
            // The object is fetched before validation, so the validator works on current data.
            docbaseObject.fetch(null);
            if(dcObject.isValidate())
            {
                // Unlike the multi-object tag, no parent is set here; the validator finds its
                // target through the control name given below.
                DocbaseObjectValidatorTag doValidatorTag = new DocbaseObjectValidatorTag();
                doValidatorTag.setName(dcObject.getElementName("validator"));
                doValidatorTag.setPageContext(pageContext);
                doValidatorTag.setHeader(m_nlsResourceClass.getString("MSG_VALIDATE_ERROR", LocaleService.getLocale()));
                doValidatorTag.setControltovalidate(dcObject.getName());
                doValidatorTag.doStartTag();
                doValidatorTag.doEndTag();
            }
        }
        catch(DfException e)
        {
            // Errors from both the fetch and the validator setup are rethrown unchecked.
            throw new WrapperRuntimeException("Failed to fetch object", e);
        }
        // For an instance this writes, for example, "<!-- Object: X -->"; a type-based control
        // writes its type name instead.
        if(dcObject.isADocbaseObjectInstance())
            out.print("<!-- Object: " + dcObject.getObjectId() + " -->");
        else
            out.print("<!-- Object (as type object), type: " + dcObject.getTypeName() + " -->");
    }

    private String m_strObjectId;
    private String m_strSrc;
    private String m_strType;
    private String m_strLifecycleId;
    private String m_strLifecycleState;
    private String m_strIsType;
    private String m_strConfigId;
    private Boolean m_bValidate;
    private Boolean m_bModifyOnVersion;
    private NlsResourceBundle m_nlsResourceClass;
    private static final String CONFIG_ID_DEFAULT = "attributes";
}
