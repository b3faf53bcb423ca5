/*
 * Detects reuse of one tag handler instance across starts: the constructor and release() mark it
 * released, and doStartTag clears that mark before rendering.
 */
package com.seldevia.web.form.control;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public final class TagPoolingDetectorTag extends TagSupport {
    private boolean m_released;
    private String m_value;

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public TagPoolingDetectorTag() {
        m_released = true;
    }

    public int doStartTag() throws JspException {
        // Starting again before any release() means the instance is being reused, so rendering
        // stops with an exception.
        if (!m_released) {
            throw new TagPoolingEnabledException();
        } else {
            m_released = false;
            return super.doStartTag();
        }
    }

    public void release() {
        super.release();
        m_released = true;
    }
}
