package com.seldevia.web.formext.component;

import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Completion listener of an action run by an inline request: it passes each completion on to the
 * wrapped listener (if any) and keeps the inline return data of the completions (the
 * RESPONSE_DATA entry of their completion arguments), which is sent back to the client.
 */
public class CallbackDoneListenerWrapper implements IActionCompleteListener
{
    private IActionCompleteListener m_listener;
    private List m_returnArgs = new ArrayList();

    /**
     * @param listener the wrapped listener, may be null
     */
    public CallbackDoneListenerWrapper(IActionCompleteListener listener)
    {
        m_listener = listener;
    }

    public void onComplete(String strAction, boolean bSuccess, Map completionArgs)
    {
        if (completionArgs != null)
        {
            // Only non-null data is kept, so the list can be shorter than the number of
            // completions.
            Object data = completionArgs.get(ActionService.INLINE_ACTION_DATA);
            if (data != null)
                m_returnArgs.add(data);
        }
        // The data is recorded before delegating, so it is kept even if the wrapped listener
        // throws.
        if (m_listener != null)
            m_listener.onComplete(strAction, bSuccess, completionArgs);
    }

    /**
     * Returns the inline return data of the completions, in completion order.
     */
    public List getReturnArgs()
    {
        // Returns the live list, not a copy; changes by the caller change what is sent back.
        return m_returnArgs;
    }
}
