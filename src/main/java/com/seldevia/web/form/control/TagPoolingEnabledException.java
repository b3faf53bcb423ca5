/*
 * Checked JSP exception with a fixed message, thrown when a tag handler starts again before
 * release().
 */
package com.seldevia.web.form.control;

import javax.servlet.jsp.JspException;

final class TagPoolingEnabledException extends JspException {
    public TagPoolingEnabledException() {
        super(
                "JSP tag pooling is not supported. Please refer to the product deployment guide for instructions on turning off tag pooling for the application server.");
    }
}
