/*
 * Tag that creates XFormsTextArea controls. After rendering, it clears the commit flag so that
 * during recording the next request's value is read again.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.TextAreaTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class XFormsTextAreaTag extends TextAreaTag {
    protected Class getControlClass() {
        return XFormsTextArea.class;
    }

    protected void renderEnd(JspWriter out) throws IOException {
        super.renderEnd(out);
        ((XFormsTextArea) getControl()).resetCommitChange();
    }
}
