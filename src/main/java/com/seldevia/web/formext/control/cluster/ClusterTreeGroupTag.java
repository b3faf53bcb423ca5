package com.seldevia.web.formext.control.cluster;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * The ClusterTreeGroupTag class is the JSP tag for the ClusterTreeGroup control. In this
 * class all the JSP related attributes of the tag and its behavior are defined.
 */
public class ClusterTreeGroupTag extends BodyControlTag
{
    private String m_strHeaderClass;
    private String m_strNormalClass;
    private String m_strSelectedClass;
    private String m_strDisabledClass;
    private String m_strOnclick;
    private Boolean m_bShowRoots;
    private Boolean m_bShowIcons;
    private Boolean m_bShowHeaders;
    private Boolean m_bisVertical;

    /**
     * Clears every attribute so a reused tag instance carries no values into its next use.
     */
    public void release()
    {
        m_strNormalClass = null;
        m_strSelectedClass = null;
        m_strDisabledClass = null;
        m_strHeaderClass = null;
        m_strOnclick = null;
        m_bShowRoots = null;
        m_bShowIcons = null;
        m_bShowHeaders = null;
        m_bisVertical = null;

        super.release();
    }

    protected Class getControlClass()
    {
        return ClusterTreeGroup.class;
    }

    /**
     * Copies only the attributes that were given on the tag, so an omitted attribute leaves the
     * control's current value unchanged. The vertical flag is not passed on; only this tag reads
     * it while rendering.
     */
    protected void setControlProperties(Control ctrl)
    {
        super.setControlProperties(ctrl);

        ClusterTreeGroup ctrlJSPClusterTree = (ClusterTreeGroup) ctrl;
        if (m_strOnclick != null)
        {
            ctrlJSPClusterTree.setStrOnclick(m_strOnclick);
        }

        if (m_strNormalClass != null)
        {
            ctrlJSPClusterTree.setNormalclass(m_strNormalClass);
        }

        if (m_strSelectedClass != null)
        {
            ctrlJSPClusterTree.setSelectedclass(m_strSelectedClass);
        }

        if (m_strDisabledClass != null)
        {
            ctrlJSPClusterTree.setDisabledclass(m_strDisabledClass);
        }

        if (m_strHeaderClass != null)
        {
            ctrlJSPClusterTree.setHeaderclass(m_strHeaderClass);
        }

        if (m_bShowRoots != null)
        {
            ctrlJSPClusterTree.setShowroots(m_bShowRoots);
        }

        if (m_bShowIcons != null)
        {
            ctrlJSPClusterTree.setShowicons(m_bShowIcons);
        }

        if (m_bShowHeaders != null)
        {
            ctrlJSPClusterTree.setShowHeaders(m_bShowHeaders);
        }        
    }

    /**
     * Writes the whole table of trees before delegating to the superclass, so any body content of
     * this tag is output after the closing table tag.
     */
    public int doStartTag() throws JspException
    {

        ClusterTreeGroup treeGrp = (ClusterTreeGroup) getControl();
        ClusterTreeTag treeTag;
        ClusterTree tree;

        try
        {
            JspWriter out = pageContext.getOut();
            out.println("\n<table class=leftAlignment valign=top border=0 cellpadding=0 cellspacing=0>");
            // vertical layout puts each tree in its own row,
            // otherwise all trees share a single row
            Iterator it;

            // Row placement depends on the isvertical attribute, which must be set because
            // isVertical unboxes it with no default. In horizontal layout every visible tree
            // becomes one cell of a single shared row.
            if(!isVertical())
               out.println("<tr class=leftAlignment valign=top>");
            for (it = treeGrp.getClusterTrees(); it.hasNext();)
            {
                tree = (ClusterTree) it.next();
                // An invisible tree gets no cell at all, so in vertical layout it adds no empty
                // row either.
                if (tree.isVisible())
                {
                    if(isVertical())
                       out.println("<tr class=leftAlignment valign=top>");
                    out.println("<td class=leftAlignment valign=top nowrap>");
                    // The showheaders attribute must be set as well, since the Boolean is unboxed
                    // here without a null check.
                    if (m_bShowHeaders)
                    {
                        renderHeaders(tree,out);
                    }
                    // A new child tag is built for each tree because each one is bound to its own
                    // ClusterTree control.
                    treeTag = this.getClusterTreeTag(tree);
                    renderTree(treeTag);
                    out.println("</td>");
                    if(isVertical())
                       out.println("</tr>");
                }
            }
            if(!isVertical())
               out.println("</tr>");
            out.println("</table>");
        }
        catch (IOException e)
        {
            // Rethrows write failures as the checked exception type that doStartTag declares.
            throw new JspException(e);
        }
        return super.doStartTag();
    }

    /**
     * Renders the header of a tree, showing the primary strategy label with both
     * strategy labels as tooltip.
     * 
     * @param tree
     * @param writer
     * @throws JspTagException
     * @throws IOException
     */
    private void renderHeaders(ClusterTree tree, JspWriter writer) throws JspTagException, IOException
    {   
        writer.print("<span ");
        if(m_strHeaderClass != null)
            writer.print("class='"+m_strHeaderClass+"' ");
        // The tooltip joins both labels while the visible text shows only the primary one, e.g.
        // labels "Author" and "Date" give the title "Author, Date" and the text "Author".
        String tooltip = tree.getPrimarystrategylabel()+", "+tree.getSecondarystrategylabel();
        writer.print("title='"+tooltip+"'");
        writer.println(">");
        writer.println(tree.getPrimarystrategylabel());
        writer.println("</span>");        
    }

    /**
     * Renders the given tree tag.
     * 
     * @param treeTag - ClusterTreeTag.
     */
    private void renderTree(ClusterTreeTag treeTag)
    {
        // Drives the child tag's lifecycle by hand in container order: start, repeat after-body
        // while asked, then end. Any failure, checked JspException included, comes out as a
        // WrapperRuntimeException.
        try
        {
            // render the tree
            final int result = treeTag.doStartTag();
            if(result != Tag.SKIP_BODY)
            {
                while(treeTag.doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
            }
            treeTag.doEndTag();
        }
        catch(Throwable e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Sets the header class.
     * 
     * @param cssClass String
     */
    public void setHeaderclass(String cssClass)
    {
        m_strHeaderClass = cssClass;
    }

    /**
     * Sets the normal class.
     * 
     * @param cssClass String
     */
    public void setNormalclass(String cssClass)
    {
        m_strNormalClass = cssClass;
    }

    /**
     * Sets the selected class.
     * 
     * @param cssClass String
     */
    public void setSelectedclass(String cssClass)
    {
        m_strSelectedClass = cssClass;
    }

    /**
     * Sets the disabled class.
     * 
     * @param cssClass String
     */
    public void setDisabledclass(String cssClass)
    {
        m_strDisabledClass = cssClass;
    }

    /**
     * Sets the onclick.
     * 
     * @param strOnclick String
     */
    public void setOnclick(String strOnclick)
    {
        m_strOnclick = strOnclick;
    }

    /**
     * Sets the root flag.
     * 
     * @param strShowroots The flag which shows the root
     */
    public void setShowroots(String strShowroots)
    {
        // Boolean.valueOf yields true only for "true" in any letter case; any other text, null
        // included, gives false. After a setter call the field is therefore never null.
        m_bShowRoots = Boolean.valueOf(strShowroots);
    }

    /**
     * Sets the icon flag.
     * 
     * @param strShowicons The flag which shows the icon
     */
    public void setShowicons(String strShowicons)
    {
        m_bShowIcons = Boolean.valueOf(strShowicons);
    }

    /**
     * Sets the header flag.
     * 
     * @param strShowheaders The flag which shows the headers
     */
    public void setShowheaders(String strShowheaders)
    {
        m_bShowHeaders = Boolean.valueOf(strShowheaders);
    }

    /**
     * Sets the isVertical flag.
     * 
     * @param strIsVertical The flag which tells if the trees are laid out
     * vertically or not.
     */
    public void setIsVertical(String strIsVertical)
    {
        m_bisVertical = Boolean.valueOf(strIsVertical);
    }

    /**
     * Gets the ClusterTreeTag.
     * 
     * @param tree ClusterTree
     * @return ClusterTreeTag
     */
    private ClusterTreeTag getClusterTreeTag(ClusterTree tree)
    {
        // The child shares this tag's page context and has this tag as parent, so it writes to the
        // same output stream as the surrounding table.
        ClusterTreeTag treeTag = new ClusterTreeTag();
        treeTag.setPageContext(this.pageContext);
        treeTag.setParent(this);
        treeTag.setControl(tree);
        return treeTag;
    }

    /**
     * Throws NullPointerException if setIsVertical was never called.
     */
    private boolean isVertical()
    {
        return m_bisVertical.booleanValue();
    }
}
