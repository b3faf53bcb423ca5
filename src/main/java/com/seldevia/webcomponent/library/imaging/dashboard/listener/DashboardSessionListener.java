/*
 * When an HTTP session ends, commits and releases the dashboard report relation tied to the
 * repository session of the configured docbase; sessionCreated does nothing. Each step (session
 * manager, docbase, repository session, report relation) is null-checked, and a null at any step
 * ends the work quietly. Any exception is logged instead of rethrown, so session teardown goes on.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.listener;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation.ReportRelation;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation.ReportRelationFactory;
import com.seldevia.webcomponent.library.imaging.dashboard.util.Util;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class DashboardSessionListener
    implements HttpSessionListener
{

  public void sessionCreated(HttpSessionEvent event)
  {
  }

  public void sessionDestroyed(HttpSessionEvent event)
  {
    try
    {
      IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
      if(sessionManager != null)
      {
        String docBase = Util.getDocBase();
        if(docBase != null)
        {
          IDfSession session = sessionManager.getSession(docBase);
          if(session != null)
          {
            ReportRelation reportRelation = ReportRelationFactory.getReportRelation(session);
            if(reportRelation != null)
            {
              // Changes are committed before the relation is released, and the repository session
              // goes back to the manager only after the relation is done with it.
              reportRelation.commitDataChanges();
              reportRelation.release();
            }
            sessionManager.release(session);
          }
        }
      }
    }
    catch(Exception exception)
    {
      DfLogger.error(null, (new StringBuilder()).append("Dashboard report relation failed to commit.").append(exception.getMessage()).toString(), null, exception);
    }
  }
}
