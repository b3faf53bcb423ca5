package com.seldevia.web.form;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.BodyControlTagSupport;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.form.control.databound.CellTemplateTag;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.IDataboundControlTag;
import com.seldevia.web.form.control.format.ValueFormatterTag;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * This is the base class of body control tags.  It provides some light utility
 * methods for controls to use as well.
 */
public abstract class BodyControlTag extends BodyControlTagSupport implements IParams, IControlTag {
    private String m_strName = null;
    private String m_strDatafield = null;
    private Boolean m_bVisible = null;
    private Boolean m_bEnabled = null;
    private String m_strStyle = null;
    private String m_strCssClass = null;
    private String m_toolTip = null;
    private String m_toolTipNlsid = null;
    private String m_toolTipDatafield = null;
    private int m_nTabIndex = 0;
    private String m_strNlsid = null;
    private Control m_control = null;
    private Form m_form = null;
    private ArgumentList m_args;

    private static final String CURRENT_FIELD = "CURRENT";

    public void setName(String sVal) {
        m_strName = sVal;
    }

    protected String getName() {
        return m_strName;
    }

    public void setNlsid(String sVal) {
        m_strNlsid = sVal;
    }

    public String getNlsid() {
        return m_strNlsid;
    }

    public void setDatafield(String sVal) {
        m_strDatafield = sVal;
    }

    public void setStyle(String sVal) {
        m_strStyle = sVal;
    }

    public void setCssclass(String sVal) {
        m_strCssClass = sVal;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case. Anything else, including null, gives
     * false, not unset.
     */
    public void setVisible(String sval) {
        m_bVisible = Boolean.valueOf(sval);
    }

    public void setEnabled(String sval) {
        m_bEnabled = Boolean.valueOf(sval);
    }

    public void setTooltip(String sVal) {
        m_toolTip = sVal;
    }

    public void setTooltipnlsid(String sVal) {
        m_toolTipNlsid = sVal;
    }

    public void setTooltipdatafield(String sVal) {
        m_toolTipDatafield = sVal;
    }

    public int getTabIndex() {
        return m_nTabIndex;
    }

    public void setTabindex(String sVal) {
        // A non-numeric value keeps the previous tab index (0 after release) and is logged only
        // when Trace.CONTROL is on.
        try {
            m_nTabIndex = Integer.parseInt(sVal);
        } catch (NumberFormatException nfe) {
            if (Trace.CONTROL)
                Trace.error(nfe.getMessage(), nfe);
        }
    }

    /**
     * Lets the tag release any references it might have to
     * the data bound control it rendered, etc.
     */
    public void release() {
        // Tag handlers may be reused, so every field is reset to its unset state here. A field
        // added to this class needs resetting too.
        super.release();
        m_args = null;
        m_control = null;
        m_strName = null;
        m_strNlsid = null;
        m_bVisible = null;
        m_bEnabled = null;
        m_strStyle = null;
        m_strCssClass = null;

        m_strDatafield = null;
        m_form = null;
        m_toolTip = null;
        m_toolTipNlsid = null;
        m_toolTipDatafield = null;
        m_nTabIndex = 0;
    }

    /**
     * If any control tag needs to be bound to a data column,
     * then it must call this to resolve the binding.
     */
    protected String getDatafield() {
        // "CURRENT" is a placeholder resolved from the enclosing CellTemplateTag. Any other value,
        // or null, is returned as given.
        if (m_strDatafield == null || !m_strDatafield.equals(CURRENT_FIELD)) {
            // It's not a dynamically generated field
            return m_strDatafield;
        }

        // The datafield is dynamic and will be determined by a parent CellTemplateTag
        CellTemplateTag cellTag = (CellTemplateTag) findAncestorWithClass(this, CellTemplateTag.class);
        if (cellTag != null) {
            // Overwrites the field, so later calls in this tag return the resolved name. With no
            // enclosing CellTemplateTag, "CURRENT" is returned as is.
            m_strDatafield = cellTag.getCurrentField();
        }

        return m_strDatafield;
    }

    /**
     * Gets the class of the control implementation, if any,
     * that this tag will render.
     */
    protected abstract Class<? extends Control> getControlClass();

    /**
     * Applies the properties that were specified by the page author
     * to the given control.
     */
    protected void setControlProperties(Control control) {
        // Only attributes the page author set are applied, and a null keeps the control's own
        // value.
        if (m_bVisible != null) {
            control.setVisible(m_bVisible);
        }

        if (m_bEnabled != null) {
            control.setEnabled(m_bEnabled);
        }

        if (m_strStyle != null) {
            control.setCssStyle(m_strStyle);
        }

        if (m_strCssClass != null) {
            control.setCssClass(m_strCssClass);
        }

        // Tooltip precedence is datafield, then nlsid, then literal text. A datafield that cannot
        // be resolved yields a visible warning tooltip instead of none.
        if (m_toolTipDatafield != null) {
            String sTip = resolveDatafield(m_toolTipDatafield);
            if (sTip != null) {
                control.setToolTip(sTip);
            } else {
                control.setToolTip("WARNING: Unable to bind field: " + m_toolTipDatafield);
            }
        } else if (m_toolTipNlsid != null) {
            Form form = getForm();
            control.setToolTip(form.getString(m_toolTipNlsid));
        } else if (m_toolTip != null) {
            control.setToolTip(m_toolTip);
        }
    }

    protected Form getForm() {
        // Cached after the first lookup. A null result is looked up again on the next call.
        if (m_form == null) {
            m_form = (Form) pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
        }
        return m_form;
    }

    /**
     * Finds the correct instance of control class specified by the
     * page author to be called on for the current state.
     */
    protected Control createControl() {
        // Find the form
        Form form = getForm();

        // Check if that control was in the form created previously.
        int nIndex = form.getNextIndex(getName());
        Control control = form.getControl(getName(), nIndex);

        // Control doesn't exist so make it
        if (control == null) {
            control = form.createControl(getName(), nIndex, getControlClass());
        }
        // Check if we're reusing a control, if so does it match the tag type?
        else if ((getControlClass() != null) &&
                !getControlClass().isAssignableFrom(control.getClass())) {
            Trace.println("A duplicate control found: " + getName() + ", with class: " +
                    control.getClass().getName() + " in " + form.getName());
        }

        // Set the container
        if (control.getContainer() == null) {
            // Find the parent control tag, if any (this tag allows nesting)
            Tag parentTag = findAncestorWithClass(this, IControlTag.class);
            Control container;
            if (parentTag != null) {
                container = ((IControlTag) parentTag).getControl();
            } else {
                container = form;
            }

            control.setContainer(container);
        }

        // Set the attributes if any explicitly specified by the page author
        if (control.isInitialized() == false) {
            if (m_strNlsid != null) {
                String sval = form.getNlsString(m_strNlsid);
                if (sval != null) {
                    control.setInternalNlsValue(sval);
                }
            }

            setControlProperties(control);

            // fire the init event now
            FormProcessor.fireOnInitEvent(control, getEventArgs());
        }

        //remember it so later we don't have to call out to form.
        m_control = control;

        return control;
    }

    public Control getControl() {
        if (m_control == null)
            createControl();

        return m_control;
    }

    /**
     * Renders an event arg to the buffer. If the event
     * is not present nothing will be rendered.
     *
     * @param sb   The buffer to render to
     * @param name The name of the event
     */
    protected void renderEventArg(StringBuffer sb, String name) {
        renderEventArg(sb, name, name);
    }

    /**
     * Renders an event arg to the buffer. If the event
     * is not present nothing will be rendered.
     *
     * @param sb         The buffer to render to
     * @param sParamName The name of the rendered attribute
     * @param sEventName The name of the event
     */
    protected void renderEventArg(StringBuffer sb, String sParamName, String sEventName) {
        if (getControl().getEventHandlerMethod(sEventName) != null) {

            sb.append(" ");
            sb.append(sParamName);
            sb.append("='");
            renderServerEventCall(sb, sEventName);
            sb.append("' ");
        }
    }

    /**
     * Renders the href and click handlers of an anchor element for the event.
     *
     * @param sb The buffer to render to
     * @param sEventName The event name
     */
    protected void renderEventHREF(StringBuffer sb, String sEventName) {
        // With href='#', returning false keeps the browser from following the link. onkeypress is
        // added only when accessibility is enabled.
        sb.append(" href='#' onclick='");
        renderServerEventCall(sb, sEventName);
        sb.append("return false;' ");
        if (AccessibilityService.isAllAccessibilitiesEnabled()) {
            sb.append(" onkeypress='");
            renderServerEventCall(sb, sEventName);
            sb.append("return false;' ");
        }
    }

    /**
     * Renders the client "JavaScript" call to perform the server event
     * the control tag is handling.
     *
     * @param sb        The buffer to render to
     * @param sEventName The event name
     */
    protected void renderServerEventCall(StringBuffer sb, String sEventName) {
        try {
            // An IOException is ignored, leaving whatever was already appended in the buffer.
            RenderUtils.renderServerEventCall(sb, sEventName, null, getControl());
        } catch (IOException e) {
        }
    }

    /**
     * Resolves the current value of a data field.
     *
     * @param sField The name of the field to resolve
     * @return The field value, or null if it could not be resolved
     */
    protected String resolveDatafield(String sField) {
        String value = null;
        Object val = null;

        // Find a parent data bound control tag for this tag, if any
        Tag parentTag = findAncestorWithClass(this, IDataboundControlTag.class);
        if (parentTag != null) {
            DataProvider dp = ((IDataboundControlTag) parentTag).getDataProvider();

            // With no rows the provider is not asked, and null is returned.
            if (dp.getResultsCount() != 0) {
                try {
                    value = dp.getDataField(sField);
                } catch (DataBoundException e) {
                    Trace.error("Could not resolve data field:  " + sField, e);
                }
            }
        }

        return value;
    }

    protected ArgumentList getEventArgs() {
        if (m_args == null) {
            m_args = new ArgumentList();
        }

        return m_args;
    }

    /**
     * Obtains the top level form for a tag. Returns null
     * if no form is found.
     *
     * @return The top level form
     */
    public Form getTopLevelForm() {
        // Climbs the getForm chain to the outermost form. Returns null when the request holds no
        // form.
        Form form = getForm();
        if (form != null) {
            while (form.getForm() != null) {
                form = form.getForm();
            }
        }
        return form;
    }

    /**
     * Maps a CSS class through the current theme, if any.
     *
     * @param sCSSClass Css class for control independent of the theme
     */
    public String convertCssClass(String sCSSClass) {
        ITheme theme = EnvironmentService.getEnvironment().getThemeContract();
        if (theme != null) {
            sCSSClass = theme.mapCssClass(sCSSClass);
        }
        return sCSSClass;
    }


    protected void removeContainedControls() {
        Control control = getControl();
        // remove all the child controls and their contained controls.
        Iterator itr = control.getContainedControls();
        // Each child's own controls are cleared before the child is removed, so the iterator must
        // support remove.
        while (itr.hasNext()) {
            Control childCtl = (Control)itr.next();
            childCtl.removeContainedControls();
            itr.remove();
        }
    }

    final protected void addControlByElement(Control ctl) {
        // Expects the form request attribute to be present in request scope.
        FormRequest freq = (FormRequest) pageContext.getAttribute("__dmfFormRequest", PageContext.REQUEST_SCOPE);
        freq.getFormHistory().getCurrentSnapshot().addControlByElement(ctl);
    }

    /**
     * Goes up the parent hierarchy, formatting according to the value
     * formatter tags encountered, and returns the value.
     *
     * @param sValue The value to format
     * @return The formatted value
     */
    protected String formatValue(String sValue) {
        String sFormattedValue = sValue;
        // Formatters apply innermost first: the nearest enclosing ValueFormatterTag formats before
        // the outer ones.
        Tag parent = getParent();

        while (parent != null) {
            if (parent instanceof ValueFormatterTag) {
                sFormattedValue = ((ValueFormatterTag) parent).format(sFormattedValue);
            }
            parent = parent.getParent();
        }

        return sFormattedValue;
    }
}
