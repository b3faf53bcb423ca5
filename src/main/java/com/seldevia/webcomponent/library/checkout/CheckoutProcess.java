/*
 * Checks out the one repository object whose id arrives as the "objectId" argument. onInit stores
 * that id, and onCheckout passes it with the current session to the static checkout, which builds
 * a checkout operation, adds the loaded object and runs it before the component returns.
 */
package com.seldevia.webcomponent.library.checkout;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfCheckoutOperationInternal;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

public class CheckoutProcess extends Component
{
    public void onInit(ArgumentList args)
    {
        m_processId = args.get("objectId");
        super.onInit(args);
    }

    public void onCheckout(Control control, ArgumentList args)
    {
        checkout(getDfSession(), m_processId);
        setComponentReturn();
    }

    public static boolean checkout(IDfSession dfSession, String processId)
    {
        try {
            IDfCheckoutOperation op = DfcUtils.getClientX().getCheckoutOperation();
            // The file-name flag can only be set through the internal interface, so other
            // operation types check out without it.
            if (op instanceof IDfCheckoutOperationInternal) {
                ((IDfCheckoutOperationInternal)op).enableI18NSafeFileName(true);
            }
            IDfSysObject sysobj = (IDfSysObject)dfSession.getObject(new DfId(processId));
            op.add(sysobj);
            op.execute();
            // Failures surface as a WrapperRuntimeException, so this method never returns false.
            return true;
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
    }

    protected String m_processId = null;
}
