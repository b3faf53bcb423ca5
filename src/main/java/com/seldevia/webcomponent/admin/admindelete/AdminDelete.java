/*
 * Confirms and carries out deletion of one repository object. onInit reads the object's id, name
 * and type from the arguments and shows the name in the object_name label. onCommitChanges then
 * destroys that object through the component's session. A failure to fetch or destroy the object
 * is reported as a non-fatal MSG_COMMIT_ERROR rather than thrown, so the commit still returns
 * true.
 */
package com.seldevia.webcomponent.admin.admindelete;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.control.Label;

/**
 *
 * This is the component class for delete confirmation page.
 *
 */
public class AdminDelete extends AdminDeleteComponent
{

    /**
     * Id of the object to delete, built in onInit from the objectId argument, so onInit must run
     * before onCommitChanges.
     */
    protected IDfId m_objectId = null;

    protected String m_objectName = null;

    public static final String OBJECT_NAME = "object_name";

    public static String TYPE = "";

    /**
     * Initializes the controls.
     *
     * @param args - argument list that contain the objectId of the object to be deleted
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String objectId = args.get("objectId");
        m_objectId = new DfId(objectId);
        m_objectName = args.get("objectname");
        Label nameLabel = (Label) getControl(OBJECT_NAME, Label.class);
        nameLabel.setLabel(args.get("objectname"));
        TYPE = args.get("type");
    }

    /**
     * Deletes the object.
     *
     * @return true
     */
    public boolean onCommitChanges()
    {
        // Returns true even when destroyObject hit an error; that error reaches the user only
        // through the messages set in its catch block.
        destroyObject(m_objectId);
        return true;
    }

    /** Destroy the object. */
    protected void destroyObject(IDfId objectId)
    {
        try
        {
            IDfSession session = getDfSession();
            IDfPersistentObject componentObject = session.getObject(m_objectId);
            componentObject.getType().getName();
            IDfPersistentObject object = session.getObject(objectId);
            // When getObject returns null for the id, nothing is destroyed and no error is raised.
            if (object != null)
            {
                object.destroy();
            }
        }
        catch (DfException e)
        {
            // Both the component's return error and a page message carry MSG_COMMIT_ERROR, so the
            // caller and the user each see the failure.
            setReturnError("MSG_COMMIT_ERROR", null, e);
            ErrorMessageService.getService().setNonFatalError(this, "MSG_COMMIT_ERROR", e);
        }
    }

}
