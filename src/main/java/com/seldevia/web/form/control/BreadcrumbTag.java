/*
 * Configures a Breadcrumb control from JSP tag attributes and renders its path as HTML.
 * setControlProperties copies each attribute that was set onto the control and always registers an
 * internal root-click handler. renderEnd then has BreadcrumbService transform the control's value
 * into path elements and writes one entry per element, joined by the control's separator. Enabled
 * controls get clickable links that store the clicked index in a hidden field through a generated
 * script function before submitting; entries in the disable path, and every entry of a disabled
 * control, become plain spans. Indexes inside the ellipsis range collapse into one "..." entry,
 * and the last element (the leaf) is written only when displayLeaf is on.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class BreadcrumbTag extends StringInputControlTag
{
    /**
     * Attribute fields stay null until their setter runs, and setControlProperties forwards only
     * non-null ones, so an attribute left out of the tag keeps the control's own value.
     */
    private String m_strOnclick = null;
    private String m_strOnclickroot = null;
    /**
     * Boxed so that an attribute that was not given (null) can be told apart from an explicit
     * false.
     */
    private Boolean m_bDisplayleaf = null;
    private String m_strSeparator = null;
    private String m_strLeafCssClass = null;
    private static final String DEFAULT_CLASS = "defaultBreadcrumbStyle";

    public BreadcrumbTag()
    {
    }

    /**
     * Clears the parent's state and then these attribute fields, so that a tag handler reused by
     * the container does not pass them into its next use.
     */
    public void release()
    {
        super.release();
        m_strOnclick = null;
        m_bDisplayleaf = null;
        m_strSeparator = null;
        m_strLeafCssClass = null;
    }

    public void setOnclick(String strOnclick)
    {
        m_strOnclick = strOnclick;
    }

    public void setOnclickroot(String strOnclickroot)
    {
        m_strOnclickroot = strOnclickroot;
    }

    public void setDisplayleaf(String strDisplayleaf)
    {
        // Boolean.valueOf yields true only for "true" in any letter case; any other text,
        // including null, yields false.
        m_bDisplayleaf = Boolean.valueOf(strDisplayleaf);
    }

    public void setLeafcssclass(String strLeafCssClass)
    {
        m_strLeafCssClass = strLeafCssClass;
    }

    public void setSeparator(String strSeparator)
    {
        m_strSeparator = strSeparator;
    }

    protected Class getControlClass()
    {
        return Breadcrumb.class;
    }

    protected void setControlProperties(Control c)
    {
        super.setControlProperties(c);
        Breadcrumb b = (Breadcrumb)c;
        if(m_strOnclick != null)
            b.setEventHandler("onclick", m_strOnclick, null);
        if(m_strOnclickroot != null)
            b.setEventHandler("onclickroot", m_strOnclickroot, null);
        if(m_bDisplayleaf != null)
            b.setDisplayLeaf(m_bDisplayleaf.booleanValue());
        if(m_strSeparator != null)
            b.setSeparator(m_strSeparator);
        if(m_strLeafCssClass != null)
            b.setLeafCssClass(m_strLeafCssClass);
        // Registered on every call with the control itself as the target, so that relative-mode
        // root links always have an "onclickrootinternal" handler to submit to.
        b.setEventHandler("onclickrootinternal", "onClickRootInternal", b);
    }

    protected void renderEnd(JspWriter out) throws IOException
    {
        Breadcrumb control = (Breadcrumb)getControl();
        BreadcrumbService svc = BreadcrumbService.getBreadcrumbService();
        // The service is updated before the visibility and empty-value checks, so this step runs
        // even when the method writes nothing.
        svc.updateOnBreadcrumbRender((Component)control.getForm());
        if(!control.isVisible())
            return;
        if(control.getValue() == null || control.getValue().length() == 0)
            return;
        // Indexes 0 to size-2 are ancestor entries, handled by the loops below; index size-1 is
        // the leaf, handled after them.
        List elements = control.makePathElements(svc.transformBreadcrumbPath(control.getValue()));
        int size = elements.size();
        // Offset added to the index written into each link and into the hidden field. It is 0
        // until the first link is written and then becomes getPathToIgnoreDepth(). With depth 2
        // and links at indexes 0, 1 and 2, the values written are 0, 3 and 4.
        int adjustAfterSubmit = 0;
        // Only an initial capacity estimate; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(100 + size * 300);
        // Inclusive index range to elide. With from 1, to 3 and six elements, index 0 is shown, 1
        // to 3 become a single "...", 4 is shown and the leaf is index 5.
        int from = control.getShowEllipsesFrom();
        int to = control.getShowEllipsesTo();
        boolean ellipsesShown = false;
        boolean separatorNeeded = false;
        if(control.isEnabled())
        {
            // The generated function is named after the hidden field and writes its argument into
            // that field on the top form; each link below calls it through safeCall with its own
            // index before submitting.
            sb.append("<script> function __").append(control.getElementName("hidden")).append("(i) {document.").append(getForm().getTopForm().getElementName()).append('.').append(control.getElementName("hidden")).append(".value=i;} </script>");
            sb.append("<span");
            if(control.getCssClass() != null)
                sb.append(" class=").append(control.getCssClass());
            else
                sb.append(" class=").append("defaultBreadcrumbStyle");
            if(control.getCssStyle() != null)
                sb.append(" style='").append(control.getCssStyle()).append('\'');
            sb.append('>');
            Vector vectorBcDisabled = new Vector();
            if(control.getDisablePath() != null)
            {
                // Splits on the tag's separator attribute, or "/" when that attribute was not set,
                // rather than on the control's separator.
                StringTokenizer stBcDisabled = new StringTokenizer(control.getDisablePath(), m_strSeparator != null ? m_strSeparator : "/");
                for(; stBcDisabled.hasMoreTokens(); vectorBcDisabled.add(stBcDisabled.nextToken()));
            }
            for(int i = 0; i < size - 1; i++)
            {
                String element = (String)elements.get(i);
                boolean bElemDisabled = false;
                // Element i counts as disabled only if the disable-path token at the same position
                // equals it exactly; elements beyond the last token stay enabled.
                if(vectorBcDisabled.size() > i)
                    bElemDisabled = element.equals((String)vectorBcDisabled.get(i));
                boolean needsEllipses = i >= from && i <= to;
                // Each "&002F;" in the element becomes "/" for the visible text and the title
                // attribute.
                String href = StringUtil.replace(element, "&002F;", "/");
                // When the control has a component home, the entry at index 0 is always rendered
                // as a link.
                boolean isRoot = i == 0 && control.hasComponentHome();
                // the component home root stays clickable even when disabled or elided
                if((bElemDisabled || needsEllipses) && !isRoot)
                {
                    // Disabled entries outside the range always get a span, but within the elided
                    // range only the first entry writes "..." and the rest write nothing, not even
                    // a separator.
                    if(!needsEllipses || !ellipsesShown)
                    {
                        if(separatorNeeded)
                            sb.append(control.getSeparator());
                        sb.append("<span");
                        if(control.getCssClass() != null)
                            sb.append(" class=").append(control.getCssClass());
                        else
                            sb.append(" class=").append("defaultBreadcrumbStyle");
                        if(control.getCssStyle() != null)
                            sb.append(" style='").append(control.getCssStyle()).append('\'');
                        sb.append('>');
                        if(needsEllipses)
                        {
                            sb.append("...");
                            ellipsesShown = true;
                        } else
                        {
                            sb.append(SafeHTMLString.escapeText(href));
                        }
                        sb.append("</span>");
                        separatorNeeded = true;
                    }
                } else
                {
                    if(separatorNeeded)
                        sb.append(control.getSeparator());
                    // The index goes to the generated function as a quoted string and includes the
                    // current offset.
                    sb.append("<a href='#' onclick='safeCall(__").append(control.getElementName("hidden")).append(",\"").append(i + adjustAfterSubmit).append("\");");
                    // In RELATIVE mode the first link submits through the internal root handler
                    // registered in setControlProperties; every other link uses the plain onclick
                    // handler.
                    String strClickEvent = (i == 0 && svc.getMode() == com.seldevia.web.form.common.BreadcrumbService.BreadcrumbMode.RELATIVE)
                        ? "onclickrootinternal" : "onclick";
                    renderSubmitCode(sb, strClickEvent);
                    sb.append(";return false;'");
                    // With accessibility enabled, a keypress does exactly what a click does, and
                    // the element text is also exposed as a title.
                    if(AccessibilityService.isAllAccessibilitiesEnabled())
                    {
                        sb.append(" onkeypress='safeCall(__").append(control.getElementName("hidden")).append(",\"").append(i + adjustAfterSubmit).append("\");");
                        renderSubmitCode(sb, strClickEvent);
                        sb.append(";return false;'");
                        sb.append(" title='").append(SafeHTMLString.escapeAttribute(href)).append("'");
                    }
                    // Under test processing each link gets a stable id derived from its position.
                    if(TestCaseProcessor.inService())
                    {
                        sb.append(" id='");
                        sb.append(control.getElementName(Integer.toString(i)));
                        sb.append("'");
                    }
                    if(control.getCssClass() != null)
                        sb.append(" class=").append(control.getCssClass());
                    else
                        sb.append(" class=").append("defaultBreadcrumbStyle");
                    if(control.getCssStyle() != null)
                        sb.append(" style='").append(control.getCssStyle()).append('\'');
                    renderTabIndex(sb);
                    sb.append('>');
                    sb.append(SafeHTMLString.escapeText(href));
                    sb.append("</a>");
                    separatorNeeded = true;
                    // Set after each link, so only the first link written carries its raw index.
                    adjustAfterSubmit = svc.getPathToIgnoreDepth();
                }
            }

            sb.append("</span>");
        } else
        {
            // The disabled path has no disable-path check and no root exception; each entry is a
            // span, and only the first elided entry writes "...".
            for(int i = 0; i < size - 1; i++)
            {
                boolean needsEllipses = i >= from && i <= to;
                if(!needsEllipses || !ellipsesShown)
                {
                    if(separatorNeeded)
                        sb.append(control.getSeparator());
                    String element = StringUtil.replace((String)elements.get(i), "&002F;", "/");
                    sb.append("<span");
                    if(control.getCssClass() != null)
                        sb.append(" class=").append(control.getCssClass());
                    else
                        sb.append(" class=").append("defaultBreadcrumbStyle");
                    if(control.getCssStyle() != null)
                        sb.append(" style='").append(control.getCssStyle()).append('\'');
                    sb.append('>');
                    if(needsEllipses)
                    {
                        sb.append("...");
                        ellipsesShown = true;
                    } else
                    {
                        sb.append(SafeHTMLString.escapeText(element));
                    }
                    sb.append("</span>");
                    separatorNeeded = true;
                }
            }

        }
        // If the leaf falls inside the range and an ellipsis was already written, the leaf is left
        // out entirely; if no ellipsis has been written yet, the leaf itself shows "...".
        boolean needsEllipses = size - 1 >= from && size - 1 <= to;
        if(control.displayLeaf() && (!needsEllipses || !ellipsesShown))
        {
            if(separatorNeeded)
                sb.append(control.getSeparator());
            String element = StringUtil.replace((String)elements.get(size - 1), "&002F;", "/");
            sb.append("<span");
            // The leaf uses the leaf class first, then the control's class, then the default
            // class.
            if(control.getLeafCssClass() != null)
                sb.append(" class=").append(control.getLeafCssClass());
            else
            if(control.getCssClass() != null)
                sb.append(" class=").append(control.getCssClass());
            else
                sb.append(" class=").append("defaultBreadcrumbStyle");
            if(control.getCssStyle() != null)
                sb.append(" style='").append(control.getCssStyle()).append('\'');
            sb.append('>');
            if(needsEllipses)
                sb.append("...");
            else
                sb.append(SafeHTMLString.escapeText(element));
            sb.append("</span>");
        }
        // Starts as the leaf's index plus the offset, for example "3" for four elements with
        // offset 0; clicking a link overwrites it through the generated function.
        sb.append("<input type='hidden' ").append(renderNameAndId("hidden")).append(" value='").append(Integer.toString((size + adjustAfterSubmit) - 1)).append("'>");
        out.print(sb.toString());
    }
}
