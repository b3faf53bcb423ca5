package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;
import com.seldevia.web.form.control.ControlHierarchyHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * A table tag that represents an empty row in a datagrid.  This tag must
 * be placed within a Datagrid tag.  If the enclosing Datagrid is bound
 * to data, the content of this tag is only rendered if the Datagrid is
 * bound to an empty contentset.
 * <p>
 * This tag supports the following attributes:
 * <table>
 * <tr><td><b>Tag&nbsp;Attribute Name</b></td><td>&nbsp;</td><td><b>Type</b></td><td>&nbsp;</td><td><b>Description</td><tr>
 * <tr><td>align</td><td>&nbsp;</td><td>String</td><td/><td>Determines where content is aligned within the row
 * (<i>left</i>, <i>right</i>, or <i>center</i>)</td><tr>
 * <tr><td>valign</td><td>&nbsp;</td><td>String</td><td/><td>Determines how content is vertically aligned within the row
 * (<i>top</i>, <i>middle</i>, <i>bottom</i>, or <i>baseline</i>)</td><tr>
 * <tr><td>height</td><td>&nbsp;</td><td>String</td><td/><td>The requested height of the row</td><tr>
 * </table>
 * <p>
 */
public class NoDataRowTag extends BodyControlTag
{
    /**
     * Class written on the row when no cssclass is given.
     */
    private static final String DEFAULT_CLASS = "defaultNoDataRowStyle";

    private String m_strAlign = null;
    private String m_strValign = null;
    private String m_strHeight = null;
    private String m_strStyle = null;
    private String m_strCssClass = null;

    /**
     * Revert tag to its initial state.
     */
    public void release()
    {
        super.release();
        m_strHeight = null;
        m_strAlign = null;
        m_strValign = null;
        m_strStyle = null;
        m_strCssClass = null;
        // Cleared so that footers do not carry over into the next use of the tag.
        m_footers = null;
    }

    public Class<? extends Control> getControlClass()
    {
        return NoDataRow.class;
    }

    /**
     * Set the all the control properties for this control
     */
    protected void setControlProperties(Control ctl)
    {
        // Only attributes that were set are copied, so unset ones leave the control's current
        // values.
        super.setControlProperties(ctl);
        NoDataRow row = (NoDataRow)ctl;
        if (m_strHeight != null)
            row.setHeight(m_strHeight);
        if (m_strAlign != null)
            row.setAlign(m_strAlign);
        if (m_strValign != null)
            row.setVAlign(m_strValign);
        if (m_strStyle != null)
            row.setCssStyle(m_strStyle);
        if (m_strCssClass != null)
            row.setCssClass(m_strCssClass);
    }

    /**
     * Sets the height of the row
     * @param strHeight the height
     */
    public void setHeight(String strHeight)
    {
        m_strHeight = strHeight;
    }

    /**
     * Sets the alignment of the contents of the row
     * @param strAlign the alignment (<i>left</i>, <i>right</i>, or <i>center</i>)
     */
    public void setAlign(String strAlign)
    {
        m_strAlign = strAlign;
    }

    /**
     * Sets the vertical alignment of the contents of the row
     * @param strValign the alignment (<i>top</i>, <i>middle</i>, <i>bottom</i>,
     * or <i>baseline</i>)
     */
    public void setValign(String strValign)
    {
        m_strValign = strValign;
    }

    /**
     * Sets the css style for the row
     * @param strStyle the style class info
     */
    public void setStyle(String strStyle)
    {
        m_strStyle = strStyle;
    }

    /**
     * Sets the css class for the row
     * @param strCssClass the css class
     */
    public void setCssclass(String strCssClass)
    {
        m_strCssClass = strCssClass;
    }

    /**
     * The row is hidden when the control is invisible, or when an enclosing databound tag reports
     * any non-zero count. Outside a databound tag, only visibility decides.
     */
    public int doStartTag() throws JspTagException
    {
        m_footers = null;
        boolean bRender = true;
        if (getControl().isVisible() == false)
            bRender = false;

        //Check to see if the tag's parent is a IDataboundControlTag.
        //If so, only show this content if the parent's data provider's content set
        //is empty
        IDataboundControlTag parentTag = null;
        Tag tag = findAncestorWithClass(this, IDataboundControlTag.class);

        if (tag != null)
        //We found an enclosing IDataboundControlTag.  If its content set
        //is not empty, don't render this control.
        {
            parentTag = (IDataboundControlTag) tag;

            //If the parent control has any type of data in it, then
            //don't render this control
            if ((parentTag.getDataProvider().getResultsCount() != 0))
            {
                bRender = false;
            }
        }

        // The body is buffered so renderBody can wrap it in a row before it is written.
        if (!bRender)
            bodyContent = null;
        return bRender ? EVAL_BODY_BUFFERED : SKIP_BODY;
    }

    public void doInitBody() throws JspTagException
    {
        try
        {
            Datagrid control =
                        (Datagrid) ControlHierarchyHelper.findContainerWithClass
                        (getControl(), Datagrid.class);
            // Written to the enclosing writer, so it comes out ahead of the buffered body.
            DatagridTag.renderDataRowContainerStart(bodyContent.getEnclosingWriter(), control);
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }
    }

    public int doAfterBody() throws JspTagException
    {
        try
        {
            // The order in bodyContent is the row, then the footers, then the footer container
            // start. doEndTag writes all of it out.
            renderBody(getForm(), (NoDataRow) getControl());
            DatagridFooterTag.renderFooters(bodyContent, m_footers);

            Datagrid control =
                        (Datagrid) ControlHierarchyHelper.findContainerWithClass
                        (getControl(), Datagrid.class);

            DatagridTag.renderFooterContainerStart(bodyContent, control);
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }

        // SKIP_BODY means the body is evaluated only once.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspTagException
    {
        try
        {
            renderEnd(getForm(), (NoDataRow) getControl());
            return EVAL_PAGE;
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }
    }

    // wraps the body content in a table row and writes it back into bodyContent
    protected void renderBody(Form form, NoDataRow pg) throws IOException
    {
        // The body is read and then cleared before the wrapped row is printed, so the content is
        // not written twice.
        String bodyText = bodyContent.getString();
        StringBuffer buf = new StringBuffer(bodyText.length() + 100);
        bodyContent.clearBody();
        buf.append("<tr");

        String align = pg.getAlign();
        if (align != null)
        {
            buf.append(" align='");
            buf.append(align);
            buf.append('\'');
        }
        String valign = pg.getVAlign();
        if (valign != null)
        {
            buf.append(" valign='");
            buf.append(valign);
            buf.append('\'');
        }
        String style = pg.getCssStyle();
        if (style != null)
        {
            buf.append(" style='");
            buf.append(style);
            buf.append('\'');
        }
        // A class attribute is always written, falling back to the default.
        String css = pg.getCssClass();
        if (css != null)
        {
            buf.append(" class='");
            buf.append(css);
            buf.append('\'');
        }
        else
        {
            buf.append(" class='");
            buf.append(DEFAULT_CLASS);
            buf.append('\'');
        }
        String height = pg.getHeight();
        if (height != null)
        {
            buf.append(" height='");
            buf.append(height);
            buf.append('\'');
        }
        buf.append('>');

        buf.append(bodyText);
        buf.append("</tr>");
        bodyContent.print(buf.toString());
    }

    protected void renderEnd(Form form, NoDataRow pg) throws IOException
    {
        // bodyContent is null when doStartTag returned SKIP_BODY, so a hidden row writes nothing.
        if (bodyContent != null)
        {
            // output NoDataRow content
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
        }
    }

    private ArrayList<String> m_footers;

    /**
     * Collected footers are written after the row in doAfterBody.
     */
    void addFooter(String footer)
    {
        m_footers = DatagridFooterTag.addFooter(m_footers, footer);
    }
}
