/*
 * Supplies the custom lifecycle_name column for data-bound lists. It uses the shared lifecycle
 * helper, which looks up the name of the policy attached to each row's object.
 */
package com.seldevia.webcomponent.library.applylifecycle;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;

public class LifecycleNameDataHandler implements ICustomAttributeDataHandler
{

    public LifecycleNameDataHandler()
    {
    }

    public void getData(IDfSession session, ICustomAttributeRecordSet aRecordSet)
    {
        // The policy's object_name from the query becomes the lifecycle_name value.
        LifecycleDataHandlerHelper.getData(session, aRecordSet,
                "lifecycle_name", "object_name");
    }

    public String[] getRequiredAttributes()
    {
        // A clone is returned so the shared static array stays unchanged.
        return (String[]) LifecycleNameDataHandler.mg_ReqAttributes.clone();
    }

    public static final String ATTRIBUTE_NAME = "lifecycle_name";
    private static final String OBJECT_ID = "r_object_id";
    private static String mg_ReqAttributes[] =
    { OBJECT_ID, ATTRIBUTE_NAME };
}
