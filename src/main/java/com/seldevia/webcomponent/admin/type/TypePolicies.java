/*
 * Builds the storage-policy grid for one repository type: onInit passes the objectId argument to
 * initDataGrid, which reads the matching dm_type row, follows its info id to an object whose
 * repeating r_supertype values name the type chain, and looks up each named type's storage
 * allocation policy. Each supertype becomes one five-column row in a TableResultSet bound to the
 * typePoliciesDataGrid control. The query collection is closed in a finally block through
 * closeCollection. getString swaps in the container's objectname for the MSG_OBJECT key.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfStorageAllocationPolicy;
import com.seldevia.fc.client.impl.IType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

public class TypePolicies extends Component
{
  /**
   * Control id of the grid; initDataGrid looks the grid up with the same literal, so both must
   * change together.
   */
  public static final String DATA_GRID_CONTROL = "typePoliciesDataGrid";
  private static final String BASE_QUERY = "SELECT r_object_id,info,name,super_name,\"owner\" FROM dm_type where r_object_id = ";
  /**
   * Column keys of the grid; initDataGrid fills row indexes 0 to 4 in the same order as these five
   * literals.
   */
  public static final String SUPER_TYPE_NAME = "type_name";
  public static final String POLICY_NAME = "policy_name";
  public static final String POLICY_ID = "policy_id";
  public static final String ISNAVIGATABLE = "is_navigatable";
  public static final String ISNOTNAVIGATABLE = "is_not_navigatable";
  
  /**
   * super.onInit runs first because initDataGrid needs the session it provides.
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    String objId = args.get("objectId");
    initDataGrid(objId);
  }
  
  /**
   * Only MSG_OBJECT is overridden, and only when the top form is a Container whose
   * contained-component args carry a non-empty objectname; a null strKey throws at equals.
   */
  public String getString(String strKey)
  {
    String strLocaleVal = null;
    if (strKey.equals("MSG_OBJECT"))
    {
      Object typeName = null;
      Form topForm = getTopForm();
      if ((topForm instanceof Container))
      {
        Container container = (Container)topForm;
        ArgumentList cArgs = container.getContainedComponentArgs();
        String typename = cArgs.get("objectname");
        if ((typename != null) && (typename.length() > 0)) strLocaleVal = typename;
      }
    }
    // Also covers MSG_OBJECT when no usable objectname was found, so callers always get the
    // default lookup as a fallback.
    if ((strLocaleVal == null) || (strLocaleVal.length() == 0)) strLocaleVal = super.getString(strKey);
    return strLocaleVal;
  }
  
  public void initDataGrid(String objId)
  {
    IDfCollection iCol = null;
    // The id is escaped before concatenation, e.g. ab'c becomes ab''c inside the quoted literal.
    String query = "SELECT r_object_id,info,name,super_name,\"owner\" FROM dm_type where r_object_id = '" + escapeDql(objId) + "'";
    
    TableResultSet resultSet = new TableResultSet(new String[] { "type_name", "policy_id", "policy_name", "is_navigatable", "is_not_navigatable" });
    try
    {
      IDfQuery dfQuery = new DfQuery();
      dfQuery.setDQL(query);
      iCol = dfQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
      // Only the first returned row is read.
      if ((iCol != null) && (iCol.next()))
      {
        // A missing or null info id leaves the result set empty, but the grid is still bound
        // below.
        IDfId objId2 = iCol.getId("info");
        if ((objId2 != null) && (!objId2.isNull()))
        {
          IDfPersistentObject typeobj = getDfSession().getObject(objId2);
          int cnt = typeobj.getValueCount("r_supertype");
          for (int i = 0; i < cnt; i++)
          {
            String[] row = new String[5];
            String typeStr = typeobj.getRepeatingString("r_supertype", i);
            row[0] = typeStr;
            
            // The type name is escaped because it is spliced into a DQL qualification string.
            IType typ = (IType)getDfSession().getObjectByQualification(" dm_type where name = '" + escapeDql(typeStr) + "'");
            IDfStorageAllocationPolicy allocPolicy = typ.getStorageAllocationPolicy();
            // The two flag columns are exclusive: exactly one holds the quoted 'y' and the other
            // is null; with no policy the id is empty and the name is a localized message.
            if (allocPolicy == null)
            {
              row[1] = "";
              row[2] = getString("MSG_TYPE_POLICY_NOT_SET");
              row[3] = null;
              row[4] = "'y'";
            }
            else
            {
              row[1] = allocPolicy.getObjectId().toString();
              row[2] = allocPolicy.getObjectName();
              row[3] = "'y'";
              row[4] = null;
            }
            resultSet.add(row);
          }
        }
      }
      // Binding happens even with zero rows, so the grid always shows this type's result rather
      // than earlier data.
      Datagrid dataGrid = (Datagrid)getControl("typePoliciesDataGrid", Datagrid.class);
      dataGrid.getDataProvider().setScrollableResultSet(resultSet);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    finally
    {
      // Runs on both success and failure; closeCollection accepts null when the query never
      // returned.
      closeCollection(iCol);
    }
  }
  
  /**
   * A close failure is rethrown as WrapperRuntimeException carrying only the message; thrown from
   * the finally above, it replaces any exception already propagating.
   */
  public void closeCollection(IDfCollection collection)
  {
    try
    {
      if (collection != null) collection.close();
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to close the collection " + e.getMessage());
    }
  }

  // Doubles single quotes so the value stays inside a quoted DQL literal.
  private static String escapeDql(String value)
  {
    // Null passes through unchanged; e.g. O'Brien becomes O''Brien.
    return value == null ? null : value.replace("'", "''");
  }
}
