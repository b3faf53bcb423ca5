/*
 * Tag handler that wires an invocator control while the tag is processed. It registers
 * onClickInvoke as the onclick handler, looks up the XForms element by id and, when that element
 * is a ContextAwareInvocator, copies its action id, parameter lists and navigation onto the
 * control. It then sets the tag's enabled and visible flags from the control's own checks and
 * assigns a hotkey chosen by client platform.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.ui.ContextAwareInvocator;
import com.seldevia.xforms.ui.ContextAwareInvocator.InputParameter;
import com.seldevia.xforms.ui.ContextAwareInvocator.Parameter;

import java.util.List;

import org.chiba.xml.xforms.ui.AbstractFormControl;

/**
 * Taghandler related to the Invocator object
 *
 */
public abstract class XFormsInvocatorTag
    extends XFormsControlTag
{
    protected void setControlTagProperties(ControlTag ctag) {
        super.setControlTagProperties(ctag);
        Control c = ctag.getControl();
        // The click handler is registered before the element type is checked, so it is set even
        // when the element is not a ContextAwareInvocator.
        c.setEventHandler("onclick", ONCLICK_INVOKE, getControl());
        AbstractFormControl afc = null;
        XForms xforms = (XForms)getForm().getControl(getXFormsId());
        afc = xforms.getXFormsElementById(getXFormsElementId());
        if (afc instanceof ContextAwareInvocator) {
            ContextAwareInvocator cai = (ContextAwareInvocator)afc;
            m_inputs = cai.getInputs();
            m_outputs = cai.getOutputs();
            m_scopes = cai.getScopes();
            m_actionId = cai.getActionId();
            m_navigation = cai.getNavigation();
            // Runs before isActionEnabled and isActionVisible so the control already holds the
            // copied settings when those are queried.
            setXFormsControlProperties();
            ctag.setEnabled(((XFormsInvocator)getControl()).isActionEnabled() ? "true" : "false");
            ctag.setVisible(((XFormsInvocator)getControl()).isActionVisible() ? "true" : "false");
            
            ClientInfo client_info = ClientInfoService.getInfo();
            String hotkey;
            // The three macOS platform constants select the "hotkey_mac" entry, all others
            // "hotkey_windows"; a null hotkey leaves the control without one, otherwise the same
            // string is used as key and label.
            if (client_info.isPlatform(ClientInfo.MACOS)
                    || client_info.isPlatform(ClientInfo.MACOS_9)
                    || client_info.isPlatform(ClientInfo.MACOS_X)) {
                hotkey = cai.getHotkey("hotkey_mac");
            } else {
                hotkey = cai.getHotkey("hotkey_windows");
            }
            if (hotkey != null) {
                c.setHotKey(hotkey);
                c.setHotKeyLabel(hotkey);
            }

        }
    }

    /**
     * Pushes the values cached in this tag onto the XFormsInvocator control.
     */
    protected void setXFormsControlProperties() {
        XFormsInvocator invocator = (XFormsInvocator)getControl();
        invocator.setInputs(m_inputs);
        invocator.setOutputs(m_outputs);
        invocator.setActionId(m_actionId);
        invocator.setScopes(m_scopes);
        invocator.setNavigation(m_navigation);
    }

    private String m_actionId;
    private List<InputParameter> m_inputs;
    private List<Parameter> m_outputs;
    private List<Parameter> m_scopes;
    private String m_navigation;
    private final static String ONCLICK_INVOKE = "onClickInvoke";
}
