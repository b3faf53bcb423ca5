package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.IDfSession;

/**
 * Interface implemented by data handlers for custom attributes.
 */
public interface ICustomAttributeDataHandler {

    /**
     * @return a set of attribute names required by the handler.
     */
    public String[] getRequiredAttributes();

    /**
     * Supplies the custom attribute data for the given record set.
     *
     * @param session Current session.
     * @param recordSet A recordset object that wraps the query result.
     */
    public void getData(IDfSession session, ICustomAttributeRecordSet recordSet);

}
