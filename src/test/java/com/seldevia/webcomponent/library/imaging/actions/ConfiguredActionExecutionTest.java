package com.seldevia.webcomponent.library.imaging.actions;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.formext.action.IActionCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The configured action's completion as the action service reports it for its target action: the
 * caller's complete listener, which the configured action takes over, hears of the outcome.
 */
public class ConfiguredActionExecutionTest
{
    @Test
    public void callersListenerHearsOfAFailedTargetAction()
    {
        final List<Boolean> heard = new ArrayList<Boolean>();
        ConfiguredActionExecution execution = new ConfiguredActionExecution();
        execution.m_targetAction = "history";
        execution.m_bHasActionCompleteListener = true;
        execution.m_actionCompleteListener = new IActionCompleteListener()
        {
            public void onComplete(String action, boolean success, Map args)
            {
                heard.add(Boolean.valueOf(success));
            }
        };
        Map completion = new HashMap();
        completion.put("success", "false");
        execution.onComplete("history", false, completion);
        assertEquals("[false]", heard.toString());
    }
}
