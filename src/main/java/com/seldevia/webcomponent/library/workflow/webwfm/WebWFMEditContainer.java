/*
 * Checks out the workflow template named by the objectId argument while the edit container
 * initializes, then marks the contained components for editing. The parent init runs in between
 * and creates the JVM check applet through the helper. Any DfException from the checkout is
 * rethrown unchecked, so checkout either returns true or throws.
 */
package com.seldevia.webcomponent.library.workflow.webwfm;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfCheckoutOperationInternal;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.util.DfcUtils;

/**
 * Workflow Manager edit container
 */
public class WebWFMEditContainer extends WebWFMContainer {

    /**
     * workflow template object id
     */
    String m_processId = null;

    /**
     * Checks out the workflow template and, on success, passes the
     * edit flag to the contained components.
     */
    public void onInit(ArgumentList args) {
        m_processId = args.get(WebWFM.PARAM_OBJECT_ID); // workflow template object id

        super.onInit(args);

        // WebWFM.onInit reads this edit flag and leaves view-only mode when it equals "true",
        // ignoring case.
        if (checkout(getDfSession(), m_processId)) {
            getContainedComponentArgs().add(WebWFM.PARAM_EDIT, "true");
        }
    }

    /**
     * Initializes every contained component
     */
    protected void initAllComponents() {
        for (int index = 0; index < getComponentCount(); index++) {
            setCurrentComponent(index);
            initCurrentComponent();
        }
    }

    private static boolean checkout(IDfSession session, String templateId) {
        try {
            IDfCheckoutOperation checkoutOp = DfcUtils.getClientX().getCheckoutOperation();

            // process object id (dm_process)
            DfId pid = new DfId(templateId);

            // The internal interface is tested first, so a checkout operation without it still
            // runs, only without the I18N-safe file name option.
            if (checkoutOp instanceof IDfCheckoutOperationInternal)
                ((IDfCheckoutOperationInternal) checkoutOp).enableI18NSafeFileName(true);

            checkoutOp.add((IDfSysObject) session.getObject(pid));
            checkoutOp.execute();
            return true;
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
    }

}
