/*
 * Sets up the databound sample page. onInit runs two folder queries and loads their rows into the
 * docgrid and foldergrid datagrids as in-memory result sets. onRender then lends one repository
 * session to thirteen data list boxes, ten query grids and ten data drop-down lists, which run
 * their own queries, and onRenderEnd releases that session. Both phases reuse the m_dfSession
 * field: onInit releases its session in a finally block before returning, and onRender overwrites
 * the field with a fresh one.
 */
package com.seldevia.web.samples;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.DataListBox;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;

/**
 * Initialize the data for the databound sample controls
 */
public class DataboundPen extends Form {
  private static final String DOCGRID = "docgrid";
  private static final String FOLDERGRID = "foldergrid";

  private static final String QUERYGRID = "databoundQuery";
  private static final String TESTLB = "testlb";
  private static final String TESTDDL = "testddl";

  private static final int MAX_LISTBOXES = 13;          // controls are named from 1 to 13 - not 0 based
  private static final int MAX_DROPDOWNLISTS = 10;
  private static final int MAX_QUERYGRIDS = 10;
  private IDfSession m_dfSession = null;

  public void onInit(ArgumentList args) {
    IDfSessionManager sMgr =
        SessionManagerHttpBinding.getSessionManager();
    IDfCollection docCollection = null;
    IDfCollection folderCollection = null;

    try {
      m_dfSession =
          sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
      IDfQuery query = DfcUtils.getClientX().getQuery();

      // The query also selects r_content_size, but only the first three columns are copied into
      // each row below, matching the three names given to TableResultSet.
      query.setDQL("select object_name,r_object_type,owner_name,r_content_size from dm_folder where object_name like 'S%'");
      docCollection = query.execute(m_dfSession, IDfQuery.DF_READ_QUERY);
      ArrayList rows = new ArrayList(100);
      while (docCollection.next()) {
        String[] row = new String[3];
        row[0] = docCollection.getString("object_name");
        row[1] = docCollection.getString("r_object_type");
        row[2] = docCollection.getString("owner_name");
        rows.add(row);
      }
      TableResultSet trs = new TableResultSet(rows, new String[]
          {"object_name", "r_object_type", "owner_name"});
      ( (Datagrid)getControl(DOCGRID, Datagrid.class)).getDataProvider().
          setScrollableResultSet(trs);

      // Apart from the column list this is the same DQL as the first query, so both grids show
      // folders whose names match 'S%'.
      IDfQuery fquery = DfcUtils.getClientX().getQuery();
      fquery.setDQL("select object_name, r_object_type, owner_name from dm_folder where object_name like 'S%'");
      folderCollection = fquery.execute(m_dfSession, IDfQuery.DF_READ_QUERY);

      ArrayList rows2 = new ArrayList(100);
      while (folderCollection.next()) {
        String[] row = new String[3];
        row[0] = folderCollection.getString("object_name");
        row[1] = folderCollection.getString("r_object_type");
        row[2] = folderCollection.getString("owner_name");
        rows2.add(row);
      }
      TableResultSet trs2 = new TableResultSet(rows2,
                                               new String[]
                                               {"object_name", "r_object_type", "owner_name"});
      ( (Datagrid)getControl(FOLDERGRID, Datagrid.class)).getDataProvider().setScrollableResultSet(
          trs2);
    }
    catch (DfException e) {
      throw new WrapperRuntimeException("Failed to initialise data sets", e);
    }
    finally {
      // The collections are closed before the session is released in the inner finally, which runs
      // even if a close throws.
      try {
        if (docCollection != null)
          docCollection.close();
        if (folderCollection != null)
          folderCollection.close();
      }
      catch (DfException e) {
        throw new WrapperRuntimeException("Failed to close collections", e);
      }
      finally {
        if (m_dfSession != null)
          sMgr.release(m_dfSession);
      }
    }

    if (Trace.DATABOUND)
      Trace.println("onInit complete in DataboundPen");
  }

  public void onRender() {
    IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();

    try {
      // This session stays open after onRender so the controls can run their queries during
      // rendering; onRenderEnd releases it.
      m_dfSession = sMgr.getSession(
          SessionManagerHttpBinding.getCurrentDocbase());

      // Set the session on all the data listboxes...
      DataListBox lb[] = new DataListBox[MAX_LISTBOXES];
      // Control names are built as prefix plus i + 1, so i = 0 gives testlb1, databoundQuery1 and
      // testddl1, and the last index gives testlb13, databoundQuery10 and testddl10.
      for (int i = 0; i < MAX_LISTBOXES; i++) {
        lb[i] = (DataListBox) this.getControl(TESTLB + (i + 1),
                                              DataListBox.class);
        lb[i].getDataProvider().setDfSession(m_dfSession);
      }

      // Set the session on all the query grids...
      Datagrid grid[] = new Datagrid[MAX_QUERYGRIDS];
      for (int i = 0; i < MAX_QUERYGRIDS; i++) {
        grid[i] = (Datagrid) this.getControl(QUERYGRID + (i + 1),
                                             Datagrid.class);
        grid[i].getDataProvider().setDfSession(m_dfSession);
      }

      // Set the session on all the data dropdownlists...
      DataDropDownList ddl[] = new DataDropDownList[MAX_DROPDOWNLISTS];
      for (int i = 0; i < MAX_DROPDOWNLISTS; i++) {
        ddl[i] = (DataDropDownList) this.getControl(TESTDDL + (i + 1),
                                                    DataDropDownList.class);
        ddl[i].getDataProvider().setDfSession(m_dfSession);
      }
    }
    catch (DfException e) {
      throw new WrapperRuntimeException("Failed to set connection", e);
    }

    if (Trace.DATABOUND)
      Trace.println("onRender complete in DataboundPen");
  }

  public void onRenderEnd() {
    IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
    if (m_dfSession != null) {
      sMgr.release(m_dfSession);
    }
  }
}
