package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.util.ControlHelper;

import java.util.Iterator;

/**
 * Event Class used for UserEvent that happen on client side.
 */
class ClientUserEvent extends Event implements IEventStore.ClientUserEvent
{
    // id of the enclosing container
    private String m_formId = null;
    /**
     * -1 means no usable test id; parseTestId returns it on bad input and prepare resets to it
     * when no control is found.
     */
    private long m_controlTestId = -1;
    // arguments attached to this event
    private String m_eventArgs = null;

    // Prefix marking the test id of a tree control.
    static final String TREE_TEST_ID_PREFIX = "treeTestId:";
    static final String TREE_FRAME_ARGUMENT = "frameName";

    /**
     * The first registered creator that accepts the arguments wins; the plain ClientUserEvent is
     * used only when none accepts them.
     */
    static ClientUserEvent makeEvent(String formId, String controlTestId, String eventName, String eventArgs)
    {
        ClientUserEvent userEvent = null;
        for (IClientUserEventCreator creator : TestStepRecorder.getClientUserEventCreators())
        {
            if (creator.canCreate(formId, controlTestId, eventName, eventArgs))
            {
                userEvent = creator.create(formId, controlTestId, eventName, eventArgs);
                break;
            }
        }
        if (userEvent == null)
        {
            userEvent = new ClientUserEvent(formId, controlTestId, eventName, eventArgs);
        }
        return userEvent;
    }

    ClientUserEvent()
    {
        super();
    }

    /**
     * Constructor.
     * 
     * @param formId
     *            id of the form that contains the control
     * @param controlTestId
     *            test id of the control associated with this event
     * @param eventName
     *            name of the event
     * @param eventArgs
     *            arguments associated with this event
     */
    ClientUserEvent(String formId, String controlTestId, String eventName, String eventArgs)
    {
        super();
        m_formId = formId;
        // A test id that is not a number yields -1 and records the reason in the event's info.
        m_controlTestId = parseTestId(this, controlTestId, formId);
        m_eventArgs = eventArgs;
        setEventName(eventName);
    }

    /**
     * Convert m_controlTestId to m_control. If impossible, set the info message.
     */
    @Override
    final void prepare()
    {
        // getComponentData returns null for an unknown form id, so componentData is checked
        // before use.
        ComponentManager.ComponentData componentData = ComponentManager.getComponentData(m_formId);
        if (componentData != null)
        {
            setComponent(componentData.getComponent());
            setFrame(componentData.getFrame());
        }

        if (getComponent() == null)
        {
            setInfo("Couldn't find component with id = '" + m_formId + "' for event '" + getEventName() + "'");
        }
        if (m_controlTestId != -1)
        {
            if (getComponent() != null)
            {
                prepareControl();
            }
        }
        else
        {
            // Reports -1 even when the stored reason came from a failed parse; an earlier info
            // message is overwritten.
            setInfo("Specify invalid test id '-1' for event '" + getEventName() + "' in form '" + m_formId + "'");
        }
        if (getControl() == null)
        {
            // Keeps a more specific earlier message instead of this generic one.
            if (getInfo() == null)
            {
                setInfo("Couldn't find control with test id = '" + m_controlTestId + "' for event '" + getEventName() + "' in form '" + m_formId + "'");
            }
            setIsDataBound(false);
            m_controlTestId = -1;
        }
    }

    /**
     * Prepare the associated control.
     */
    protected void prepareControl()
    {
        Control control = null;
        // The component itself may carry the test id, in which case it is the event's control.
        if (m_controlTestId != -1 && getComponent().getTestId() == m_controlTestId)
        {
            control = getComponent();
        }
        else
        {
            control = getTestControlInContainer(getComponent(), m_controlTestId);
        }
        if (control instanceof ActionMultiselectCheckbox)
        {
            // Multiselect checkboxes get their control and arguments from the enclosing
            // multiselect instead of a data binding.
            prepareActionMultiselectCheckbox(control);
        }
        else if (control != null)
        {
            setControl(control);
            isDataBound();
        }
    }

    private void prepareActionMultiselectCheckbox(Control control)
    {
        // An ActionMultiselectCheckbox control is not really bound to a DataStore; it is marked
        // as data bound so it will be handled by BindingNameControlEvent.
        setIsDataBound(true);
        ActionMultiselect actionMultiselect = (ActionMultiselect) ControlHelper.getContainerWithType(control, ActionMultiselect.class);
        if (actionMultiselect != null)
        {
            Control[] checkboxArray = ControlHelper.getControlsWithType(actionMultiselect, ActionMultiselectCheckbox.class);
            // The checkbox index must line up with the index of the multiselect item arguments; a
            // checkbox beyond the argument list gets no control.
            for (int i = 0; i < checkboxArray.length; i++)
            {
                if (checkboxArray[i].isEqualTestId(m_controlTestId))
                {
                    ArgumentList[] argList = actionMultiselect.getMultiselectItemArgs();
                    if (i < argList.length)
                    {
                        // need to remove non-value arguments from the argument list since they would
                        // make BindingNameControlEvent invoke the action.
                        setArgumentList(ControlHelper.selectValidArguments(argList[i]));
                        setControl(control);
                    }
                    // Stops at the first matching test id whether or not arguments existed.
                    break;
                }

            }
            if (getControl() == null)
            {
                setInfo("Couldn't find ActionMultiselectCheckbox control with test id = '" + m_controlTestId + "' in form '" + getComponent().getId() + "'");
            }
        }
        else
        {
            setInfo("Couldn't find ActionMultiselect control in form '" + getComponent().getId() + "'");
        }
    }

    /**
     * Parse test id of this event. If failed, record errors in event's info string.
     * 
     * @param event
     *            event producing errors
     * @param controlTestId
     *            test id string we want to parse
     * @param formId
     *            form id of the event
     * @return the parsed test id
     */
    static long parseTestId(Event event, String controlTestId, String formId)
    {
        long result = -1;
        try
        {
            result = Long.parseLong(controlTestId);
        }
        catch (NumberFormatException nfex)
        {
            if (event != null)
            {
                event.setInfo("Fail to convert test id '" + controlTestId + "' to a long number in form '" + formId + "'");
            }
        }
        return result;
    }

    /**
     * Search a control with given test id in a container. If not found, return null.
     * 
     * @param container
     *            container that contains the control of interest
     * @param testId
     *            test id of the control of interest
     * @return control of interest or null
     */
    static Control getTestControlInContainer(Control container, long testId)
    {
        Control testControl = null;
        Iterator iter = container.getContainedControls();
        // Depth-first search; the first match in iteration order wins and the loop stops once
        // something is found.
        while (testControl == null && iter.hasNext())
        {
            Control control = (Control) iter.next();
            if (control.isEqualTestId(testId))
            {
                testControl = control;
            }
            else
            {
                testControl = getTestControlInContainer(control, testId);
            }
        }
        return testControl;
    }

    /**
     * Search a control with given test id string in the component of a form. If ComponentManager
     * has no data for the form, or no control is found, return null.
     */
    static Control getTestControlInForm(Event event, String formId, String controlTestId)
    {
        ComponentManager.ComponentData componentData = ComponentManager.getComponentData(formId);
        return componentData == null ? null : getTestControlInContainer(componentData.getComponent(), parseTestId(event, controlTestId, formId));
    }

    public String getEventArgs()
    {
        return m_eventArgs;
    }

    /**
     * @return this event's test id
     */
    long getControlTestId()
    {
        return m_controlTestId;
    }

    @Override
    public String toString()
    {
        // Adds the separator only when the base text is non-empty, so no leading newline appears.
        StringBuilder buf = new StringBuilder(super.toString());
        if (buf.length() > 0)
        {
            buf.append('\n');
        }
        buf.append("event args = ").append(getEventArgs());
        return buf.toString();
    }
}
