package com.seldevia.web.form.control.format;

import com.seldevia.web.form.Control;

/**
 * Tag class for formatting boolean values.<br>
 * A boolean true value (1, T, or "true") is rendered as "True", anything else
 * as "False". The truenlsid and falsenlsid attributes of this class can be used
 * to name NLS resources whose values will be shown instead
 * of "True" and "False".<br>
 *
 * &lt;dmf:booleanformatter nlsname="yourvalue" [truenlsid="truelabel"] [falsenlsid="falselabel"]/&gt;
 *
 */
public class BooleanFormatterTag extends ValueFormatterTag
{

    private String m_strTrueNlsId = null;
    private String m_strFalseNlsId= null;

    /**
     * The control built for this tag is a BooleanFormatter, which is what makes the cast in
     * setControlProperties valid.
     */
    protected Class getControlClass()
    {
        return BooleanFormatter.class;
    }

    /**
     * Name of NLS resource property to use for the boolean
     * value of true instead of default text of "True".
     * @param strTrueNlsId the NLS resource name.
     */
    public void setTruenlsid(String strTrueNlsId)
    {
        m_strTrueNlsId = strTrueNlsId;
    }

    /**
     * Name of NLS resource property to use for the boolean
     * value of false instead of default text of "False".
     * @param strFalseNlsId the NLS resource name.
     */
    public void setFalsenlsid(String strFalseNlsId)
    {
        m_strFalseNlsId = strFalseNlsId;
    }

    /**
     * Both ids are cleared so that a pooled tag instance does not carry labels into its next use.
     */
    public void release()
    {
        super.release();
        m_strTrueNlsId = null;
        m_strFalseNlsId = null;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        BooleanFormatter control_ = (BooleanFormatter) control;

        // The id is resolved to text through the form's NLS strings at property time. The control
        // stores only the resolved text, never the id.
        if (m_strTrueNlsId != null)
        {
            String strId = getForm().getString(m_strTrueNlsId);
            control_.setTrueNlsValue(strId);
        }
        // When no falsenlsid is given, the control keeps its own false value, which defaults to
        // "False".
        if (m_strFalseNlsId != null)
        {
            String strId = getForm().getString(m_strFalseNlsId);
            control_.setFalseNlsValue(strId);
        }
    }
}
