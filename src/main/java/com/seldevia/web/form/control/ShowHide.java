package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.component.Component;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Control that shows or hides a bound panel. If the Form Request is not an
 * Inline Request, the control is rendered by its tag, otherwise it sends
 * json data back.
 * <p>
 * Notice: always use showhide.onShowOrHideMore as its event handler, since it
 * updates the state, the label and the tool tip for both Inline and Full
 * render.
 */

public class ShowHide extends Control {

    /**
     * The only event this control adds to the inherited ones.
     */
    static final String EVENT_ONCLICK = "onclick";

    static final String ON_SHOW_OR_HIDE_MORE = "onShowOrHideMore";

    /**
     * The closed triangle marks the hidden state, where the link offers to show more.
     */
    static final String SHOW_MORE_DEFAULT_CSS = "disclosureTriangleClosed";

    static final String HIDE_MORE_DEFAULT_CSS = "disclosureTriangleOpen";

    static final String SHOW_HIDE_LINK_DEFAULT_CSS = "showMoreHideMoreLink";

    static final String JSON_KEY_IS_SHOW_MORE = "JSON_KEY_IS_SHOW_MORE";

    static final String JSON_KEY_SHOWHIDE_IAMGE_CSS = "JSON_KEY_SHOWHIDE_IAMGE_CSS";

    static final String JSON_KEY_SHOWHIDE_LINK_LABEL = "JSON_KEY_SHOWHIDE_LINK_LABEL";

    static final String JSON_KEY_SHOWHIDE_TOOLTIP = "JSON_KEY_SHOWHIDE_TOOLTIP";

    public String[] getEventNames() {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    public void setShow(boolean show) {
        m_bShow = show;
    }

    public boolean isShow() {
        return m_bShow;
    }

    /**
     * Sets whether inline refresh is used to show or hide the content.
     * Defaults to true; in a portal environment it is always turned off.
     * @param refresh whether it uses inline refresh.
     */
    public void setInlineRefresh(boolean refresh) {
        m_bInlineRefresh = refresh;
    }

    /**
     * In a portal this clears the flag for good; a later setInlineRefresh(true) holds only until
     * the next call here.
     */
    public boolean isInlineRefresh() {
        if ((m_bInlineRefresh)
                && EnvironmentService.getEnvironment().isPortalEnvironment()) {
            // inline refresh is not used in a portal environment
            m_bInlineRefresh = false;
        }
        return m_bInlineRefresh;
    }

    /**
     * Set id of Panel bound as the "Show More"
     * @param name the panel name
     */
    public void setPanelName(String name) {
        m_strPanelName = name;
    }

    public String getPanelName() {
        return m_strPanelName;
    }

    public void setShowNlsId(String showID) {
        m_strShowNlsid = showID;
    }

    public String getShowNlsId() {
        return m_strShowNlsid;
    }

    public void setHideNlsId(String hideID) {
        m_strHideNlsid = hideID;
    }

    public String getHideNlsId() {
        return m_strHideNlsid;
    }
    
    public void setShowToolTipNlsId(String showToolTipId) {
        m_strShowToolTipNlsid = showToolTipId;
    }

    public String getShowToolTipNlsId() {
        return m_strShowToolTipNlsid;
    }
    
    public void setHideToolTipNlsId(String hideToolTipId) {
        m_strHideToolTipNlsid = hideToolTipId;
    }

    public String getHideToolTipNlsId() {
        return m_strHideToolTipNlsid;
    }


    public void setImageStyle(String imageStyle) {
        m_strImageStyle = imageStyle;
    }

    public String getImageStyle() {
        return m_strImageStyle;
    }

    public void setImageShowCssClass(String imageShowCssClass) {
        m_strImageShowCssClass = imageShowCssClass;
    }

    public String getImageShowCssClass() {
        return m_strImageShowCssClass;
    }

    public void setImageHideCssClass(String imageHideCssClass) {
        m_strImageHideCssClass = imageHideCssClass;
    }

    public String getImageHideCssClass() {
        return m_strImageHideCssClass;
    }


    public void setLabelStyle(String labelStyle) {
        m_strLabelStyle = labelStyle;
    }

    public String getLabelStyle() {
        return m_strLabelStyle;
    }

    public void setLabelCssClass(String labelCssClass) {
        m_strLabelCssClass = labelCssClass;
    }

    public String getLabelCssClass() {
        return m_strLabelCssClass;
    }


    public void setNlsClass(NlsResourceClass nlsClass) {
        m_nlsResourceClass = nlsClass;
    }

    public void onShowOrHideMore(Control control, ArgumentList args) {
        // State flips first so the label, tooltip and panel below all reflect the new state.
        setShow(!m_bShow);
        setShowHideDisplayProperties();
        // The panel name must resolve to a Panel on the form.
        Panel panel = (Panel) getForm().getControl(getPanelName(), Panel.class);
        panel.setVisible(isShow());
        // JSON is sent only when inline refresh is allowed and the current request is itself
        // inline; otherwise the tag renders the new state on a full refresh.
        if ((isInlineRefresh()) && (getForm().getFormRequest().isInlineRequest())) {
            onInlineShowHide();
        }
    }

    void setLabel(String label) {
        m_strLabel = label;
    }

    public String getLabel() {
        return m_strLabel;
    }

    /** Internal method to set Label and ToolTip from the show or hide NLS ids for the current state */
    void setShowHideDisplayProperties() {
        // Falls back to the form's NLS class once and keeps it for later calls.
        if (m_nlsResourceClass == null) {
            m_nlsResourceClass = getForm().getNlsClass();
        }

        Locale locale = LocaleService.getLocale();
        // While shown, the link offers hiding, so the hide ids apply; a missing id yields an empty
        // label or tooltip, never null.
        if (isShow()) {
            setLabel(getHideNlsId() != null ? m_nlsResourceClass
                    .getString(getHideNlsId(), locale) : "");
            setToolTip(getHideToolTipNlsId() != null ?
                    m_nlsResourceClass.getString(getHideToolTipNlsId(), locale)
                    : "");
        }
        else {
            setLabel(getShowNlsId() != null ? m_nlsResourceClass
                    .getString(getShowNlsId(), locale) : "");
            setToolTip(getShowToolTipNlsId() != null ?
                    m_nlsResourceClass.getString(getShowToolTipNlsId(), locale)
                    : "");
        }

    }

    private void onInlineShowHide() {
        Map jsonArgsMap = new HashMap();
        // The boolean is stored boxed as a Boolean.
        jsonArgsMap.put(JSON_KEY_IS_SHOW_MORE, isShow());
        // Image CSS Class depending on the state
        jsonArgsMap.put(JSON_KEY_SHOWHIDE_IAMGE_CSS, isShow() ? getImageHideCssClass() : getImageShowCssClass());
        jsonArgsMap.put(JSON_KEY_SHOWHIDE_LINK_LABEL, getLabel());
        jsonArgsMap.put(JSON_KEY_SHOWHIDE_TOOLTIP, getToolTip());
        Form form = getForm();
        // Only a Component can carry the JSON back; for any other form nothing is sent.
        if (form instanceof Component) {
            ((Component) form).setRedirectJsonRendererUrl(jsonArgsMap);
        }
    }

    private static final String[] s_strEventNames = {EVENT_ONCLICK};

    /**
     * Starts hidden; the first click shows the panel.
     */
    private boolean m_bShow = false;
    
    private boolean m_bInlineRefresh = true;

    private String m_strPanelName = null;

    private String m_strShowNlsid = null;

    private String m_strHideNlsid = null;
    
    private String m_strShowToolTipNlsid = null;

    private String m_strHideToolTipNlsid = null;
    

    private String m_strImageStyle = null;

    private String m_strImageShowCssClass = null;

    private String m_strImageHideCssClass = null;


    private String m_strLabelStyle = null;

    private String m_strLabelCssClass = null;


    // set from Nls setting
    private String m_strLabel = null;

    // falls back to the form's NLS class when not set
    private NlsResourceClass m_nlsResourceClass = null;

}
