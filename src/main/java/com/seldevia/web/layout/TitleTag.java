package com.seldevia.web.layout;

import com.seldevia.web.env.BodyControlTagSupport;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ITag;
import com.seldevia.web.form.IParams;
import com.seldevia.web.form.TagException;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * This custom JSP tag is used to represent the HTML title tag, which is a
 * container for the page title.
 * <p>
 * The rendition uses a default start and end tag, which can be overridden by the
 * tag plugin (via <code>ITag</code>).
 */
public class TitleTag extends BodyControlTagSupport implements ILayout, IParams {
    /**
     * Attributes rendered into the title tag.
     */
    private Properties m_propTagAttributes = null;

    public TitleTag() {
        super();
        // Created here so the start and end renderers always get a non-null attribute set, even
        // when no attribute is set.
        m_propTagAttributes = new Properties();
    }

    public static String DEFAULT_START_TAG_RENDITION = "<title>";

    public static String DEFAULT_END_TAG_RENDITION = "</title>";

    /**
     * This method is called when the tag is rendered.
     * <p>
     * 
     * @return EVAL_BODY_BUFFERED
     * @exception JspTagException
     */
    public int doStartTag() throws JspTagException {
        if (Trace.Tags) {
            Trace.println("...TitleTag.doStartTag()");
        }

        // start rendering here, within doStartTag()
        StringBuffer rendition = new StringBuffer(32);
        // With no tag plugin, this bare start tag is written and the stored attributes are not
        // rendered.
        rendition.append(DEFAULT_START_TAG_RENDITION);

        try {
            ITag tag = EnvironmentService.getEnvironment().getTagContract();
            if (tag != null) {
                // The plugin receives the default buffer and may return a replacement; only a null
                // result triggers the attribute-bearing fallback.
                if ((rendition = tag.renderStartTag("title", m_propTagAttributes, rendition)) == null) {
                    // no rendition provided by plugin, use defaults
                    rendition = new StringBuffer(32);

                    // render output to buffer
                    rendition.append("<");
                    rendition.append("title");

                    // render properties using IParams visitor
                    rendition = AbstractLayoutTag.renderProperties(rendition, m_propTagAttributes);

                    rendition.append(">");
                }
            }

            // perform the actual output here
            pageContext.getOut().print(rendition.toString());
        } catch (IOException e) {
            throw new TagException(e);
        } // catch

        if (Trace.Tags) {
            Trace.println("after TitleTag.doStartTag");
        }

        // Buffering holds the body back, so it is written in doEndTag after the plugin has had a
        // chance to rewrite it.
        return EVAL_BODY_BUFFERED;
    }

    /**
     * This method is called when the tag is rendered.
     * <p>
     * 
     * @return EVAL_PAGE
     * @exception JspTagException
     */
    public synchronized int doEndTag() throws JspTagException {
        if (Trace.Tags) {
            Trace.println("...TitleTag.doEndTag");
        }

        // render default values
        StringBuffer endRendition = new StringBuffer(DEFAULT_END_TAG_RENDITION);

        // initialize buffer for body content (default)
        String sBodyDefault = null;
        StringBuffer bodyRendition = null;

        // The body must be read before the end tag is printed, because buffered content is
        // otherwise never emitted.
        BodyContent tagBody = getBodyContent();
        // tagBody can be null, i.e. if the body contains only a blank space
        if (tagBody != null) {
            sBodyDefault = tagBody.getString();
            bodyRendition = new StringBuffer(sBodyDefault);
        } // if

        ITag tag = EnvironmentService.getEnvironment().getTagContract();

        try {
            if (tag != null) {
                // A null body from the plugin means the original body text is restored.
                if ((bodyRendition = tag.renderTagBody("title", bodyRendition)) == null) {
                    // no rendition provided by plugin, use defaults
                    bodyRendition = sBodyDefault != null ? new StringBuffer(sBodyDefault) : null;
                } // if

                // A null end rendition falls back to the plain closing tag.
                if ((endRendition = tag.renderEndTag("title", m_propTagAttributes, endRendition)) == null) {
                    // no rendition provided by plugin, use defaults
                    endRendition = new StringBuffer(32);

                    // render output to buffer
                    endRendition.append(DEFAULT_END_TAG_RENDITION);
                } // if
            } // if

            // output rendered body
            if (bodyRendition != null) {
                // Printed before the end tag so the title text sits inside the element.
                pageContext.getOut().print(bodyRendition.toString());
            }

            // perform the actual output of end tag here
            pageContext.getOut().print(endRendition.toString());
        }// try
        catch (IOException e) {
            throw new TagException(e);
        }// catch 

        if (Trace.Tags) {
            Trace.println("after TitleTag.doEndTag");
        }

        return EVAL_PAGE;
    }
}
