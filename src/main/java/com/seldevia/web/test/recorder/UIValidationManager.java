package com.seldevia.web.test.recorder;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.test.Trace;
import com.seldevia.web.test.validation.ui.ITestStepUIValidationProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages test step validation data
 *
 */
public class UIValidationManager
{
    /**
     * Places the specified validation producer in the archive list for access upon
     * saving an action.
     *
     * @param guid The guid of the test step associated with the specified
     *  validation producer
     * @param testStepUIValidationProducer The test step UI validation producer
     */
    public static void setTestStepUIValidationProducer(
            String guid, ITestStepUIValidationProducer testStepUIValidationProducer)
    {
        Map stepNameToValidationProducerMap = getTestIdToValidationProducerMap();
        // A second producer for the same guid replaces the first, so there is at most one producer
        // per guid.
        stepNameToValidationProducerMap.put(guid, testStepUIValidationProducer);
    }

    /**
     * Gets the test step UI validation producer associated with the specified guid
     * from the archive list.
     *
     * @param guid The guid of the test step associated with the specified
     *  validation producer
     */
    public static ITestStepUIValidationProducer getTestStepUIValidationProducer(String guid)
    {
        Map stepNameToValidationProducerMap = getTestIdToValidationProducerMap();
        return (ITestStepUIValidationProducer)stepNameToValidationProducerMap.get(guid);
    }

    /**
     * Retrieves all test step UI validation producers from the session scope for access
     * when generating recording files and clears the data from memory.
     *
     * @return All test step UI validation producers
     */
    static List retrieveProducers()
    {
        if (Trace.TESTRECORDER)
            Trace.println("UIValidationManager.retrieveProducers()");

        // values() is a live view of the map. Removing the attribute does not empty the map, so
        // the copy below still holds every producer, in no set order.
        Collection producers = getTestIdToValidationProducerMap().values();
        // After removal, the next access creates a new empty map, so each retrieval hands over the
        // producers only once.
        SessionState.removeAttribute(UI_VALIDATION_DATA);
        return new ArrayList(producers);
    }

    /**
     * Gets the test step UI validation producers from the session.
     *
     * @return the test step UI validation producers
     */
    private static Map getTestIdToValidationProducerMap()
    {
        TransientObjectWrapper archive =
            (TransientObjectWrapper)SessionState.getAttribute(UI_VALIDATION_DATA);
        Map guidToValidationProducerMap = null;
        if (archive != null)
            guidToValidationProducerMap = (Map)archive.get();

        // A missing attribute and a wrapper that yields no map both lead to a new map being stored
        // in the session.
        if (guidToValidationProducerMap == null)
        {
            guidToValidationProducerMap = new HashMap();
            SessionState.setAttribute(
                    UI_VALIDATION_DATA,
                    new TransientObjectWrapper(guidToValidationProducerMap));
        }

        return guidToValidationProducerMap;
    }

    /**
     * Name of data store
     */
    private static final String UI_VALIDATION_DATA = "uiValidationStore";
}
