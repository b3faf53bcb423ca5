package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag interface for <code>com.seldevia.web.form.control.Hidden</code> control.
 * The <code>Hidden</code> control extends the <code>StringInputControl</code> class. For an explanation of
 * the properties rendered by the <code>StringInputControlTag</code> class refer to
 * <code>{@link StringInputControlTag StringInputControlTag}</code>.
 * In addition the <code>HiddenTag</code> tag defines the <code>encrypt</code> property.
 */
public class HiddenTag extends com.seldevia.web.form.control.StringInputControlTag
{
   /**
    * Null means the attribute was absent, so the control keeps its own setting.
    */
   private Boolean m_bEncrypt = null;

    protected Class getControlClass()
    {
        return Hidden.class;
    }

    // Tag Attribute Accessor Methods
    public void release()
    {
        super.release();
        m_bEncrypt = null;
    }

    public void setEncrypt(String encrypt)
    {
        // Any text other than "true" (any case) becomes false, including "yes" and "1".
        m_bEncrypt = Boolean.valueOf(encrypt);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        if (m_bEncrypt != null) {
           ((Hidden)control).setEncrypt (m_bEncrypt.booleanValue());
        }
    }

    /**
     *  Renders the hidden input field.
     */
    protected void renderEnd(JspWriter out)
    throws IOException
    {
        Hidden edit = (Hidden)getControl();
        String value = edit.getValue();

        if (edit.getEncrypt()) {
            // With encryption on, only the server-side key is written as the value.
            value = edit.encrypt(value);
        }


        StringBuffer buf = new StringBuffer(256);

        buf.append("<input type='hidden' ").append(renderNameAndId());

        // a field without a value goes back empty, not as the text "null"
        buf.append(" value='").append(value == null ? "" : formatAttribute(value)).append('\'');
        buf.append('>');

        out.println(buf.toString());
    }
}
