package com.seldevia.web.test.recorder;

import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.validation.ITestStepActionValidationProducer;
import com.seldevia.web.test.validation.ui.ITestStepUIValidationProducer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Stores action and test step validation producers.
 */
class ValidationProducerStore
{
    // ---------------------------------------------------------------------
    // package-level access functionality
    // ---------------------------------------------------------------------


    /**
     * Returns the session scoped map that stores the validation producers.
     * @return ValidationProducerStore the session scoped store
     */
    private static synchronized ValidationProducerStore getStore()
    {
        // Each client session has one store, created on first access and kept in
        // ClientSessionState.
        TransientObjectWrapper wrapper = (TransientObjectWrapper)ClientSessionState.getAttribute(
                TEST_STEP_ACTION_VALIDATION_PRODUCER_STORE);
        ValidationProducerStore store = null;
        if (wrapper != null)
        {
            store = (ValidationProducerStore)wrapper.get();
        }

        if (store == null)
        {
            store = new ValidationProducerStore();
            ClientSessionState.setAttribute(
                    TEST_STEP_ACTION_VALIDATION_PRODUCER_STORE,
                    new TransientObjectWrapper(store));

        }

        return store;
    }
    /**
     * Saves the action validation producer
     *
     * @param stepName The test step guid
     * @param validationProducer The validation producer for the last event that
     *   occurred during the test step.
     */
    static synchronized void saveValidationProducer(
            String stepName, ITestStepActionValidationProducer validationProducer)
    {
        ValidationProducerStore store = getStore();
        // Both save methods share this list. It keeps steps in the order they were first saved,
        // and a step appears only once even when it has both kinds of producer.
        if (!store.m_stepNames.contains(stepName))
            store.m_stepNames.add(stepName);
        // Hashtable throws NullPointerException on a null step name or producer. Saving again for
        // the same step replaces the earlier producer.
        store.m_stepNameToTestStepValidationProducerMap.put(
                stepName, validationProducer);
    }
    
    /**
     * Saves the test step UI validation producers
     *
     * @param stepName The test step guid
     * @param validationProducers The UI validation producers of the test step.
     */
    static synchronized void saveUIValidationProducers(
            String stepName, List validationProducers)
    {
        ValidationProducerStore store = getStore();
        if (!store.m_stepNames.contains(stepName))
            store.m_stepNames.add(stepName);
        // The list given here replaces any earlier list for the step; it is not merged with it.
        store.m_stepNameTotestStepUIValidationProducersMap.put(
                stepName, validationProducers);
    }

    /**
     * Returns a list of all test step names in the map
     */
    static synchronized String[] retrieveAllStepNames()
    {
        List names = getStore().m_stepNames;
        // The array is a copy in first-save order.
        return (String[])names.toArray(new String[0]);
    }
    
    /**
     * Returns a map containing test step mames to validation producer mappings.
     *
     * @return Map a String to ITestStepActionValidationProducer Map
     */
    static synchronized Map retrieveValidationProducers()
    {
        // This is the live map, not a copy. A later clear() also empties the map the caller holds.
        return getStore().m_stepNameToTestStepValidationProducerMap;
    }

    /**
     * Returns a map containing test step mames to UI validation producer list mappings.
     *
     * @return Map a String to List of ITestStepUIValidationProducer Map
     */
    static synchronized Map retrieveUIValidationProducers()
    {
        return getStore().m_stepNameTotestStepUIValidationProducersMap;
    }

    /**
     * Empties the saved action validation producers.
     */
    static synchronized void clear()
    {
        // The collections are cleared in place, so maps returned earlier become empty too.
        ValidationProducerStore store = getStore();
        store.m_stepNames.clear();
        store.m_stepNameToTestStepValidationProducerMap.clear();
        store.m_stepNameTotestStepUIValidationProducersMap.clear();
    }

    /**
     * Get archive of the current state of this store
     *
     * @return Object the current store
     */
    static synchronized Object getArchive()
    {
        // The archive is the live store, not a snapshot. Saves and clears made afterwards also
        // change it.
        return getStore();
    }

    /**
     * Restore the current state of this store
     *
     * @param archive Object representing a snapshot of this store
     */
    static synchronized void restoreArchive(Object archive)
    {
        // Any other object, including null, is rejected.
        if (archive instanceof ValidationProducerStore)
        {
            ClientSessionState.setAttribute(
                    TEST_STEP_ACTION_VALIDATION_PRODUCER_STORE,
                    new TransientObjectWrapper(archive));
        }
        else
            throw new IllegalStateException(
                "ValidationProducerStore.restore can't restore " + 
                "with the specified archive");
    }

    /***************************************
     *    instance variable                *
     ***************************************/

    private Map m_stepNameToTestStepValidationProducerMap =
        new Hashtable();
    
    /**
     * Each map entry holds a List of UI producers, keyed by step name.
     */
    private Map m_stepNameTotestStepUIValidationProducersMap =
        new Hashtable();
    
    private List m_stepNames =
        new ArrayList();

    /***************************************
     *    constants                        *
     ***************************************/

    private static final String TEST_STEP_ACTION_VALIDATION_PRODUCER_STORE =
        "recorderTestStepActionValidationProducerStore";
}
