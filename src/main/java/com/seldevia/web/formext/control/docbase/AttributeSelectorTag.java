package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.multiselector.MultiSelectorTag;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * A document base attribute selector. The control combines a dropdown list and a multi selector control.
 * The MultiSelector control provides a dual-listbox view of a list of items. The dual-listbox enables a 
 * user to select items from a pool of items that are available for selection (the left listbox) 
 * and return them to the list for deselection (the right listbox).
 * The MultiSelector control enables the selected items to be returned 
 * from the right listbox to the left listbox to enable them to be re-selected.
 * The dropdown list contains a list of objects that have searchable attributes.
 * In essence, the  MultiSelector control has a list of document base object types from dropdown list
 * as the top-level container and the objects searchable attributes as the second-level tiers.
 * In this control the AttributeSelector control is configured to  present a list 
 * of all searchable attributes whose names follow a certain pattern: type_nameT*T*attr_name.
 */
public class AttributeSelectorTag extends MultiSelectorTag
{
    /**
     * The label on the top of the dropdown list.
     */
    private String m_strDocbaseTypesLabel = null;
    
    /**
     * The nls message identifier for the dropdown list label.
     * It is used to get the designated localized label form a resource bundle.
     */

    private String m_strDocbaseTypesNlsid = null;

    /**
     * Indicates whether or not the dropdown list should show object and attribute labels.
     */
    private String m_strShowLabels = null;

    /**
     * The list object types that are allowed in the list box.
     */
    private String m_strDocbaseTypes = null;
    
    /**
     * The boolean indicating whether or not to display repeating attributes
     */
    private String m_strShowRepeatingAttributes = null;

	/**
	 * CSS class passed to AttributeSelector.setLabelCssClass, which applies it to all three
	 * labels.
	 */
	private String m_strLabelCssClass = null;

    @Override
    public void release()
    {
        // Every attribute field is reset so a reused tag handler does not carry values into its
        // next use. A new attribute field must be cleared here as well.
        super.release();

        m_strDocbaseTypesLabel = null;
        m_strDocbaseTypesNlsid = null;
        m_strShowLabels = null;
        m_strDocbaseTypes = null;
        m_strShowRepeatingAttributes = null;
        m_strLabelCssClass = null;
    }

    //---------------------------------------------------------------------
    // Public properties
    //---------------------------------------------------------------------

    public void setDocbasetypeslabel(String strDocbaseTypesLabel)
    {
        // Setter names are lower case to match the tag attribute names. Values are stored raw and
        // parsed only in setControlProperties.
        m_strDocbaseTypesLabel = strDocbaseTypesLabel;
    }
    
    public void setDocbasetypesnlsid(String strDocbaseTypesNlsid)
    {
        m_strDocbaseTypesNlsid = strDocbaseTypesNlsid;
    }

    public void setShowlabels(String strShowLabels)
    {
        m_strShowLabels = strShowLabels;
    }

    public void setDocbasetypes(String strDocbaseTypes)
    {
        // Decoded later by ColumnListUtil into the alternating name/label list that
        // AttributeSelector reads in pairs.
        m_strDocbaseTypes = strDocbaseTypes;
    }
    
    
    public void setShowrepeatingattributes(String strShowRepeatingAttributes)
    {
        m_strShowRepeatingAttributes = strShowRepeatingAttributes;
    }

    @Override
    public void setLabelcssclass(String strLabelCssClass)
    {
        m_strLabelCssClass = strLabelCssClass;
    }

    //---------------------------------------------------------------------
    // Internal methods: overrides of MultiSelectorTag
    //---------------------------------------------------------------------

    @Override
    protected Class getControlClass()
    {
        return AttributeSelector.class;
    }

    @Override
    protected boolean isNlsidHandlerClass(Class cls)
    {
        // Only MultiSelectorTag counts as the nlsid handler. setControlProperties checks that same
        // class, so its nlsid branch runs whenever an nlsid is set.
        return cls.equals(MultiSelectorTag.class);
    }

    @Override
    protected boolean isDatafieldHandlerClass(Class cls)
    {
        return cls.equals(AttributeSelectorTag.class);
    }

    @Override
    protected void setControlProperties(Control ctrl)
    {
        super.setControlProperties(ctrl);

        AttributeSelector attrsel = (AttributeSelector)ctrl;

        // An nlsid wins over a literal label when both are given.
        if (m_strDocbaseTypesNlsid != null && isNlsidHandlerClass(MultiSelectorTag.class))
            attrsel.setDocbaseTypesLabel(getForm().getString(m_strDocbaseTypesNlsid));
        else if (m_strDocbaseTypesLabel != null)
            attrsel.setDocbaseTypesLabel(m_strDocbaseTypesLabel);

        // Boolean.valueOf yields true only for "true", ignoring case; any other text gives false.
        // Without the attribute, the control keeps its default of true.
        if (m_strShowLabels != null)
            attrsel.setShowLabels(Boolean.valueOf(m_strShowLabels).booleanValue());

        if (m_strDocbaseTypes != null)
            attrsel.setDocbaseTypes(ColumnListUtil.decodeDocbaseTypesList(m_strDocbaseTypes));
        
        if (m_strShowRepeatingAttributes != null)
            attrsel.setShowRepeatingAttributes(Boolean.valueOf(m_strShowRepeatingAttributes).booleanValue());
        
        if (m_strLabelCssClass != null)
            attrsel.setLabelCssClass(m_strLabelCssClass);
    }

    @Override
    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        AttributeSelector selector = (AttributeSelector)getControl();

        // An invisible selector writes nothing, not even its script.
        if (selector.isVisible())
        {
            // Start the table for the list boxes and buttons
            out.println("<table " + " cellspacing=2" + " cellpadding=2" + " border=0" + ">");

            // Start the row for the table
            out.println("<tr>");

            // Start the cell
            out.println("<td valign=top" + " colspan=4"+ ">");

            // Render an extra critera, docbase object dropdown list chosen by the user, the objects in the
            // left listbox will be matching this criteria.
            renderDocbaseObjectsDropDownList(out, selector);

            // Close the cell and row, then start the next row with a cell
            out.println("</td></tr><tr><td valign=top>");
            renderLeftListBox(out, selector);

            // Close the cell
            out.println("</td>");

            // Open a vertically centered cell for the add/remove buttons.
            out.println("<td valign=center" + ">");
            renderAddRemoveButtons(out, selector);

            // Close the cell
            out.println("</td>");

            // Fill it with another cell
            out.println("<td valign=top" + ">");
            renderRightListBox(out, selector);

            // Close the cell
            out.println("</td>");

            // Fill it with another cell
            out.println("<td valign=top" + ">");
            renderUpDownButtons(out, selector);

            // Close this cell.
            out.println("</td>");

            // Close this row.
            out.println("</tr>");

            // Close the table.
            out.println("</table>");

            // The script is written after the table and only when the selector is visible.
            renderJavaScript(out, selector);
        }
    }

    /**
     * Renders the dropdown list containing the list of document base object types.
     *
     * @param out         the JspWriter to render to.
     * @param attrsel     the AttributeSelector control to be rendered.
     */
    protected void renderDocbaseObjectsDropDownList(JspWriter out, AttributeSelector attrsel)
        throws IOException, JspTagException
    {
        // A label tag to describe the object types dropdown list.

        LabelTag lblListTag = new LabelTag();
        // Child tags are created on each render and bound by name to the controls the selector
        // owns.
        lblListTag.setName(attrsel.getDocbaseTypesLabelControl().getName());
        lblListTag.setPageContext(this.pageContext);
        //Accessibility enabled processing
        
        if (AccessibilityService.isAllAccessibilitiesEnabled())
        	lblListTag.setAssociatedcontrolid(attrsel.getDocbaseTypesDropDownControl().getName());
        
        // Parent and page context must be set before doStartTag is called.
        lblListTag.setParent(this);

        // Create the dropdown list tag.
        DropDownListTag ddlListTag = new DropDownListTag();
        ddlListTag.setName(attrsel.getDocbaseTypesDropDownControl().getName());
        //Accessibility enabled processing
        
        if (AccessibilityService.isAllAccessibilitiesEnabled())
        	ddlListTag.setId(attrsel.getDocbaseTypesDropDownControl().getName());
        
        ddlListTag.setPageContext(this.pageContext);
        ddlListTag.setParent(this);

        out.println("<table>");
        out.println("<tr>");
        out.println("<td>");
        // Start and end are called back to back, so no tag body is evaluated.
        lblListTag.doStartTag();
        lblListTag.doEndTag();
        out.println("</td>");
        out.println("</tr>");

        out.println("<tr>");
        out.println("<td>");
        ddlListTag.doStartTag();
        ddlListTag.doEndTag();
        out.println("</td>");
        out.println("</tr>");
        out.println("</table>");
    }
}
