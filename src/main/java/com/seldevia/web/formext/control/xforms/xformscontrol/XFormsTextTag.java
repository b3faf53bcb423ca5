/*
 * Tag that creates XFormsText controls and clears their commit flag after rendering, so that
 * during recording the next request's value is accepted again.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.TextTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class XFormsTextTag extends TextTag {
    protected Class getControlClass() {
        return XFormsText.class;
    }

    protected void renderEnd(JspWriter out) throws IOException {
        super.renderEnd(out);
        ((XFormsText) getControl()).resetCommitChange();
    }
}
