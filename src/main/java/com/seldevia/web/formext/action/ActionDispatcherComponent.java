/*
 * Runs one named action inside a page request and reports the outcome in its "statusmessage"
 * label. onInit builds the action arguments from every request parameter except "action", and
 * doExecute resolves the definition, checks its preconditions, then executes it. When a test case
 * processor is in service, or a step recorder is recording, their listeners are registered only
 * for the duration of the execute call. getParameterNames exposes the same request-derived names
 * alongside the declared ones.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletRequest;

public class ActionDispatcherComponent extends Component
{

    public static final String CONTROL_STATUSMSG = "statusmessage";
    private static final String ARG_ACTION = "action";

    public ActionDispatcherComponent()
    {
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // The servlet supplies this as the action query parameter of the include URL it builds.
        String action = arglist.get("action");
        ArgumentList args = new ArgumentList();
        ServletRequest req = getPageContext().getRequest();
        String argnames[] = getActionArgumentNames();
        for(int i = 0; i < argnames.length; i++)
        {
            String name = argnames[i];
            // getParameter yields only the first value, so a parameter sent several times
            // contributes one value.
            String value = req.getParameter(name);
            args.add(name, value);
        }

        Context context = getContext();
        // Only success is reported here; each failure message is set inside doExecute.
        if(doExecute(action, args, context, this))
            setStatusMessage("MSG_EXECUTED_SUCCESSFULLY", action, context);
    }

    protected boolean doExecute(String action, ArgumentList args, Context ctx, Component comp)
    {
        boolean bRet = false;
        // A null definition means nothing matched the name, arguments and context; the message is
        // then "cannot locate" and no precondition is checked.
        ActionService.ActionDef ad = ActionService.getActionDef(action, args, ctx);
        if(ad == null)
        {
            setStatusMessage("MSG_CANNOT_LOCATE", action, ctx);
        } else
        if(!ActionService.queryExecute(ad, args, ctx, comp))
        {
            setStatusMessage("MSG_CANNOT_EXECUTE", action, ctx);
        } else
        {
            IActionListener lsnr = null;
            IActionCompleteListener lsnrDone = null;
            // The test case processor takes priority over the recorder. The recorder logs the
            // action whenever it is recording, but supplies listeners only when it is also
            // recording config.
            if(TestCaseProcessor.inService())
            {
                TestCaseProcessor tcProcessor = TestCaseProcessor.getInstance();
                tcProcessor.getClientEventJavaScript(this);
                lsnr = tcProcessor.getActionListener();
                lsnrDone = tcProcessor.getActionCompleteListener(null);
            } else
            if(TestStepRecorder.isRecording())
            {
                TestStepRecorder tstr = TestStepRecorder.getInstance();
                tstr.onExecuteAction(action, true);
                if(TestStepRecorder.isRecordingConfig())
                {
                    lsnr = tstr.getActionListener();
                    lsnrDone = tstr.getActionCompleteListener(null);
                }
            }
            if(lsnr != null)
                ActionService.addActionListener(lsnr, 1);
            // Registration and removal use the same arguments, and the finally block makes sure
            // the listener is removed even if execute throws, so it cannot stay attached for later
            // actions.
            try
            {
                bRet = ActionService.execute(ad, args, ctx, comp, lsnrDone);
            }
            finally
            {
                if(lsnr != null)
                    ActionService.removeActionListener(lsnr, 1);
            }
            if(!bRet)
                setStatusMessage("MSG_EXECUTE_FAILED", action, ctx);
        }
        return bRet;
    }

    public final String[] getParameterNames()
    {
        String declaredNames[] = super.getParameterNames();
        String actionArgumentNames[] = getActionArgumentNames();
        // Declared names come first, then request-derived names, with no duplicate removal. For
        // example, 2 declared names plus a request carrying a, b and action give {d1, d2, a, b}.
        String parameterNames[] = new String[declaredNames.length + actionArgumentNames.length];
        System.arraycopy(declaredNames, 0, parameterNames, 0, declaredNames.length);
        System.arraycopy(actionArgumentNames, 0, parameterNames, declaredNames.length, actionArgumentNames.length);
        return parameterNames;
    }

    protected void setStatusMessage(String strMsg, String action, Context ctx)
    {
        // The resource string receives {0} as the action name and {1} as the context's text.
        String resString = getString(strMsg, new Object[] {
            action, ctx.toString()
        });
        Label statusLabel = (Label)getControl("statusmessage", Label.class);
        statusLabel.setLabel(resString);
    }

    /**
     * Collects request parameter names in enumeration order, skipping "action"; the capacity of 5
     * only sizes the list at first.
     */
    private String[] getActionArgumentNames()
    {
        ArrayList list = new ArrayList(5);
        Enumeration paramNames = getPageContext().getRequest().getParameterNames();
        do
        {
            if(!paramNames.hasMoreElements())
                break;
            String name = (String)paramNames.nextElement();
            if(!name.equals("action"))
                list.add(name);
        } while(true);
        return (String[])(String[])list.toArray(new String[list.size()]);
    }
}
