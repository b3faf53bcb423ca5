/*
 * JSP tag that renders the comment-history control as an HTML table. setControlTagProperties
 * copies the layout and the stored entries from the bound CommentHistoryControl node into the
 * tag's fields. setControlProperties then pushes every non-null field onto the
 * XFormsCommentHistoryControl. preStartTag records whether the bound element holds an unsaved
 * value; if it does, the last entry is treated as pending text and is kept out of the history
 * list. renderEnd writes a textarea when the control is enabled, then a div listing the entries
 * from last to first, each with its timestamp reformatted for the request locale.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.FormRequest;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.DateUtil;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.xerces_2_8_0.xerces.dom.ElementImpl;
import com.seldevia.xforms.engine.chiba.CommentHistoryControl;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.BoundElement;

public class XFormsCommentHistoryControlTag extends XFormsControlTag
{
    // HTML attributes
    private String m_strWidth = null;
    private String m_strCommentHeight = null;
    private String m_strInputHeight = null;
    private String m_strCommentHeightAutoFit = null;
    private String m_strMaxLength = null;
    private String m_strWrap  = null;

    private String m_strClass = null;
    private String m_strStyle = null;
    /**
     * Entries taken from the bound node. When m_isDirty is set, the last element is the pending,
     * unsaved comment.
     */
    private String[]  m_strValues;

    //true if the bound element holds an unsaved value
    private boolean m_isDirty = false;

    /**
     * CSS class written on the textarea whenever no class has been set.
     */
    private static final String DEFAULT_CLASS = "defaultTextAreaStyle"; 

    //-----------------------------------------------------------------------------
    // Tag property methods
    //-----------------------------------------------------------------------------
    public void setWidth(String width)
    {
        m_strWidth = width;
    }

    public void setCommentHeight(String commentHeight)
    {
        m_strCommentHeight = commentHeight;
    }

    public void setInputHeight(String inputHeight)
    {
        m_strInputHeight = inputHeight;
    }

    public void setCommentHeightAutoFit(String commentHeightAutoFit)
    {
        m_strCommentHeightAutoFit = commentHeightAutoFit;
    }

    public void setWrap(String wrap)
    {
        m_strWrap = wrap;
    }


    /**
     * Specifies the class that the
     * control returned by this tag must, at
     * a minimum, implement.
     * @return The control <code>Class</code>
     */
    protected Class getControlClass()
    {
        return XFormsCommentHistoryControl.class;
    }

    /**
     * Returns the tag to its default state.
     */
    public void release()
    {
        // Resets the fields so that a reused tag instance does not carry attribute values into its
        // next use.
        super.release();
        m_strWidth = null;
        m_strCommentHeight = null;
        m_strInputHeight = null;
        m_strWrap = null;
        m_strCommentHeightAutoFit = null;

        m_strClass = null;
        m_strStyle = null;
        m_strValues = null;
    }

    //-----------------------------------------------------------------------------
    // Property maintenance methods
    //-----------------------------------------------------------------------------

    /**
     * Copy all simple type attributes to the
     * given <code>Control</code>.
     *
     * @param ctl Control to update
     */
    protected void setControlProperties(Control ctl)
    {
        // Only non-null fields are copied, so an attribute the tag leaves unset does not overwrite
        // a value already on the control.
        super.setControlProperties(ctl);
        XFormsCommentHistoryControl control = (XFormsCommentHistoryControl) ctl;

        if (m_strWidth != null)
            control.setWidth(m_strWidth);

        if (m_strCommentHeight != null)
            control.setCommentHeight(m_strCommentHeight);

        if (m_strInputHeight != null)
            control.setInputHeight(m_strInputHeight);

        if (m_strWrap != null)
            control.setWrap(m_strWrap);

        if (m_strClass != null)
            control.setCssClass(m_strClass);

        if (m_strStyle != null)
            control.setCssStyle(m_strStyle);

        if (m_strValues != null)
            control.setValues(m_strValues);

        if (m_strCommentHeightAutoFit != null)
            control.setCommentHeightAutoFit(m_strCommentHeightAutoFit);

        if (m_strMaxLength != null)
            control.setMaxLength(m_strMaxLength);

    }

    /**
     * Inject simple type attributes values from properties of
     * <code>Control</code>.
     *
     */
    protected void setControlTagProperties(ControlTag ctlTag)
    {
        if (ctlTag != null)
        {
            super.setControlTagProperties(ctlTag);

            AbstractFormControl node = null;
            // The XForms container is looked up by id, and then the bound node by element id.
            // Without an element id the node stays null and the tag keeps its JSP attribute
            // values.
            XForms xfm = (XForms)getForm().getControl(getXFormsId());

            if(getXFormsElementId() != null)
               node = xfm.getXFormsElementById(getXFormsElementId());

            if (node != null)
            {
                // The cast goes through Object because the two types are not related at compile
                // time; at runtime a node of another class throws ClassCastException.
                CommentHistoryControl chc = (CommentHistoryControl)(Object)node;

                // The node's settings replace whatever the JSP attributes set for these fields.
                m_strValues = chc.getValues();
                m_strCommentHeight = chc.getCommentHeight();
                m_strInputHeight   = chc.getInputHeight();
                m_strWidth         = chc.getWidth();
                m_strCommentHeightAutoFit = chc.getCommentHeightAutoFit();
                m_strMaxLength = chc.getMaxLength();
            }

            Control ctl = ctlTag.getControl();
            if (ctl != null)
            {
                // disable browser auto-complete
                ctl.setAutoCompleteEnabled(false);
                
                // A non-empty max length makes the control run at the client and wires
                // XFormsValidator.checkLength to onPropertyChange with a maxLength argument. A
                // null or empty max length leaves the text unchecked in the browser.
                if(!StringUtility.isEmptyOrNull(m_strMaxLength))
                {
                    ctl.setRunAtClient(true);
                    ctl.setEventHandler("onPropertyChange", "XFormsValidator.checkLength", getControl());
                    ctlTag.addEventArg("maxLength", m_strMaxLength);
                }
            }

        }
    }

    //-----------------------------------------------------------------------------
    // Tag generation methods
    //-----------------------------------------------------------------------------

    protected void renderEnd(JspWriter jspwriter)
            throws IOException, JspTagException
    {
        // The base end rendering runs first, so the control markup follows whatever the superclass
        // writes.
        super.renderEnd(jspwriter);

        //show input field and comment history
        renderControl(jspwriter);
    }
    private void renderControl(JspWriter jspwriter)throws IOException
    {
        // The cast relies on getControlClass naming XFormsCommentHistoryControl.
        XFormsCommentHistoryControl control = (XFormsCommentHistoryControl) getControl();

        boolean isEnabled = control.isEnabled();

        StringBuffer sb = new StringBuffer(128);

        // An invisible control writes nothing, not even the table.
        if(control.isVisible())
        {
            sb.append("<table cellspacing='0' cellpadding='0' border='0'>");

            /*---Input field*/
            if(isEnabled)
            {
                sb.append("<tr>");

                sb.append("<td valign='top'>");
                sb.append("<textarea ").append(renderNameAndId());
                renderTabIndex(sb);

                String toolTip = control.getToolTip();
                if (toolTip != null)
                    sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(toolTip)).append("\"");

                // Width comes first, with height appended when present; height alone is used when
                // width is null or empty. Width 300px with height 60px gives style="width:300px;
                // height:60px".
                if(m_strWidth != null || m_strInputHeight != null)
                {
                    sb.append(" style=\"");

                    if(m_strWidth != null && m_strWidth.length() != 0)
                    {
                       sb.append("width:").append(m_strWidth);

                       if(m_strInputHeight != null &&  m_strInputHeight.length() != 0)
                           sb.append("; height:").append(m_strInputHeight);
                    }
                    else
                        sb.append("height:").append(m_strInputHeight);

                    sb.append("\"");
                }

                if (m_strWrap != null)
                    sb.append(" wrap=").append(m_strWrap);

                if (m_strClass != null)
                    sb.append(" class=\"").append(m_strClass).append("\"");
                else
                    sb.append(" class=\"").append(DEFAULT_CLASS).append("\"");

                if (m_strStyle != null)
                    sb.append(" style=\"").append(m_strStyle).append("\"");

                // Each event attribute carries server submit code only when a handler method is
                // registered for that event; otherwise it is written only while test recording is
                // on.
                renderEventArgs(
                        control.getEventHandlerMethod(control.EVENT_ONVALUECHANGE) != null,
                        sb, null,
                        "onchange", control.EVENT_ONVALUECHANGE
                );

                renderEventArgs(
                        control.getEventHandlerMethod(control.EVENT_ONPROPERTYCHANGE) != null,
                        sb, null,
                        "onPropertyChange", control.EVENT_ONPROPERTYCHANGE
                );

                sb.append(">");

                // Puts the pending comment back into the textarea: the comment part of the last
                // entry, escaped.
                if (m_isDirty)
                    sb.append(SafeHTMLString.escapeAttribute(control.getTokenizedTexts(m_strValues[m_strValues.length-1])[2]));

                sb.append("</textarea>");
                sb.append("</td>");

                sb.append("</tr>");
            }
            else
            {
                //keep the unsaved dirty text in a hidden field
                if (m_isDirty &&
                    (!m_xforms.isReadOnly()
                     && ((FormRequest)pageContext.getAttribute("__dmfFormRequest",
                                                        PageContext.REQUEST_SCOPE)).isInlineRequest()))
                {
                    // When the control is disabled on an editable inline request, the pending
                    // comment goes into a hidden input with the control's name and id, so the
                    // request still carries it.
                    String dirtyText = formatAttribute(control.getTokenizedTexts(m_strValues[m_strValues.length-1])[2]);
                    sb.append("<input type=\"hidden\" ").append(renderNameAndId());
                    sb.append(" value=\"");
                    sb.append(formatText(dirtyText));
                    sb.append("\" >");
                }
            }

            /*---Comment history*/
            if (m_strValues != null &&
                (m_strValues.length != 1 ||
                 (m_strValues[0].length() != 0 && !m_isDirty) ||
                 ((FormRequest)pageContext.getAttribute("__dmfFormRequest",
                                                        PageContext.REQUEST_SCOPE)).isInlineRequest()))
            {
                // The history row appears when there is not exactly one entry, when the single
                // entry is non-empty and saved, or on any inline request. A single pending entry
                // on a normal request therefore shows no history box.
                sb.append("<tr>");
                sb.append("<td valign='top'>");
                sb.append("<div");

                if(m_strWidth != null || m_strCommentHeight != null)
                {
                    sb.append(" style=\"");

                    // Auto-fit leaves the height to content. Otherwise the height is fixed in
                    // pixels, with scrolling, a grey border and padding.
                    if ("true".equalsIgnoreCase(m_strCommentHeightAutoFit))
                        sb.append("height:auto").append(m_strCommentHeight);
                    else
                    {
                        sb.append("height:").append(m_strCommentHeight).append("px");
                        sb.append("; overflow:auto");
                        sb.append("; border: 1px solid").append("; border-color:  #C0C0C0");
                        sb.append("; padding: 2px");
                    }

                    // Unlike the textarea, this width gets px appended, so a width of 300 becomes
                    // width:300px here.
                    if(m_strWidth != null && m_strWidth.length() != 0)
                        sb.append("; width:").append(m_strWidth).append("px");

                    sb.append("\"");
                }



                sb.append(" >");

                /* If the control is disabled on an inline request and there is unsaved dirty text,
                 * display it here for view only
                 */
                if (!isEnabled &&
                    m_isDirty &&
                    (!m_xforms.isReadOnly() &&
                     ((FormRequest)pageContext.getAttribute("__dmfFormRequest",
                                                            PageContext.REQUEST_SCOPE)).isInlineRequest()))
                {
                    // In the disabled, dirty, inline, editable case the pending comment is shown
                    // as read-only text above the saved history.
                    String dirtyText = formatText(control.getTokenizedTexts(m_strValues[m_strValues.length-1])[2]);
                    sb.append(dirtyText);

                    sb.append("<p/>");
                }

                // Walks the array backwards, so entries a, b, c render as c, b, a, with a <p/>
                // before every entry except the first one visited.
                for(int i=m_strValues.length; i>0; i--)
                {
                    if(i != m_strValues.length)
                       sb.append("<p/>");

                    // The pending last entry is already shown in the textarea, hidden field or
                    // read-only text, so it is not listed again.
                    if(m_isDirty && i == m_strValues.length) //dirty one is handled above, skip.
                        continue;

                    // Each entry is split into user, time and comment before rendering.
                    renderText(sb, control.getTokenizedTexts(m_strValues[i-1]));
                }

                sb.append("</div>");
                sb.append("</td>");

                sb.append("</tr>");
            }

            sb.append("</table>");

            jspwriter.print(sb.toString());
        }
    }


    /**
     * Writes a bold header of user and formatted time, then a line break and the comment. Empty
     * parts are left out, and arrays that are null or not of length three write nothing.
     */
    private void renderText(StringBuffer sb, String[] textsArr)
    {
        if (textsArr == null || textsArr.length != 3)
            return;

        sb.append("<b>");

        if (!"".equals(textsArr[0]))
            sb.append(SafeHTMLString.escapeAttribute(textsArr[0]));

        if (!"".equals(textsArr[1]))
            sb.append(",  ").append(SafeHTMLString.escapeAttribute(toDateTimeString(textsArr[1])));

        sb.append("</b>");

        if (!"".equals(textsArr[2]))
        {
            sb.append("<br>");
            sb.append(formatText(textsArr[2]));
        }
    }


    /**
     * Parses the yyyy-MM-dd HH:mm:ss form that getStringForTodayAsDate writes and reformats it
     * with the locale's medium date-time pattern and a four-digit year. Any parse error returns
     * the input unchanged.
     */
    private String toDateTimeString(String dateString)
    {
        if (dateString == null || dateString.trim().length() == 0)
           return "";

         try
         {
              String yearMonDay = dateString;
              String hrMinSec = null;

              // The text before the first space is the date and the text after it is the time;
              // with no space the whole string is treated as the date.
              int idx = dateString.indexOf(" ");
              if(idx != -1)
              {
                  yearMonDay =  dateString.substring(0, idx);
                  hrMinSec = dateString.substring(idx+1);
              }

              StringTokenizer st = new StringTokenizer(yearMonDay, "-");

              int year = -1, month = -1, day = -1, hour = -1;
              int minute = -1, second = -1;

              if (st.hasMoreTokens())
                  year = Integer.parseInt(st.nextToken());

              if (st.hasMoreTokens())
                  month = Integer.parseInt(st.nextToken());

              if (st.hasMoreTokens())
                  day = Integer.parseInt(st.nextToken());


              // With no time part the date tokenizer is already used up, so hour, minute and
              // second stay at -1 and become 0 below.
              if (hrMinSec != null)
                  st = new StringTokenizer(hrMinSec.trim(), ":");

              if (st.hasMoreTokens())
                  hour = Integer.parseInt(st.nextToken());

              if (st.hasMoreTokens())
                  minute = Integer.parseInt(st.nextToken());

              if (st.hasMoreTokens())
                  second = Integer.parseInt(st.nextToken());


              // The Calendar is built for the request locale, and the same locale is used for the
              // output pattern below.
              Calendar cal = Calendar.getInstance(LocaleService.getLocale());

              // One is subtracted from the month because Calendar months are zero-based. Math.max
              // turns missing time fields (-1) into 0.
              cal.set(year, month-1, day, Math.max(0,hour), Math.max(0, minute), Math.max(0, second));

              //customized local pattern format
              Locale locale = LocaleService.getLocale();
              String formatPattern = DateUtil.getDateTimeFormatPattern4DigitYear(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
              SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern, locale);

              return dateFormat.format(cal.getTime());

         }
         catch (Exception  ex)
         {
             // A NumberFormatException from a malformed part, or any other failure, shows the
             // stored text unchanged.
             return dateString;
         }
    }


    /**
     * Copies the given array into a new one; null clears the field.
     */
    public void setValues(String[] values)
    {
        m_strValues = null;
        if (values != null)
        {
            m_strValues = new String[values.length];
            if(values.length > 0) {
                 System.arraycopy(values, 0, m_strValues, 0, values.length);
            }

        }
    }

    /**
     * With a server handler, writes the jsEvent attribute as setKeys, submit code and an optional
     * recording call, plus an onkeypress submit when all accessibility features are on. Without a
     * handler, the attribute is written only while test recording is on.
     */
    private void renderEventArgs(boolean bEventHandler, StringBuffer buff, String strClientEventArgs, String jsEvent, String thisEvent)
    {
        if(bEventHandler)
        {
            buff.append(" ").append(jsEvent).append("='setKeys(event);");


            renderSubmitCode(buff, thisEvent);

            if (TestStepRecorder.isRecording())
            {
                buff.append(" ");
                renderClientEventTestRecordingCall(buff, jsEvent, strClientEventArgs);
            }
            buff.append("' ");

            if (AccessibilityService.isAllAccessibilitiesEnabled())
            {
                buff.append(" onkeypress='");

                renderKeyPressSubmitCode(buff, thisEvent);

                buff.append("' ");
            }
        }
        else //for test recording
        {
            if (TestStepRecorder.isRecording())
            {
                buff.append(" ").append(jsEvent).append("='setKeys(event);");

                renderClientEventTestRecordingCall(buff, jsEvent, strClientEventArgs);

                buff.append("' ");
            }
        }
    }


    /**
     * Helper method for rendering client event test recording call
     * @param buff buffer
     * @param eventName event name
     * @param eventArgsString event arguments
     */
    protected void renderClientEventTestRecordingCall(StringBuffer buff, String eventName, String eventArgsString)
    {
        if (TestStepRecorder.isRecording())
        {
            Control control = getControl();
            // Emits a recordClientEvent call with the control's test id, event name and arguments
            // as double-quoted strings, placed inside the single-quoted attribute opened by
            // renderEventArgs.
            buff.append("recordClientEvent(\"")
                .append(control.getTestId()).append("\", \"")
                .append(eventName).append("\", \"")
                .append(eventArgsString)
                .append("\");");
        }
    }


    protected void preStartTag()
    {
        super.preStartTag();

        // The user data attached to the Xerces element holds the bound node state. Only a
        // BoundElement sets the dirty flag; anything else leaves m_isDirty unchanged.
        Object nd = ((ElementImpl)(m_xformsElement.getElement())).getUserData();

        if (nd != null && nd instanceof BoundElement)
            m_isDirty = ((BoundElement)nd).isDirty();
    }

    public void setMaxLength(String maxLength)
    {
        this.m_strMaxLength = maxLength;
    }
}
