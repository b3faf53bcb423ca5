/*
 * Fills the custom room_status attribute of a record set with each object's governing room id.
 * getData collects the r_object_id values and queries the repository in batches for the governance
 * attribute. For each returned row, it writes the result of Governance.getRoomId into the
 * record-set row whose id matches.
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomAttributeDataHandler implements ICustomAttributeDataHandler
{
  public static final String ATTRIBUTE_NAME = "room_status";
  private static final String OBJECT_ID = "r_object_id";

  /**
   * These are the attributes the record set must supply; getRequiredAttributes returns a copy so
   * callers cannot change this shared array.
   */
  private static String[] mg_ReqAttributes = new String[] {
    OBJECT_ID, ATTRIBUTE_NAME };

  public RoomAttributeDataHandler()
  {
    // do nothing
  }

  public void getData(IDfSession session, ICustomAttributeRecordSet recordSet)
  {

    // Get a list of object IDs we are retrieving rooms for
    String[] objectIds = recordSet.getAttributeValues(OBJECT_ID);
    List objIds = new ArrayList(objectIds.length);
    for (int i = 0; i < objectIds.length; i++)
    {
      objIds.add(i, objectIds[i]);
    }

    try
    {
      // Query in batches of 250 ids per IN clause
      for (int idx = 0; idx < objIds.size(); idx += 250)
      {
        // Batches of 250 ids keep each IN clause bounded; for example, 600 ids run three queries
        // starting at offsets 0, 250 and 500.
        StringBuffer statement = new StringBuffer(50);
        // Selects the same attribute Governance reads, so each result row can be passed straight
        // to Governance.getRoomId.
        statement.append("select ").append(Governance.getGovernanceAttributeName(session)).append(",r_object_id")
          .append(" from dm_sysobject(All) where");
        statement.append(DocbaseQueryUtil.getObjectIdsInClause(objIds, idx, 250));
        statement.append(" order by r_object_id");

        IDfQuery docbaseQuery = DfcUtils.getClientX().getQuery();
        docbaseQuery.setDQL(statement.toString());
        IDfCollection results = docbaseQuery.execute(session, IDfQuery.DF_READ_QUERY);

        try
        {
          while (results.next())
          {
            int row = recordSet.getRow(OBJECT_ID, results.getString(OBJECT_ID));
            // An ungoverned object gets the string form of the null id.
            recordSet.setCustomAttributeValue(row, ATTRIBUTE_NAME, Governance.getRoomId(results).toString());
          }
        }
        finally
        {
          // Closing in finally frees the collection even when reading a row fails.
          results.close();
        }
      }
    }
    catch (DfException ex)
    {
      throw new WrapperRuntimeException(ex);
    }
  }

  public String[] getRequiredAttributes()
  {
    return (String[]) mg_ReqAttributes.clone();
  }
}
