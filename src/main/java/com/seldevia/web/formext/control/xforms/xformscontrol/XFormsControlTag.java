/*
 * Renders one XForms element as HTML by wrapping a delegation control tag, chosen by class name
 * from an XFormsElementMapping, in a table of label, control and alert-icon cells. preStartTag
 * looks up the owning XForms control, the Chiba bean, the UI generator and the element. It then
 * sets visibility, the required and validity flags, and builds and configures the delegation tag
 * through reflection. renderStart derives CSS classes from the parent's appearance and any layout
 * widget element, then writes the opening markup for the absolute, relative or non-layout case
 * held in m_layoutType. renderEnd runs the delegation tag, and postEndTag writes the closing
 * markup for the same case, so each start renderer must stay paired with its close renderer.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.formext.control.xforms.IWDKUIGenerator;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.XFormsElementMapping;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.ui.ContextAwareGroup;
import com.seldevia.xforms.web.layout.LayoutCaptionElement;
import com.seldevia.xforms.web.layout.LayoutElement;
import com.seldevia.xforms.web.layout.LayoutSubControlElement;
import com.seldevia.xforms.web.layout.WIDGET;
import com.seldevia.xforms.web.layout.WidgetElement;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

import org.chiba.xml.xforms.ChibaBean;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.AbstractUIElement;
import org.chiba.xml.xforms.ui.RepeatItem;
import org.w3c.dom.Node;

/**
 * The base XForms control tag base class. all others control tag should
 * derives directly or indirectly from this class
 *
 */
public class XFormsControlTag extends ControlTag implements IXFormsDefaultCssProperties {
    /**
     * Id of the XForms control on the form; preStartTag and setControlTagProperties pass it to
     * getForm().getControl to reach the owning XForms instance.
     */
    private String m_xformsId = null;

    /**
     * id of the xform-element that this control tag represents.
     */
    private String m_xformsElementId = null;

    /**
     * mapping structure from the delegation control tag to XForms element,
     */
    private XFormsElementMapping m_xformsElementMapping = null;

    /**
     * property values to set on the delegation control tag
     */
    private Hashtable m_propertyValues = null;

    /**
     * the xforms element that this control tag represents
     */
    protected XFormsElement m_xformsElement;

    /**
     * Appearance value for current xform element. Direct for accessing, rather
     * than getter and setter
     */
    protected String m_appearance = null;

    /**
     * The appearance value of parent, Direct for accessing, rather than getter
     * and setter
     */
    protected String m_parentAppearance = null;

    /**
     * Table appearance value. the parent category of repeat-child, could be
     * full/compact/minimal
     */
    protected String m_tableAppearance = null;

    /**
     * Render root
     */
    protected String m_renderRoot = null;

    /**
     * Reference of the form control, that is current xform control belonged to.
     */
    protected XForms m_xforms = null;

    /**
     * instance of uigenerator that is correspondent to current form control
     */
    protected IWDKUIGenerator m_uiGenerator = null;

    /**
     * delegation control tag, in most cases, it's the final tag through which
     * value, or into which value input by end user is displayed.
     */
    protected ControlTag m_delegationControlTag = null;

    /**
     * Caption element in layout who has cheat info of control
     */
    protected LayoutCaptionElement m_layoutCaptionElement = null;

    /**
     * sub control element in layout xml doc who has info of data part
     */
    protected List<LayoutSubControlElement> m_layoutSubControlElements = new LinkedList<LayoutSubControlElement>();

    /**
     * widget element correspond to current delegation control tag element
     */
    protected WidgetElement m_widgetElement = null;

    /**
     * widget for this element
     */
    protected WIDGET m_widget = null;

    /**
     * layout-type of xform-element: 0 for none, 1 for absolute and 2 for
     * relative
     */
    protected int m_layoutType = 0;

    /**
     * Copied from the layout caption element; "top", "bottom", "left" and "right" each pick their
     * own relative-layout markup, and any other value, null included, takes the default branch.
     */
    protected String m_captionOrientation = null;

    /**
     * Only the key "default" is ever written, from a "sub-control" child of the layout, with the
     * style already passed through correctRightToLeft; delegationControlSetCssProperties reads it
     * back for the delegation control.
     */
    protected Map<String, String> m_childCssStyles = new Hashtable<String, String>();

    /**
     * Keyed like m_childCssStyles, holding the class names of the "sub-control" layout element.
     */
    protected Map<String, String> m_childCssClasses = new Hashtable<String, String>();

    /**
     * The label, control, widget, hint and alert class and style pairs below are filled first by
     * initDefaultCssProperties from the appearance, then overwritten by initLayoutCssProperties
     * when a widget element is bound.
     */
    protected String m_labelCssStyle = null;

    protected String m_labelCssClass = null;

    protected String m_controlCssClass = null;

    protected String m_controlCssStyle = null;

    protected String m_widgetCssClass = null;

    protected String m_widgetCssStyle = null;

    protected String m_hintCssClass = null;

    protected String m_hintCssStyle = null;

    protected String m_alertCssClass = null;

    protected String m_alertCssStyle = null;

    /**
     * Starts as the default asterisk style, and release puts this default back instead of null.
     */
    protected String m_requiredFieldCssStyle = ASTERISK_DEFAULT_CSS_STYLE;

    protected String m_requiredFieldCssClass = null;

    /**
     * Chiba bean of the owning XForms processor, set in preStartTag; setXFormsControlVisibility
     * uses it to look up UI elements by id.
     */
    protected ChibaBean m_chibaBean = null;

    /**
     * Attributes appended to every container table opened by the render methods.
     */
    protected String m_htmlTableDefaultProperties = "border=\"0\" cellspacing=\"0\" cellpadding=\"0\"";

    /**
     * Arrays.asList gives a fixed-size list, so adding to or removing from it throws
     * UnsupportedOperationException.
     */
    protected List<CSSProperty> m_cssPropertiesListForParent = Arrays.asList(CSSProperty.TEXT_ALIGN,
            CSSProperty.VERTICAL_ALIGN);

    /**
     * True only when the element's required value parses as "true" in any letter case; null or any
     * other text gives false.
     */
    protected boolean m_isRequired = false;

    /**
     * Set from m_isRequired in preStartTag; initLayoutCssProperties clears it when the caption
     * element is hidden with display none.
     */
    protected boolean m_showAsteriskInLabel = false;

    /**
     * Set only in initLayoutCssProperties, as the complement of m_showAsteriskInLabel for required
     * fields, so the asterisk shows in at most one place.
     */
    protected boolean m_showAsteriskInControl = false;

    /**
     * True when the element reports itself invalid; it turns on the error border of the delegation
     * control and the visible alert icon.
     */
    protected boolean m_showAlert = false;

    /**
     * Set in preStartTag when the element carries non-empty alert text.
     */
    protected boolean m_showCustomErrMsg = false;

    /**
     * Appended to the element id to form the id of the hidden div that holds the alert message in
     * renderAlertIcon.
     */
    private static final String ID_SUFFIX_ERRORMSG = "___E";

    /**
     * Appended to the element id to form the id of the alert icon image in renderAlertIcon.
     */
    private static final String ID_SUFFIX_ERRORMSG_ICON = "___E_ICON";

    /**
     * Added to and removed from the delegation control's style as an exact substring, so the
     * leading "; " is part of the match.
     */
    private static final String ERROR_CSS_STYLE_CONSTANTS = "; border:1px solid #DD7870;";

    public static final String ASTERISK_DEFAULT_CSS_STYLE = "font-weight:bold;" + "vertical-align:top;"
            + "text-decoration:none;" + "font-style:normal;";

    /**
     * Reset all state of this tag
     */
    public void release() {
        // Puts every field back to its declared default so the handler can serve another element;
        // collections are cleared in place rather than reallocated.
        super.release();
        this.m_xformsId = null;
        this.m_xformsId = null;
        this.m_xformsElementId = null;
        this.m_xformsElementMapping = null;
        this.m_propertyValues = null;

        this.m_xformsElement = null;
        this.m_appearance = null;
        this.m_parentAppearance = null;
        this.m_tableAppearance = null;
        this.m_renderRoot = null;
        this.m_xforms = null;
        this.m_uiGenerator = null;
        this.m_delegationControlTag = null;
        this.m_widgetElement = null;
        this.m_layoutCaptionElement = null;
        this.m_layoutSubControlElements.clear();
        this.m_widget = null;
        this.m_layoutType = 0;
        this.m_captionOrientation = null;
        this.m_childCssStyles.clear();
        this.m_childCssClasses.clear();
        this.m_labelCssStyle = null;
        this.m_labelCssClass = null;
        this.m_controlCssClass = null;
        this.m_controlCssStyle = null;
        this.m_widgetCssClass = null;
        this.m_widgetCssStyle = null;
        this.m_hintCssClass = null;
        this.m_hintCssStyle = null;
        this.m_alertCssClass = null;
        this.m_alertCssStyle = null;
        // Goes back to the default asterisk style, matching the field's initial value, not to
        // null.
        this.m_requiredFieldCssStyle = ASTERISK_DEFAULT_CSS_STYLE;
        this.m_requiredFieldCssClass = null;
        this.m_chibaBean = null;
        this.m_isRequired = false;
        this.m_showAsteriskInLabel = false;
        this.m_showAsteriskInControl = false;
    }

    /**
     * Names XFormsControl as this tag's control type; the casts in setControlProperties and
     * elsewhere rely on it.
     */
    protected Class getControlClass() {
        return XFormsControl.class;
    }

    public void setXFormsId(String xformsId) {
        m_xformsId = xformsId;
    }

    public String getXFormsId() {
        return m_xformsId;
    }

    /**
     * After the base properties, copies the XForms control id, element id and widget element onto
     * the control; a control of any other class throws ClassCastException at the cast.
     */
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        ((XFormsControl) control).setXFormsId(m_xformsId);
        ((XFormsControl) control).setXFormsElementId(m_xformsElementId);
        ((XFormsControl) control).setWidgetElement(m_widgetElement);
    }

    /**
     * Render the delegation control, if the control is visible
     */
    protected void renderEnd(final JspWriter out) throws IOException, JspTagException {
        // Hidden controls produce no delegation output; renderStart has already written the
        // placeholder div for them.
        if (!getControl().isVisible()) {
            return;
        }

        // CSS has to be on the delegation control before its doStartTag runs, since its rendering
        // reads that class and style.
        delegationControlSetCssProperties();

        delegationControlDoStartTag();

        delegationControlDoEndTag();
    }

    /**
     * style or class should be set before rendering
     */
    protected void delegationControlSetCssProperties() {
        // Without a delegation tag, as in label-only presentations, there is nothing to style.
        if (m_delegationControlTag == null) {
            return;
        }
        String clsName = (String) getChildCssClasses().get("default");
        String style = (String) getChildCssStyles().get("default");

        // An empty or missing value leaves the delegation control's own class or style unchanged.
        if (clsName != null && clsName.length() != 0) {
            m_delegationControlTag.getControl().setCssClass(clsName);
        }

        if (style != null && style.length() != 0) {
            m_delegationControlTag.getControl().setCssStyle(style);
        }
    }

    /**
     * Calls setEnabled(String) on the tag by reflection with the inverse of readOnly, so readOnly
     * true passes "false". A tag class without that method is only traced, while access and
     * invocation failures go to the caller.
     */
    protected void setControlTagEnabled(ControlTag ctrlTag, Class tagClazz, boolean readOnly)
            throws InvocationTargetException, IllegalAccessException {

        Class[] methodClasses = new Class[1];
        methodClasses[0] = java.lang.String.class;

        try {
            Object[] arg = new Object[1];
            Method method = tagClazz.getMethod("setEnabled", methodClasses);

            arg[0] = String.valueOf(!readOnly);
            method.invoke(ctrlTag, arg);
        } catch (NoSuchMethodException nsme) {
            Trace.println("Unable to find setEnabled of class " + tagClazz.getName());
        }
    }

    protected void setDelegationControlEnabled(Control delCtrl, boolean enabled) {
        delCtrl.setEnabled(enabled);
    }

    protected void setDelegationControlVisible(Control delCtrl, boolean visibled) {
        delCtrl.setVisible(visibled);
    }

    /**
     * Configures the given tag from the current XForms element in this order: enabled state,
     * generic mappings, tab index, auto-bound properties, then explicit values. A null tag is
     * ignored, a missing setter is traced and skipped, and access or invocation failures are
     * wrapped in WrapperRuntimeException.
     */
    protected void setControlTagProperties(ControlTag ctrlTag) {
        try {
            if (ctrlTag != null) {
                // The XForms control and its element are resolved again from the form through the
                // stored ids.
                XForms xformsCtrl = (XForms) getForm().getControl(getXFormsId());
                XFormsElement xformsElement = xformsCtrl.getXFormsElement(getXFormsElementId());

                Class elementClazz = xformsElement.getClass();

                Class ctrlTagClazz = ctrlTag.getClass();

                setControlTagEnabled(ctrlTag, ctrlTagClazz, getIsReadOnly(xformsCtrl, xformsElement));

                // set up mappings between XForms Element and Control Tag for the
                // generic properties
                m_xformsElementMapping.addPropertyMapping("hint", "tooltip");
                // Each key becomes a getter on the element and each value a setter on the tag (see
                // setDelegationTagProperties), so "hint" reads getHint and calls setTooltip.
                m_xformsElementMapping.addPropertyMapping("runAtClient", "runAtClient");

                Object tabIndexObj = null;
                // Tab index applies only to form controls; any exception in this block, including
                // NumberFormatException for a non-numeric index, is traced and leaves the tab
                // index unset.
                if (xformsElement instanceof AbstractFormControl) {
                    try {
                        AbstractFormControl xfCtrl = (AbstractFormControl) xformsElement;

                        //if current control is a repeat type, set tabIndex
                        // property on repeat item
                        if (xfCtrl.isRepeated()) {
                            // A repeated control takes the tab index of its enclosing repeat,
                            // found through the repeat item id in the model's container; if no
                            // item is found, no tab index is set.
                            String repeatItemId = xfCtrl.getRepeatItemId();
                            RepeatItem rItem = (RepeatItem) xfCtrl.getModel().getContainer().lookup(repeatItemId);
                            if (rItem != null) {
                                tabIndexObj = rItem.getRepeat().getTabIndex();
                            }
                        } else {
                            // A non-repeated element is asked for getTabIndex by reflection; a
                            // class without it throws NoSuchMethodException, which the catch below
                            // traces.
                            Method getTabIndexMethod = elementClazz.getMethod("getTabIndex");
                            tabIndexObj = getTabIndexMethod.invoke(xformsElement);
                        }

                        if (tabIndexObj != null) {
                            int tabIndex = Integer.parseInt((String) tabIndexObj);
                            switch (tabIndex) {
                                // The value -2 marks the form's starting point: the tag gets
                                // tabindex 1 and takes the focus.
                                case -2: // starting point of the form
                                    ctrlTag.setTabindex("1");
                                    ctrlTag.setFocus("true");
                                    break;
                                default:
                                    // Inside an embedded form the form's own tab index is added,
                                    // so element index 3 in an embedded form with index 10 gives
                                    // "13".
                                    if (xformsCtrl.isEmbedded()) { //Add embedded
                                                                   // tabindex to current
                                                                   // tabindex
                                        tabIndex += xformsCtrl.getTabIndex();
                                    }
                                    ctrlTag.setTabindex(Integer.toString(tabIndex));
                            }
                        }
                    } catch (Exception e) {
                        Trace.println(e.getMessage());
                    }
                }

                // Auto-binding runs before the explicit values, so an explicit value for the same
                // setter overwrites the bound one.
                setDelegationTagProperties(m_xformsElementMapping.getPropertyMappings(), elementClazz, xformsElement,
                        ctrlTagClazz, ctrlTag);

                // apply the explicitly set delegation control property values
                if (m_propertyValues != null) {
                    // Each property name becomes a String setter, e.g. "maxLength" gives
                    // setMaxLength; a missing setter is traced and skipped.
                    for (Enumeration enu = m_propertyValues.keys(); enu.hasMoreElements();) {
                        String propertyName = (String) enu.nextElement();
                        String propertyValue = (String) m_propertyValues.get(propertyName);
                        String setterName = "set" + propertyName.substring(0, 1).toUpperCase()
                                + propertyName.substring(1);
                        try {
                            Class[] methodClasses = new Class[1];
                            methodClasses[0] = java.lang.String.class;
                            Method method = ctrlTagClazz.getMethod(setterName, methodClasses);

                            Object[] arg = new Object[1];
                            arg[0] = propertyValue;
                            method.invoke(ctrlTag, arg);
                        } catch (NoSuchMethodException nsme) {
                            Trace.println("Unable to find " + setterName + " of class " + ctrlTagClazz.getName());
                        }
                    }
                }
            }
        } catch (IllegalAccessException iae) {
            throw new WrapperRuntimeException(iae);
        } catch (InvocationTargetException ite) {
            throw new WrapperRuntimeException(ite);
        }
    }

    /**
     * Builds a new tag instance on every call from the mapping's class name, through the public
     * no-argument constructor; it returns null when the mapping names no class, and wraps
     * reflection failures in WrapperRuntimeException.
     */
    protected ControlTag getDelegationControlTag() {
        ControlTag result = null;
        try {
            String className = m_xformsElementMapping.getDelegationTagClassName();
            if (className != null) {
                Class delegationClass = Class.forName(className);
                result = (ControlTag) delegationClass.newInstance();
            }
        } catch (ClassNotFoundException cnfe) {
            throw new WrapperRuntimeException(cnfe);
        } catch (InstantiationException ie) {
            throw new WrapperRuntimeException(ie);
        } catch (IllegalAccessException iae) {
            throw new WrapperRuntimeException(iae);
        }

        return result;
    }

    public void setXFormsElementId(String xformsElementId) {
        m_xformsElementId = xformsElementId;
    }

    public WidgetElement getWidgetElement() {
        return m_widgetElement;
    }

    public String getXFormsElementId() {
        return m_xformsElementId;
    }

    /**
     * Validation refers to this control by the tag's name.
     */
    public String getValidateControlId() {
        return this.getName();
    }

    public void setXformsElementMapping(XFormsElementMapping xfMapping) {
        m_xformsElementMapping = xfMapping;
    }

    /**
     * Creates the table on first use; a repeated name overwrites the earlier value, and Hashtable
     * rejects a null name or value with NullPointerException.
     */
    public void setDelegationPropertyValueMapping(String name, String value) {
        if (m_propertyValues == null) {
            m_propertyValues = new Hashtable();
        }
        m_propertyValues.put(name, value);
    }

    /**
     * Auto bind mechanism the XForms Element and Control Tag
     */
    protected void setDelegationTagProperties(Hashtable controlTagPropertyNameToXFormsPropertyName, Class elementClazz,
            Object xformsElement, Class ctrlTagClazz, Object controlTag) {
        // loop over the property mappings hashtable
        for (Enumeration enu = controlTagPropertyNameToXFormsPropertyName.keys(); enu.hasMoreElements();) {

            // get the xforms element property name first and then the
            // corresponding method to get the value
            String controlTagPropertyName = (String) enu.nextElement();

            // For each mapping entry, the key names a no-argument getter on the element and the
            // value names a one-String setter on the tag, and the getter's result is passed
            // straight to that setter.
            Method methodGetter = null;
            try {
                // found getter of internal xforms element
                String getterName = "get" + controlTagPropertyName.substring(0, 1).toUpperCase()
                        + controlTagPropertyName.substring(1);
                // Key "hint" resolves to getHint(); an empty key throws
                // StringIndexOutOfBoundsException at substring, which no catch here handles.
                methodGetter = elementClazz.getMethod(getterName);

                // get the value of found getter of internal xforms element
                Object ret = methodGetter.invoke(xformsElement);

                // found correct setter in delegation control tag
                String xformsElementPropertyName = (String) controlTagPropertyNameToXFormsPropertyName
                        .get(controlTagPropertyName);
                // Value "tooltip" resolves to setTooltip(String). The getter's result is not
                // converted, so that setter expects a String or null.
                String setterName = "set" + xformsElementPropertyName.substring(0, 1).toUpperCase()
                        + xformsElementPropertyName.substring(1);

                try {
                    Class[] methodClasses = new Class[1];
                    methodClasses[0] = java.lang.String.class;
                    Method method = ctrlTagClazz.getMethod(setterName, methodClasses);

                    // set the value of correct setter in delegation control
                    // tag
                    Object[] arg = new Object[1];
                    arg[0] = ret;
                    method.invoke(controlTag, arg);
                } catch (NoSuchMethodException nsmex) {
                    Trace.println("Unable to find " + setterName + " of class " + ctrlTagClazz.getName());
                }
            } catch (NoSuchMethodException e) {
                // A missing getter, or an access or invocation failure on it, is only traced, and
                // the loop goes on to the next mapping entry.
                Trace.println("Unable to find " + methodGetter + " of class " + elementClazz.getName());
            } catch (IllegalAccessException e) {
                Trace.println("Unable to access " + methodGetter + " of class " + elementClazz.getName()
                        + "because " + e.getMessage());
            } catch (InvocationTargetException e) {
                Trace.println("Unable to access " + methodGetter + " of class " + elementClazz.getName()
                        + "because " + e.getMessage());
            }
        }
    }

    public XFormsElementMapping getXFormsElementMapping() {
        return m_xformsElementMapping;
    }

    /**
     * Gathers the state the render methods read: the XForms control, its Chiba bean, UI generator
     * and "render-root" parameter, then the element itself. If the element id is null or the
     * element is not found, visibility, the flags and the delegation tag are left untouched.
     */
    protected void preStartTag() {
        XFormsControl xformsControl = (XFormsControl) getControl();

        m_xforms = (XForms) getForm().getControl(m_xformsId);
        m_chibaBean = m_xforms.getXFormsProcessor().getChibaBean();
        m_uiGenerator = m_xforms.getUIGenerator();
        m_renderRoot = (String) m_uiGenerator.getParameter("render-root");

        // get the xforms element
        if (m_xformsElementId != null) {
            m_xformsElement = m_xforms.getXFormsElement(m_xformsElementId);
        }

        if (m_xformsElement != null) {
            setXFormsControlProperties(xformsControl);
            if (m_xformsElement instanceof AbstractFormControl) {
                AbstractFormControl afCtrl = (AbstractFormControl) m_xformsElement;
                // These flags must be set before setDelegationControlProperties, which reads
                // m_showAlert to add or strip the error border.
                m_isRequired = Boolean.parseBoolean(afCtrl.getRequired());
                m_showAlert = !afCtrl.isValid();
                m_showCustomErrMsg = !StringUtility.isEmptyOrNull(afCtrl.getAlert());
            }
            setDelegationControlProperties(xformsControl);
        }

        // Default placement puts the asterisk in the label whenever the field is required;
        // initLayoutCssProperties recomputes this when a caption element exists.
        m_showAsteriskInLabel = m_isRequired;
    }

    private void setXFormsControlProperties(XFormsControl xFormsCtrl) {
        // it's the xforms element that decides if a control is visible or not,
        // not the delegation control
        // In repeated case, XFormsControl has multiple m_xformsElementId,
        // and each maps a
        // xformselement, like AbstractFormControl, of certain iteration. Using
        // the
        // aggragated visibility does not make sense.
        setXFormsControlVisibility(xFormsCtrl);
    }

    /**
     * Layout type goes back to none, then appearance defaults are set, then layout values override
     * them; swapping the two calls would let defaults overwrite the layout values.
     */
    protected void initLayoutProperties() {
        m_layoutType = 0;

        initDefaultCssProperties();

        initLayoutCssProperties();
    }

    protected void initLayoutCssProperties() {
        // Without a widget element, the layout type stays 0 and the appearance-based classes
        // remain.
        if (m_widgetElement == null) {
            return;
        }

        m_layoutCaptionElement = m_widgetElement.getCaptionElement();
        m_layoutSubControlElements = m_widgetElement.getSubControlElements();

        m_widget = m_widgetElement.getWidget();
        if (m_widget != null) {
            // A relative widget gives 2 and any other gives 1; a widget element with no widget of
            // its own takes its parent widget element's widget.
            m_layoutType = m_widget.isRelative() ? 2 : 1;
        } else {
            m_layoutType = m_widgetElement.getParentWidgetElement().getWidget().isRelative() ? 2 : 1;
        }

        m_widgetCssStyle = m_widgetElement.getCssStyle();
        m_widgetCssClass = m_widgetElement.getCssClasses();

        m_captionOrientation = m_layoutCaptionElement != null ? m_layoutCaptionElement.getOrientation() : null;
        // Example: a required field whose caption has display none gets no label asterisk and an
        // asterisk in the control; a field that is not required gets neither.
        if (m_layoutCaptionElement != null) {
            m_labelCssStyle = m_layoutCaptionElement.getCssStyle();
            m_labelCssClass = m_layoutCaptionElement.getCssClasses();

            // Whether display asterisks in caption.
            m_showAsteriskInLabel = m_isRequired
                    && !"none".equals(m_layoutCaptionElement.getCssPropertyValue(CSSProperty.DISPLAY));
            // Display asterisks in control if need to display asterisks and
            // not show in caption.
            m_showAsteriskInControl = m_isRequired && !m_showAsteriskInLabel;
        } else {
            // With no caption element, label class and style are cleared, overriding the
            // appearance defaults.
            m_labelCssStyle = null;
            m_labelCssClass = null;
        }

        LayoutElement subControlsEle = m_widgetElement.getSubControlsElement();
        if (subControlsEle != null) {
            m_controlCssClass = subControlsEle.getCssClasses();
            m_controlCssStyle = subControlsEle.getCssStyle();

            // Only direct children are scanned; each "sub-control" element overwrites the
            // "default" entries, so when there are several the last one wins, and each such node
            // is cast to LayoutElement.
            Node node = subControlsEle.getFirstChild();
            while (node != null) {
                if (node.getNodeType() == Node.ELEMENT_NODE && "sub-control".equals(node.getLocalName())) {
                    // Key "default" should be the constants.
                    m_childCssStyles.put("default", correctRightToLeft(((LayoutElement) node).getCssStyle()));
                    m_childCssClasses.put("default", ((LayoutElement) node).getCssClasses());
                }
                node = node.getNextSibling();
            }
        } else {
            // With no sub-controls element, control class and style are cleared, overriding the
            // appearance defaults.
            m_controlCssClass = null;
            m_controlCssStyle = null;
        }
    }

    // Just get default value
    protected void initDefaultCssProperties() {
        // For a parent appearance of "repeated", the table appearance is read from the parent of
        // the element's parent object.
        m_appearance = XFormsUtility.getAppearance(m_xformsElement);
        m_parentAppearance = XFormsUtility.getParentAppearance(m_xformsElement);
        if ("repeated".equals(m_parentAppearance)) {
            m_tableAppearance = XFormsUtility.getParentAppearance(m_xformsElement.getParentObject());
        }
        StringBuilder labelBuilder = new StringBuilder();
        StringBuilder controlBuilder = new StringBuilder();
        StringBuilder widgetBuilder = new StringBuilder();
        // Example: parent "repeated" with table "full" gives label "full-group-label fieldlabel",
        // control "full-group-ctrl" and widget "full-repeat"; any table appearance other than
        // compact or full, null included, gets the minimal classes.
        if ("repeated".equals(m_parentAppearance)) {
            if ("compact".equals(m_tableAppearance)) {
                controlBuilder.append("compact-repeat-ctrl");
                widgetBuilder.append("compact-repeat");
            } else if ("full".equals(m_tableAppearance)) {
                labelBuilder.append("full-group-label").append(" ").append("fieldlabel");
                controlBuilder.append("full-group-ctrl");
                widgetBuilder.append("full-repeat");
            } else {
                // minimal
                labelBuilder.append("minimal-repeat-label").append(" ").append("listlabel");
                controlBuilder.append("minimal-repeat-ctrl");
                widgetBuilder.append("minimal-repeat");
            }
        } else if ("compact".equals(m_parentAppearance)) {
            labelBuilder.append("compact-group-label").append(" ").append("listlabel");
            controlBuilder.append("compact-group-ctrl");
            widgetBuilder.append("compact-group");
        } else if ("minimal".equals(m_parentAppearance)) {
            labelBuilder.append("minimal-group-label").append(" ").append("shortfieldlabel");
            controlBuilder.append("minimal-group-ctrl");
            widgetBuilder.append("minimal-group");
        } else {
            labelBuilder.append("full-group-label").append(" ").append("fieldlabel");
            controlBuilder.append("full-group-ctrl");
            widgetBuilder.append("full-group");
        }
        // Only classes are set here, styles are left alone; a compact repeat leaves the label
        // class empty.
        m_widgetCssClass = widgetBuilder.toString();
        m_labelCssClass = labelBuilder.toString();
        m_controlCssClass = controlBuilder.toString();
        // Alert and required-field classes are fixed here, and initLayoutCssProperties does not
        // change them.
        m_alertCssClass = "alert";
        m_requiredFieldCssClass = "alert-message requiredFieldAsterisk";
    }

    /**
     * Creates and configures the delegation tag, or, when the mapping names no tag class, applies
     * the element's properties to this tag and its control instead.
     */
    private void setDelegationControlProperties(XFormsControl ctrl) {

        // get the correct delegation ctrl tag
        m_delegationControlTag = getDelegationControlTag();

        // The delegation tag binds under the control's "value" element name and shares this page
        // context before setControlTagProperties configures it.
        if (m_delegationControlTag != null) {
            // set form object member name that it will bind into
            m_delegationControlTag.setName(ctrl.getElementName("value"));

            // set the jsp page context
            m_delegationControlTag.setPageContext(pageContext);

            // set all control tag properties based on the xforms element and
            // the defined and generated mappings
            setControlTagProperties(m_delegationControlTag);

            // get the correct control instance to access its control
            // properties
            Control delControl = m_delegationControlTag.getControl();

            // make sure the value is set for string based input controls
            if (delControl instanceof StringInputControl && !(delControl instanceof DateInput)) {
                // Only form-control elements supply a value, and DateInput controls are excluded
                // from this copy.
                if (m_xformsElement instanceof AbstractFormControl) {
                    AbstractFormControl afcCtrlElement = (AbstractFormControl) m_xformsElement;
                    ((StringInputControl) delControl).setValue(afcCtrlElement.getValue());
                }
            }

            boolean isReadOnly = getIsReadOnly(m_xforms, m_xformsElement);
            String style = delControl.getCssStyle();
            if (style == null) {
                style = "";
            }
            // Example: style "color:blue" with an alert becomes "color:blue; border:1px solid
            // #DD7870;", and without an alert that substring is stripped again; the check keeps a
            // style that already holds it from getting a second copy.
            if (m_showAlert) {
                if (style.indexOf(ERROR_CSS_STYLE_CONSTANTS) == -1) {
                    //add error style
                    style += ERROR_CSS_STYLE_CONSTANTS;
                }
            } else {
                if (style.indexOf(ERROR_CSS_STYLE_CONSTANTS) != -1) {
                    //remove error style
                    style = StringUtility.replace(style, ERROR_CSS_STYLE_CONSTANTS, "");
                }
            }

            delControl.setCssStyle(style);

            // Enabled is the opposite of read-only, and visibility mirrors this tag's own control.
            setDelegationControlEnabled(delControl, !isReadOnly);

            setDelegationControlVisible(delControl, getControl().isVisible());

        } else {
            // still handle the simple label presentation types, which sets the
            // value to themselves
            setControlTagProperties(this);

            // also make sure the correct properties are set for the control
            // itself
            setControlProperties(ctrl);
        }
    }

    /**
     * Only UI elements decide visibility here. When one is hidden, each form control it contains
     * that exists on the form takes the visibility its own element reports through the Chiba bean.
     * Ids with no control, no element id, no bean or no UI element are skipped.
     */
    private void setXFormsControlVisibility(XFormsControl xFormsCtrl) {
        if (m_xformsElement instanceof AbstractUIElement) {
            boolean isVisible = ((AbstractUIElement) m_xformsElement).isVisible();
            xFormsCtrl.setVisible(isVisible);

            if (!isVisible) {

                List<String> containedIds = XFormsUtility.getContainedFormControlIds(m_xformsElement.getElement());
                for (String id : containedIds) {
                    XFormsControl control = (XFormsControl) m_xforms.getIncludedFormsControl(id);
                    if (control == null) {
                        continue;
                    }
                    String xFormsElementId = control.getXFormsElementId();
                    if (xFormsElementId != null && m_chibaBean != null) {
                        Object uiElement = m_chibaBean.lookup(xFormsElementId);
                        if (uiElement != null && uiElement instanceof AbstractUIElement) {
                            control.setVisible(((AbstractUIElement) uiElement).isVisible());
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the closing markup by the same m_layoutType that renderStart used; hidden controls
     * wrote only the placeholder div, so nothing is closed for them.
     */
    public void postEndTag() throws IOException, JspTagException {
        /*
         * check if control was suppressed, and if so, skip rendering anything
         */

        if (!getControl().isVisible()) {
            return;
        }

        JspWriter out = pageContext.getOut();
        if (m_layoutType == 1) {
            renderAbsoluteLayoutCloseTag(out);
        } else if (m_layoutType == 2) {
            renderRelativeLayoutCloseTag(out);
        } else {
            renderNonLayoutCloseTag(out);
        }
    }

    /**
     * pushBody redirects output into a BodyContent while LabelTag runs, and popBody restores the
     * writer, so the label HTML comes back as a string instead of being printed. A null value
     * gives "&nbsp;" instead.
     */
    protected String renderControlLabel(String value, String style, String className) throws IOException,
            JspTagException {
        if (value != null) {
            // process the tag start and end manually in order to capture to
            // result
            BodyContent bc = pageContext.pushBody();
            LabelTag lt = new LabelTag();
            lt.setPageContext(pageContext);
            lt.setLabel(value);
            lt.setStyle(style);
            lt.setCssclass(className);

            lt.doStartTag();
            lt.doEndTag();
            pageContext.popBody();
            return bc.getString();
        }
        return "&nbsp;";
    }

    /**
     * Every appearance in renderNonLayoutStartTag leaves exactly one control cell open in the last
     * row, so one "</td>" closes it before the alert cell, row and table.
     */
    protected void renderNonLayoutCloseTag(JspWriter out) throws IOException, JspTagException {
        if (!getControl().isVisible()) {
            return;
        }
        StringBuilder html = new StringBuilder();

        if ("compact".equals(m_parentAppearance)) {
            html.append("</td>");
        } else if ("minimal".equals(m_parentAppearance)) {
            html.append("</td>");
        } else {
            html.append("</td>");
        }
        // Alert icon cell, as in the relative layout: the refused value's message shows from it
        html.append(renderAlertIcon());

        html.append("</tr>");
        html.append("</table>");

        out.print(html);
    }

    /**
     * Mirrors renderRelativeLayoutStartTag, closing the asterisk wrapper before the control cell.
     * "bottom" ends the control row and puts the label in a new row below it, while "right" adds
     * the label cell after the control in the same row.
     */
    protected void renderRelativeLayoutCloseTag(JspWriter out) throws IOException, JspTagException {
        StringBuilder html = new StringBuilder();

        if ("top".equals(m_captionOrientation)) {
            // close sub-control
            renderAsteriskEndTagInControl(html);
            html.append("</td>");
        } else if ("bottom".equals(m_captionOrientation)) {
            // close sub-control
            renderAsteriskEndTagInControl(html);
            html.append("</td>");

            // new Line
            html.append("</tr>");

            // new Line
            html.append("<tr>");

            // label cell
            String textCellStyle = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement,
                    Arrays.asList(CSSProperty.TEXT_DECORATION));
            String textCellClassName = getLabelCssClass();
            String textCellWidth = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(
                    CSSProperty.DISPLAY, CSSProperty.WIDTH));
            // The cell gets the caption style without text-decoration, while the label text,
            // through renderTextCell's fifth parameter, gets the caption style without display and
            // width.
            html.append(renderTextCell(getXFormsLabel(), textCellStyle, textCellClassName, null, textCellWidth, null,
                    m_showAsteriskInLabel));
        } else if ("right".equals(m_captionOrientation)) {
            // close sub-control
            renderAsteriskEndTagInControl(html);
            html.append("</td>");

            String textCellStyle = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement,
                    Arrays.asList(CSSProperty.TEXT_DECORATION));
            String textCellClassName = getLabelCssClass();
            String textCellWidth = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(
                    CSSProperty.DISPLAY, CSSProperty.WIDTH));
            html.append(renderTextCell(getXFormsLabel(), textCellStyle, textCellClassName, null, textCellWidth, null,
                    m_showAsteriskInLabel));
        } else if ("left".equals(m_captionOrientation)) {
            // close sub-control
            renderAsteriskEndTagInControl(html);
            html.append("</td>");
        } else {
            // default
            // close sub-control
            renderAsteriskEndTagInControl(html);
            html.append("</td>");
        }
        // Alert icon cell
        html.append(renderAlertIcon());

        // end
        html.append("</tr>");
        html.append("</table>");
        out.print(html);
    }

    /**
     * Absolute layout writes no closing markup here, as renderAbsoluteLayoutStart writes no
     * opening markup.
     */
    protected void renderAbsoluteLayoutCloseTag(JspWriter out) throws IOException, JspTagException {
    }

    /**
     * Layout properties are computed first, even for hidden controls, and postEndTag relies on the
     * m_layoutType set here.
     */
    protected void renderStart(JspWriter out) throws IOException, JspTagException {
        super.renderStart(out);

        initLayoutProperties();

        // Disable resolving tab index for WDK in generating template data.
        // Because xform determine calculation of tabIndex only in xf:repeat.
        getForm().setTabIndexResolvingEnabled(false);

        if (!getControl().isVisible()) {
            // A hidden control gets only the placeholder div; renderEnd and postEndTag write
            // nothing for it.
            renderHiddenControl(out);
            return;
        }

        try {
            // The generator receives the page context under "__PARAM_PAGECONTEXT"; XFormsException
            // is wrapped in WrapperRuntimeException.
            m_uiGenerator.setParameter("__PARAM_PAGECONTEXT", pageContext);
            if (m_layoutType == 1) {
                renderAbsoluteLayoutStart(out);
            } else if (m_layoutType == 2) {
                renderRelativeLayoutStartTag(out);
            } else {
                renderNonLayoutStartTag(out);
            }

        } catch (XFormsException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Opens the container table with the control name as id, then one row layout per appearance. A
     * repeated compact row holds only the control cell, and a repeated full row a label cell and a
     * bare unclassed "<td>". Repeated minimal and other groups put label and control side by side,
     * while a compact group puts the label row above the control row.
     */
    protected void renderNonLayoutStartTag(JspWriter out) throws IOException, JspTagException, XFormsException {

        StringBuilder html = new StringBuilder();
        // Start the container
        html.append(renderHtmlElementStartTag("table", getControl().getName(), getWidgetCssStyle(),
                getWidgetCssClass(), getHtmlTableDefaultProperties()));

        if ("repeated".equals(m_parentAppearance)) {
            if ("compact".equals(m_tableAppearance)) {
                html.append("<tr>");
                html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            } else if ("full".equals(m_tableAppearance)) {
                html.append("<tr>");

                // label
                html.append(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null,
                        m_showAsteriskInLabel));

                // control
                html.append("<td>");
            } else {
                // minimal
                html.append("<tr>");

                // label
                html.append(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null,
                        m_showAsteriskInLabel));

                // control
                html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            }
        } else if ("compact".equals(m_parentAppearance)) {
            // label
            html.append("<tr>");

            // label
            html.append(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null,null, m_showAsteriskInLabel));
            html.append("</tr>");

            // control
            html.append("<tr>");
            html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
        } else {
            // full or minimal
            html.append("<tr>");

            // label
            html.append(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null,
                    m_showAsteriskInLabel));

            // control
            html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
        }
        out.print(html);
    }

    /**
     * "top" writes a label row above the control row, and "left" a label cell and a top-aligned
     * control cell. "bottom", "right" and the default open only the control cell, leaving the
     * label to renderRelativeLayoutCloseTag. Each opens the asterisk wrapper inside the control
     * cell.
     */
    protected void renderRelativeLayoutStartTag(JspWriter out) throws IOException, JspTagException, XFormsException {
        StringBuilder html = new StringBuilder();
        // Start the container
        html.append(renderHtmlElementStartTag("table", getControl().getName(), getWidgetCssStyle(),
                getWidgetCssClass(), getHtmlTableDefaultProperties()));

        if ("top".equals(m_captionOrientation)) {
            // new Line
            html.append("<tr>");

            // label cell
            // Please pay attention to correcting LTOR and RTOL.
            String textCellStyle = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement,
                    Arrays.asList(CSSProperty.TEXT_DECORATION));
            String textCellClassName = getLabelCssClass();
            String textCellWidth = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(
                    CSSProperty.DISPLAY, CSSProperty.WIDTH));
            html.append(renderTextCell(getXFormsLabel(), textCellStyle, textCellClassName, null, textCellWidth, null,
                    m_showAsteriskInLabel));

            // Finish Line
            html.append("</tr>");

            // new Line
            html.append("<tr>");
            html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            renderAsteriskStartTagInControl(html);
        } else if ("bottom".equals(m_captionOrientation)) {
            // New line
            html.append("<tr>");

            // Sub-control cell
            html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            renderAsteriskStartTagInControl(html);
        } else if ("right".equals(m_captionOrientation)) {
            // New line
            html.append("<tr>");

            // Sub-control cell
            html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            renderAsteriskStartTagInControl(html);
        } else if ("left".equals(m_captionOrientation)) {
            // New line
            html.append("<tr>");

            // Label cell.
            String textCellStyle = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement,
                    Arrays.asList(CSSProperty.TEXT_DECORATION));
            String textCellClassName = getLabelCssClass();
            String textCellWidth = getFilteredCssStylesFromLayoutElement(m_layoutCaptionElement, Arrays.asList(
                    CSSProperty.DISPLAY, CSSProperty.WIDTH));
            html.append(renderTextCell(getXFormsLabel(), textCellStyle, textCellClassName, null, textCellWidth, null,
                    m_showAsteriskInLabel));

            // Sub-control cell
            html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), "valign=\"top\""));
            renderAsteriskStartTagInControl(html);
        } else {// Default
            // New line
            html.append("<tr>");

            // Sub-control cell
            html.append(renderHtmlElementStartTag("td", null, getControlCssStyle(), getControlCssClass(), null));
            renderAsteriskStartTagInControl(html);
        }

        out.print(html);
    }

    protected void renderAbsoluteLayoutStart(JspWriter out) throws IOException, JspTagException, XFormsException {
    }

    /**
     * The placeholder keeps an element with the control's name as its id in the page while nothing
     * else is rendered.
     */
    protected void renderHiddenControl(JspWriter out) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<div name=\"xforms_hidden_ctrl\" ");
        html.append(" id=\"").append(getControl().getName()).append("\" ");
        html.append(">").append("</div>");
        out.print(html);
    }

    /**
     * Prints the element's label as a one-cell table; the element must be a ContextAwareGroup or
     * the cast throws ClassCastException, and a null element or empty label prints nothing.
     */
    protected void renderBoxLabel(JspWriter out) throws IOException, JspTagException {
        if (m_xformsElement == null) {
            return;
        }
        String boxLabel = ((ContextAwareGroup) m_xformsElement).getLabel();
        if (boxLabel == null || boxLabel.length() == 0) {
            return;
        }
        out.print(renderHtmlElementStartTag("table", null, getWidgetCssStyle(), getWidgetCssClass(),
                getHtmlTableDefaultProperties()));

        out.print("<tr>");
        out.print(renderTextCell(getXFormsLabel(), getLabelCssStyle(), getLabelCssClass(), null, null, null,
                m_showAsteriskInLabel));

        // render the end cell;
        out.print("</tr>");

        out.print("</table>");
    }

    /**
     * The asterisk goes through renderControlLabel, so it is styled by the required-field style
     * and class.
     */
    protected String renderAsterisk() throws IOException, JspTagException {
        StringBuilder html = new StringBuilder();
        html.append(renderControlLabel("*", getRequiredFieldCssStyle(), getRequiredFieldCssClass()));
        return html.toString();
    }

    /**
     * Writes one cell with the alert icon image, inline when m_showAlert is set and hidden
     * otherwise, followed by a div that stays hidden and holds the control's alert message.
     */
    protected String renderAlertIcon() {
        StringBuilder html = new StringBuilder();
        html.append("<td valign=\"top\">");
        String image = BrandingService.getThemeResolver()
                .getResourcePath("images/xforms/exclamation_mark.gif", getForm().getPageContext(), false);
        html.append("<img ");
        html.append(" id=\"").append(m_xformsElementId).append(ID_SUFFIX_ERRORMSG_ICON).append("\"");
        html.append(" style=\"display:").append(m_showAlert ? "inline" : "none").append("\"");
        html.append(" src=\"").append(image).append("\"");
        // Icon and message div ids both begin with the element id, and the hover handler receives
        // that same id, which ties each icon to its own message.
        html.append(" onmouseover=\"XFormsErrorTip.show('").append(m_xformsElementId).append("');\"");
        html.append(" onmouseout=\"XFormsErrorTip.hide();\"");
        html.append(" vspace=\"2\"");
        html.append("/>");

        html.append("<div");
        html.append(" id=\"");
        html.append(m_xformsElementId).append(ID_SUFFIX_ERRORMSG);
        html.append("\"");
        html.append(" style=\"display:none;\"");
        html.append(">");
        html.append(((XFormsControl) getControl()).getAlertMessage());
        html.append("</div>");
        html.append("</td>");
        return html.toString();
    }

    /**
     * bind the correct widget element into this control tag
     */
    public void setWidgetElement(WidgetElement widgetElement) {
        m_widgetElement = widgetElement;
    }

    /**
     * Runs this tag's start, end and post-end steps directly in that order, between UI validation
     * start and end output on the page writer.
     */
    public void renderXFormsControl() throws JspTagException, IOException {

        JspWriter out = pageContext.getOut();
        renderUIValidationStart(out);
        doStartTag();
        doEndTag();
        postEndTag();
        renderUIValidationEnd(out, null);
    }

    /**
     * No-op when there is no delegation tag.
     */
    protected void delegationControlDoStartTag() throws JspTagException {
        if (m_delegationControlTag != null) {
            m_delegationControlTag.doStartTag();
        }
    }

    protected void delegationControlDoEndTag() throws JspTagException {
        if (m_delegationControlTag != null) {
            m_delegationControlTag.doEndTag();
        }
    }

    /**
     * Walks back past text and comment nodes to the nearest WidgetElement sibling; returns null
     * without a widget element or such a sibling.
     */
    protected WidgetElement getPreviousSiblingWidget() {
        if (m_widgetElement == null) {
            return null;
        }
        WidgetElement siblingWidgetElement = null;
        Node previousSibling = m_widgetElement.getPreviousSibling();
        while (previousSibling != null) {
            if (previousSibling.getNodeType() == Node.ELEMENT_NODE && previousSibling instanceof WidgetElement) {
                siblingWidgetElement = (WidgetElement) previousSibling;
                break;
            }
            previousSibling = previousSibling.getPreviousSibling();
        }

        return siblingWidgetElement;
    }

    /**
     * Same walk as getPreviousSiblingWidget, but forward through the following siblings.
     */
    protected WidgetElement getNextSiblingWidget() {
        if (m_widgetElement == null) {
            return null;
        }
        WidgetElement siblingWidgetElement = null;
        Node nextSibling = m_widgetElement.getNextSibling();
        while (nextSibling != null) {
            if (nextSibling.getNodeType() == Node.ELEMENT_NODE && nextSibling instanceof WidgetElement) {
                siblingWidgetElement = (WidgetElement) nextSibling;
                break;
            }
            nextSibling = nextSibling.getNextSibling();
        }

        return siblingWidgetElement;
    }

    /**
     * Builds one table cell with class, style corrected by correctRightToLeft and extra
     * attributes, then an optional asterisk, then the label. A non-empty label adds a line break
     * and a 1px-high spacer image carrying the caption's width, and the cell's class.
     */
    protected String renderTextCell(String textValue, String tdStyle, String tdClassName, String tdAdditionalAttrs,
            String textStyle, String textClassName, boolean isAsterisk) throws IOException, JspTagException {
        StringBuilder html = new StringBuilder();
        html.append("<td");

        if (tdClassName != null && tdClassName.length() > 0) {
            html.append(" class=\"").append(tdClassName).append("\"");
        }

        if (tdStyle != null && tdStyle.length() > 0) {
            // Correct css style for LTOR and RTOL languages.
            String correctedStyle = correctRightToLeft(tdStyle);
            html.append(" style=\"").append(correctedStyle).append("\"");
        }

        if (tdAdditionalAttrs != null && tdAdditionalAttrs.length() > 0) {
            html.append(" ").append(tdAdditionalAttrs);
        }

        html.append(">");
        if (isAsterisk) {
            html.append(renderAsterisk());
            html.append("&nbsp;");
        }
        html.append(renderControlLabel(textValue, textStyle, textClassName));

        // Append separator line with style
        if (textValue != null && textValue.length() != 0) {
            List list = new Vector();
            list.add(CSSProperty.WIDTH);
            String captioncCtrlStyles = m_layoutCaptionElement != null ? extractCssStylesFromLayoutElement(
                    m_layoutCaptionElement, list) : "";
            html.append("<br>")
                .append("<img src=\"")
                .append(BrandingService.getThemeResolver()
                        .getResourcePath("images/space.gif", getForm().getPageContext(), false))
                .append("\" style=\"height:1px;").append(captioncCtrlStyles).append("\"");
            if (tdClassName != null && tdClassName.length() > 0) {
                html.append(" class=\"").append(tdClassName).append("\"");
            }
            html.append(" />");
        }

        html.append("</td>");

        return html.toString();
    }

    /**
     * In a right-to-left locale every "left" and "right" swap through a temporary placeholder, so
     * "text-align:left;padding-right:2px" becomes "text-align:right;padding-left:2px"; without the
     * placeholder both would end as "left". Other locales get the style back unchanged.
     */
    protected String correctRightToLeft(String oriStyle) {
        if (LocaleService.isRightToLeftLocale()) {
            oriStyle = oriStyle.replaceAll("left", "aaabbbcccdddeee");
            oriStyle = oriStyle.replaceAll("right", "left");
            oriStyle = oriStyle.replaceAll("aaabbbcccdddeee", "right");
        }
        return oriStyle;
    }

    /**
     * Returns null for an empty tag name; attributes are added in the order id, corrected style,
     * class, extra. In a left-to-right locale, ("td", null, "text-align:left", "c", null) gives
     * <td style="text-align:left" class="c">.
     */
    protected String renderHtmlElementStartTag(String tagName, String id, String style, String className,
            String otherProperties) {
        if (tagName == null || tagName.length() == 0) {
            return null;
        }

        StringBuilder html = new StringBuilder();
        html.append("<").append(tagName);

        if (id != null && id.length() != 0) {
            html.append(" id=\"").append(id).append("\"");
        }
        if (style != null && style.length() != 0) {
            // Correct css style for LTOR and RTOL languages.
            String correctedStyle = correctRightToLeft(style);
            html.append(" style=\"").append(correctedStyle).append("\"");
        }
        if (className != null && className.length() != 0) {
            html.append(" class=\"").append(className).append("\"");
        }

        if (otherProperties != null && otherProperties.length() > 0) {
            html.append(" ").append(otherProperties);
        }

        html.append(">");

        return html.toString();
    }

    /**
     * Form controls and groups give their own label; any other element, null included, gives "".
     */
    protected String getXFormsLabel() {
        if (m_xformsElement instanceof AbstractFormControl) {
            return ((AbstractFormControl) m_xformsElement).getLabel();
        } else if (m_xformsElement instanceof ContextAwareGroup) {
            return ((ContextAwareGroup) m_xformsElement).getLabel();
        }
        return "";
    }

    /**
     * Returns the css style of a LayoutElement without the given properties
     */
    protected String getFilteredCssStylesFromLayoutElement(LayoutElement layoutElement, List<CSSProperty> cssProperties) {
        // Removes each listed property that has a non-blank value, reads the remaining style and
        // then sets the removed values back, so the element is altered only during the call. For a
        // style with width and color and the list [WIDTH], the result keeps color but not width. A
        // null element or list gives null.
        String styles = null;
        if (layoutElement == null || cssProperties == null) {
            return styles;
        }

        Map<CSSProperty, String> cssStyles = new Hashtable<CSSProperty, String>();
        // Step I , extract style items to map
        for (CSSProperty cssProperty : cssProperties) {
            String cssvalue = layoutElement.getCssPropertyValue(cssProperty);
            if (cssvalue != null && cssvalue.trim().length() != 0) {
                cssStyles.put(cssProperty, cssvalue);

                layoutElement.removeCssPropertyValue(cssProperty);
            }
        }

        // Step II , get remained Styles
        styles = layoutElement.getCssStyle();

        // Step III , recover removed styles
        for (CSSProperty cssProperty : cssStyles.keySet()) {
            layoutElement.setCssPropertyValue(cssProperty, (String) cssStyles.get(cssProperty));
        }

        return styles;
    }

    /**
     * Unlike getFilteredCssStylesFromLayoutElement, keeps only the listed properties, each with a
     * non-blank value written as its CSSProperty.property() name, a colon, the value and a
     * semicolon; a null element or list gives "".
     */
    protected String extractCssStylesFromLayoutElement(LayoutElement elem, List<CSSProperty> cssProperties) {
        StringBuilder sb = new StringBuilder();
        if (elem == null || cssProperties == null) {
            return sb.toString();
        }

        for (CSSProperty cssProperty : cssProperties) {
            String cssvalue = elem.getCssPropertyValue(cssProperty);
            if (cssvalue != null && cssvalue.trim().length() != 0) {
                sb.append(cssProperty.property()).append(":").append(cssvalue).append(";");
            }
        }

        return sb.toString();
    }

    protected Map<String, String> getChildCssStyles() {
        return m_childCssStyles;
    }

    protected Map<String, String> getChildCssClasses() {
        return m_childCssClasses;
    }

    protected String getWidgetCssStyle() {
        return m_widgetCssStyle;
    }

    protected void setWidgetCssStyle(String widgetCssStyle) {
        m_widgetCssStyle = widgetCssStyle;
    }

    protected String getWidgetCssClass() {
        return m_widgetCssClass;
    }

    protected void setWidgetCssClass(String widgetCssClass) {
        m_widgetCssClass = widgetCssClass;
    }

    protected String getLabelCssClass() {
        return m_labelCssClass;
    }

    protected void setLabelCssClass(String cssClass) {
        m_labelCssClass = cssClass;
    }

    protected String getLabelCssStyle() {
        return m_labelCssStyle;
    }

    protected void setLabelCssStyle(String labelCssStyle) {
        m_labelCssStyle = labelCssStyle;
    }

    protected String getControlCssStyle() {
        return m_controlCssStyle;
    }

    protected void setControlCssStyle(String controlCssStyle) {
        m_controlCssStyle = controlCssStyle;
    }

    protected String getControlCssClass() {
        return m_controlCssClass;
    }

    protected void setControlCssClass(String cssClass) {
        m_controlCssClass = cssClass;
    }

    protected String getAlertCssClass() {
        return m_alertCssClass;
    }

    protected void setAlertCssClass(String alertCssClass) {
        m_alertCssClass = alertCssClass;
    }

    protected String getAlertCssStyle() {
        return m_alertCssStyle;
    }

    protected void setAlertCssStyle(String alertCssStyle) {
        m_alertCssStyle = alertCssStyle;
    }

    protected String getRequiredFieldCssClass() {
        return m_requiredFieldCssClass;
    }

    protected void setRequiredFieldCssClass(String requiredFieldCssClass) {
        m_requiredFieldCssClass = requiredFieldCssClass;
    }

    protected String getRequiredFieldCssStyle() {
        return m_requiredFieldCssStyle;
    }

    protected void setRequiredFieldCssStyle(String requiredFieldCssStyle) {
        m_requiredFieldCssStyle = requiredFieldCssStyle;
    }

    protected String getHintCssClass() {
        return m_hintCssClass;
    }

    protected void setHintCssClass(String hintCssClass) {
        m_hintCssClass = hintCssClass;
    }

    protected String getHintCssStyle() {
        return m_hintCssStyle;
    }

    protected void setHintCssStyle(String hintCssStyle) {
        m_hintCssStyle = hintCssStyle;
    }

    protected String getHtmlTableDefaultProperties() {
        return m_htmlTableDefaultProperties;
    }

    protected List<CSSProperty> getCssPropertiesListForParent() {
        return m_cssPropertiesListForParent;
    }

    public boolean canReRenderAsEventSource() {
        return false;
    }

    public boolean containEmbeddedForm() {
        return false;
    }

    /**
     * Wraps the control in a nested table whose first cell holds the asterisk and leaves a second
     * cell open for the control. renderAsteriskEndTagInControl closes both, and since the two test
     * the same flag, their markup stays balanced while the flag is unchanged.
     */
    protected void renderAsteriskStartTagInControl(StringBuilder html) throws IOException, JspTagException {
        if (m_showAsteriskInControl) {
            html.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">").append("<tr>")
                .append("<td valign=\"top\">");
            html.append(renderAsterisk());
            html.append("&nbsp;");
            html.append("</td>").append("<td>");
        }

    }

    protected void renderAsteriskEndTagInControl(StringBuilder html) throws IOException, JspTagException {
        if (m_showAsteriskInControl) {
            html.append("</td>").append("</tr>").append("</table>");

        }
    }

    /**
     * Read-only when the element itself (form control or group) is, or the whole XForms control
     * is, or the task is read-only.
     */
    protected boolean getIsReadOnly(XForms xformsCtrl, XFormsElement xFormsElement) {
        boolean currentElementReadOnly = false;

        if (xFormsElement instanceof AbstractFormControl) {
            currentElementReadOnly = ((AbstractFormControl) xFormsElement).isReadOnly();
        } else if (xFormsElement instanceof ContextAwareGroup) {
            currentElementReadOnly = ((ContextAwareGroup) xFormsElement).isReadOnly();
        }

        return currentElementReadOnly || xformsCtrl.isReadOnly() || xformsCtrl.isReadOnlyTask();
    }
}
