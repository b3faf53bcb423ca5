/*
 * Drives the repeated rendering of a TableFieldControl body, one pass per column, by stepping the
 * control's countdown after each pass and stopping once it reaches the last column.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.TagException;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class TableFieldControlTag extends BodyControlTag {
    public void doInitBody() throws JspException {
        TableFieldControl attr = (TableFieldControl) getControl();
        // Contained controls are cleared before the body is first evaluated, so controls
        // registered on an earlier render do not remain.
        attr.removeContainedControls();
        super.doInitBody();
    }

    public int doAfterBody() throws JspException {
        TableFieldControl attr = (TableFieldControl) getControl();
        int ret = SKIP_BODY;
        // With the counter at 1 the last column has just been rendered, so the body stops; the
        // counter is still decremented, leaving it at 0.
        if (attr.getFieldIndex() > 1)
            ret = EVAL_BODY_AGAIN;
        attr.setFieldIndex(attr.getFieldIndex() - 1);
        return ret;
    }

    public int doEndTag() throws JspException {
        try {
            // Buffered body output from every pass is written to the enclosing writer before the
            // control is registered with the form.
            if (bodyContent != null)
                bodyContent.writeOut(bodyContent.getEnclosingWriter());
            addControlByElement(getControl());
        } catch (IOException ex) {
            throw new TagException(ex);
        }
        return EVAL_PAGE;
    }

    protected Class getControlClass() {
        return TableFieldControl.class;
    }
}
