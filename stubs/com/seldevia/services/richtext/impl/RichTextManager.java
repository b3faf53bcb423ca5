// Stand-in for the rich text service library: finds and makes the rich text values of objects.
package com.seldevia.services.richtext.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextManager;

/**
 * The rich text of a property of an object is the dmc_richtext object whose rt_object_id is the object and
 * rt_property the property.
 */
public class RichTextManager extends AbstractService implements IRichTextManager
{
    public static final String TYPE = "dmc_richtext";

    public IRichText getRichText(String propertyName, IDfId objectId) throws DfException
    {
        IDfSession session = session(objectId);
        IDfSysObject o = (IDfSysObject) Dql.first(session, TYPE + " where rt_object_id = ? and rt_property = ?", objectId, propertyName);
        return (o == null) ? null : new RichText(o);
    }

    /** A new (or the existing) rich text of a property; it is saved when its content is set. */
    public IRichText createRichText(String propertyName, IDfSysObject object) throws DfException
    {
        IDfSession session = object.getSession();
        IDfSysObject o = (IDfSysObject) Dql.first(session, TYPE + " where rt_object_id = ? and rt_property = ?", object.getObjectId(), propertyName);
        if (o == null)
        {
            o = (IDfSysObject) session.newObject(TYPE);
            o.setObjectName(propertyName);
            o.setId("rt_object_id", object.getObjectId());
            o.setString("rt_property", propertyName);
        }
        return new RichText(o);
    }
}
