package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionListener;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.util.ActionValidationProducerInstantiator;
import com.seldevia.web.test.validation.ITestStepActionValidationProducer;

import java.util.Map;

/**
 * ValidationActionListenerWrapper wraps action listeners with
 * action validation producers produced by the
 * ActionValidationProducerInstantiator.
 *
 * If an application already has an action complete listener, then
 * you can install it with setActionCompleteListener(listener) to allow
 * it to recieve complete events in addition to the validation step.
 *
 */
class ValidationActionListenerWrapper implements IActionListener, IActionCompleteListener
{
    /**
     * Constructor.
     */
    ValidationActionListenerWrapper()
    {
        super();
    }

    /**
     * Provide an existing action listener to receive on complete events.
     *
     * @param listener an existing action listener to receive on complete
     *        events, if available.
     */
    void setActionCompleteListener(IActionCompleteListener listener)
    {
        m_existingActionCompleteListener = listener;
    }

    /*****************************************
     *    implementing IActionListener       *
     *****************************************/

    /* (non-Javadoc)
     * @see com.seldevia.web.formext.action.IActionListener#onPreAction(java.lang.String, com.seldevia.web.common.ArgumentList, com.seldevia.web.formext.config.Context, com.seldevia.web.form.Form)
     */
    public void onPreAction(
            String action,
            ArgumentList args,
            Context context,
            Form form)
    {
        // The producer is created only on the first pre-action and is then reused. Later actions
        // with other names go to that same producer. If the instantiator returns null, every
        // callback below does nothing.
        if (m_validationProducer == null)
            m_validationProducer =
                ActionValidationProducerInstantiator.instantiateRecorder(action);

        if (m_validationProducer != null)
            m_validationProducer.onPreAction(action, args, context, form);
    }

    /* (non-Javadoc)
     * @see com.seldevia.web.formext.action.IActionListener#onPostAction(java.lang.String, com.seldevia.web.common.ArgumentList, com.seldevia.web.formext.config.Context, com.seldevia.web.form.Form)
     */
    public void onPostAction(
            String action,
            ArgumentList args,
            Context context,
            Form form)
    {
        // A post-action that comes before any pre-action has created a producer is ignored.
        if (m_validationProducer != null)
            m_validationProducer.onPostAction(action, args, context, form);
    }

    /*****************************************
     *    implementing IActionCompleteListener  *
     *****************************************/

    /* (non-Javadoc)
     * @see com.seldevia.web.formext.action.IActionCompleteListener#onComplete(String, boolean, Map)
     */
    public void onComplete(
            String action,
            boolean success,
            Map results)
    {
        // The listener that was already installed is notified before the validation producer, so
        // the application sees completion first.
        if (m_existingActionCompleteListener != null)
            m_existingActionCompleteListener.onComplete(action, success, results);

        if (m_validationProducer != null)
            m_validationProducer.onComplete(action, success, results);
    }

    /**
     * Return the action validation producer.
     */
    public ITestStepActionValidationProducer getTestStepActionValidationProducer()
    {
        // Returns null if no pre-action has run or if the instantiator returned null.
        return m_validationProducer;
    }

    /***************************************
     *    private fields                   *
     ***************************************/
    private IActionCompleteListener m_existingActionCompleteListener = null;
    private ITestStepActionValidationProducer m_validationProducer = null;
}
