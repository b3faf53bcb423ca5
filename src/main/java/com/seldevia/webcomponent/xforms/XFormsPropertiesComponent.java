/*
 * Properties form component that keeps the base title string and forces read-only mode from the
 * object's permit and checkout state, deferring to the base rule otherwise.
 */
package com.seldevia.webcomponent.xforms;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;

public class XFormsPropertiesComponent extends XFormsComponent
{
    @Override
    protected boolean overwriteString(String elementName)
    {
        // Every element except MSG_TITLE may be overwritten.
        return !elementName.equals("MSG_TITLE");
    }

    /**
     * A missing or non-sysobject id uses the base rule. A permit below 6 forces read-only. An
     * object that is not checked out, or for which isCheckedOutBy(null) holds, uses the base rule,
     * and any other checkout forces read-only.
     */
    @Override
    protected void initReadOnly(ArgumentList args) throws DfException {
        String objectId = args.get("objectId");
        IDfPersistentObject object = getDfSession().getObject(new DfId(
            objectId));
        if ((object == null) || (!(object instanceof IDfSysObject))) {
            super.initReadOnly(args);
        }
        else if (((IDfSysObject)object).getPermit() < 6) {
            this.m_isReadOnly = true;
        }
        else if ((!((IDfSysObject)object).isCheckedOut()) || (((IDfSysObject)object).isCheckedOutBy(null)))
            super.initReadOnly(args);
        else
            this.m_isReadOnly = true;
    }
}
