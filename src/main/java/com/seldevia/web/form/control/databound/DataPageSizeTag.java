/*
 * Renders a DataPageSize control as an HTML select whose options are the control's page sizes,
 * marking the one equal to the enclosing DataProvider's page size. Tag attributes are held as
 * strings or a nullable Boolean and copied to the control only when given. renderStart writes the
 * opening select and its options and records the provider's result count in m_intItems. renderEnd
 * closes the select and reads that count for the optional total-items text, so it relies on
 * renderStart having run on the same instance. Neither render method writes anything when the
 * control is hidden.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspWriter;

public class DataPageSizeTag extends ControlTag {

    public DataPageSizeTag() {
    }

    public void release() {
        super.release();
        // A null Boolean means the attribute was not given, and setControlProperties then leaves
        // the control's own flag as it is.
        m_bShowDisplayingInfo = null;
        m_strPageSizeValues = null;
        m_strOnselect = null;
        m_strPreference = null;
    }

    public void setShowdisplayinginfo(String displayingInfo) {
        // Boolean.valueOf yields true only for "true" in any letter case; any other text, or null,
        // yields false.
        m_bShowDisplayingInfo = Boolean.valueOf(displayingInfo);
    }

    public void setPagesizevalues(String pageSize) {
        // Kept as raw text; the control parses it as a comma-separated list and drops values that
        // are not positive.
        m_strPageSizeValues = pageSize;
    }

    public void setOnselect(String eventScript) {
        m_strOnselect = eventScript;
    }

    public void setPreference(String preference) {
        m_strPreference = preference;
    }

    protected Class getControlClass() {
        return DataPageSize.class;
    }

    protected void setControlProperties(Control ctrl) {
        super.setControlProperties(ctrl);
        DataPageSize ctrlCombox = (DataPageSize) ctrl;

        if (m_bShowDisplayingInfo != null)
            ctrlCombox.setShowDisplayingInfo(m_bShowDisplayingInfo.booleanValue());
        if (m_strPageSizeValues != null)
            ctrlCombox.setPageSizeValues(m_strPageSizeValues);
        if (m_strOnselect != null)
            ctrlCombox.setEventHandler(DataPageSize.EVENT_ONSELECT, m_strOnselect, null);

        if (m_strPreference != null)
            ctrlCombox.setPreference(m_strPreference);
    }

    protected void renderStart(JspWriter out) throws IOException {
        DataPageSize ctrlCombox = (DataPageSize) getControl();
        if (ctrlCombox.isVisible()) {
            StringBuffer buf = new StringBuffer(128);
            DataProvider provider = null;
            FindEnclosingDataProvider findProvider = new FindEnclosingDataProvider();
            ctrlCombox.visitContainer(findProvider);
            provider = findProvider.getDataProvider();
            // The total for the info message comes from the provider; a page-size control with no
            // enclosing provider fails with IllegalStateException.
            if (provider != null)
                m_intItems = provider.getResultsCount();
            else
                throw new IllegalStateException("DataPageSizeTag: No valid enclosing dataprovider found!");

            buf.append("<select ").append(renderNameAndId(ctrlCombox, null));

            String toolTip = getToolTip(ctrlCombox);
            if (toolTip != null)
                buf.append(" title=\"").append(SafeHTMLString.escapeAttribute(toolTip)).append('"');

            buf.append(" size=0");

            if (!ctrlCombox.isEnabled())
                buf.append(" disabled=true");

            String cssClass = ctrlCombox.getCssClass();
            // A control without a CSS class falls back to DEFAULT_CLASS.
            if (cssClass == null)
                cssClass = DEFAULT_CLASS;
            String css = convertCssClass(cssClass);

            buf.append(" class=").append(css);

            if (ctrlCombox.getCssStyle() != null)
                buf.append(" style='").append(ctrlCombox.getCssStyle()).append('\'');

            renderTabIndex(buf);

            // Without full accessibility a change of selection fires onselect; with it, key-press
            // submit code is written only when the control has an onselect handler method.
            if (!AccessibilityService.isAllAccessibilitiesEnabled())
                renderEventArg(buf, "onchange", DataPageSize.EVENT_ONSELECT);
            else if (ctrlCombox.getEventHandlerMethod(DataPageSize.EVENT_ONSELECT) != null) {
                buf.append(" onkeypress='");
                renderKeyPressSubmitCode(buf, DataPageSize.EVENT_ONSELECT);
                buf.append("'");
            }

            buf.append('>');

            // Starts as the first option and moves to the matching one: for values 10, 50 and 100
            // with a provider page size of 50 it is "10" after the first option and "50" after the
            // second. With no match it stays "10".
            String strRenderingValue = null;
            Iterator iter = ctrlCombox.getPageSizeValues();
            while (iter.hasNext()) {
                int optionValue = ((Integer) iter.next()).intValue();
                if (strRenderingValue == null)
                    strRenderingValue = optionValue + "";

                buf.append("<option name='").append(ctrlCombox.getElementName()).append("_").append(optionValue).append("'");
                if (provider.getPageSize() == optionValue) {
                    buf.append(" selected");
                    strRenderingValue = optionValue + "";
                }
                buf.append(" value=").append(optionValue).append('>');
                String value = optionValue + "";
                buf.append(value).append("</option>");

            }
            // Storing the rendered choice keeps the control's value equal to the option the
            // browser shows as selected.
            if (strRenderingValue != null)
                ctrlCombox.setValue(strRenderingValue);

            out.print(buf.toString());
        }
    }

    protected void renderEnd(JspWriter out) throws IOException {
        DataPageSize ctrlCombox = (DataPageSize) getControl();
        if (ctrlCombox.isVisible()) {
            StringBuffer buf = new StringBuffer(128);
            buf.append("</select>");

            if (ctrlCombox.isShowDisplayingInfo()) {
                // HTML-styles column should contain the text blurb...
                NlsResourceBundle resource = new NlsResourceBundle("com.seldevia.web.form.control.databound.DataPageSizeNlsProp");
                // m_intItems holds the count that renderStart read from the provider.
                String message = resource.getString(
                        "MSG_TOTAL_ITEMS",
                        new String[]{m_intItems + ""}, LocaleService.getLocale());

                // Display page information
                buf.append("<td class='leftAlignment' valign=center nowrap>");
                buf.append("&nbsp;(");
                buf.append(message);
                buf.append(")&nbsp;");
                buf.append("</td>");

            }
            out.print(buf.toString());
        }
    }

    /**
     * Uses the control's tooltip, or the default show-items message when it has none; with full
     * accessibility the result is wrapped in the selection message.
     */
    private String getToolTip(DataPageSize pageSizeCtrl) {
        String tooltip = pageSizeCtrl.getToolTip();
        NlsResourceBundle resource = new NlsResourceBundle("com.seldevia.web.form.control.databound.DataPageSizeNlsProp");
        if (tooltip == null)
            tooltip = resource.getString("MSG_DEFAULT_SHOW_ITEMS", LocaleService.getLocale());

        if (AccessibilityService.isAllAccessibilitiesEnabled())
            return resource.getString("MSG_SELECTION", new Object[]{tooltip}, LocaleService.getLocale());

        return tooltip;
    }

    // Should it render 'total records count' next to the combox box
    private Boolean m_bShowDisplayingInfo = null;

    /**
     * Raw page-size list from the tag; parsing happens in the control.
     */
    private String m_strPageSizeValues = null;

    // the onselect event script
    private String m_strOnselect = null;

    // the preference this control should store its value in.
    // if null it will not store its value.
    private String m_strPreference = null;

    /**
     * Written by renderStart and read by renderEnd within one render.
     */
    private int m_intItems = 0;

    private static final String DEFAULT_CLASS = "defaultDataPageSizeStyle";
}
