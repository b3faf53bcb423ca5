package com.seldevia.web.test.recorder;

import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

/**
 * Generates steps for client side control event for recording.
 * 
 */
public class ClientSideControlEventProducer implements IClientUserEventProducer
{
    /**
     * Name of the client side control event.
     */
    public static final String CLIENT_SIDE_CONTROL_EVENT = "__ClientSideControlEvent";
    /**
     * Mark the start of a substitution variable whose value is typed by user on the client side.
     */
    public static final String START_SUBSTITUTION_KEY = "<substitutable://>";

    /**
     * Mark the end of a substitution variable whose value is typed by user on the client side.
     * This marker is used to locate the index of text that is typed on the client side by user and replace it
     * with "getVariable(name_of_previous_saved_variable_value)".
     */
    public static final String END_SUBSTITUTION_KEY = "<//:substitutable>";

    /**
     * Base variable name for client side control event event args. This is consumed by the variable manager's
     * getUniqueVariableName to make a unique variable name.
     */
    private static final String BASE_VARIABLE_NAME = "clientSideValue";

    public String[] produce(String testCaseName, PrintWriter output, IEventStore eventStore, String frameName)
    {
        String[] strArray = null;
        IEventStore.ClientUserEvent clientEvent = eventStore.getCurrentUserEvent(this);
        String evtName = clientEvent.getEventName();
        // Only the client side control event is handled; any other name, or empty args, returns
        // null and leaves the event in the store.
        if (evtName != null && evtName.equals(CLIENT_SIDE_CONTROL_EVENT))
        {
            String evtArgs = clientEvent.getEventArgs();
            if (evtArgs != null && evtArgs.length() > 0)
            {
                String substitutedText = substituteValues(evtArgs);
                String qualifiedText = null;
                // If the event occurs on a control in another component, the invocation is wrapped
                // so that it runs in the frame of that component.
                if (!((clientEvent.getComponent()).getId().equals(testCaseName)))
                {
                    qualifiedText = EventProducerHelper.wrapFrameClientEvent(clientEvent, substitutedText);
                }
                else
                {
                    qualifiedText = substitutedText;
                }
                strArray = new String[1];
                strArray[0] = qualifiedText;
                // Consumed only after a step string has been built.
                eventStore.handleCurrentEvent();
            }
        }
        return strArray;
    }

    /**
     * When typing in the text field on a client side control, user typed text can not be substituted the way it is
     * done on server side controls. In order to replace the typed text with previous saved variable, the original
     * text has to be wrapped with START_SUBSTITUTION_KEY and END_SUBSTITUTION_KEY. This method finds these
     * marks and replaces the original typed text with "getVariable(name_of_previously_saved_variable)" and stores the
     * original text in the variable map.
     * 
     * @param origText the text which contains START_SUBSTITUTION_KEY and END_SUBSTITUTION_KEY.
     * @return the text with substitution.
     */
    private String substituteValues(String origText)
    {
        String resultText = origText;
        // Outside configuration recording the markers are left in the text untouched.
        if (!TestStepRecorder.isRecordingConfig())
        {
            return resultText;
        }
        int startIndex = origText.indexOf(START_SUBSTITUTION_KEY);
        if (startIndex != -1)
        {
            // The end marker is searched from the start marker on, so an end marker before the
            // first start marker is ignored.
            int endIndex = origText.indexOf(END_SUBSTITUTION_KEY, startIndex);
            if (endIndex != -1)
            {
                int origTextLen = origText.length();
                StringBuffer substitutedText = new StringBuffer(origTextLen);

                // parse old values from event args.
                String preText = origText.substring(0, startIndex);
                String userTypedText = origText.substring(startIndex + START_SUBSTITUTION_KEY.length(), endIndex);
                String postText = origText.substring(endIndex + END_SUBSTITUTION_KEY.length(), origTextLen);

                // generate new values for event args
                TestStepRecorder testRecorder = TestStepRecorder.getInstance();
                // Each marked segment gets its own unique name, so repeated segments do not
                // overwrite each other's saved values.
                String variableName = testRecorder.getVariableManager().getUniqueVariableName(BASE_VARIABLE_NAME);
                substitutedText.append(preText);
                substitutedText.append("getVariable(");
                substitutedText.append(EventProducerHelper.quote(variableName));
                substitutedText.append(")");

                testRecorder.getVariableManager().saveVariableValue(variableName, userTypedText);

                if (postText != null && postText.length() > 0)
                {
                    // Recursion handles further marked segments in the remaining text; an
                    // unmatched start marker there is kept as plain text.
                    substitutedText.append(substituteValues(postText));
                }
                resultText = substitutedText.toString();
            }
        }
        return resultText;
    }
}
