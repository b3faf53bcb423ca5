/*
 * Configures and renders a group of search attribute rows. Tag attributes are held as strings and
 * copied onto the SearchAttributeGroup control in setControlProperties. Rendering runs in two
 * passes tracked by m_fIsRendering. doStartTag clears the flag, so while the body runs each nested
 * SearchAttributeTag registers itself with the group instead of rendering. doAfterBody then sets
 * the flag and writes a table with one row per visible attribute, through the registered tags,
 * followed by the add link; SearchAttributeTag reads the flag through isRendering.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.LinkTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class SearchAttributeGroupTag extends SearchControlTag
{

    protected Class getControlClass()
    {
        return SearchAttributeGroup.class;
    }

    /**
     * The value is stored as given and passed on only when non-null, as with the other string
     * setters below, so an attribute left off the tag keeps the control's own setting.
     */
    public void setDefaultattribute(String attributeName)
    {
        m_strDefaultAttribute = attributeName;
    }

    public void setInitialattributes(String attributeNames)
    {
        m_strInitialAttributes = attributeNames;
    }

    public void setExcludetypes(String typesString)
    {
        m_strExcludedAttributeTypes = typesString;
    }

    public void setExcludenames(String namesString)
    {
        m_strExcludedAttributeNames = namesString;
    }

    /**
     * Any value other than a case-insensitive "true", such as "yes", hides the add link when the
     * control is configured.
     */
    public void setAddvisible(String strVisible)
    {
        m_strAdd = strVisible;
    }

    public void setWidth(String strWidth)
    {
        m_strWidth = strWidth;
    }

    public void setValuewidth(String strValueWidth)
    {
        m_strValueWidth = strValueWidth;
    }

    public void setHeight(String strHeight)
    {
        m_strHeight = strHeight;
    }

    public void setSize(String strSize)
    {
        m_strSize = strSize;
    }

    /**
     * Unlike the string settings, case visibility and the logical operator position are pushed to
     * the control every time, so when they are not set they apply false and "sameline".
     */
    public void setCasevisible(boolean isCaseVisible)
    {
        m_isCaseVisible = isCaseVisible;
    }

    public void setLogicaloperatorpos(String pos)
    {
        m_logicalOperatorPos = pos;
    }

    public void setOpened(String strOpened)
    {
        m_strOpened = strOpened;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        // The cast relies on the control having been created from getControlClass, so it is a
        // SearchAttributeGroup.
        SearchAttributeGroup searchAttributeGroupControl = (SearchAttributeGroup)control;
        if (m_strDefaultAttribute != null)
            searchAttributeGroupControl.setDefaultAttributeName(m_strDefaultAttribute);
        if (m_strInitialAttributes != null)
            searchAttributeGroupControl.setInitialAttributesName(m_strInitialAttributes);
        if (m_strExcludedAttributeNames != null)
            searchAttributeGroupControl.setExcludeNames(m_strExcludedAttributeNames);
        if (m_strExcludedAttributeTypes != null)
            searchAttributeGroupControl.setExcludeTypes(m_strExcludedAttributeTypes);
        if (m_strAdd != null)
        {
            Link addLink = searchAttributeGroupControl.getAddLink();
            addLink.setVisible(m_strAdd.equalsIgnoreCase("true"));
        }
        if (m_strHeight != null)
            searchAttributeGroupControl.setHeight(m_strHeight);
        if (m_strWidth != null)
            searchAttributeGroupControl.setWidth(m_strWidth);
        if (m_strValueWidth != null)
            searchAttributeGroupControl.setValueWidth(m_strValueWidth);
        if (m_strSize != null)
            searchAttributeGroupControl.setSize(m_strSize);
        if (m_strOpened != null)
        {
            searchAttributeGroupControl.setOpened(m_strOpened.equalsIgnoreCase("true"));
        }
        searchAttributeGroupControl.setCaseVisible(m_isCaseVisible);
        searchAttributeGroupControl.setLogicalOperatorPos(m_logicalOperatorPos);
        if (m_toolTipNlsid != null)
            searchAttributeGroupControl.setToolTip(m_toolTipNlsid);
    }

    /**
     * The id is resolved to its text at once through the form, so the form must be reachable when
     * the attribute is set, and the stored value is already the display string.
     */
    public void setTooltipnlsid(String nlsId)
    {
        m_toolTipNlsid = getForm().getString(nlsId);
    }

    public boolean isRendering()
    {
        return m_fIsRendering;
    }

    /**
     * Clearing the flag at the start of each use makes nested attribute tags take the registration
     * path while the body is evaluated.
     */
    public int doStartTag()
        throws JspException
    {
        m_fIsRendering = false;
        return super.doStartTag();
    }

    /**
     * This runs after the body has been evaluated, by which point the nested attribute tags have
     * registered with the group.
     */
    public int doAfterBody()
        throws JspException
    {
        SearchAttributeGroup searchAttributeGroupControl = (SearchAttributeGroup)getControl();
        if (shouldRender())
            try
            {
                // child attribute tags only render themselves while the group is rendering
                m_fIsRendering = true;
                JspWriter writer = getBodyContent();
                writer.println("\n<table class=\"leftAlignment\" valign=top border=0 cellpadding=0 cellspacing=0>");
                SearchAttribute searchAttributes[] = searchAttributeGroupControl.getSearchAttributes();
                // The tag array is read in step with the attribute array, so entry i of each must
                // belong to the same row.
                SearchAttributeTag searchAttributeTags[] = searchAttributeGroupControl.getSearchAttributeTags();
                for (int i = 0; i < searchAttributes.length; i++)
                {
                    SearchAttribute searchAttribute = searchAttributes[i];
                    if (!searchAttribute.isVisible())
                        continue;
                    writer.println("<tr class=\"leftAlignment\" valign=top><td class=\"leftAlignment\" valign=top nowrap>");
                    renderInternalChildControl(searchAttributeTags[i]);
                    writer.println("</td></tr>");
                }

                Link addLink = searchAttributeGroupControl.getAddLink();
                // The add link row is written only when the link exists and is visible, for
                // example after setAddvisible("true").
                if (addLink != null && addLink.isVisible())
                {
                    writer.println("<tr class=\"leftAlignment\"><td class=\"leftAlignment\">");
                    renderInternalChildControl(addLink, com.seldevia.web.form.control.LinkTag.class);
                    writer.println("</td></tr>");
                }
                writer.println("</table>");
            }
            catch (IOException e)
            {
                // Write failures are rethrown as JspException so the page reports them.
                throw new JspException(e);
            }
        return super.doAfterBody();
    }

    /**
     * Restores defaults so a pooled tag handler does not carry attributes into its next use.
     */
    public void release()
    {
        super.release();
        m_strDefaultAttribute = null;
        m_strInitialAttributes = null;
        m_strExcludedAttributeNames = null;
        m_strExcludedAttributeTypes = null;
        m_strAdd = null;
        m_strOpened = null;
        m_strHeight = null;
        m_strWidth = null;
        m_isCaseVisible = false;
        m_logicalOperatorPos = "sameline";
    }

    private String m_strDefaultAttribute;
    private String m_strInitialAttributes;
    private String m_strExcludedAttributeNames;
    private String m_strExcludedAttributeTypes;
    private String m_strAdd;
    private String m_strOpened;
    private String m_toolTipNlsid;
    private String m_strHeight;
    private String m_strWidth;
    private String m_strValueWidth;
    private String m_strSize;
    private boolean m_isCaseVisible;
    private String m_logicalOperatorPos;
    private boolean m_fIsRendering;
    /**
     * These are the accepted values for the logical operator position; SearchAttributeTag compares
     * against "newline" and renders any other value on the same line.
     */
    public static final String LOGICAL_OPERATOR_SAME_LINE = "sameline";
    public static final String LOGICAL_OPERATOR_NEW_LINE = "newline";


    public SearchAttributeGroupTag()
    {
        m_strDefaultAttribute = null;
        m_strExcludedAttributeNames = null;
        m_strExcludedAttributeTypes = null;
        m_toolTipNlsid = null;
        m_strHeight = null;
        m_strWidth = null;
        m_strValueWidth = null;
        m_strSize = null;
        m_isCaseVisible = false;
        m_logicalOperatorPos = "sameline";
        m_fIsRendering = false;
    }
}
