/*
 * Base JSP tag handler that ties a page tag to a server-side Control held by the request's Form
 * and writes that control's markup. Attribute setters only record values, and null means the
 * attribute was not given. On first use the tag finds or creates its control in the form, attaches
 * it to the nearest enclosing control tag or to the form, and copies the given attributes onto it
 * once. doStartTag and doEndTag hold the session lock around the renderStart/renderEnd hooks, add
 * inspection markup while test recording and write deferred event functions. Helpers build
 * name/id, tab index, tooltip, event, autocomplete and hot key markup and escape values for HTML
 * or script.
 */
package com.seldevia.web.form;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.AutoCompleteService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.HotKeysService;
import com.seldevia.web.common.SessionSync;
import com.seldevia.web.common.TabOrderingService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.ControlTagSupport;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.form.control.FormIncludeTag;
import com.seldevia.web.form.control.databound.CellTemplateTag;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.IDataboundControlTag;
import com.seldevia.web.form.control.format.ValueFormatterTag;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * Subclasses supply getControlClass and override the renderStart/renderEnd hooks; all per-use
 * state lives in the fields below and is cleared by release.
 */
public abstract class ControlTag extends ControlTagSupport implements IParams, IControlTag, Serializable
{

    /**
     * Extra name/value arguments passed to the control's onInit event and to rendered event calls;
     * stays null until addEventArg is first called.
     */
    private ArgumentList m_eventArgs = null;
    private String m_strName = null;
    /**
     * Boxed flags stay null when the attribute is absent, so setControlProperties leaves the
     * control's own value untouched instead of forcing false.
     */
    private Boolean m_bVisible = null;
    private String m_strNlsid = null;
    private String m_strDatafield = null;
    private String m_strStyle = null;
    private String m_strCssClass = null;
    private String m_strOnchange = null;
    private Boolean m_bEnabled = null;
    private Boolean m_bRunAtClient = null;
    private Boolean m_bAccessible = null;
    /**
     * Parsed when the attribute is set, so a non-numeric value makes the setter throw
     * NumberFormatException.
     */
    private Integer m_strMaxAutoCompleteSuggestionSize = null;
    private Boolean m_bAutocompleteEnabled = null;
    private String m_strAutocompleteid = null;
    private String m_strAutocompleteTarget = null;
    private Form m_form = null;
    private Control m_control = null;
    /**
     * Event types whose script function was referenced during renderStart; doEndTag writes a
     * function body for each of them.
     */
    private ArrayList<String> m_strDeferredEventCalls = null;
    /**
     * True only while doStartTag runs renderStart; renderSubmitCode reads it to defer event calls.
     */
    private boolean m_bInRenderStart = false;
    /**
     * True only while doEndTag runs; renderSubmitCode then writes event calls inline.
     */
    private boolean m_bInRenderEnd = false;
    private String m_toolTip = null;
    private String m_toolTipNlsid = null;
    private String m_toolTipDatafield = null;
    private Boolean m_bFocus = null;
    /**
     * Zero means no tab index was given; renderTabIndex writes nothing for zero.
     */
    private int m_nTabIndex = 0;
    private String m_hotKeyId = null;
    private String m_hotKey = null;
    protected static final String CLIENTFUNCTION_SAFECALL = "safeCall";
    protected static final String CLIENTFUNCTION_POSTEVENT = "postServerEvent";
    protected static final String CLIENTFUNCTION_POSTEVENT2 = "postServerEvent2";
    private static final String CURRENT_FIELD = "CURRENT";
    private static final String AUTOCOMPLETETEXTBINDING = "autoCompleteTextBinding";
    private static final String AUTOCOMPLETEBUTTONBINDING = "autoCompleteButtonBinding";
    protected static final String CLIENTFUNCTION_BEGINMODALPOPUPMODE = "beginModalPopupMode";
    private static final String SPACE_IMAGE = "images/space.gif";

    public void setName(String strName)
    {
        m_strName = strName;
    }

    protected String getName()
    {
        return m_strName;
    }

    public void setOnchange(String strOnchange)
    {
        m_strOnchange = strOnchange;
    }

    public void setRunatclient(String strRunatclient)
    {
        // Boolean.valueOf is true only for "true" ignoring case, so "yes" or "1" both give false.
        m_bRunAtClient = Boolean.valueOf(strRunatclient);
    }

    public void setVisible(String strVisible)
    {
        m_bVisible = Boolean.valueOf(strVisible);
    }

    public void setAccessible(String strAccessible)
    {
        m_bAccessible = Boolean.valueOf(strAccessible);
    }

    public void setEnabled(String strEnabled)
    {
        m_bEnabled = Boolean.valueOf(strEnabled);
    }

    public void setMaxautocompletesuggestionsize(String strMaxautocompletesuggestionsize)
    {
        m_strMaxAutoCompleteSuggestionSize = Integer.valueOf(strMaxautocompletesuggestionsize);
    }

    public void setAutocompleteenabled(boolean bAutocompleteenabled)
    {
        m_bAutocompleteEnabled = bAutocompleteenabled;
    }

    public void setAutocompleteid(String strAutocompleteid)
    {
        m_strAutocompleteid = strAutocompleteid;
    }

    public void setAutocompletetarget(String strAutocompleteTarget)
    {
        m_strAutocompleteTarget = strAutocompleteTarget;
    }

    public void setNlsid(String strNlsid)
    {
        m_strNlsid = strNlsid;
    }

    protected String getNlsid()
    {
        return m_strNlsid;
    }

    protected boolean isNlsidHandlerClass(Class cls)
    {
        return false;
    }

    protected boolean isDatafieldHandlerClass(Class cls)
    {
        return false;
    }

    public void setDatafield(String strDatafield)
    {
        m_strDatafield = strDatafield;
    }

    protected String getDatafield()
    {
        // "CURRENT" is a placeholder resolved from the enclosing cell template; the resolved name
        // replaces the field, so later calls return it directly.
        if(m_strDatafield != null && m_strDatafield.equals("CURRENT"))
        {
            CellTemplateTag tag = (CellTemplateTag)findAncestorWithClass(this, com.seldevia.web.form.control.databound.CellTemplateTag.class);
            // With no enclosing CellTemplateTag the literal "CURRENT" is returned unchanged.
            if(tag != null)
                m_strDatafield = tag.getCurrentField();
        }
        return m_strDatafield;
    }

    public void setStyle(String strStyle)
    {
        m_strStyle = strStyle;
    }

    public void setCssclass(String strCssClass)
    {
        m_strCssClass = strCssClass;
    }

    public void setTooltip(String strTooltip)
    {
        m_toolTip = strTooltip;
    }

    public void setTooltipnlsid(String strTooltipnlsid)
    {
        m_toolTipNlsid = strTooltipnlsid;
    }

    public void setTooltipdatafield(String strTooltipdatafield)
    {
        m_toolTipDatafield = strTooltipdatafield;
    }

    public int getTabIndex()
    {
        return m_nTabIndex;
    }

    public void setTabindex(String strTabIndex)
    {
        try
        {
            // On a parse failure the previous tab index is kept; the error is only logged when
            // control tracing is on.
            m_nTabIndex = Integer.parseInt(strTabIndex);
        }
        catch(NumberFormatException nfe)
        {
            if(Trace.CONTROL)
                Trace.error(nfe.getMessage(), nfe);
        }
    }

    public void setHotkeyid(String keyId)
    {
        m_hotKeyId = keyId;
    }

    public void setHotkey(String hotKey)
    {
        m_hotKey = hotKey;
    }

    public void setFocus(String bFocus)
    {
        m_bFocus = Boolean.valueOf(bFocus);
    }

    /**
     * JSP containers may reuse a tag instance for several tags, so every attribute, the cached
     * control and form, and the render flags are reset here.
     */
    public void release()
    {
        super.release();
        m_eventArgs = null;
        m_strName = null;
        m_bVisible = null;
        m_bAccessible = null;
        m_strNlsid = null;
        m_bEnabled = null;
        m_strDatafield = null;
        m_strStyle = null;
        m_strCssClass = null;
        m_strOnchange = null;
        m_form = null;
        m_control = null;
        m_bRunAtClient = null;
        m_strDeferredEventCalls = null;
        m_bInRenderStart = false;
        m_bInRenderEnd = false;
        m_toolTip = null;
        m_toolTipNlsid = null;
        m_toolTipDatafield = null;
        m_hotKeyId = null;
        m_hotKey = null;
        m_nTabIndex = 0;
        m_bFocus = null;
        setId(null);
        m_strMaxAutoCompleteSuggestionSize = null;
        m_bAutocompleteEnabled = null;
        m_strAutocompleteid = null;
        m_strAutocompleteTarget = null;
    }

    public Control getControl()
    {
        // The control is created lazily, so any render helper can call getControl without setup
        // having run first.
        if(m_control == null)
            createControl();
        return m_control;
    }

    public void setControl(Control control)
    {
        // The control must be an instance of getControlClass or a subclass, otherwise
        // IllegalAccessError is thrown.
        if(!getControlClass().isAssignableFrom(control.getClass()))
        {
            throw new IllegalAccessError("ControlTag.setControl(...): passed control is not of type getControlClass()");
        } else
        {
            m_control = control;
            // Form and name are taken from the adopted control, so later lookups use that
            // control's form rather than the one in the page context.
            m_form = control.getForm();
            m_strName = control.getName();
            return;
        }
    }

    public void setControlByElement(String strElementName)
    {
        // Finds the first control of this tag's control class with the given element name
        final class Visitor
            implements IVisitor
        {

            /**
             * Reports false on a match and true otherwise; the match is kept in m_control for the
             * caller to read.
             */
            public boolean visit(Control control)
            {
                boolean foundit = false;
                if(m_class.isAssignableFrom(control.getClass()) && m_strElementName.equals(control.getElementName()))
                {
                    foundit = true;
                    m_control = control;
                }
                return !foundit;
            }

            private Class<? extends Control> m_class;
            private String m_strElementName;
            public Control m_control;

            public Visitor(String strElementName)
            {
                m_strElementName = strElementName;
                // The class is read once from the enclosing tag, so only controls of this tag's
                // control class or its subclasses can match.
                m_class = getControlClass();
            }
        }

        Visitor v = new Visitor(strElementName);
        // Walks the whole form tree depth first; no match leaves m_control null and leads to the
        // exception below.
        getForm().visitDepthFirst(v);
        if(v.m_control == null)
        {
            throw new IllegalAccessError("ControlTag.setControlByElement(...): control with passed element name does not exist");
        } else
        {
            // Goes through setControl so the match is type-checked again and the form and name are
            // adopted.
            setControl(v.m_control);
            return;
        }
    }

    protected abstract Class<? extends Control> getControlClass();

    /**
     * Copies only the attributes that were set; called once per control, from createControl,
     * before its onInit event fires.
     */
    protected void setControlProperties(Control control)
    {
        if(getId() != null)
            control.setId(getId());
        if(m_bVisible != null)
            control.setVisible(m_bVisible);
        if(m_bAccessible != null)
            control.setAccessible(m_bAccessible);
        if(m_bEnabled != null)
            control.setEnabled(m_bEnabled);
        if(m_strStyle != null)
            control.setCssStyle(m_strStyle);
        if(m_strCssClass != null)
            control.setCssClass(m_strCssClass);
        if(m_bRunAtClient != null)
            control.setRunAtClient(m_bRunAtClient);
        if(m_strOnchange != null)
            control.setEventHandler("onchange", m_strOnchange, null);
        if(m_strMaxAutoCompleteSuggestionSize != null)
            control.setMaxAutoCompleteSuggestionSize(m_strMaxAutoCompleteSuggestionSize);
        if(m_bAutocompleteEnabled != null)
            control.setAutoCompleteEnabled(m_bAutocompleteEnabled);
        if(m_strAutocompleteid != null)
            control.setAutoCompleteId(m_strAutocompleteid);
        if(m_strAutocompleteTarget != null)
            control.setAutoCompleteTarget(m_strAutocompleteTarget);
        // Tooltip sources take precedence in order: data field, then NLS id, then literal text.
        if(m_toolTipDatafield != null)
        {
            String strValue = resolveDatafield(m_toolTipDatafield);
            if(strValue != null)
                control.setToolTip(strValue);
            else
                control.setToolTip("WARNING: Unable to bind field: " + m_toolTipDatafield);
        } else
        if(m_toolTipNlsid != null)
        {
            String strValue = getForm().getString(m_toolTipNlsid);
            control.setToolTip(strValue);
        } else
        if(m_toolTip != null)
            control.setToolTip(m_toolTip);
        if(m_bFocus != null && m_bFocus.booleanValue())
            control.setFocus();
        String datafield = getDatafield();
        if(datafield != null)
            control.setDatafield(datafield);
        // Hot keys are applied only when the service enables them; a hot key id wins over a
        // literal hot key when both are given.
        if((m_hotKeyId != null || m_hotKey != null) && HotKeysService.getInstance().isHotKeysEnabled())
            if(m_hotKeyId != null)
                HotKeysService.getInstance().setHotKeyInfo(m_hotKeyId, control);
            else
            if(m_hotKey != null)
            {
                // A literal hot key serves as both the key and its label.
                control.setHotKey(m_hotKey);
                control.setHotKeyLabel(m_hotKey);
            }
    }

    public Form getForm()
    {
        if(m_form == null)
            m_form = (Form)pageContext.getAttribute("__dmfForm", 2);
        return m_form;
    }

    protected final Control createControl()
    {
        if(getName() == null)
        {
            // An unnamed control gets a generated name only when it runs at the client; otherwise
            // the null name is passed on to the form.
            boolean bRunatClient = m_bRunAtClient != null && m_bRunAtClient.booleanValue() == true;
            if(bRunatClient)
            {
                // The simple class name seeds the generated name, e.g. "com.x.Button" gives
                // "Button" passed to getElementName.
                String strClassName = getControlClass().getName();
                int index = strClassName.lastIndexOf('.');
                strClassName = strClassName.substring(index + 1);
                setName(getForm().getElementName(strClassName));
            }
        }
        m_control = createControl(getName(), getControlClass(), true);
        return m_control;
    }

    protected final Control createControl(String strControlName, Class<? extends Control> controlClass, boolean bInit)
    {
        Form form = getForm();
        // The snapshot index lets the same control name appear several times on one page; each tag
        // use asks the form for the next index.
        int nSnapshotIndex = form.getNextIndex(strControlName);
        Control control = form.getControl(strControlName, nSnapshotIndex);
        // An existing control is reused across requests, so its state survives; only when none
        // exists is a new one created.
        if(control == null)
            control = form.createControl(strControlName, nSnapshotIndex, controlClass);
        else
        if(controlClass != null && !controlClass.isAssignableFrom(control.getClass()))
            Trace.println("A duplicate control found: " + getName() + ", with class: " + control.getClass().getName() + " in " + form.getName());
        if(control.getContainer() == null)
        {
            // The nearest enclosing control tag's control becomes the container, e.g. a text box
            // inside a panel tag goes into that panel; with none the form itself is the container.
            IControlTag controlTag = (IControlTag)findAncestorWithClass(this, com.seldevia.web.form.IControlTag.class);
            Control container;
            if(controlTag != null)
                container = controlTag.getControl();
            else
                container = form;
            control.setContainer(container);
        }
        // Marks controls rendered inside a form tag so the control knows it sits in the HTML form.
        if(FormTag.isFormRendering(pageContext))
            control.enclosedByFormTag();
        // Initialization happens only once per control, so attributes are not reapplied to a
        // reused control on later requests.
        if(bInit && control.isInitialized() == false)
        {
            if(m_strNlsid != null)
            {
                // The localized value is stored before the properties are set; formatValue later
                // compares rendered text with it.
                String strResValue = form.getNlsString(m_strNlsid);
                if(strResValue != null)
                    control.setInternalNlsValue(strResValue);
            }
            setControlProperties(control);
            if(control instanceof Form)
                ((Form)control).bind(form.getFormRequest(), form.getFormResponse());
            FormProcessor.fireOnInitEvent(control, getEventArgs());
        }
        return control;
    }

    protected void setFormContainer(Form form, Control control)
    {
        // Only FormIncludeTag may set a form's container or fire its events; any other subclass
        // gets IllegalAccessError.
        if(this instanceof FormIncludeTag)
            form.setContainer(control);
        else
            throw new IllegalAccessError("ControlTag.setFormContainer can only be called from FormIncludeTag");
    }

    protected void fireFormOnInitEvent(Form form, ArgumentList eventArgs)
    {
        if(this instanceof FormIncludeTag)
            FormProcessor.fireOnInitEvent(form, eventArgs);
        else
            throw new IllegalAccessError("ControlTag.fireFormOnInitEvent can only be called from FormIncludeTag");
    }

    protected void fireFormOnRenderEvent(Form form)
    {
        if(this instanceof FormIncludeTag)
            FormProcessor.fireOnRenderEvent(form);
        else
            throw new IllegalAccessError("ControlTag.fireFormOnRenderEvent can only be called from FormIncludeTag");
    }

    public final int doStartTag()
        throws JspTagException
    {
        // Runs before the session lock is taken, so subclass setup here is not covered by it.
        preStartTag();
        try
        {
            // The session lock covers all start rendering; the finally block releases it and
            // clears the flag even when rendering throws.
            SessionSync.lock(pageContext.getSession());
            m_bInRenderStart = true;
            JspWriter writer = pageContext.getOut();
            // While recording, controls not marked inspection-resistant are wrapped in an
            // inspection span, closed again in doEndTag.
            if(TestStepRecorder.isRecording())
            {
                Class controlCls = getControlClass();
                if(controlCls != null && !TestStepRecorder.isInspectionResistant(controlCls.getName()))
                {
                    StringBuffer strHtmlOutput = new StringBuffer();
                    renderUIValidationStart(strHtmlOutput);
                    writer.print(strHtmlOutput.toString());
                }
            }
            renderStart(writer);
        }
        catch(IOException ioe)
        {
            throw new TagException(ioe);
        }
        finally
        {
            m_bInRenderStart = false;
            SessionSync.unlock(pageContext.getSession());
        }
        if(Trace.CONTROLTAG)
            Trace.println((new StringBuilder()).append("after ").append(getClass()).append(".doStartTag").toString());
        // 1 is Tag.EVAL_BODY_INCLUDE, so the tag body is always evaluated.
        return 1;
    }

    protected void preStartTag()
    {
    }

    public final int doEndTag()
        throws JspTagException
    {
        try
        {
            SessionSync.lock(pageContext.getSession());
            JspWriter writer = pageContext.getOut();
            m_bInRenderEnd = true;
            // End markup is written first, then the inspection close, then the deferred event
            // functions, which need m_bInRenderEnd set to render inline calls.
            renderEnd(writer);
            if(TestStepRecorder.isRecording())
            {
                Class controlCls = getControlClass();
                if(controlCls != null && !TestStepRecorder.isInspectionResistant(controlCls.getName()))
                {
                    StringBuffer strHtmlOutput = new StringBuffer();
                    renderUIValidationEnd(strHtmlOutput, null);
                    writer.append(strHtmlOutput.toString());
                }
            }
            renderDeferredEventCalls(writer);
            // Registers the control under its element name in the current form snapshot after all
            // of its markup is written.
            addControlByElement(getControl());
        }
        catch(IOException ioe)
        {
            throw new TagException(ioe);
        }
        finally
        {
            m_bInRenderEnd = false;
            SessionSync.unlock(pageContext.getSession());
        }
        if(Trace.CONTROLTAG)
            Trace.println((new StringBuilder()).append("after ").append(getClass()).append(".doEndTag").toString());
        // 6 is Tag.EVAL_PAGE, so the rest of the page is always processed.
        return 6;
    }

    protected void renderStart(JspWriter writer)
        throws IOException, JspTagException
    {
    }

    protected void renderEnd(JspWriter writer)
        throws IOException, JspTagException
    {
    }

    protected final void addControlByElement(Control control)
    {
        // Reads the form request from request scope; this assumes an enclosing form stored it
        // there.
        FormRequest request = (FormRequest)pageContext.getAttribute("__dmfFormRequest", 2);
        request.getFormHistory().getCurrentSnapshot().addControlByElement(control);
    }

    protected final String renderNameAndId()
    {
        return renderNameAndId(getControl(), null);
    }

    protected final String renderNameAndId(String suffix)
    {
        return renderNameAndId(getControl(), suffix);
    }

    protected static final String renderNameAndId(Control control)
    {
        return renderNameAndId(control, null);
    }

    /**
     * Builds an HTML attribute fragment, e.g. name='btn' id='btn_1'; the id part is left out when
     * the control has no id for the suffix.
     */
    protected static final String renderNameAndId(Control control, String suffix)
    {
        StringBuffer sb = new StringBuffer(80);
        sb.append("name='").append(control.getElementName(suffix)).append("'");
        String strId = control.getId(suffix);
        if(strId != null)
            sb.append(" id='").append(strId).append("'");
        return sb.toString();
    }

    protected final void renderTabIndex(Appendable out)
    {
        // Writes nothing for tab index zero or when tab ordering is off; otherwise the service
        // resolves the value written, e.g. " tabindex='5'".
        if(getTabIndex() != 0 && TabOrderingService.getInstance().isTabOrderingEnabled())
            try
            {
                Integer tabIndex = TabOrderingService.getInstance().getResolvedTabIndexForRendering(this);
                out.append(" tabindex='");
                out.append((new StringBuilder()).append(tabIndex).append("").toString()).append('\'');
            }
            catch(IOException exc)
            {
                // Appendable declares IOException, so it is wrapped in an unchecked exception to
                // keep the signature plain.
                throw new WrapperRuntimeException(exc);
            }
    }

    protected final void renderToolTip(StringBuffer sb)
    {
        Control control = getControl();
        String strToolTip = control.getToolTip();
        // The title attribute is written only for a visible control with a tooltip, and the text
        // is attribute-escaped.
        if(strToolTip != null && control.isVisible())
        {
            sb.append(" title=\"");
            sb.append(SafeHTMLString.escapeAttribute(strToolTip));
            sb.append("\"");
        }
    }

    protected final void renderStartToolTip(JspWriter writer)
        throws IOException
    {
        Control control = getControl();
        String strToolTip = control.getToolTip();
        // The span opened here is closed by renderEndToolTip, which checks the same condition so
        // the tags stay paired.
        if(strToolTip != null && control.isVisible())
        {
            writer.print("<span title=\"");
            writer.print(SafeHTMLString.escapeAttribute(strToolTip));
            writer.print("\">");
        }
    }

    protected final void renderEndToolTip(JspWriter writer)
        throws IOException
    {
        Control control = getControl();
        String strToolTip = control.getToolTip();
        if(strToolTip != null && control.isVisible())
            writer.print("</span>");
    }

    protected void renderEventArg(StringBuffer sb, String strHTMLAttr, String strEventType)
    {
        // The attribute is written only if a server handler method is registered for the event
        // type; setKeys records the key state before submitting.
        if(getControl().getEventHandlerMethod(strEventType) != null)
        {
            sb.append(" ");
            sb.append(strHTMLAttr);
            sb.append("='setKeys(event);");
            renderSubmitCode(sb, strEventType);
            sb.append("' ");
        }
    }

    protected void renderEventHREF(StringBuffer sb, String strEventType)
    {
        // The link goes nowhere itself; the returned false stops the browser from following "#".
        sb.append(" href='#' onclick='setKeys(event);");
        renderSubmitCode(sb, strEventType);
        sb.append("return false;' ");
    }

    protected void renderKeyPressSubmitCode(StringBuffer sb, String strEventType)
    {
        // Submits only for key code 13, the Enter key.
        sb.append("setKeys(event); if (getCurrentEventKeyCode() == 13) {");
        renderSubmitCode(sb, strEventType);
        sb.append("}");
    }

    /**
     * Outside both render phases nothing is appended.
     */
    protected void renderSubmitCode(StringBuffer sb, String strEventType)
    {
        if(m_bInRenderEnd)
            renderEventCall(sb, strEventType, true);
        else
        if(m_bInRenderStart)
        {
            // During renderStart only a call to the per-event function is written; its body is
            // added later by renderDeferredEventCalls, e.g. "F(this);" now and "function
            // F(obj){...}" at the end.
            sb.append(getControl().getFunctionName(strEventType));
            sb.append("(this);");
            if(m_strDeferredEventCalls == null)
                m_strDeferredEventCalls = new ArrayList();
            m_strDeferredEventCalls.add(strEventType);
        }
    }

    protected void renderServerEventCall(StringBuffer sb, String strEventName)
    {
        renderServerEventCall(sb, strEventName, getControl());
    }

    protected void renderServerEventCall(StringBuffer sb, String strEventName, Control control)
    {
        try
        {
            // Any IOException is discarded, which keeps the StringBuffer variants free of checked
            // exceptions.
            RenderUtils.renderServerEventCall(sb, strEventName, getEventArgs(), control);
        }
        catch(IOException ioe) { }
    }

    protected void renderServerEventCall(Appendable sb, String strEventName)
        throws IOException
    {
        renderServerEventCall(sb, strEventName, getControl());
    }

    protected void renderServerEventCall(Appendable sb, String strEventName, Control control)
        throws IOException
    {
        RenderUtils.renderServerEventCall(sb, strEventName, getEventArgs(), control);
    }

    protected void renderClientEventCall(StringBuffer sb, String strEventName, boolean bKillBubble)
    {
        // While recording, a recordClientEvent call is written ahead of the client event call
        // itself.
        if(TestStepRecorder.isRecording())
            renderClientEventTestRecordingCall(sb, strEventName);
        try
        {
            RenderUtils.renderClientEventCall(sb, strEventName, getEventArgs(), getControl(), bKillBubble);
        }
        catch(IOException ioe) { }
    }

    protected void renderAutoCompleteTextBinding(StringBuffer sb, String strEventName, List<String> additionalList)
        throws IOException
    {
        sb.append("<script type=\"text/javascript\">\n");
        StringBuffer onkeydown = new StringBuffer();
        // Without a handler for the event the script receives null instead of a keydown function.
        if(getControl().getEventHandlerMethod(strEventName) != null)
        {
            onkeydown.append("function(event){setKeys(event);");
            renderSubmitCode(onkeydown, strEventName);
            onkeydown.append("}");
        } else
        {
            onkeydown.append("null");
        }
        List values = null;
        // With autocomplete off the list stays null and renders as an empty array, and the
        // additional entries are ignored.
        if(getControl().isAutoCompleteEnabled())
        {
            values = AutoCompleteService.getInstance().getAutoCompleteEntries(getControl().getAutoCompleteId());
            if(additionalList != null)
            {
                for(String val : additionalList)
                {
                    // Additional entries are added only when not already present, then the merged
                    // list is sorted alphabetically.
                    if(!values.contains(val))
                        values.add(val);
                }

            }
            Collections.sort(values);
        }
        sb.append("autoCompleteTextBinding").append("(");
        renderListToString(sb, values);
        // Arguments are, in order: suggestion list, top form element name, control element name,
        // keydown handler, maximum suggestion count and target.
        sb.append(", ").append("\"").append(getForm().getTopForm().getElementName()).append("\", ").append("\"").append(getControl().getElementName()).append("\", ").append(onkeydown.toString()).append(", ").append(getControl().getMaxAutoCompleteSuggestionSize()).append(", ");
        renderAutoCompleteTarget(sb, getControl());
        sb.append(");");
        sb.append("</script>");
    }

    protected void renderAutoCompleteButtonBinding(StringBuffer sb, Control textControl, List<String> values)
        throws IOException
    {
        sb.append("<script type=\"text/javascript\">\n");
        sb.append("autoCompleteButtonBinding").append("(");
        renderListToString(sb, values);
        // The last argument is the id of the text control the button fills.
        sb.append(", ").append("\"").append(getForm().getTopForm().getElementName()).append("\", ").append("\"").append(getControl().getElementName()).append("\", ").append("\"").append(textControl.getId()).append("\");");
        sb.append("</script>");
    }

    private void renderListToString(StringBuffer sb, List<String> values)
    {
        // Renders e.g. ["a","b"] as ` ["a","b" ]`; each value is escaped as a script literal, and
        // a null list gives ` [ ]`.
        sb.append(" [");
        if(values != null)
        {
            for(int i = 0; i < values.size(); i++)
            {
                if(i > 0)
                    sb.append(",");
                sb.append("\"");
                sb.append(SafeHTMLString.escapeScriptLiteral((String)values.get(i))).append("\"");
            }

        }
        sb.append(" ]");
    }

    private void renderAutoCompleteTarget(StringBuffer sb, Control control)
    {
        String target = control.getAutoCompleteTarget();
        // The target is quoted with single quotes as given, or written as null.
        if(target != null)
            sb.append('\'').append(target).append('\'');
        else
            sb.append("null");
    }

    protected void renderHotKey(StringBuffer sb, String strEventType)
    {
        // Submit code goes into a separate buffer so it can be passed as the handler string.
        StringBuffer buff = new StringBuffer(128);
        renderSubmitCode(buff, strEventType);
        renderHotKeyHandler(sb, buff.toString(), "");
    }

    protected void renderHotKeyHandler(StringBuffer sb, String strHandler, String scope)
    {
        String hotKey = getControl().getHotKey();
        // A null or blank hot key writes nothing; otherwise it is trimmed and upper-cased, e.g. "
        // s " registers as 'S'.
        if(hotKey == null || hotKey.trim().length() <= 0)
        {
            return;
        } else
        {
            sb.append("<script type=\"text/javascript\">").append("registerHotKeyHandler('").append(hotKey.trim().toUpperCase()).append("', '").append(strHandler).append("', '").append(scope).append("');\n").append("</script>");
            return;
        }
    }

    /**
     * Opens the outer inspection span; renderUIValidationEnd closes it, so the two must be called
     * in pairs.
     */
    protected final void renderUIValidationStart(Appendable out)
    {
        if(TestStepRecorder.isInspectionModeEnabled())
            try
            {
                out.append("<span class=\"inspection\">");
            }
            catch(IOException exc)
            {
                throw new WrapperRuntimeException(exc);
            }
    }

    protected final void renderUIValidationEnd(Appendable out, ArgumentList addlArgs)
    {
        if(TestStepRecorder.isInspectionModeEnabled())
        {
            Control control = getControl();
            String controlTestId = null;
            // With no control the test id is written as the text "null".
            if(control != null)
                controlTestId = String.valueOf(control.getTestId());
            String uniqFormId = getForm().getFormUniqueId();
            try
            {
                out.append("<span class=\"inspectionInfo\" controlTestId='").append(controlTestId).append("' uniqueFormId='").append(uniqFormId).append("' ");
                if(addlArgs != null && !addlArgs.isEmpty())
                {
                    String encoded = ArgumentList.encode(addlArgs);
                    encoded = encoded.replaceAll("'", "\\'");
                    out.append(" optArgs='").append(encoded).append("'");
                }
                out.append(">");
                // The first close ends the info span, the second the outer span opened by
                // renderUIValidationStart.
                out.append("</span>");
                out.append("</span>");
            }
            catch(IOException exc)
            {
                throw new WrapperRuntimeException(exc);
            }
        }
    }

    protected final void renderUIValidationPlaceholderImage(StringBuffer htmlOutput, int imageWidth, int imageHeight, boolean addImage)
    {
        if(TestStepRecorder.isInspectionModeEnabled() && addImage)
        {
            // The spacer image path is resolved through the theme, so each theme may supply its
            // own file.
            String lref = BrandingService.getThemeResolver().getResourcePath("images/space.gif", getForm().getPageContext(), false);
            htmlOutput.append("<img width='");
            htmlOutput.append(imageWidth);
            htmlOutput.append("' height='");
            htmlOutput.append(imageHeight);
            htmlOutput.append("' src='");
            htmlOutput.append(lref);
            htmlOutput.append("' border='0' >");
        }
    }

    protected void renderClientEventTestRecordingCall(StringBuffer sb, String strEventName)
    {
        if(TestStepRecorder.isRecording())
        {
            Control c = getControl();
            sb.append("recordClientEvent(\"").append(c.getTestId()).append("\", \"").append(strEventName).append("\", null);");
        }
    }

    protected String resolveDatafield(String strDatafield)
    {
        String strValue = null;
        DataProvider provider = null;
        // Only the nearest enclosing data-bound tag supplies values; null is returned when there
        // is none or the provider throws.
        IDataboundControlTag parentCtl = (IDataboundControlTag)findAncestorWithClass(this, com.seldevia.web.form.control.databound.IDataboundControlTag.class);
        if(parentCtl != null)
        {
            provider = parentCtl.getDataProvider();
            try
            {
                strValue = provider.getDataField(strDatafield);
            }
            catch(DataBoundException e)
            {
                if(Trace.CONTROLTAG)
                    Trace.error((new StringBuilder()).append("Could not resolve data field:  ").append(strDatafield).toString(), e);
            }
        }
        return strValue;
    }

    protected String formatValue(String strValue)
    {
        // Delegates to formatText, so formatValue and formatText both give text escaping.
        return formatText(strValue);
    }

    protected String formatText(String strValue)
    {
        return formatValue(strValue, false);
    }

    protected String formatAttribute(String strValue)
    {
        return formatValue(strValue, true);
    }

    private String formatValue(String strValue, boolean bAttr)
    {
        String strResult = strValue;
        Tag parentTag = getParent();
        boolean bFormet = false;
        // Every ValueFormatterTag ancestor is applied, innermost first, each formatting the
        // previous one's output.
        for(; parentTag != null; parentTag = parentTag.getParent())
            if(parentTag instanceof ValueFormatterTag)
            {
                ValueFormatterTag formatter = (ValueFormatterTag)parentTag;
                strResult = formatter.format(strResult);
                bFormet = true;
            }

        // Without a formatter, text equal to the control's localized value gets selective escaping
        // that keeps its existing entities; any other text is fully escaped.
        if(!bFormet)
        {
            String strNlsValue = getControl().getInternalNlsValue();
            if(strNlsValue != null && strNlsValue.equals(strValue))
                strResult = bAttr ? selectiveEscapeAttribute(strNlsValue) : selectiveEscapeText(strNlsValue);
            else
                strResult = bAttr ? SafeHTMLString.escapeAttribute(strValue) : SafeHTMLString.escapeText(strValue);
        }
        return strResult;
    }

    protected final boolean hasFormatterParent()
    {
        Tag parentTag = getParent();
        // Walks up the tag tree and stops at the first ValueFormatterTag or at the root.
        do
        {
            if(parentTag == null)
                break;
            if(parentTag instanceof ValueFormatterTag)
                return true;
            parentTag = parentTag.getParent();
        } while(true);
        return false;
    }

    private void renderEventCall(StringBuffer buff, String eventType, boolean killBubble)
    {
        // Client-side controls get a client event call; all others post a server event.
        if(getControl().isRunAtClient())
            renderClientEventCall(buff, eventType, killBubble);
        else
            renderServerEventCall(buff, eventType);
    }

    private void renderDeferredEventCalls(JspWriter writer)
        throws IOException
    {
        if(m_strDeferredEventCalls != null)
        {
            Control control = getControl();
            StringBuffer sb = new StringBuffer(200);
            sb.append("<script type=\"text/javascript\">");
            // One function per recorded event type, each named by the control for that event;
            // calls are rendered with bubbling not killed.
            for(String event : m_strDeferredEventCalls)
            {
                sb.append("function ");
                sb.append(control.getFunctionName(event)).append("(obj)");
                sb.append("{");
                renderEventCall(sb, event, false);
                sb.append('}');
            }

            sb.append("</script>");
            writer.print(sb.toString());
        }
    }

    public void addEventArg(String name, String value)
    {
        // The list is created on first use, so getEventArgs returns null until an argument is
        // added.
        if(m_eventArgs == null)
            m_eventArgs = new ArgumentList();
        m_eventArgs.add(name, value);
    }

    protected ArgumentList getEventArgs()
    {
        return m_eventArgs;
    }

    protected void renderJavaScriptString(StringBuffer sb, String strValue)
    {
        if(strValue == null)
        {
            // A null value appends nothing.
            sb.append("");
            return;
        }
        // With no quotes at all the value is appended unchanged.
        if(strValue.indexOf("'") == -1 && strValue.indexOf("\"") == -1)
        {
            sb.append(strValue);
        } else
        {
            // Quotes already preceded by a backslash are left as they are
            char prev = '\0';
            for(int i = 0; i < strValue.length(); i++)
            {
                char c = strValue.charAt(i);
                // A quote already preceded by a backslash is left alone, e.g. it's becomes it\'s
                // while a\'b stays a\'b.
                if(prev != '\\')
                    switch(c)
                    {
                    case 39: // '\''
                    case 34: // '"'
                        sb.append('\\');
                        break;
                    }
                sb.append(c);
                prev = c;
            }

        }
    }

    public String convertCssClass(String strCssClass)
    {
        // With no theme contract the class name is returned unmapped.
        ITheme theme = EnvironmentService.getEnvironment().getThemeContract();
        if(theme != null)
            strCssClass = theme.mapCssClass(strCssClass);
        return strCssClass;
    }

    // Escapes quotes and ampersands, keeping existing &amp;, &lt; and &gt; entities
    private String selectiveEscapeAttribute(String val)
    {
        // Null gives an empty string, so callers can always append the result.
        if(val == null)
            return "";
        if(val.length() == 0)
            return val;
        StringBuffer buff = new StringBuffer(val.length() + 20);
        char chars[] = val.toCharArray();
        for(int index = 0; index < chars.length; index++)
            if(chars[index] == '\'')
                buff.append("&#39;");
            else
            if(chars[index] == '"')
                buff.append("&#34;");
            else
            if(chars[index] == '&')
                if(index + 4 < chars.length && chars[index + 1] == 'a' && chars[index + 2] == 'm' && chars[index + 3] == 'p' && chars[index + 4] == ';')
                {
                    buff.append("&amp;");
                    index += 4;
                } else
                if(index + 3 < chars.length && chars[index + 1] == 'l' && chars[index + 2] == 't' && chars[index + 3] == ';')
                {
                    buff.append("&lt;");
                    index += 3;
                } else
                if(index + 3 < chars.length && chars[index + 1] == 'g' && chars[index + 2] == 't' && chars[index + 3] == ';')
                {
                    buff.append("&gt;");
                    index += 3;
                } else
                {
                    buff.append("&amp;");
                }
            else
                buff.append(chars[index]);

        return buff.toString();
    }

    // Escapes HTML text, keeping existing entities and <br> tags and turning newlines into <br>
    private String selectiveEscapeText(String val)
    {
        // Null and empty input are returned unchanged.
        if(val == null)
            return val;
        if(val.length() == 0)
            return val;
        StringBuffer buff = null;
        int len = val.length();
        for(int index = 0; index < len; index++)
        {
            char c = val.charAt(index);
            switch(c)
            {
            case 38: // '&'
                if(buff == null)
                    buff = new StringBuffer(val.length() + 16);
                // Entity matching works on the rest of the string, so "&amp;x" keeps "&amp;" and
                // skips four more characters; a bare '&' is copied unchanged, unlike
                // selectiveEscapeAttribute, which escapes it.
                String amp = val.substring(index);
                if(amp.startsWith("&amp;"))
                {
                    buff.append("&amp;");
                    index += 4;
                } else
                if(amp.startsWith("&gt;"))
                {
                    buff.append("&gt;");
                    index += 3;
                } else
                if(amp.startsWith("&lt;"))
                {
                    buff.append("&lt;");
                    index += 3;
                } else
                {
                    buff.append(c);
                }
                break;

            case 39: // '\''
                if(buff == null)
                    buff = new StringBuffer(val.length() + 16);
                buff.append("&#39;");
                break;

            case 34: // '"'
                if(buff == null)
                    buff = new StringBuffer(val.length() + 16);
                buff.append("&quot;");
                break;

            case 60: // '<'
                if(buff == null)
                    buff = new StringBuffer(val.length() + 16);
                // Only a literal lowercase "<br>" survives; "<BR>" or "<br/>" have their '<'
                // escaped to "&lt;".
                amp = val.substring(index);
                if(amp.startsWith("<br>"))
                {
                    buff.append("<br>");
                    index += 3;
                } else
                {
                    buff.append("&lt;");
                }
                break;

            case 62: // '>'
                if(buff == null)
                    buff = new StringBuffer(val.length() + 16);
                buff.append("&gt;");
                break;

            // Carriage returns are dropped so "\r\n" yields one break, e.g. "a\r\nb" becomes
            // "a<br>b".
            case 13: // '\r'
                break;

            case 10: // '\n'
                if(buff == null)
                    buff = new StringBuffer(val.length() + 16);
                // Each newline becomes a literal <br> tag.
                buff.append("<br>");
                break;

            default:
                if(buff == null)
                    buff = new StringBuffer(val.length() + 16);
                buff.append(c);
                break;
            }
        }

        // The buffer is created on the first character handled, so any non-empty input is rebuilt
        // from it.
        if(buff != null)
            val = buff.toString();
        return val;
    }
}
