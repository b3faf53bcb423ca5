/*
 * Renders the checkbox for one row of a multiselect action list. The tag attributes supply the
 * initial checked state, taken from a datafield or from the value attribute, and an accessibility
 * flag, and setControlProperties copies them onto the control. At render end the tag finds the
 * control of the enclosing ActionMultiselectTag. It merges that control's stored selection into
 * the checked state, registers the row's event arguments, and builds the checkbox id from the item
 * count. It then writes either a plain checkbox or, when all accessibility features are on, an
 * accessible checkbox or an actions link, and finally renders a context menu for the row.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ContextMenuGroupConfigTag;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class ActionMultiselectCheckboxTag extends ActionControlTag
{
    /**
     * Both attribute fields are cleared after the superclass reset, so a reused tag instance does
     * not carry a value or accessibility setting into its next use.
     */
    public void release()
    {
        super.release();
        m_bValue = null;
        m_accessibilityCheckbox = null;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; any other text, null
     * included, gives false. A non-null m_bValue then overrides the control's value in
     * setControlProperties unless a datafield is set.
     */
    public void setValue(String strValue)
    {
        m_bValue = Boolean.valueOf(strValue);
    }

    protected Class getControlClass()
    {
        return ActionMultiselectCheckbox.class;
    }

    /**
     * equals compares Class objects exactly, so this returns true only for this tag class and not
     * for its subclasses.
     */
    protected boolean isNlsidHandlerClass(Class handlerClass)
    {
        return handlerClass.equals(ActionMultiselectCheckboxTag.class);
    }

    protected boolean isDatafieldHandlerClass(Class handlerClass)
    {
        return handlerClass.equals(ActionMultiselectCheckbox.class);
    }

    /**
     * Parsed the same way as setValue. Any string other than "true" leaves the accessibility
     * branch of renderEnd drawing an actions link instead of a checkbox.
     */
    public void setAccessibilitycheckbox(String value)
    {
        m_accessibilityCheckbox = Boolean.valueOf(value);
    }

    /**
     * The datafield takes precedence. When one is set, its resolved text decides the value, and a
     * null result means unchecked. Only without a datafield does the value attribute apply, and
     * with neither set the control keeps its current value. This class's isDatafieldHandlerClass
     * returns true for the class passed here.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        ActionMultiselectCheckbox actionmultiselectcheckbox = (ActionMultiselectCheckbox)control;
        if(getDatafield() != null && isDatafieldHandlerClass(ActionMultiselectCheckbox.class))
        {
            String datafieldValue = resolveDatafield(getDatafield());
            if(datafieldValue != null)
                actionmultiselectcheckbox.setValue(Boolean.valueOf(datafieldValue));
            else
                actionmultiselectcheckbox.setValue(false);
        } else
        if(m_bValue != null)
            actionmultiselectcheckbox.setValue(m_bValue);
    }

    /**
     * This must run after the enclosing multiselect's renderStart has cleared its item list,
     * because the id suffix comes from the number of items registered so far.
     */
    protected void renderEnd(JspWriter jspwriter)
        throws IOException, JspTagException
    {
        ActionMultiselectCheckbox checkbox = (ActionMultiselectCheckbox)getControl();
        if(checkbox.isVisible())
        {
            // Register this row with the enclosing multiselect; its position becomes the checkbox id suffix
            int itemIndex = 0;
            // Without an enclosing multiselect tag, no item is registered and the suffix stays 0,
            // so each such checkbox gets the id "actionmultiselectcheckbox_0".
            Tag tag = findAncestorWithClass(this, ActionMultiselectTag.class);
            if(tag != null)
            {
                ActionMultiselect actionmultiselect = (ActionMultiselect)((ActionMultiselectTag)tag).getControl();
                ArgumentList argumentlist = getEventArgs();
                // The OR lets a stored selection check the box but never uncheck a control whose
                // own value is already true.
                checkbox.setValue(actionmultiselect.isMultiselectItemSelected(argumentlist) || checkbox.getValue());
                actionmultiselect.addMultiselectItem(argumentlist);
                // For example, the third row registered makes the count 3, so its index is 2 and
                // its id is "actionmultiselectcheckbox_2".
                itemIndex = actionmultiselect.getMultiselectItemCount() - 1;
            }
            checkbox.setId("actionmultiselectcheckbox_" + itemIndex);
            // The plain input is written unless every accessibility feature is enabled.
            if(!AccessibilityService.isAllAccessibilitiesEnabled())
            {
                jspwriter.print("<input type='checkbox'");
                String toolTip = checkbox.getToolTip();
                // The tooltip is HTML-escaped because it sits inside a double-quoted attribute.
                // The style and class values below are written exactly as given.
                if(toolTip != null)
                {
                    jspwriter.print(" title=\"");
                    jspwriter.print(SafeHTMLString.escapeText(toolTip));
                    jspwriter.print("\"");
                }
                jspwriter.print(" id='" + checkbox.getId());
                // Checked rows carry value 'true' and the checked attribute; unchecked rows carry
                // an empty value.
                if(checkbox.getValue())
                    jspwriter.print("' value='true' checked='checked'");
                else
                    jspwriter.print("' value=''");
                if(!checkbox.isEnabled())
                    jspwriter.print(" disabled='true'");
                String cssStyle = checkbox.getCssStyle();
                if(cssStyle != null)
                {
                    jspwriter.print(" style='");
                    jspwriter.print(cssStyle);
                    jspwriter.print('\'');
                }
                String cssClass = checkbox.getCssClass();
                // Without a CSS class, the literal default class name is written. The accessible
                // branch does the same.
                if(cssClass != null)
                {
                    jspwriter.print(" class='");
                    jspwriter.print(cssClass);
                    jspwriter.print("'");
                } else
                {
                    jspwriter.print(" class='");
                    jspwriter.print("defaultActionCheckboxStyle");
                    jspwriter.print("'");
                }
                renderTabIndex(jspwriter);
                // Disabled checkboxes get no click handler. While test recording is on, the click
                // is first recorded under the control's test id and then passed to the shared
                // client handler.
                if(checkbox.isEnabled())
                    if(TestStepRecorder.isRecording())
                        jspwriter.print(" onclick=' recordClientEvent(\"" + checkbox.getTestId() + "\", \"onclick\"" + ", null); " + "onActionMultiselectCheckboxClick(this)'");
                    else
                        jspwriter.print(" onclick='onActionMultiselectCheckboxClick(this)'");
                jspwriter.print(" />");
            } else
            if(checkbox.isVisible())
            {
                String cssClass = checkbox.getCssClass();
                String cssStyle = checkbox.getCssStyle();
                NlsResourceBundle nlsresourcebundle = new NlsResourceBundle("com.seldevia.web.formext.control.action.ActionMultiselectNLSProp");
                StringBuffer stringbuffer = new StringBuffer(512);
                // When the accessibility checkbox attribute is unset or false, the row becomes a
                // link that posts a server event. The control is therefore switched off
                // client-side running and given an onaccessibilityaction handler before its href
                // is rendered.
                if(m_accessibilityCheckbox == null || !m_accessibilityCheckbox.booleanValue())
                {
                    checkbox.setRunAtClient(false);
                    checkbox.setEventHandler("onaccessibilityaction", "onAccessibilityAction", null);
                    stringbuffer.append("<a ");
                } else
                {
                    stringbuffer.append("<input type='checkbox' ");
                }
                // Unlike the plain branch, this branch takes its name and id from renderNameAndId
                // rather than from the numbered id set above.
                stringbuffer.append(renderNameAndId()).append(' ');
                if(cssClass != null)
                    stringbuffer.append(" class='").append(cssClass).append('\'');
                else
                    stringbuffer.append(" class='").append("defaultActionCheckboxStyle").append('\'');
                if(cssStyle != null)
                    stringbuffer.append(" style='").append(cssStyle).append('\'');
                // The title is the localized select hint followed directly by the escaped tooltip,
                // if there is one, inside a single-quoted attribute.
                if(m_accessibilityCheckbox != null && m_accessibilityCheckbox.booleanValue())
                {
                    stringbuffer.append(" title='").append(nlsresourcebundle.getString("MSG_CHECKBOX_SELECT_TIP", LocaleService.getLocale()));
                    String toolTip = checkbox.getToolTip();
                    if(toolTip != null)
                        stringbuffer.append(SafeHTMLString.escapeText(toolTip));
                    stringbuffer.append("' ");
                    if(checkbox.getValue())
                        stringbuffer.append(" value='true' checked");
                    else
                        stringbuffer.append(" value='' ");
                    if(!checkbox.isEnabled())
                        stringbuffer.append(" disabled=true");
                    if(checkbox.isEnabled())
                        stringbuffer.append(" onclick='onActionMultiselectCheckboxClick(this)'");
                    stringbuffer.append("/>");
                } else
                {
                    // The "accessible" argument is added before renderEventHREF so that it becomes
                    // part of the link's event URL.
                    addEventArg("accessible", "true");
                    renderEventHREF(stringbuffer, "onaccessibilityaction");
                    stringbuffer.append(" title='").append(formatAttribute(nlsresourcebundle.getString("MSG_ACTIONS", LocaleService.getLocale()))).append("'");
                    stringbuffer.append('>');
                    stringbuffer.append(formatText(nlsresourcebundle.getString("MSG_ACTIONS", LocaleService.getLocale())));
                    stringbuffer.append("</a>");
                }
                jspwriter.print(stringbuffer.toString());
            }
        }
        // This also runs for invisible checkboxes, so each row gets a context menu whether or not
        // its checkbox was drawn.
        renderContextMenus();
    }

    /**
     * Drives a ContextMenuGroupConfigTag by hand, setting its page context and parent and then
     * calling doStartTag, doEndTag and release in the order a JSP container would.
     */
    private void renderContextMenus()
        throws JspTagException
    {
        ContextMenuGroupConfigTag contextmenugroupconfigtag = new ContextMenuGroupConfigTag();
        contextmenugroupconfigtag.setPageContext(pageContext);
        contextmenugroupconfigtag.setParent(this);
        ArgumentList argumentlist = getEventArgs();
        if(argumentlist != null)
        {
            // Pass only the event arguments that are config context names on to the context menu
            IConfigContext iconfigcontext = ConfigService.getConfigContext();
            Iterator iterator = argumentlist.nameIterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                String name = (String)iterator.next();
                if(iconfigcontext.isContextName(name))
                    contextmenugroupconfigtag.addEventArg(name, argumentlist.get(name));
            } while(true);
        }
        // The name, image folder and id are fixed, so every row's context menu is configured the
        // same way apart from the event arguments copied above.
        contextmenugroupconfigtag.setName("contextmenu");
        contextmenugroupconfigtag.setImagefolder("images/menu");
        contextmenugroupconfigtag.setId("context-menu");
        contextmenugroupconfigtag.doStartTag();
        contextmenugroupconfigtag.doEndTag();
        contextmenugroupconfigtag.release();
    }

    public ActionMultiselectCheckboxTag()
    {
        m_bValue = null;
        m_accessibilityCheckbox = null;
    }

    private static final String DEFAULT_CLASS = "defaultActionCheckboxStyle";
    private Boolean m_bValue;
    private Boolean m_accessibilityCheckbox;
}
