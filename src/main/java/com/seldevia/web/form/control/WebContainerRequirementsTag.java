package com.seldevia.web.form.control;

import com.seldevia.debug.Trace;
import com.seldevia.web.util.ExceptionUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A special tag action that serves as a place for inserting some code that
 * checks the web container requirements. If some requirements are not met,
 * it displays a message and skips the rest of the page.
 *
 */

public final class WebContainerRequirementsTag extends TagSupport
{

	public WebContainerRequirementsTag()
	{
	}

    public int doEndTag() throws JspException
    {
        try
        {
            // Passing false avoids flushing the output first, so the buffer can still be cleared
            // if the detector fails.
            pageContext.include("/wdk/tagPoolingDetector.jsp", false);
        } catch (ServletException e)
        {
            Throwable cause = ExceptionUtils.getTailCause(e);
            // Only the innermost cause is checked, so the detector's exception is found even when
            // wrapped.
            if (cause instanceof TagPoolingEnabledException)
            {
                try
                {
                    JspWriter out = pageContext.getOut();
                    // Discards page output so far; if the buffer was already flushed, the
                    // IOException surfaces as a JspException.
                    out.clearBuffer();
                    out.write(cause.toString());
                    Trace.error(this, "", cause);
                    // Stops evaluation of the rest of the page.
                    return SKIP_PAGE;
                } catch (IOException ex)
                {
                    throw new JspException(ex);
                }
            } else
            {
                // Any other include failure propagates.
                throw new JspException(e);
            }
        } catch (IOException e)
        {
            throw new JspException(e);
        }
        return super.doEndTag();
    }
}
