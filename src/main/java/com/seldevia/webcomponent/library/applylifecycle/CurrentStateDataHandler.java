/*
 * Supplies the custom current_state_name column for data-bound lists. It fills the column from the
 * state_name that the shared lifecycle helper looks up for each row's object id.
 */
package com.seldevia.webcomponent.library.applylifecycle;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;

public class CurrentStateDataHandler implements ICustomAttributeDataHandler
{

    public CurrentStateDataHandler()
    {
    }

    public void getData(IDfSession session, ICustomAttributeRecordSet aRecordSet)
    {
        // The record set column and the query column have different names, so both are passed.
        LifecycleDataHandlerHelper.getData(session, aRecordSet,
                "current_state_name", "state_name");
    }

    public String[] getRequiredAttributes()
    {
        // The static array is cloned so callers cannot change the list that other calls share.
        return (String[]) CurrentStateDataHandler.mg_ReqAttributes.clone();
    }

    public static final String ATTRIBUTE_NAME = "current_state_name";
    private static final String OBJECT_ID = "r_object_id";
    private static String mg_ReqAttributes[] =
    { OBJECT_ID, ATTRIBUTE_NAME };

}
