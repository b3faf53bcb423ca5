/*
 * Fills a sample page's data-bound controls from the repository in two ways. onInit runs one read
 * query itself, copies the rows into an in-memory TableResultSet and hands it to the folder grid,
 * holding its session only for the length of the call. The other grids, the drop-down list and the
 * list box run their own queries at render time. For them, onRender lends one session that
 * onRenderEnd releases.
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
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.DataListBox;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;

public class DataboundExample extends Form
{
  public static final String DATAGRID1 = "docgrid1";
  public static final String DATAGRID2 = "docgrid2";
  public static final String DATAGRID3 = "foldergrid";
  public static final String DATAGRID4 = "emptygrid";
  private IDfSession m_dfSession = null;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
    IDfSession session = null;
    IDfCollection collection = null;

    try
    {
      // This session is local and is released in the finally block below, so it is separate from
      // the render-time session kept in m_dfSession.
      session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL("select object_name, r_object_type, owner_name from dm_folder where object_name like 's%'");
      collection = query.execute(session, IDfQuery.DF_READ_QUERY);

      // Load up an ArrayList with the collection
      ArrayList docRows = new ArrayList(100);
      // Each row becomes a three-element String array in the same order as the column names passed
      // to TableResultSet, so index 0 maps to object_name, 1 to r_object_type and 2 to owner_name.
      while (collection.next())
      {
        // get three values from collection and add as three element array
        String[] docRow = new String[3];
        docRow[0] = collection.getString("object_name");
        docRow[1] = collection.getString("r_object_type");
        docRow[2] = collection.getString("owner_name");
        docRows.add(docRow);
      }

      TableResultSet trs = new TableResultSet(docRows, new String[]{"object_name", "r_object_type", "owner_name"});
      ((Datagrid) getControl(DATAGRID3, Datagrid.class)).getDataProvider().setScrollableResultSet(trs);

    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to query data", e);
    }
    finally
    {
      // The nested finally blocks make the session release run even when closing the collection
      // throws.
      try
      {
        if (collection != null)
          collection.close();
      }
      catch (DfException e)
      {
        throw new WrapperRuntimeException("Failed to close collection", e);
      }
      finally
      {
        if (session != null)
          sMgr.release(session);
      }
    }

    if (Trace.DATABOUND)
    {
      Trace.println("onInit complete in DataboundExample");
    }
  }

  public void onRender()
  {
    super.onRender();
    IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
    try
    {
      // All six controls share this one session. It stays open after onRender returns because the
      // controls read their data later in the render, and onRenderEnd gives it back.
      m_dfSession = sMgr.getSession(
        SessionManagerHttpBinding.getCurrentDocbase());
      ((Datagrid) this.getControl(DATAGRID1, Datagrid.class)).getDataProvider()
        .setDfSession(m_dfSession);
      ((Datagrid) this.getControl(DATAGRID2, Datagrid.class)).getDataProvider()
        .setDfSession(m_dfSession);
      ((Datagrid) this.getControl(DATAGRID3, Datagrid.class)).getDataProvider()
        .setDfSession(m_dfSession);
      ((Datagrid) this.getControl(DATAGRID4, Datagrid.class)).getDataProvider()
        .setDfSession(m_dfSession);

      ((DataDropDownList)this.getControl("testddl01", DataDropDownList.class)).getDataProvider().setDfSession(m_dfSession);
      ((DataListBox)this.getControl("testlb01", DataListBox.class)).getDataProvider().setDfSession(m_dfSession);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to set connection", e);
    }
  }

  public void onRenderEnd()
  {
    super.onRenderEnd();
    IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
    if (m_dfSession != null)
      sMgr.release(m_dfSession);
  }

  public void onClickRedraw(Button button, ArgumentList args)
  {
    if (Trace.DATABOUND)
      Trace.println("...called onClickRedraw in page");
  }
}
