package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.StringUtility;
import com.seldevia.tools.util.XMLUtility;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.SequentialNumberGenerator;

import java.util.ArrayList;
import java.util.List;

import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tag for creating XFormsSelectControl.
 *
 */
public class XFormsSelectControlTag extends XFormsControlTag
{
    private String m_strDelimiter = null;

    // true if open selection, false if close selection
    private Boolean m_bIsOpenSelection = null;
    private String m_strValue = null;

    private Boolean m_bRequired = null;

    // lists to generate item tags
    private List<String> m_labelList = new ArrayList<String>();
    private List<String> m_valList = new ArrayList<String>();
    private List<String> m_idList = new ArrayList<String>();
    private List<String> m_selectionList = new ArrayList<String>();

    public void setRequired(String required)
    {
        // A trailing "()" is cut off before parsing, so "true()" becomes "true"; any other text,
        // or null, parses to false.
        if (required!=null && required.indexOf("()")>0)
            required = required.substring(0,required.indexOf("()"));

        // Boolean.valueOf accepts only "true" in any case as true; every other value yields false.
        m_bRequired =  Boolean.valueOf(required);
    }

    public void setValue(String value)
    {
        this.m_strValue = value;
    }

    public void setOpenselection(String openSelection)
    {
        this.m_bIsOpenSelection = Boolean.valueOf(openSelection);
    }

    public void setDelimiter(String delimiter)
    {
        this.m_strDelimiter = delimiter;
    }

    protected Class getControlClass()
    {
        return XFormsSelectControl.class;
    }

    public void release()
    {
        super.release();

        // Only these three fields are reset; m_bRequired and the item lists keep their values
        // until setControlTagProperties refills them.
        m_strDelimiter = null;
        m_bIsOpenSelection = null;
        m_strValue = null;
    }


    /**
     * Used to set control properties extracted from the Chiba AbstractFormControl.
     */
    protected void setControlTagProperties(ControlTag tag)
    {
        if (tag != null)
        {
            super.setControlTagProperties(tag);

            AbstractFormControl cont = null;
            // The Chiba control is looked up through the XForms container control on the same
            // form, by its element id.
            XForms xFormsControl = (XForms)getForm().getControl(getXFormsId());

            if (getXFormsElementId()!=null)
                cont = xFormsControl.getXFormsElementById(getXFormsElementId());

            if (cont!=null)
            {
                m_strDelimiter = cont.getDelimiter();
                m_strValue = cont.getValue();
                setRequired(cont.getRequired());

                Element selectElement = cont.getElement();
                NodeList selectList = selectElement.getChildNodes();

                // The attribute is read by its qualified name, so it is found only when the prefix
                // is literally "xforms".
                Attr selectAttr = selectElement.getAttributeNode("xforms:selection");

                // A missing attribute or any value other than "open" in any case makes a closed
                // selection.
                if (selectAttr!=null && "open".equalsIgnoreCase(selectAttr.getValue()))
                    setOpenselection("true");
                else
                    setOpenselection("false");

                // build the item tag list
                m_idList.clear();
                // The four item lists are parallel, index for index, so they must always be
                // cleared together.
                m_selectionList.clear();
                m_labelList.clear();
                m_valList.clear();

                // Items are collected from direct children, including items nested in an itemset.
                for (int i = 0; i < selectList.getLength(); i++)
                    buildXFormsItemList(selectList.item(i));

                String xformAction = cont.getAction();
                // Only the value-changed action wires a client event that posts back to the
                // server.
                if (xformAction!=null && xformAction.equals("xforms-value-changed"))
                {
                    Control control = tag.getControl();
                    if (control!=null)
                    {
                        // The control must run at client so that the onvaluechange handler is
                        // emitted as browser script.
                        control.setRunAtClient(true);

                        control.setEventHandler("onvaluechange",
                                "xformsPostInlineServerEvent", getControl());

                        tag.addEventArg("strFormId", getControl().getForm().getTopForm().getElementName());
                        tag.addEventArg("strSrcCtrl", control.getElementName());
                        tag.addEventArg("strHandlerCtrl", getControl().getElementName());
                        tag.addEventArg("strHandlerMethod", "onInputChange");
                    }
                }
            }
        }
        // Runs even when tag is null or no Chiba control is found, so earlier values of the fields
        // are pushed to the control.
        setXFormsControlProperties();
    }


    /**
     * Set control properties.
     */
    protected void setXFormsControlProperties()
    {
        // The cast assumes getControlClass, so the control is always an XFormsSelectControl.
        XFormsSelectControl control = (XFormsSelectControl)getControl();

        if (m_strDelimiter != null)
            control.setDelimiter(m_strDelimiter);

        if (m_bIsOpenSelection != null)
            control.setIsOpenSelection(m_bIsOpenSelection);

        if (m_strValue != null)
            control.setValue(m_strValue);

        if (m_bRequired!=null)
            control.setRequired(m_bRequired);

        //build the item list XML for the control
        control.clearItems();

        // Relies on all four lists having the same length; a mismatch would throw
        // IndexOutOfBoundsException.
        for (int i = 0; i< m_valList.size(); i++)
        {
            control.addItem((String)m_idList.get(i), (String)m_labelList.get(i),
                    (String)m_valList.get(i), (String)m_selectionList.get(i));
        }
    }

    private void buildXFormsItemList(Node inNode)
    {
        // only process element nodes, i.e. nodes of type 1.
        if (inNode.getNodeType() != 1)
            return;

        // process each node type separately
        String nodeName = inNode.getLocalName();

        // handle ITEM tag
        if ("item".equals(nodeName))
        {
            // Lookup is by XForms namespace and searches all descendants; the first match is used
            // and null results if none exists.
            Node labelElement =
                ((Element) inNode).getElementsByTagNameNS(
                    "http://www.w3.org/2002/xforms",
                    "label")
                    .item(0);

            Node valueElement =
                ((Element) inNode).getElementsByTagNameNS(
                    "http://www.w3.org/2002/xforms",
                    "value")
                    .item(0);

            String ID = "";
            if (((Element) inNode).getAttributeNode("id") != null)
                ID = ((Element) inNode).getAttributeNode("id").getValue();
            String selected = "false";
            if (((Element) inNode).getAttributeNode("xforms:selected") != null)
                selected = ((Element) inNode).getAttributeNode("xforms:selected").getValue();
            // stop processing if the label or value are missing
            if (labelElement == null || valueElement == null)
                return;

            //get label name and value for this item
            String label = XMLUtility.getText((Element)labelElement);
            String val = XMLUtility.getText((Element)valueElement);

            // All four adds happen together so the lists stay parallel.
            m_idList.add(ID);
            m_selectionList.add(selected);
            m_labelList.add(label);
            m_valList.add(val);
        }
        else if ("itemset".equals(nodeName))
        {
            // just process the children for these tags
            NodeList children = inNode.getChildNodes();

            for (int i = 0; i < children.getLength(); i++)
            {
                // the element contains label and value elements
                Node child = children.item(i);
                // Recursion lets items sit at any depth below an itemset, not only as direct
                // children.
                buildXFormsItemList(child);
            }
        }
    }


    /**
     * Renders a JavaScript call to the Wdk client-side recorder for the client event
     * in case of XForms Select. The reason it is implemented here is because of the
     * XForms Select tag which is rendered as a table of radio/checkboxes. A first impulse
     * would be to just call super.renderClientEventTestRecordingCall(stringBuffer, eventName, clientScript)
     * and that's all. However this only adds the <code>recordClientEvent(...)</code>
     * call after the whole table of radio/checkboxes, and what we really want to do is to
     * add test recording to each one of those radio/checkboxes in the table.
     * So we basically add to the content of the stringBuffer buffer code
     * to occur after each radio/checkbox in this table.
     *
     * @param stringBuffer where to insert the necessary code, which is the content from the
     *  handler which is rendering the table of radio/checkboxes.
     * @param eventType the native browser name for the event- e.g. "click", "onchange", etc.
     * @param clientScript the JavaScript code to insert for test recording - e.g. "clickRecord"
     * @param eventArgs the arguments to insert with the JavaScript test recording call -
     *  e.g. "this"
     */
    protected void renderClientEventTestRecordingCall(StringBuffer stringBuffer,
                                                      String eventType,
                                                      String clientScript,
                                                      String eventArgs)
    {
        // only insert the test recording code if it's currently being recorded
        if (TestStepRecorder.isRecording())
        {
            Control control = getControl();
            // The number comes from a static generator, so each marker id and wrapper function
            // name is distinct within the page.
            String spanId = "spanMarker_" + generateSpanMarkerNumber();
            String recordWrapperFunctionName = "recordWrapper_" + spanId;
            stringBuffer.append("<span id='");
            // The empty span marks the position right after the widget just written, so the script
            // can find it through previousSibling.
            stringBuffer.append(spanId); stringBuffer.append("'/>");
            stringBuffer.append("<script>");
            stringBuffer.append("function ");
            stringBuffer.append(recordWrapperFunctionName);
            stringBuffer.append("(){"); // function params go here
            stringBuffer.append("recordClientEvent(");
            stringBuffer.append("\"");
            stringBuffer.append(control.getTestId());
            stringBuffer.append("\", ");
            stringBuffer.append("\"");
            stringBuffer.append(clientScript);
            stringBuffer.append("\",");
            // eventArgs is inserted raw as script, not quoted.
            stringBuffer.append(eventArgs);
            stringBuffer.append("); ");
            stringBuffer.append("}");
            stringBuffer.append("var elem = document.getElementById('");
            stringBuffer.append(spanId);
            // The span must directly follow the radio or checkbox element, or previousSibling
            // points at the wrong node.
            stringBuffer.append("').previousSibling;");
            stringBuffer.append("var eventTarget = wdk.events.getEventTarget(elem);");
            stringBuffer.append("eventTarget.addEventListener('");
            stringBuffer.append(eventType);
            stringBuffer.append("',");
            stringBuffer.append(recordWrapperFunctionName);
            stringBuffer.append(",false);");
            stringBuffer.append("</script>");
        }
    }

    /**
     * Returns whether this control can issue re-render client events.
     *
     * @return True
     */
    public boolean canReRenderAsEventSource()
    {
        return true;
    }

    /**
     * Test recording is rendered per item by the four-argument variant, so nothing is rendered here.
     */
    protected void renderClientEventTestRecordingCall(StringBuffer stringBuffer, String eventType)
    {
    }

    /**
     * Generates for the XForms select control JavaScript to setup server events for the XForms
     * event xforms-value-changed.
     *
     * @param buffer the buffer to append the attribute to.
     * @param tag the attribute name of the event, onchange or onclick.
     */
    protected void renderOnChangeJavaScript(StringBuffer buffer, String tag)
    {
        Control ctl = getControl();
        if(ctl instanceof XFormsControl)
        {
            XForms xForms = (XForms)getForm().getControl(getXFormsId());
            AbstractFormControl abstractChibaControl = xForms.getXFormsElementById(getXFormsElementId());
            String xformAction = abstractChibaControl.getAction();

            String validationHandler = ((XFormsControl)ctl).getValueChangeJSFunction();

            if(!StringUtility.isEmptyOrNull(validationHandler))
            {
                buffer.append(" ");
                buffer.append(tag);
                buffer.append("='");
                // Wraps the whole attribute in single quotes, so the inner strings use double
                // quotes.
                buffer.append("setKeys(event);");
                buffer.append("XFormsValidator");
                buffer.append(".");
                buffer.append("run");
                buffer.append("(this,");
                buffer.append("\"");
                // Arguments are the element, the custom message flag, the handler name, the
                // element id, then the server call or an empty string.
                buffer.append(Boolean.toString(m_showCustomErrMsg));
                buffer.append("\", ");
                buffer.append("\"");
                buffer.append(SafeHTMLString.escapeText(validationHandler));
                buffer.append("\", ");
                buffer.append("\"");
                buffer.append(SafeHTMLString.escapeText(getXFormsElementId()));
                buffer.append("\", ");

                //register server event to be fired after validation with final val
                if("xforms-value-changed".equals(xformAction))
                {
                    // The server post is passed as text to the validator so it is fired only after
                    // validation with the final value.
                    String serverEvent = getValueChangedEventServerCall(xformAction, ctl);
                    buffer.append("\"");
                    buffer.append(SafeHTMLString.escapeText(serverEvent));
                    buffer.append("\"");
                }
                else
                    buffer.append("\"\"");

                buffer.append(");");
                buffer.append("' ");
            }
            else if("xforms-value-changed".equals(xformAction))
            {
                buffer.append(" ");
                buffer.append(tag);
                buffer.append("='");
                buffer.append("setKeys(event);");
                buffer.append(SafeHTMLString.escapeText(getValueChangedEventServerCall(xformAction, ctl)));
                buffer.append("' ");
            }
        }
    }

    private String getValueChangedEventServerCall(String action, Control ctl)
    {
        StringBuilder buff = new StringBuilder();
        if("xforms-value-changed".equals(action))
        {
            buff.append("xformsPostInlineServerEvent");
            buff.append("(this, ");
            // Arguments: top form name, source control, handler control and the fixed handler
            // method name onInputChange.
            buff.append("'").append(getControl().getForm().getTopForm().getElementName()).append("',");
            buff.append("'").append(ctl.getElementName()).append("',");
            buff.append("'").append(getControl().getElementName()).append("',");
            buff.append("'").append("onInputChange").append("'");
            buff.append(");");
        }

        // Returns an empty string for any action other than xforms-value-changed.
        return buff.toString();
    }

    private static SequentialNumberGenerator g_numberGenerator = new SequentialNumberGenerator();

    /**
     * Generates a unique representation for a span marker number.
     *
     * @return The generated span marker long number.
     */
    protected long generateSpanMarkerNumber()
    {
        return g_numberGenerator.generate();
    }

}
