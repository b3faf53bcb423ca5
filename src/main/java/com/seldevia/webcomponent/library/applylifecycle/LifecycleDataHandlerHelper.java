/*
 * Fills a lifecycle-related custom attribute for every row of a record set. It reads the rows'
 * object ids and queries the policy and current state of those objects in fixed-size batches. Each
 * matching value is written back into the row that has the same id. The two data handlers reuse
 * it, each naming the record set attribute and the query column it wants.
 */
package com.seldevia.webcomponent.library.applylifecycle;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDataHandlerHelper
{

    public static void getData(IDfSession session, ICustomAttributeRecordSet recordSet,
            String aAttrName, String aDQLAttributeName)
    {
        // The ids are copied into a List because the IN-clause helper below takes a list plus an
        // offset and a window.
        String ids[] = recordSet.getAttributeValues("r_object_id");
        List idList = new ArrayList(ids.length);
        for (int i = 0; i < ids.length; i++)
        {
            idList.add(i, ids[i]);
        }

        try
        {
            // ids are queried in batches of this size
            int windowSize = 250;
            // For example, 600 ids run three queries, with windows starting at 0, 250 and 500.
            for (int i = 0; i < idList.size(); i += windowSize)
            {
                StringBuffer queryBuf = new StringBuffer(50);
                queryBuf.append("SELECT b.r_object_id, a.state_name, a.object_name");
                queryBuf.append(" FROM dm_policy(all) a, dm_sysobject(all) b");
                // The join keeps only objects that have a policy whose state number matches the
                // object's current state; rows for other objects are left without a value.
                queryBuf.append(" WHERE a.r_object_id = b.r_policy_id");
                queryBuf.append(" AND a.i_state_no = b.r_current_state");
                queryBuf.append(" AND b.");
                // Adds the id condition on b for the slice that starts at i and holds at most
                // windowSize ids.
                queryBuf.append(DocbaseQueryUtil.getObjectIdsInClause(idList, i, windowSize));
                queryBuf.append(" ENABLE(row_based)");
                IDfQuery query = DfcUtils.getClientX().getQuery();
                query.setDQL(queryBuf.toString());
                IDfCollection collection = query.execute(session, IDfQuery.DF_READ_QUERY);

                try
                {
                    // Each result row is matched to its record set row by r_object_id. The
                    // requested query column is then stored under aAttrName.
                    for (; collection.next(); recordSet.setCustomAttributeValue(recordSet.getRow(
                            "r_object_id", collection.getString("r_object_id")), aAttrName,
                            collection.getString(aDQLAttributeName)))
                    {
                    }
                }
                finally
                {
                    // The collection is closed even if writing a row throws.
                    collection.close();
                }
            }
        }
        catch (DfException e)
        {
            // getData declares no checked exceptions, so query failures surface as an unchecked
            // wrapper.
            throw new WrapperRuntimeException(e);
        }
    }

    private static final String OBJECT_ID = "r_object_id";
}
