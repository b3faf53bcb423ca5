/*
 * Renders each row of a tree-shaped datagrid as a JSP body tag whose body repeats once for each
 * result row of the enclosing grid's data provider. doStartTag finds the enclosing VDMTreeGridTag
 * and uses its control's data provider. doAfterBody wraps the buffered body in a tr, tags the row
 * control with the row's r_object_id and the grid, then either moves to the next row or hands over
 * the finished buffer. All rows build up in one body buffer, and m_iLastOutputIndex marks where
 * the finished rows end. renderVDMNodeHTML adds a leading cell with an indent spacer and an expand
 * or collapse link for the grid node matching the object id.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;
import com.seldevia.web.form.control.databound.DatagridRowTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * The Treegrid is actually comprised of multiple Datagrid rows that contain embedded tables.
 * VDMTreeGridRowTag provides the base functionality of rendering the Html comprising a row
 * in the Treegrid, as well as the embedded table with indents and plus/minus controls.
 *
 */
public class VDMTreeGridRowTag extends DatagridRowTag
{
    private static final String DEFAULT_CLASS = "defaultDatagridRowStyle";
    private static final String DEFAULT_ALT_CLASS = "defaultDatagridRowAltStyle";

    /**
     * Grid control of the enclosing VDMTreeGridTag, set in doStartTag and used to look up each
     * row's node and to attach the grid to each row control.
     */
    VDMTreeGrid m_treegrid = null;
    private int m_iRowCount = 0;

    /**
     * Length of body text already turned into finished rows; renderBody treats only the text after
     * this offset as the current row's cells. It is reset to 0 in doStartTag and release.
     */
    private int m_iLastOutputIndex = 0;
    /**
     * Null means the attribute was not set on the tag, so setControlProperties leaves the row
     * control's own setting unchanged.
     */
    private Boolean m_bShowIndent = null;
    private Boolean m_bShowPlusMinus = null;
    
 
    /**
     * Reset object.
     */
    public void release() 
    {
        super.release();
        m_bShowIndent = null;
        m_bShowPlusMinus = null;
        m_iLastOutputIndex = 0;
    } 

    public void setShowindent(String indent)
    {
        // Boolean.valueOf gives true only for a case-insensitive "true"; any other text, null
        // included, gives false.
        m_bShowIndent = Boolean.valueOf(indent);
    }
    
    public void setShowplusminus(String indent)
    {
        m_bShowPlusMinus = Boolean.valueOf(indent);
    }

    public int doStartTag()
    {
        // The provider is cleared before the ancestor lookup, so if the lookup throws, no provider
        // from an earlier use is left set.
        setDataProvider(null);
        m_iLastOutputIndex = 0;
        Tag tag = findAncestorWithClass(this, VDMTreeGridTag.class);
        if (tag == null)
        {
            throw new IllegalStateException("VDMTreeGridRowTag must be enclosed by VDMTreeGridTag!");
        }
        m_treegrid = (VDMTreeGrid)((VDMTreeGridTag)tag).getControl();
        setDataProvider(m_treegrid.getDataProvider());
        // With no result rows the body is never evaluated and no rows are emitted; otherwise the
        // body is buffered so renderBody can wrap it.
        return (getDataProvider().getResultsCount() == 0) ?  BodyTag.SKIP_BODY : BodyTag.EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspTagException
    {
        hardEndContextCache();

        try
        {
            // The accessibility row title is prepared only when every accessibility option is on
            // and the row control holds a focusable control.
            if (  AccessibilityService.isAllAccessibilitiesEnabled()
                    && findFirstFocusableControl(getControl()))
            {
                getRowTitleForAccessibility();
            }
            renderBody(getForm(), getControl());
            // The object id is read before nextRow moves the provider on, so the row control is
            // tagged with the object it was just rendered for.
            String rid = getDataProvider().getDataField("r_object_id");
            VDMTreeGridRow row = (VDMTreeGridRow)getControl();
            row.setVdmId(rid);
            row.setVDMTreeGrid(m_treegrid);
            if(getDataProvider().nextRow()) 
            {
                // A new row control is created for the next data row, and the body is evaluated
                // again into the same buffer after the earlier rows.
                createControl();
                doAfterBodyIfEvalAgain();
                return BodyTag.EVAL_BODY_AGAIN;
            }

            else
            {
                // On the last row the buffer holds every rendered row and is handed to
                // doAfterBodyEnd.
                doAfterBodyEnd(bodyContent);
                return BodyTag.SKIP_BODY;
            }

        } 
        catch(IOException e)
        {
            throw new TagException(e);
        }
    }

    protected Class getControlClass() 
    {
        return VDMTreeGridRow.class;
    }

    protected void setControlProperties(Control c) 
    {
        super.setControlProperties(c);
        VDMTreeGridRow row = (VDMTreeGridRow)c;
        if(m_bShowIndent != null) 
        {
            row.setShowIndent(m_bShowIndent.booleanValue());
        }
        if(m_bShowPlusMinus != null) 
        {
            row.setShowPlusMinus(m_bShowPlusMinus.booleanValue());
        }
    }


    protected void renderBody(Form form, Control control) throws IOException
    {
        VDMTreeGridRow row = (VDMTreeGridRow)control;
        // bodyString holds all finished rows followed by the raw output of the latest body pass.
        // Example: if earlier rows take 300 characters and the new pass adds 80, the first 300 are
        // copied back unchanged, then the tr start and node cell are inserted, then the 80 new
        // characters follow, and m_iLastOutputIndex becomes the new total length.
        String bodyString = bodyContent.getString();
        int bodyLength = bodyString.length();
        StringBuffer sb = new StringBuffer(bodyLength + 256);
        // clear body will work here since accessibility print statement will not be rendered
        // until body rendered first
        bodyContent.clearBody();
        // Finished rows are written back as they were, and the new row's markup goes after them.
        sb.append(bodyString.substring(0,m_iLastOutputIndex));
        sb.append("<tr");
        applyStyles(row, sb);

        sb.append(" >");
        // getNode looks the node up by object id; renderVDMNodeHTML returns an empty string when
        // no node matches.
        String id = getDataProvider().getDataField("r_object_id");
        if(row.getShowIndent() || row.getShowPlusMinus())
        {
            sb.append(renderVDMNodeHTML(row,m_treegrid.getNode(id)));
        }
        sb.append(bodyString.substring(m_iLastOutputIndex));
        renderAccessibilityJs(sb);
        sb.append("</tr>\r\n");
        bodyContent.print(sb.toString());
        // Recorded after printing so the next pass knows where this row ends in the buffer.
        m_iLastOutputIndex = sb.length();
        initTestIdentity(row);
    }

    protected void renderEnd(Form form, Control control) throws IOException
    {
        if(bodyContent != null) 
        {
            // Guards the case where no body buffer was set, as when doStartTag returned SKIP_BODY.
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
        }
    }



     /**
     * Render a node of the VDM
     * Renders the indent and the plus/minus control in an embedded table cell
     */

    public String renderVDMNodeHTML(VDMTreeGridRow row, VDMTreeGrid.VDMNode node)
    {
        StringBuffer sb = new StringBuffer(128);
        String plusminusimg = null;
        if(node!=null)
        {
            // Image paths come from the enclosing grid tag, which resolves them in its
            // renderStart.
            VDMTreeGridTag e = (VDMTreeGridTag)findAncestorWithClass(this, VDMTreeGridTag.class);
            if(e == null)
            {
                throw new IllegalStateException("VDMTreeGridRowTag must have parent VDMTreeGridTag!");
            }

            sb.append("<td><table border=0 cellspacing=0 cellpadding=0><tr>");

            String spaceImage = null;

            if(row.getShowIndent())
            {
                spaceImage = e.getSpaceImage();
                // divider column for the indentation
                sb.append("<td><img src='");
                sb.append(spaceImage);
                sb.append("' width=");
                // Example: a node at depth 3 gives a spacer 48 pixels wide.
                sb.append(node.getDepth()<<4); //make each depth value count for 16 pixels
                sb.append(" height=16");
                String strAltText = ImageService.getAltText(spaceImage, getForm().getPageContext(), getForm().getNlsClass());
                sb.append(" alt='").append(SafeHTMLString.escapeAttribute(strAltText)).append("'></td>");
            }

            //Render plus or minus button
            if(row.getShowPlusMinus())
            {
                // determine the plusminusimgurl
                String strAltText = ImageService.getAltText(spaceImage, getForm().getPageContext(), getForm().getNlsClass());
                // State 2 draws a minus link that fires oncollapse, and state 1 a plus link that
                // fires onexpand. Any other state gets a blank 16-pixel spacer in the same column.
                if(node.getNodeState() == 2) // node is Expanded
                {
                    plusminusimg = e.getMinusImage();;
                    //render onCollapse button
                    sb.append("<td width=16><a");
                    renderEventHREF(sb,"oncollapse");
                    sb.append("><img width=16 height=16 border=0 src='");
                    sb.append(plusminusimg);
                    sb.append("' alt='").append(SafeHTMLString.escapeAttribute(strAltText)).append("'></a></td>");
                }
                else if (node.getNodeState() == 1) // node is collapsed
                {
                    plusminusimg = e.getPlusImage();
                    //render onExpand button
                    sb.append("<td width=16><a");
                    renderEventHREF(sb,"onexpand");
                    sb.append("><img width=16 height=16 border=0 src='");
                    sb.append(plusminusimg);
                    sb.append("' alt='").append(SafeHTMLString.escapeAttribute(strAltText)).append("'></a></td>");
                }
                else
                {
                    String spaceimgurl = e.getSpaceImage();
                    sb.append("<td><img src='");
                    sb.append(spaceimgurl);
                    sb.append("' width=16 height=16");
                    sb.append(" alt='").append(SafeHTMLString.escapeAttribute(strAltText)).append("'></td>");
                }
            }
            // The embedded table is opened and closed only inside the node check, so a null node
            // adds no cell to the row.
            sb.append("</tr></table></td>");
            
        }
        return sb.toString();
    }
}
