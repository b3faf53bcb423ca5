/*
 * Lends one repository session to the data providers of grids controlgrid1 and controlgrid4 while
 * the page renders, and releases it in onRenderEnd, so onRender must run before onRenderEnd in
 * each render.
 */
package com.seldevia.web.samples;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class DataboundExample2 extends Form
{
  private IDfSession m_dfSession = null;

    public void onRender()
    {
        super.onRender();
        String controlName = "controlgrid1";

        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();

        try
        {
            m_dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

            ((Datagrid) this.getControl(controlName, Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
            ((Datagrid) this.getControl("controlgrid4", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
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
    // The null check skips the release when no session was ever obtained.
    if (m_dfSession != null)
      sMgr.release(m_dfSession);
  }
}
