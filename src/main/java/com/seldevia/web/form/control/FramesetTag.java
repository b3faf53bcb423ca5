/*
 * Tag handler for the Frameset control. It stores JSP attributes as strings, and
 * setControlProperties converts and copies them onto the Frameset. renderStart writes the opening
 * frameset element and renderEnd closes it, each only for a visible control. The outermost
 * frameset, one with no enclosing FramesetTag, is preceded by a script that stores getBrowserId()
 * in the __dmfClientId cookie. For a top-level form, both render methods notify the test recorder
 * whether or not the frameset is visible.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Tag handler for <code>com.seldevia.web.form.control.Frameset</code> control.
 *
 */
public class FramesetTag extends ControlTag
{
    /**
     * Raw attribute strings; setControlProperties parses border and framespacing as integers and
     * frameborder as a flag.
     */
    private String m_strCols;
    private String  m_strRows;
    private String  m_strOnload;
    private String  m_strOnunload;
    private String m_strFrameborder;
    private String m_strBorder;
    private String m_strFramespacing;

    public String getCols()
    {
        return m_strCols;
    }

    public void setCols(String cols)
    {
        m_strCols = cols;
    }

    public String getRows()
    {
        return m_strRows;
    }

    public void setRows(String rows)
    {
        m_strRows = rows;
    }

    public String getOnload()
    {
        return m_strOnload;
    }

    public void setOnload(String onload)
    {
        m_strOnload = onload;
    }

    public String getOnunload()
    {
        return m_strOnunload;
    }

    public void setOnunload(String onunload)
    {
        m_strOnunload = onunload;
    }

    public String getFrameborder()
    {
        return m_strFrameborder;
    }

    public void setFrameborder(String frameborder)
    {
        m_strFrameborder = frameborder;
    }

    public String getBorder()
    {
        return m_strBorder;
    }

    public void setBorder(String border)
    {
        m_strBorder = border;
    }

    protected Class getControlClass()
    {
        return Frameset.class;
    }

    public String getFramespacing()
    {
        return m_strFramespacing;
    }

    public void setFramespacing(String framespacing)
    {
        m_strFramespacing = framespacing;
    }

    /**
     * Clears each attribute after the base release, so a reused handler keeps nothing from its
     * previous tag.
     */
    public void release()
    {
        super.release();

        m_strCols = null;
        m_strRows = null;
        m_strOnload = null;
        m_strOnunload = null;
        m_strFrameborder = null;
        m_strBorder = null;
        m_strFramespacing = null;
    }

    /**
     * Transfers the input values of the tag to the run-time instance
     * of the control.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        Frameset frameset = (Frameset) control;

        // Applied on every call: without a frameborder attribute, toBoolean(null) is false and
        // replaces the Frameset's default of true, so frameborder='0' is rendered.
        frameset.setFrameborder(toBoolean(getFrameborder()));
        // cols, rows and both scripts are copied even when null, overwriting any earlier value on
        // the control.
        frameset.setCols(getCols());
        frameset.setRows(getRows());
        frameset.setOnload(getOnload());
        frameset.setOnunload(getOnunload());

        // "3" gives 3, and "-3" also gives 3 through Math.abs; "3px" fails to parse and stores -1,
        // which renderStart omits. A missing attribute leaves the border unchanged.
        if (getBorder() != null)
        {
            try
            {
                frameset.setBorder(Math.abs(Integer.parseInt(getBorder())));
            }
            catch (NumberFormatException ex)
            {
                frameset.setBorder(-1);
            }
        }

        // Same parsing as border: the absolute value, or -1 for unparsable text.
        if (getFramespacing() != null)
        {
            try
            {
                frameset.setFramespacing(Math.abs(Integer.parseInt(getFramespacing())));
            }
            catch (NumberFormatException ex)
            {
                frameset.setFramespacing(-1);
            }
        }
    }

    /**
     * Accepts true or yes in any case, or exactly "1"; null and all other text give false.
     */
    private boolean toBoolean(String value)
    {
        return value != null &&
            (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }

    /**
     * Renders the beginning of this control.
     */
    protected void            renderStart(JspWriter writer)
        throws IOException, JspTagException
    {
        // The recorder is notified before the visibility check, so start and finish notifications
        // pair up even for an invisible frameset; getForm().getForm() being null marks a form with
        // no enclosing form.
        Control control = getControl();
        // For a top-level form, tell the test recorder that rendering starts.
        if ((getForm() != null) && (getForm().getForm() == null) && TestStepRecorder.isRecording())
            TestStepRecorder.getInstance().onFormRenderStart(getForm());

        if (control.isVisible())
        {
            Frameset frameset = (Frameset)control;

            // Is this a top-level frameset?
            FramesetTag parent = (FramesetTag)findAncestorWithClass(this, FramesetTag.class);
            // Only the outermost frameset gets the cookie script, so nested framesets do not
            // repeat it; the script is written before the frameset element.
            if (parent == null)
            {
                // Render a cookie script to add the browser id cookie.
                writer.print("<script language='javascript1.2'>setCookie('");
                writer.print("__dmfClientId");
                writer.print("', getBrowserId(), null, '/');</script>");
            }

            writer.print("<frameset");

            String value = frameset.getCols();
            // Empty cols or rows are skipped, as well as null.
            if (value != null && value.length() > 0)
            {
                writer.print(" cols='");
                writer.print(value);
                writer.print('\'');
            }

            value = frameset.getRows();
            if (value != null && value.length() > 0)
            {
                writer.print(" rows='");
                writer.print(value);
                writer.print('\'');
            }

            if (frameset.getName() != null)
            {
                writer.print(" name='");
                writer.print(frameset.getName());
                writer.print('\'');
            }

            // id uses the control's getId(), while FrameTag writes the element name as a frame's
            // id.
            if (frameset.getId() != null)
            {
                writer.print(" id='");
                writer.print(frameset.getId());
                writer.print('\'');
            }

            if (!frameset.isFrameborder()) {
                writer.print(" frameborder='0'");
            } else {
                writer.print(" frameborder='1'");
            }

            // -1 marks an unset or unparsable value and suppresses the attribute; 0 is still
            // written.
            if (frameset.getBorder() != -1)
            {
                writer.print(" border='");
                writer.print(String.valueOf(frameset.getBorder()));
                writer.print('\'');
            }

            if (frameset.getFramespacing() != -1)
            {
                writer.print(" framespacing='");
                writer.print(String.valueOf(frameset.getFramespacing()));
                writer.print('\'');
            }

            if (frameset.getCssClass() != null)
            {
                writer.print(" class='");
                writer.print(frameset.getCssClass());
                writer.print('\'');
            }

            if (frameset.getCssStyle() != null)
            {
                writer.print(" style='");
                writer.print(frameset.getCssStyle());
                writer.print('\'');
            }

            // Script and style values are written inside single quotes exactly as given.
            if (frameset.getOnunload() != null)
            {
                writer.print(" onunload='");
                writer.print(frameset.getOnunload());
                writer.print('\'');
            }

            if (frameset.getOnload() != null)
            {
                writer.print(" onload='");
                writer.print(frameset.getOnload());
                writer.print('\'');
            }

            writer.print('>');
        }
    }

    /**
     * Renders the end of this control.
     */
    protected void            renderEnd(JspWriter writer)
        throws IOException, JspTagException
    {
        // Mirrors renderStart, which wrote the opening element only for a visible control.
        if (getControl().isVisible())
        {
            writer.print("</frameset>");
        }
        // For a top-level form, tell the test recorder that rendering has finished.
        if ((getForm() != null) && (getForm().getForm() == null) && TestStepRecorder.isRecording())
            TestStepRecorder.getInstance().onFormRenderFinish(getForm());
    }
}
