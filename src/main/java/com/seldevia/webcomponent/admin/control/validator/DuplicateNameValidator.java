package com.seldevia.webcomponent.admin.control.validator;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.component.Component;

/**
 * Validator for duplicate name.  In some cases, you may want to check uniqueness of the name field. 
 * There are three properties for this validator: <ul><li>attribute : this is the attribute whose value
 * are checked for duplication.</li> <li>type : type of object you are checking, e.g., dm_type or dm_user, etc.</li>
 * <li>controlToValidate : control ID whose value need to be checked.</li></ul>This control inherits functionally from
 * BaseValidator.
 * 
 */
public class DuplicateNameValidator extends BaseValidator
{

    public DuplicateNameValidator()
    {
        m_strAttribute = null;
        m_strType = null;
        m_previousValidation = true;
    }

    /**
     * this method sets the attribute. 
     */
    public void setAttribute(String strAttribute)
    {
        m_strAttribute = strAttribute;
    }
    
    /**
     * sets the type.
     */
    public void setType(String strType)
    {
        m_strType = strType;
    }

    /**
     * determines the validity of the control - checks the repository only if the contents have changed,
     * otherwise the previous result is returned.
     */
    protected boolean doValidate()
    {
        // Starts from the last result, so an unchanged field keeps its earlier verdict without
        // querying the repository again.
        boolean isValidate = m_previousValidation;
        String value = null;
        Control controlToValidate = getControlToValidate();
        // Only a StringInputControl with non-blank text is checked; blank or other input keeps the
        // previous result.
        if (controlToValidate.hasChanged())
        {
        	if (controlToValidate instanceof StringInputControl)
        	{
	        	StringInputControl strControl = (StringInputControl) controlToValidate;
	        	value = strControl.getValue();
                if (value != null && value.trim().length() > 0)
                {
                   value = value.trim();
                   
                   // Builds a DQL qualification, for example "dm_user WHERE user_name =
                   // 'O''Brien'"; escaping the value keeps its quotes from closing the literal.
                   StringBuffer query = new StringBuffer(256);
                   query.append(m_strType);
                   query.append(" WHERE ");
                   query.append(m_strAttribute); 
                   query.append(" = '");
                   query.append(DfUtil.escapeQuotedString(value));
                   query.append("'" );
                   
                    // The enclosing form must be a Component, because the repository session comes
                    // from it.
                    Component comp = (Component) super.getForm();
                    try
                    {
                        IDfSession dfSession = comp.getDfSession();
                        IDfId idResult = dfSession.getIdByQualification(query.toString());
                        // Any match makes the name a duplicate; the result is remembered for later
                        // calls where the field has not changed.
                        if (idResult == null || idResult.isNull())
                        {
                            isValidate = true;
                            m_previousValidation = true;
                        }
                        else
                        {
                            isValidate = false;
                            m_previousValidation = false;
                        }
                    }
                    catch (DfException e)
                    {
                        throw new WrapperRuntimeException(e);
                    }
                }
            }
        }
        
        return isValidate;
    }
    
    private boolean m_previousValidation;
    private String m_strAttribute;
    private String m_strType;
    
}
