/*
 * Runs an XForms component for a workflow and reports back to its caller which trigger ended it.
 * The objectId argument read at init is passed back on submit only, while cancel returns the event
 * name alone.
 */
package com.seldevia.webcomponent.library.workflow.workflowxforms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.xforms.XFormsComponent;

/**
 * Workflow XForms Component
 */
public class WorkflowXFormsComponent extends XFormsComponent
{
    /**
     * Form object id
     */
    private String m_xFormObjId = null;

    /**
     * @see Component#onInit
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        m_xFormObjId = args.get("objectId");
    }

    /**
     * @see XFormsComponent#onSubmitTrigger
     */
    public void onSubmitTrigger(Control ctl, ArgumentList args)
    {
        super.onSubmitTrigger(ctl, args);

        // The caller tells a submit from a cancel by this eventname return value.
        setReturnValue("eventname", ON_SUBMIT_TRIGGER);
        setReturnValue("objectId", m_xFormObjId);
        setComponentReturn();
    }

    /**
     * @see XFormsComponent#onCancelTrigger
     */
    public void onCancelTrigger(Control ctl, ArgumentList args)
    {
        super.onCancelTrigger(ctl, args);

        setReturnValue("eventname", ON_CANCEL_TRIGGER);
        setComponentReturn();
    }

}
