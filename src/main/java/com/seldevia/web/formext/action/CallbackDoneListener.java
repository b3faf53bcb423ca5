/*
 * Completion listener that, on onComplete, reflectively calls the named method on its component
 * with the action name, the success flag and the callback context.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.component.Component;

import java.util.Map;

/**
 * An action completion listener that simply dispatches, as a bound method invocation,
 * the requested onComplete callback.
 * @see com.seldevia.web.formext.action.ActionService
 */
public final class CallbackDoneListener implements IActionCompleteListener
{
    private Component m_comp = null;
    private String m_strOnComplete = null;


    public CallbackDoneListener(Component comp, String strOnCompleteCallback)
    {
        m_comp = null;
        m_strOnComplete = null;
        m_comp = comp;
        m_strOnComplete = strOnCompleteCallback;
    }

    public void onComplete(String strAction, boolean bSuccess, Map ctxCallback)
    {
        // The target method must declare String, primitive boolean and Map, because Boolean.TYPE
        // names the primitive type; the flag is boxed only so it can travel in the Object array.
        FormProcessor.invokeMethod(m_comp, m_strOnComplete, new Class[] {
            java.lang.String.class, Boolean.TYPE, java.util.Map.class
        }, new Object[] {
            strAction, Boolean.valueOf(bSuccess), ctxCallback
        });
    }
}
