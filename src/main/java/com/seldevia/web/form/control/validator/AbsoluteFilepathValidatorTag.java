/*
 * JSP tag that configures an AbsoluteFilepathValidator: a validatecontrol attribute can name the
 * control to check, and a localized default error message is supplied when none was given.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;

public class AbsoluteFilepathValidatorTag extends BaseValidatorTag
{

    private NlsResourceBundle s_bundle;
    private String m_strValidateControl;

    public AbsoluteFilepathValidatorTag() {
        // The bundle name is the validator's class name with "NlsProp" appended, loaded once per
        // tag instance.
        s_bundle = new NlsResourceBundle(AbsoluteFilepathValidator.class.getName() + "NlsProp");
        
    }

    public void release() {
        super.release();
        m_strValidateControl = null;
    }

    public void setValidatecontrol(String validateControl) {
        m_strValidateControl = validateControl;
    }

    protected Class getControlClass() {
        return AbsoluteFilepathValidator.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        BaseValidator validator = (BaseValidator)control;
        // Runs after the base tag's properties, so validatecontrol replaces controltovalidate when
        // both are set.
        if(m_strValidateControl != null)
            validator.setControlToValidate(m_strValidateControl);
        if(validator.getLabel() == null)
            validator.setLabel(s_bundle.getString("MSG_SUPPLIED_PATH_NOT_ABS", LocaleService.getLocale()));
    }
}
