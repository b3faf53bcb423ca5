/*
 * Renders the select-all control of a multiselect list. In standard mode it writes a checkbox
 * inside a span titled with the localized select-all text, with the control's tooltip, enabled
 * state, style, class, tab index and a client-side click handler. When all accessibility features
 * are enabled, it instead writes a link that sends the control's accessibility event to the
 * server, carrying an accessible argument and labelled with the localized global-actions text. An
 * invisible control renders nothing in either mode.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ActionMultiselectCheckAllTag extends ControlTag
{

    public void release()
    {
        super.release();
    }

    protected Class getControlClass()
    {
        return ActionMultiselectCheckAll.class;
    }

    /**
     * True only when given this tag class itself.
     */
    protected boolean isNlsidHandlerClass(Class controlClass)
    {
        return controlClass.equals(com.seldevia.web.formext.control.action.ActionMultiselectCheckAllTag.class);
    }

    protected void renderEnd(JspWriter jspwriter)
        throws IOException
    {
        ActionMultiselectCheckAll actionmultiselectcheckall = (ActionMultiselectCheckAll)getControl();
        if(!AccessibilityService.isAllAccessibilitiesEnabled())
        {
            if(actionmultiselectcheckall.isVisible())
            {
                NlsResourceBundle nlsresourcebundle = new NlsResourceBundle("com.seldevia.web.formext.control.action.ActionMultiselectNLSProp");
                jspwriter.print("<span title='");
                jspwriter.print(nlsresourcebundle.getString("MSG_SELECTALL", LocaleService.getLocale()));
                jspwriter.print("'>");
                // The id is fixed, so every render of this tag writes the same element id.
                actionmultiselectcheckall.setId("actionmultiselectcheckall");
                jspwriter.print("<input type=checkbox id=" + actionmultiselectcheckall.getId());
                String toolTip = actionmultiselectcheckall.getToolTip();
                if(toolTip != null)
                {
                    // The tooltip goes through SafeHTMLString.escapeAttribute before it is placed
                    // in the double-quoted title.
                    jspwriter.print(" title=\"");
                    jspwriter.print(SafeHTMLString.escapeAttribute(toolTip));
                    jspwriter.print("\"");
                }
                if(!actionmultiselectcheckall.isEnabled())
                    jspwriter.print(" disabled=true");
                String cssStyle = actionmultiselectcheckall.getCssStyle();
                if(cssStyle != null)
                {
                    jspwriter.print(" style='");
                    jspwriter.print(cssStyle);
                    jspwriter.print('\'');
                }
                String cssClass = actionmultiselectcheckall.getCssClass();
                if(cssClass != null)
                {
                    jspwriter.print(" class='");
                    jspwriter.print(cssClass);
                    jspwriter.print("'");
                }
                renderTabIndex(jspwriter);
                // A disabled checkbox gets no click handler. While the test step recorder is
                // recording, the click is recorded as a client event before the handler runs.
                if(actionmultiselectcheckall.isEnabled())
                    if(TestStepRecorder.isRecording())
                        jspwriter.print(" onclick='recordClientEvent(null, \"__ClientSideControlEvent\", \"new ActionMultiselectCheckboxAllClickEvent()\"); onActionMultiselectCheckAllClick()'");
                    else
                        jspwriter.print(" onclick='onActionMultiselectCheckAllClick()'");
                jspwriter.print("></span>");
            }
        } else
        if(actionmultiselectcheckall.isVisible())
        {
            // Switches the control to server-side handling and wires its accessibility event to
            // onAccessibilityAction before the event link is rendered.
            actionmultiselectcheckall.setRunAtClient(false);
            actionmultiselectcheckall.setEventHandler(ActionMultiselectCheckAll.EVENT_ONACCESSIBILITYACTION, "onAccessibilityAction", actionmultiselectcheckall);
            String cssClass = actionmultiselectcheckall.getCssClass();
            String cssStyle = actionmultiselectcheckall.getCssStyle();
            StringBuffer stringbuffer = new StringBuffer(512);
            stringbuffer.append("<a ").append(renderNameAndId()).append(' ');
            stringbuffer.append("id='actionmultiselectcheckall' ");
            // Added before renderEventHREF builds the link for the event.
            addEventArg("accessible", "true");
            renderEventHREF(stringbuffer, ActionMultiselectCheckAll.EVENT_ONACCESSIBILITYACTION);
            if(cssClass != null)
                stringbuffer.append(" class='").append(cssClass).append('\'');
            if(cssStyle != null)
                stringbuffer.append(" style='").append(cssStyle).append('\'');
            NlsResourceBundle nlsresourcebundle = new NlsResourceBundle("com.seldevia.web.formext.control.action.ActionMultiselectNLSProp");
            // The title and the link text use the same localized message; the title goes through
            // formatAttribute and the text through formatText.
            stringbuffer.append(" title='").append(formatAttribute(nlsresourcebundle.getString("MSG_GLOBAL_ACTIONS", LocaleService.getLocale()))).append("'");
            stringbuffer.append('>');
            stringbuffer.append(formatText(nlsresourcebundle.getString("MSG_GLOBAL_ACTIONS", LocaleService.getLocale())));
            stringbuffer.append("</a>");
            jspwriter.print(stringbuffer.toString());
        }
    }
}
