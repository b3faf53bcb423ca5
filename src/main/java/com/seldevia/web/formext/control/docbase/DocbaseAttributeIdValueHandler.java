/*
 * Writes form input into an id-valued attribute of a DocbaseObject's persistent object. The input
 * can be an id string, a user or group name, or an array of ids.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

public class DocbaseAttributeIdValueHandler
    implements IDocbaseAttributeSetValueHandler
{

    public DocbaseAttributeIdValueHandler()
    {
    }

    /**
     * Never marks an attribute read-only.
     */
    public boolean isAttributeReadOnly(String attributeName, DocbaseObject doc)
    {
        return false;
    }

    public void setAttributeValue(String attributeName, com.seldevia.web.formext.control.docbase.IDocbaseAttributeSetValueHandler.IValue value, DocbaseObject doc)
        throws DfException
    {
        IDfPersistentObject dfObject = doc.getDfObject();
        if(value.getString() != null && value.getString().length() > 0)
        {
            // When getType() returns 3, the string is used directly as an id; any other type is
            // treated as a name to resolve.
            if(value.getType() == 3)
            {
                dfObject.setId(attributeName, new DfId(value.getString()));
            } else
            {
                // Resolves the name as a user first, then as a group by display name. If neither
                // exists, the attribute is set to DF_NULLID rather than left unchanged.
                String loginName = value.getString();
                IDfSession sess = doc.getDfSession();
                IDfUser dfUser = sess.getUser(loginName);
                IDfId id = DfId.DF_NULLID;
                if(dfUser != null)
                    id = dfUser.getObjectId();
                else
                {
                    // The name goes through DfUtil.escapeQuotedString before it is placed inside
                    // the quoted qualification.
                    IDfGroup dfGroup = (IDfGroup)sess.getObjectByQualification("dm_group where group_display_name='" + DfUtil.escapeQuotedString(loginName) + "'");
                    if(dfGroup != null)
                        id = dfGroup.getObjectId();
                }
                dfObject.setId(attributeName, id);
            }
        } else
        if(value.getStringArray() != null)
        {
            dfObject.removeAll(attributeName);
            String values[] = value.getStringArray();
            String objId;
            for(int i = 0; i < values.length; i++)
            {
                objId = values[i];
                dfObject.appendId(attributeName, new DfId(objId));
            }

        }
    }
}
