/*
 * Drives and records paging on a data-bound paging control in generated browser scripts. On
 * replay, a constructor resolves the control by name and occurrence on a component. getJavaScript
 * then turns the stored page either into typing a number into the goto field followed by an Enter
 * keypress, or into a click on the first, previous, next or last button. On recording, produce
 * inspects the event store's current control event and maps its handler name to a page value. It
 * then emits a statement that rebuilds this event, wrapped for another frame when the event came
 * from a different component.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataPaging;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

public class DataPagingEvent extends ClientEvent implements IControlEventProducer
{
    private DataPaging m_dataPaging = null;
    /**
     * Holds either a page number as decimal text or one of the four button constants below.
     */
    private String m_page = null;
    public static final String FIRST_PAGE = "first";
    public static final String PREVIOUS_PAGE = "previous";
    public static final String NEXT_PAGE = "next";
    public static final String LAST_PAGE = "last";
  
    /**
     * Key of the page number in a recorded goto event's argument list.
     */
    private static final String GOTO_PAGE_VALUE = "gotoPage"; 
    /**
     * Sub-element name passed to getElementName to locate the goto text field.
     */
    private static final String GOTOPAGEFIELD = "gotoTxt";

    /**
     * Prefix for recorder variable names that hold page values.
     */
    private static final String DATA_PAGE = "dataPage";

    /**
     * Event type name handed to the helpers that write the replay statement.
     */
    private static final String DATA_PAGING_EVENT = "DataPagingEvent";

    public DataPagingEvent()
    {
    }

    public DataPagingEvent(Component component, String controlName, String page)
    {
        // Targets the first occurrence, index 0, of the named control.
        this(component, controlName, 0, page);
    }

    public DataPagingEvent(Component component, String controlName, int occurrence, String page)
    {
        // A control that cannot be resolved fails here with TestCaseError instead of leaving a
        // null control for getJavaScript.
        m_dataPaging = (DataPaging) ControlHelper.getControl(component, controlName, occurrence);
        if (m_dataPaging == null)
        {
            throw new TestCaseError("Failed to retrieve data paging control " + controlName + " from " + ComponentHelper.getTraceIdentity(component));
        }
        m_page = page;
    }

    public String getJavaScript()
    {
        // a numeric page is typed into the goto field; anything else names a paging button
        int gotoPage;
        try
        {
            gotoPage = Integer.parseInt(m_page);
        }
        catch (NumberFormatException ne)
        {
            // -1 is the marker for a page that is not a number. A page of "3" types 3 into the
            // goto field, while a page of "-1" itself falls through to the button names below and
            // ends in the TestCaseError.
            gotoPage = -1;
        }
        
        if (gotoPage != -1)
        {
            String gotoPageText = m_dataPaging.getElementName(GOTOPAGEFIELD);
            IControlVar gotoPageVar = new ControlByName(gotoPageText);
            ControlSetValueEvent gotoSetValueEvent = new ControlSetValueEvent(gotoPageVar, m_page);
            
            StringBuffer script = new StringBuffer();
            script.append(gotoSetValueEvent.getJavaScript());

            // Internet Explorer gets its own event model (createEventObject and fireEvent), and
            // other browsers get a DOM keypress built with initKeyEvent. Both carry key code 13,
            // Enter, so the field acts on the typed number.
            if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
            {
                script.append("var enterEvent = document.createEventObject();\n");
                script.append("enterEvent.keyCode=13;");
                script.append(gotoPageVar.getName()).append(".fireEvent(\'onKeyPress\', enterEvent);");
            }
            else
            {
                script.append("var enterEvent = document.createEvent(\"KeyEvents\");\n");
                script.append("enterEvent.initKeyEvent(\"keypress\", true, true, document.defaultView, false, false, false, false, 13, 0);\n");
                script.append(gotoPageVar.getName()).append(".dispatchEvent(enterEvent);\n");
            }  
            return script.toString();
        }

        String elementName;
        // The comparison is case-sensitive, so "Next" matches no button and throws.
        if (m_page.equals(DataPagingEvent.FIRST_PAGE))
        {
            elementName = m_dataPaging.getElementName("first");
        }
        else if (m_page.equals(DataPagingEvent.PREVIOUS_PAGE))
        {
            elementName = m_dataPaging.getElementName("previous");
        }
        else if (m_page.equals(DataPagingEvent.NEXT_PAGE))
        {
            elementName = m_dataPaging.getElementName("next");
        }
        else if (m_page.equals(DataPagingEvent.LAST_PAGE))
        {
            elementName = m_dataPaging.getElementName("last");
        }
        else
        {
            throw new TestCaseError("Invalid page specified in DataPagingEvent!");
        }
        ControlByName elementVar = new ControlByName(elementName);
        ControlClickEvent clickEvent = new ControlClickEvent(elementVar);
        return clickEvent.getJavaScript();
   }

    //------------------------------------------------------------------------
    // @see IControlEventProducer#produce(String, PrintWriter, IEventStore, String)
    //------------------------------------------------------------------------
    public String[] produce(String scriptFrameId, PrintWriter out, IEventStore store, String transition)
    {
        // Acts only when the store's pending event is a control event; returning null leaves the
        // event to other producers.
        if (!store.isControlEventCurrent())
            return null;

        String[] scripts = null;

        IEventStore.ControlEvent currentEvent = store.getCurrentControlEvent(this);
        if (currentEvent == null)
            return null;

        Control ctrl = currentEvent.getControl();
        if (ctrl == null
                || !(ctrl instanceof DataPaging))
            return null;

        // The event counts as remote when it came from a component other than the frame running
        // the script, for example component id "list" while scriptFrameId is "main".
        boolean remote = !currentEvent.getComponent().getId().equals(scriptFrameId);

        String cmdScript = null;
        String eventName = currentEvent.getEventName();

        // Event names are compared with the control's configured handler for each paging action,
        // so recording follows whatever handler names the control uses. For goto, the page number
        // is read from the argument list under gotoPage, and the other branches pass the button
        // constant. A name that matches none leaves cmdScript null.
        if (eventName.equals(ctrl.getEventHandlerMethod("onfirstpage")))
            cmdScript = produceEventStatement(out, currentEvent, transition, remote, DataPagingEvent.FIRST_PAGE);
        else if (eventName.equals(ctrl.getEventHandlerMethod("onpreviouspage")))
            cmdScript = produceEventStatement(out, currentEvent, transition, remote, DataPagingEvent.PREVIOUS_PAGE);
        else if (eventName.equals(ctrl.getEventHandlerMethod("onnextpage")))
            cmdScript = produceEventStatement(out, currentEvent, transition, remote, DataPagingEvent.NEXT_PAGE);
        else if (eventName.equals(ctrl.getEventHandlerMethod("onlastpage")))
            cmdScript = produceEventStatement(out, currentEvent, transition, remote, DataPagingEvent.LAST_PAGE);
        else if (eventName.equals(ctrl.getEventHandlerMethod("ongotopage")))
            cmdScript = produceEventStatement(out, currentEvent, transition, remote, 
                                              currentEvent.getArgumentList().get(GOTO_PAGE_VALUE));

        if (cmdScript != null)
        {
            // The event is marked consumed only after a statement was produced, so unmatched
            // events stay in the store.
            store.handleCurrentEvent();
            // Remote statements are wrapped so they run against the frame the event came from.
            if (remote)
                scripts = new String[]{EventProducerHelper.wrapFrameClientEvent(currentEvent, cmdScript)};
            else
                scripts = new String[]{cmdScript};
        }

        return scripts;
    }

    private String produceEventStatement(PrintWriter out, IEventStore.ControlEvent currentEvent, String transition, 
                                         boolean remote, String result)
    {
        String cmdScript;
        String command;

        // While recording configuration, the page value is saved under a fresh variable name
        // starting with dataPage, and the statement reads it back through getVariable("name").
        // Otherwise the value is embedded as a quoted literal.
        if (TestStepRecorder.isRecordingConfig())
        {
            TestStepRecorder recorder = TestStepRecorder.getInstance();

            String varName = recorder.getVariableManager().getUniqueVariableName(DATA_PAGE);
            command = EventProducerHelper.quote(varName);

            recorder.getVariableManager().saveVariableValue(varName, result);

            command = "getVariable(" + command + ")";
        }
        else
        {
            command = EventProducerHelper.quote(result);
        }

        // Remote events go through produceRemoteEvent, which also receives the output writer and
        // transition. Local ones are built against the script variable named component and the
        // control itself.
        if (remote)
            cmdScript = EventProducerHelper.produceRemoteEvent(DATA_PAGING_EVENT,out, currentEvent, transition, command);
        else
            cmdScript = EventProducerHelper.produceNewEvent(DATA_PAGING_EVENT, "component", currentEvent.getControl(), command);
        return cmdScript;
    }}
