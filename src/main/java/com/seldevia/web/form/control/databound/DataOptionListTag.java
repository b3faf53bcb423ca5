/*
 * Repeats its JSP body once per row of the DataProvider owned by the nearest enclosing data-bound
 * control tag, then writes the buffered body out at the end. doStartTag finds that ancestor and
 * enters the body only when the provider reports results. doAfterBody advances the provider after
 * each pass until nextRow returns false. With no enclosing data-bound tag the body is skipped.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

public class DataOptionListTag extends BodyControlTag {

    public DataOptionListTag() {
    }

    // Inherited from ControlTag
    protected Class getControlClass() {
        return DataOptionList.class;
    }

    ////////
    //
    // BodyTag Implementation
    //
    ////////

    public int doStartTag() throws JspTagException {
        boolean blProcessContent = false;

        // Cleared first so a reused tag instance never keeps the provider from its previous use.
        m_dataProvider = null;

        final IDataboundControlTag owner =
                (IDataboundControlTag) findAncestorWithClass(this, IDataboundControlTag.class);

        if (owner != null) {
            m_dataProvider = owner.getDataProvider();
            // Only a count of exactly 0 skips the body; any other value, including a negative one,
            // lets it run.
            blProcessContent = m_dataProvider.getResultsCount() != 0;
        }

        // EVAL_BODY_AGAIN has the same value as BodyTag.EVAL_BODY_BUFFERED, so the body is
        // buffered into bodyContent for renderEnd to write.
        return (blProcessContent ? IterationTag.EVAL_BODY_AGAIN : Tag.SKIP_BODY);
    }

    public int doAfterBody() throws JspTagException {
        // The first pass renders before nextRow is ever called here; each later pass follows one
        // successful nextRow.
        if (m_dataProvider.nextRow()) {
            // Rebind body on each row of results
            return IterationTag.EVAL_BODY_AGAIN;
        } else {
            return Tag.SKIP_BODY;
        }
    }

    /**
     * Writes the buffered body content out.
     */
    public int doEndTag() throws JspTagException {
        try {
            renderEnd(getForm(), getControl());
        } catch (IOException e) {
            throw new TagException(e);
        }

        return Tag.EVAL_PAGE;
    }

    protected void renderEnd(Form form, Control ctrl) throws IOException {
        // Render the markup
        if (bodyContent != null) {
            // bodyContent is null when no body was buffered, and then nothing is written.
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
        }
    }

    // Current DataProvider instance
    private DataProvider m_dataProvider = null;
}
