package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IControlTag;
import com.seldevia.web.form.TagException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Tag for defining footer rows with a Datagrid. Inside a {@link DatagridRowTag}
 * or a {@link NoDataRowTag} the buffered body is handed to that tag as footer.
 */

/*
 * This tag is implemented as an instance BodyControlTag as inner tags populate
 * the body of this tag with their output.
 */
public class DatagridFooterTag extends BodyControlTag {
    /**
     * Returns null, a JSP client must know the control class and can thus
     * irrespective of this tag create and set the control.
     * 
     * @return NULL
     */
    protected Class<? extends Control> getControlClass() {
        // This tag owns no control of its own.
        return null;
    }

    /**
     * @see com.seldevia.web.form.IControlTag#getControl()
     */
    public Control getControl() {
        IControlTag parent;

        // Gives the control of the nearest enclosing control tag, or null outside any.
        Tag tag = findAncestorWithClass(this, IControlTag.class);
        if (tag != null) {
            parent = (IControlTag) tag;
            return parent.getControl();
        }

        return null;
    }

    /**
     * Buffers the body inside a row or no-data row; inside a row only for the
     * first iteration.
     * 
     * @return SKIP_BODY, EVAL_BODY_BUFFERED or EVAL_BODY_INCLUDE
     * @throws JspTagException
     */
    public int doStartTag() throws JspTagException {
        DatagridRowTag t = (DatagridRowTag) findAncestorWithClass(this, DatagridRowTag.class);
        if (t != null) { // footer inside a row
            // In a row, only iteration 0 buffers the body, so the footer is collected once rather
            // than once per data row.
            return t.getIteration() > 0 ? SKIP_BODY : EVAL_BODY_BUFFERED;
        } else if (findAncestorWithClass(this, NoDataRowTag.class) != null) { // footer for nodatarow
            return EVAL_BODY_BUFFERED;
        }
        // Outside a row or no-data row, the body is written straight to the page.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Hands the buffered body to the parent datagrid row or no-data row.
     * 
     * @return SKIP_BODY
     * @throws JspTagException
     */
    public int doAfterBody() throws JspException {
        // bodyContent is null when the body was included directly rather than buffered.
        if (bodyContent != null) {
            DatagridRowTag t = (DatagridRowTag) findAncestorWithClass(this,
                    DatagridRowTag.class);
            if (t != null) {
                t.addFooter(bodyContent.getString());
                // Clears the buffer after handing its text over, so the text is not retained.
                bodyContent.clearBody();
            } else {
                NoDataRowTag noDataRowTag = (NoDataRowTag) findAncestorWithClass(this,
                        NoDataRowTag.class);
                if (noDataRowTag != null) {
                    noDataRowTag.addFooter(bodyContent.getString());
                    bodyContent.clearBody();
                }
            }
        }

        return SKIP_BODY;
    }

    /** package protected */
    static void renderFooters(Appendable out, ArrayList<String> footers)
            throws TagException {
        try {
			if (footers != null) {
				for (String footer : footers) {
					// Null entries are skipped.
					if (footer != null) {
						out.append(footer);
					}
				}
			}
		} catch (IOException e) {
			throw new TagException(e);
		}
    }

    /** package protected */
    static ArrayList<String> addFooter(ArrayList<String> a, String footer) {
        // A new list is created when a is null, so callers must keep the returned list.
        if (a == null)
            a = new ArrayList<>();
        a.add(footer);
        return a;
    }
}
