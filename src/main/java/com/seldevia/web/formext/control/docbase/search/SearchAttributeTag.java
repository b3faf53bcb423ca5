/*
 * Configures and renders one row of a search form: an optional and/or operator, the attribute
 * list, the operation list, one or two value inputs, a match-case checkbox and a remove link. Tag
 * attributes are kept in a string map rather than in fields, so the whole set can be handed out
 * through getControlProperties and applied to a SearchAttribute through setControlProperties.
 * Inside a SearchAttributeGroupTag, the tag first registers itself with the group and detaches its
 * own control while the group is not rendering, then renders only on the group's later rendering
 * pass. Outside a group it renders in doEndTag.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.CheckboxTag;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.LinkTag;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class SearchAttributeTag extends SearchControlTag
{

    /**
     * A new map is created rather than the old one cleared, so a map already returned by
     * getControlProperties keeps its entries.
     */
    public void release()
    {
        super.release();
        m_hashProperties = new HashMap(10);
        m_fAddedToGroup = false;
    }

    protected Class getControlClass()
    {
        return SearchAttribute.class;
    }

    /**
     * Each setter only records the raw string under its key; parsing and defaults happen when
     * setControlProperties applies the map.
     */
    public void setRemovable(String removableAsString)
    {
        m_hashProperties.put("removable", removableAsString);
    }

    public void setAndorvisible(String andorVisibleAsString)
    {
        m_hashProperties.put("andorvisible", andorVisibleAsString);
    }

    public void setAttribute(String attributeName)
    {
        m_hashProperties.put("attribute", attributeName);
    }

    public String getAttribute()
    {
        return (String)m_hashProperties.get("attribute");
    }

    public void setLabel(String strValue)
    {
        m_hashProperties.put("label", strValue);
    }

    public String getLabel()
    {
        return (String)m_hashProperties.get("label");
    }

    public void setSize(String strSize)
    {
        m_hashProperties.put("size", strSize);
    }

    public String getSize()
    {
        return (String)m_hashProperties.get("size");
    }

    public void setWidth(String strWidth)
    {
        m_hashProperties.put("width", strWidth);
    }

    public void setValueWidth(String strValueWidth)
    {
        m_hashProperties.put("valuewidth", strValueWidth);
    }

    public void setHeight(String strHeight)
    {
        m_hashProperties.put("height", strHeight);
    }

    public void setCasevisible(String strCaseVisible)
    {
        m_hashProperties.put("casevisible", strCaseVisible);
    }

    public String getCasevisible()
    {
        return (String)m_hashProperties.get("casevisible");
    }

    /**
     * The id goes to the base tag and is also kept in the map, where it serves as the label source
     * when no label is given.
     */
    public void setNlsid(String nlsId)
    {
        super.setNlsid(nlsId);
        m_hashProperties.put("nlsid", nlsId);
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes are seen by this tag.
     */
    public HashMap getControlProperties()
    {
        return m_hashProperties;
    }

    /**
     * Replaces this tag's map with the one given and applies it, so one tag's settings can be
     * carried onto another control. Absent keys leave the control unchanged, except andorvisible,
     * which falls back to hidden.
     */
    public void setControlProperties(SearchAttribute control, HashMap hashProperties)
    {
        m_hashProperties = hashProperties;
        String attributeName = (String)m_hashProperties.get("attribute");
        if (attributeName != null)
            control.setAttribute(attributeName);
        String label = (String)m_hashProperties.get("label");
        // An explicit label wins; the nlsid is looked up through the control's form only when no
        // label is set.
        if (label != null)
        {
            control.setLabel(label);
        } else
        {
            String nlsid = (String)m_hashProperties.get("nlsid");
            if (nlsid != null)
                control.setLabel(control.getForm().getString(nlsid));
        }
        String strLogicalPresent = (String)m_hashProperties.get("andorvisible");
        if (strLogicalPresent != null)
            control.getLogicalOperatorDropDown().setVisible(isTrue(strLogicalPresent));
        else
            control.getLogicalOperatorDropDown().setVisible(ANDORVISIBLE_DEFAULT);
        String strSize = (String)m_hashProperties.get("size");
        if (strSize != null)
            control.setSize(strSize);
        String strWidth = (String)m_hashProperties.get("width");
        if (strWidth != null)
            control.setWidth(strWidth);
        String strValueWidth = (String)m_hashProperties.get("valuewidth");
        if (strValueWidth != null)
            control.setValueWidth(strValueWidth);
        String strHeight = (String)m_hashProperties.get("height");
        if (strHeight != null)
            control.setHeight(strHeight);
        String removable = (String)m_hashProperties.get("removable");
        if (removable != null)
            control.setIsRemovable(isTrue(removable));
        String caseVisible = (String)m_hashProperties.get("casevisible");
        if (caseVisible != null)
            control.setCaseVisible(isTrue(caseVisible));
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        setControlProperties((SearchAttribute)control, m_hashProperties);
    }

    public int doEndTag()
        throws JspException
    {
        // Looks up the nearest enclosing group tag; null means the tag stands alone.
        SearchAttributeGroupTag parentGroupTag = (SearchAttributeGroupTag)TagSupport.findAncestorWithClass(this, com.seldevia.web.formext.control.docbase.search.SearchAttributeGroupTag.class);
        // Renders only when standalone or during the group's rendering pass; on the group's first
        // pass, while isRendering is false, nothing is written.
        if (shouldRender() && (parentGroupTag == null || parentGroupTag.isRendering()))
            try
            {
                doRender(pageContext.getOut());
            }
            catch (IOException e)
            {
                throw new JspException(e);
            }
        SearchAttribute thisSearchAttribute = (SearchAttribute)getControl();
        // on the first pass inside a group, hand this tag to the group and drop the standalone control
        if (!m_fAddedToGroup && parentGroupTag != null && !parentGroupTag.isRendering())
        {
            // After registering, the control is removed from the group and the form so the group
            // works through this tag, and the flag keeps the step from running twice for the same
            // handler.
            SearchAttributeGroup parentGroup = (SearchAttributeGroup)parentGroupTag.getControl();
            parentGroup.addSelectableSearchAttribute(this);
            thisSearchAttribute.removeContainedControls();
            parentGroup.remove(thisSearchAttribute);
            getForm().remove(thisSearchAttribute);
            m_fAddedToGroup = true;
        }
        return super.doEndTag();
    }

    /**
     * Writes a one-row table; cells for the lists, checkbox and link appear only when those
     * controls are visible, each paired with a spacer cell.
     */
    protected void doRender(JspWriter writer)
        throws IOException
    {
        SearchAttribute control = (SearchAttribute)getControl();
        writer.println("<table class='leftAlignment' valign='top' border='0' cellpadding='0' cellspacing='0'><tr class='leftAlignment' valign='top'>");
        // With "newline" the operator gets a row of its own above the other cells; any other
        // position, including null, puts it in the first cell of the same row, followed by a
        // spacer.
        if ("newline".equals(control.getLogicalOperatorPos()))
        {
            writer.println("<td class='leftAlignment' valign='top' nowrap>");
            renderLogicalControlNewLine(writer);
            writer.println("</td>");
            writer.println("</tr>");
            writer.println("<tr class='leftAlignment' valign='top'>");
        } else
        {
            writer.println("<td class='leftAlignment' valign='top' nowrap>");
            renderLogicalControl(writer);
            writer.println("</td>");
            writer.println("<td class='leftAlignment' valign='top' nowrap>&nbsp;&nbsp;</td>");
        }
        SearchDropDownList attributeList = control.getAttributeDropDownList();
        if (attributeList.isVisible())
        {
            writer.println("<td class='leftAlignment' valign='top' nowrap>");
            renderInternalChildControl(attributeList, com.seldevia.web.formext.control.docbase.search.SearchDropDownListTag.class);
            writer.println("</td>");
            writer.println("<td class='leftAlignment' valign='top' nowrap>&nbsp;&nbsp;</td>");
        }
        SearchDropDownList searchOperationList = control.getSearchOperationDropDownList();
        if (searchOperationList.isVisible())
        {
            writer.println("<td class='leftAlignment' valign='top' nowrap>");
            renderInternalChildControl(searchOperationList, com.seldevia.web.formext.control.docbase.search.SearchDropDownListTag.class);
            writer.println("</td>");
            writer.println("<td class='leftAlignment' valign='top' nowrap>&nbsp;&nbsp;</td>");
        }
        // value controls read the width from the attribute, so use the value width while rendering them
        String attributesWidth = control.getWidth();
        control.setWidth(control.getValueWidth());
        writer.println("<td class='leftAlignment' valign='top' nowrap>");
        renderValueControls(control, writer);
        writer.println("</td>");
        // The attribute width is restored right after the value cell, so later cells and later
        // renders see the original width.
        control.setWidth(attributesWidth);
        Checkbox caseCheckbox = control.getMatchCaseCheckbox();
        if (caseCheckbox != null && caseCheckbox.isVisible())
        {
            writer.println("<td class='leftAlignment' valign='top' nowrap>&nbsp;&nbsp;</td>");
            writer.println("<td align=left valign='top' nowrap>");
            renderInternalChildControl(caseCheckbox, com.seldevia.web.form.control.CheckboxTag.class);
            writer.println("</td>");
        }
        Link removeLink = control.getRemoveLink();
        if (removeLink != null && removeLink.isVisible())
        {
            writer.println("<td class='leftAlignment' valign='top' nowrap>&nbsp;&nbsp;</td>");
            writer.println("<td align=left valign='top' nowrap>");
            renderInternalChildControl(removeLink, com.seldevia.web.form.control.LinkTag.class);
            writer.println("</td>");
        }
        writer.println("</tr></table>");
    }

    /**
     * Draws nothing unless the operator list is visible, the attribute supports logical operations
     * and there are at least two sibling rows. With rows A, B and C, A's operator is rendered
     * hidden so its cells line up with those of B and C.
     */
    protected void renderLogicalControl(JspWriter writer)
        throws IOException
    {
        SearchAttribute control = (SearchAttribute)getControl();
        SearchDropDownList operations = control.getLogicalOperatorDropDown();
        if (operations.isVisible() && control.isLogicalOperationSupported())
        {
            SearchAttribute siblings[] = control.getSiblingSearchAttribute();
            if (siblings.length > 1)
            {
                // the first row keeps the space but hides the operator
                if (siblings[0] == control)
                    operations.setCssStyle("visibility:hidden");
                else
                    operations.setCssStyle(null);
                renderInternalChildControl(operations, com.seldevia.web.formext.control.docbase.search.SearchDropDownListTag.class);
                writer.println("&nbsp;&nbsp;");
            }
        }
    }

    protected void renderLogicalControlNewLine(JspWriter writer)
        throws IOException
    {
        SearchAttribute control = (SearchAttribute)getControl();
        SearchDropDownList operations = control.getLogicalOperatorDropDown();
        if (operations.isVisible() && control.isLogicalOperationSupported())
        {
            SearchAttribute siblings[] = control.getSiblingSearchAttribute();
            // Here the first sibling is skipped entirely instead of hidden, so with rows A and B
            // only B gets the operator row, drawn with vertical margins.
            if (siblings.length > 1 && siblings[0] != control)
            {
                operations.setCssStyle("margin-top:5px;margin-bottom:5px");
                renderInternalChildControl(operations, com.seldevia.web.formext.control.docbase.search.SearchDropDownListTag.class);
            }
        }
    }

    /**
     * Each value tag is bound to this page and made a child of this tag before rendering. The
     * second value is looked at only when a first one exists and, when visible, is joined to the
     * first with the localized MSG_AND text.
     */
    private void renderValueControls(SearchAttribute attribute, JspWriter writer)
        throws IOException
    {
        ISearchAttributeValueTag valueTag1 = attribute.getFirstValueTag();
        if (valueTag1 != null)
        {
            valueTag1.setPageContext(pageContext);
            valueTag1.setParent(this);
            if (valueTag1.getControl().isVisible())
                renderInternalChildControl((TagSupport)valueTag1);
            ISearchAttributeValueTag valueTag2 = attribute.getSecondValueTag();
            if (valueTag2 != null)
            {
                valueTag2.setPageContext(pageContext);
                valueTag2.setParent(this);
                if (valueTag2.getControl().isVisible())
                {
                    writer.println("&nbsp;&nbsp;");
                    writer.println(SearchControl.getString("MSG_AND", attribute));
                    writer.println("&nbsp;&nbsp;");
                    renderInternalChildControl((TagSupport)valueTag2);
                }
            }
        }
    }

    /**
     * The comparison ignores case; callers check for null first, and every other string counts as
     * false.
     */
    private boolean isTrue(String strBol)
    {
        return strBol.equalsIgnoreCase("true");
    }

    /**
     * Tag settings keyed by the property name constants below.
     */
    private HashMap m_hashProperties;
    /**
     * Set once the tag has registered with its group and reset by release.
     */
    private boolean m_fAddedToGroup;
    private static final String LABEL_PROP_NAME = "label";
    private static final String ATTRIBUTE_PROP_NAME = "attribute";
    private static final String CASEVISIBLE_PROP_NAME = "casevisible";
    private static final String ANDORVISIBLE_PROP_NAME = "andorvisible";
    private static final String REMOVABLE_PROP_NAME = "removable";
    private static final String NLSID_PROP_NAME = "nlsid";
    private static final String HEIGHT_PROP_NAME = "height";
    private static final String SIZE_PROP_NAME = "size";
    private static final String WIDTH_PROP_NAME = "width";
    private static final String VALUE_WIDTH_PROP_NAME = "valuewidth";
    /**
     * Used when andorvisible is not given, so the operator list is hidden by default.
     */
    private static final boolean ANDORVISIBLE_DEFAULT = false;
    private static final String TRUE_STRING = "true";
    private static final String DOUBLE_NBSP = "&nbsp;&nbsp;";


    public SearchAttributeTag()
    {
        m_hashProperties = new HashMap(10);
        m_fAddedToGroup = false;
    }
}
