package com.seldevia.web.form;

import java.util.Map;

/** Return listener for normal jumps with specified action. */
public final class FormActionReturnListener implements IReturnListener {

    /** Form from which was called initial jump. */
    private Form m_form = null;

    /** Action. */
    private String   m_strAction = null;


    /**
     * Construct action return listener with specified form and action.
     * 
     * @param form Form from which was called initial jump
     * @param action action to be invoked
     */
    public FormActionReturnListener(Form form, String action) {
        m_form = form;
        m_strAction = action;
    }

    /**
     * 
     * @see com.seldevia.web.form.IReturnListener#onReturn(com.seldevia.web.form.Form,
     *      java.util.Map)
     */
    public void onReturn(Form formIn, Map args) {
        // The action method is looked up with a first parameter of the returning form's runtime
        // class and a Map, so its signature must match that exact class.
        FormProcessor.invokeMethod(m_form, m_strAction, new Class[] {
            formIn.getClass(), Map.class }, new Object[] { formIn, args });
    }
}
