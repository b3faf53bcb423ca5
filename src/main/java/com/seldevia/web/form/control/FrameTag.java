/*
 * Tag handler for a Frame control inside a frameset. JSP attributes arrive as strings through the
 * setters, and setControlProperties converts them into typed Frame properties. renderEnd then
 * writes one frame element from those properties. renderStart writes nothing; it fails with
 * JspTagException unless an enclosing FramesetTag exists, so the tag must be nested in one. The
 * src URL comes from the tag attribute and is extended with a timestamp, the frame's element name
 * and, when the request carries one, the __dmfClientId parameter.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class FrameTag extends ControlTag

{
    /**
     * Raw attribute strings as written in the page; they are interpreted only in
     * setControlProperties, so any text is accepted here.
     */
    private String m_strFrameborder;
    private String m_strMarginheight;
    private String m_strMarginwidth;
    private String m_strNoresize;
    private String m_strScrolling;
    private String m_strSrc;
    private String m_strTitle;

    public String getFrameborder()
    {
        return m_strFrameborder;
    }

    public void setFrameborder(String frameborder)
    {
        m_strFrameborder = frameborder;
    }

    public String getMarginheight()
    {
        return m_strMarginheight;
    }

    public void setMarginheight(String marginheight)
    {
        m_strMarginheight = marginheight;
    }

    public String getMarginwidth()
    {
        return m_strMarginwidth;
    }

    public void setMarginwidth(String marginwidth)
    {
        m_strMarginwidth = marginwidth;
    }

    public String getNoresize()
    {
        return m_strNoresize;
    }

    public void setNoresize(String noresize)
    {
        m_strNoresize = noresize;
    }

    public String getScrolling()
    {
        return m_strScrolling;
    }

    public void setScrolling(String scrolling)
    {
        m_strScrolling = scrolling;
    }

    public String getSrc()
    {
        return m_strSrc;
    }

    public void setSrc(String src)
    {
        m_strSrc = src;
    }

    public String getTitle()
    {
        return m_strTitle;
    }

    public void setTitle(String title)
    {
        m_strTitle = title;
    }

    /**
     * Runs the base release first, then clears each attribute, so a handler instance reused for
     * another tag keeps no values from the previous one.
     */
    public void release()
    {
        super.release();

        m_strFrameborder = null;
        m_strMarginheight = null;
        m_strMarginwidth = null;
        m_strNoresize = null;
        m_strScrolling = null;
        m_strSrc = null;
        m_strTitle = null;
    }

    /**
     * Frame is the control type; renderEnd and setControlProperties cast getControl() results to
     * Frame, so this must stay consistent with those casts.
     */
    protected Class getControlClass()
    {
        return Frame.class;
    }

    protected void            renderStart(JspWriter writer)
        throws IOException, JspTagException
    {
        // Writes nothing: a frame tag with no enclosing FramesetTag is rejected here, before
        // renderEnd runs.
        FramesetTag parent = (FramesetTag) findAncestorWithClass(this, com.seldevia.web.form.control.FramesetTag.class);
        if (parent == null)
            throw new JspTagException("Nesting error: cannot find enclosing FramesetTag");
    }

    protected void            renderEnd(JspWriter writer)
        throws IOException, JspTagException
    {
        Frame control = (Frame)getControl();

        if (control.isVisible()) {
            writer.print("<frame");

            // name is optional, but id is always written from the control's element name, which is
            // also sent as __dmfFrameId in the src URL.
            if (control.getName() != null) {
                writer.print(" name='");
                writer.print(control.getName());
                writer.print('\'');
            }

            String elementName = control.getElementName();

            writer.print(" id='");
            writer.print(elementName);
            writer.print('\'');

            // src comes from the tag attribute rather than the Frame control; an absent or empty
            // value omits the src attribute entirely.
            String url = getSrc();
            if (url != null && url.length() > 0)
            {
                HttpServletRequest request = (HttpServletRequest) control.getPageContext().getRequest();
                String reqUrl = Form.makeUrl(request, url);
                writer.print(" src='");
                // The separator depends on whether the resolved URL already has a query: page.jsp
                // becomes page.jsp?Reload=<millis>&__dmfFrameId=<id>, while page.jsp?a=1 becomes
                // page.jsp?a=1&Reload=<millis>&__dmfFrameId=<id>.
                writer.print(reqUrl);
                // Change URL to force reloading.
                writer.print(reqUrl.indexOf('?') == -1 ? '?' : '&');
                writer.print("Reload=");
                writer.print(String.valueOf(System.currentTimeMillis()));
                writer.print('&');
                writer.print("__dmfFrameId");
                writer.print('=');
                writer.print(elementName);
                // Any client id? Pass it along if we have one.
                String cid = request.getParameter("__dmfClientId");
                if (cid != null)
                {
                    writer.print('&');
                    writer.print("__dmfClientId");
                    writer.print('=');
                    // The client id is taken from the incoming request, so it is URL-encoded with
                    // UTF-8 before being joined to the query.
                    writer.print(URLEncoder.encode(cid, "UTF-8"));
                }
                writer.print('\'');
            }

            if (control.getTitle() != null) {
                writer.print(" title='");
                writer.print(SafeHTMLString.escapeText(control.getTitle()));
                writer.print('\'');
            }

            // -1 is what setControlProperties stores for an unparsable margin, and any -1 leaves
            // the attribute out.
            if (control.getMarginWidth() != -1) {
                writer.print(" marginwidth='");
                writer.print(String.valueOf(control.getMarginWidth()));
                writer.print('\'');
            }

            if (control.getMarginHeight() != -1) {
                writer.print(" marginheight='");
                writer.print(String.valueOf(control.getMarginHeight()));
                writer.print('\'');
            }

            // frameborder is always written, as 1 or 0; a tag without the frameborder attribute
            // yields 0, because toBoolean(null) is false.
            if (!control.isFrameborder()) {
                writer.print(" frameborder='0'");
            } else {
                writer.print(" frameborder='1'");
            }

            // Codes follow setControlProperties: 1 gives yes, 2 gives no, and 3 or any other value
            // gives auto.
            int scrolling = control.getScrolling();
            if (scrolling == 1)
                writer.print(" scrolling='yes'");
            else if (scrolling == 2)
                writer.print(" scrolling='no'");
            else
                writer.print(" scrolling='auto'");

            if (control.getCssClass() != null) {
                writer.print(" class='");
                writer.print(control.getCssClass());
                writer.print('\'');
            }

            if (control.getCssStyle() != null) {
                writer.print(" style='");
                writer.print(control.getCssStyle());
                writer.print('\'');
            }

            if (control.isNoresize()) {
                writer.print(" noresize");
            }

            writer.print(">");
        }
    }

    /**
     * Indicates whether the given control class uses the <code>nlsid</code> attribute to load its title.
     *
     * @param controlClass    control class
     * @return      <code>true</code> if the given control class is <code>Frame</code>
     */
    protected boolean isNlsidHandlerClass(Class controlClass)
    {
        return controlClass.equals(Frame.class);
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        Frame frame = (Frame) control;

        // Both flags are set on every call; a missing or unrecognised attribute such as "on" or
        // "0" becomes false.
        frame.setFrameborder(toBoolean(getFrameborder()));
        frame.setNoresize(toBoolean(getNoresize()));

        String src = getSrc();
        // An empty src is skipped, leaving the control's src unchanged.
        if (src != null && src.length() > 0) {
            frame.setSrc(src);
        }

        if (getMarginwidth() != null)
        {
            try
            {
                // Negative margins are made positive, so "-4" becomes 4; text like "4px" throws
                // NumberFormatException and stores -1, which renderEnd omits. A missing attribute
                // leaves the control's margin unchanged.
                frame.setMarginWidth(Math.abs(Integer.parseInt(getMarginwidth())));
            }
            catch (NumberFormatException ex)
            {
                frame.setMarginWidth(-1);
            }
        }

        if (getMarginheight() != null)
        {
            try
            {
                frame.setMarginHeight(Math.abs(Integer.parseInt(getMarginheight())));
            }
            catch (NumberFormatException ex)
            {
                frame.setMarginHeight(-1);
            }
        }

        // 1 = yes, 2 = no, 3 = auto
        String scrolling = getScrolling();
        // Matching ignores case and accepts true and false as synonyms; any other text, such as
        // "scroll", leaves the control's scrolling value unchanged.
        if (scrolling != null) {
            if (scrolling.equalsIgnoreCase("yes") || scrolling.equalsIgnoreCase("true")) {
                frame.setScrolling(1);
            } else if (scrolling.equalsIgnoreCase("no") || scrolling.equalsIgnoreCase("false")) {
                frame.setScrolling(2);
            } else if (scrolling.equalsIgnoreCase("auto")) {
                frame.setScrolling(3);
            }
        }

        // If the NLSID is set, use that directly as the key for the getString() method.
        if ((getNlsid() != null) && isNlsidHandlerClass(Frame.class)) {
            // isNlsidHandlerClass(Frame.class) is always true here, so any nlsid overrides the
            // title attribute; otherwise the title is replaced only when the attribute is present.
            frame.setTitle(getForm().getString(getNlsid()));
        } else {
            if (getTitle() != null) {
                frame.setTitle(getTitle());
            }
        }
    }

    private boolean toBoolean(String value)
    {
        // true or yes in any case, or exactly "1", give true; null and everything else, including
        // "TRUE " with a trailing space, give false.
        return value != null &&
            (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }

}
