/*
 * Shows the report of one workflow, whose id comes in the "objectId" argument, inside a
 * property-sheet wizard container. onInit stores the id, puts it and the supervisor's name into
 * the context through updateContext, and hides the map tab when the workflow object cannot be
 * fetched. getWorkflowReport caches the report in m_wfReport and creates the report builder
 * service on first use; onRefreshData forces a reload and closes the container with a message if
 * none comes back. The close-button panel is visible only while the map tab is selected. onMailTo
 * turns a list of user names into a DQL query and sends the users' addresses to the client.
 */
package com.seldevia.webcomponent.library.workflow.reportdetailscontainer;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.workflow.report.IWorkflowReport;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;
import com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsHeader;

import java.text.MessageFormat;

public class ReportDetailsContainer extends PropertySheetWizardContainer
{
   public ReportDetailsContainer()
   {
      m_wfReport = null;
   }

   public void onInit(ArgumentList arglist)
   {
      m_workflowId = arglist.get("objectId");
      // Clears any cached report so a re-init never shows the report of an earlier workflow id.
      m_wfReport = null;
      // Runs before super.onInit, so the context already holds objectId and supervisor when the
      // superclass initialises.
      updateContext();
      super.onInit(arglist);
      Tabbar tabbar = (Tabbar)getControl("tabs", Tabbar.class);
      boolean workflowExists = false;
      try
      {
         // A DfException leaves workflowExists false, exactly like a null object, so either case
         // hides the map tab.
         IDfWorkflow wf = (IDfWorkflow)getDfSession().getObject(new DfId(m_workflowId));
         workflowExists = wf != null;
      }
      catch(DfException dfe) { }
      if(!workflowExists)
      {
         // The tab may not be configured, so a null lookup simply skips hiding it.
         Tab delegateTab = getTabById(tabbar, MAP_COMPONENT_ID);
         if(delegateTab != null)
         {
            delegateTab.setEnabled(false);
            delegateTab.setVisible(false);
         }
      }
      setModal(false);
      setRefreshDataRequired(true, true);
   }

   public void onRender()
   {
      super.onRender();
      Tabbar tabbar = (Tabbar)getControl("tabs", Tabbar.class);
      // Repeats the visibility rule of onTabSelected on each render, but can only show the panel,
      // never hide it.
      if(tabbar.getSelectedTab().getName().equals(MAP_COMPONENT_ID))
      {
         Panel buttonPanel = (Panel)getControl(CLOSE_BUTTON_PANEL_NAME, Panel.class);
         buttonPanel.setVisible(true);
      }
   }

   public void onMailTo(Link link, ArgumentList arglist)
   {
      String sPerformers = arglist.get("users");
      StringBuffer sbPerformers = new StringBuffer();
      int iOldPos = 0;
      // user names arrive separated by "<br>"; build a quoted, comma-separated list
      for(int iPos = iOldPos; iPos < sPerformers.length(); iOldPos = iPos += 4)
      {
         // For "ann<br>bob" the first pass finds "<br>" at 3 and appends 'ann'. The step sets both
         // positions to 7, and the next search returns -1, so iPos becomes 10 and 'bob' is
         // appended. The result is 'ann','bob'.
         iPos = sPerformers.indexOf("<br>", iPos);
         if(iPos < 0)
            iPos = sPerformers.length();
         if(sbPerformers.length() > 0)
            sbPerformers.append(",");
         sbPerformers.append("'");
         // Escaping keeps a quote inside a user name from ending the DQL string literal.
         sbPerformers.append(DfUtil.escapeQuotedString(sPerformers.substring(iOldPos, iPos)));
         sbPerformers.append("'");
      }

      String sDql = (new StringBuilder()).append("select user_address, user_name from dm_user where user_name in (").append(sbPerformers.toString()).append(")").toString();
      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(sDql);
      IDfCollection collection = null;
      StringBuffer sbAddresses = new StringBuffer();
      try
      {
         // Each returned row adds its address followed by ";", so the list ends with a separator.
         // Names with no matching dm_user row add nothing.
         collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
         while(collection.next()) 
         {
            sbAddresses.append(collection.getString("user_address"));
            sbAddresses.append(";");
         }
      }
      catch(DfException ex)
      {
         throw new WrapperRuntimeException(ex);
      }
      finally
      {
         try
         {
            // A failure to close is ignored, so it cannot replace an exception already thrown from
            // the try block.
            if(collection != null)
               collection.close();
         }
         catch(DfException ex) { }
         collection = null;
      }
      ArgumentList mailToArgs = new ArgumentList();
      mailToArgs.add("addresses", sbAddresses.toString());
      // The collected addresses are handed to the client through the "invokeMailTo" event.
      setClientEvent("invokeMailTo", mailToArgs);
   }

   public void saveReportHeading(StringBuffer sbHTML)
   {
      // With no buffer there is nothing to write to, so the heading is skipped.
      if(sbHTML == null)
         return;
      Label labelTitle = (Label)getControl(TITLE_CONTROL_NAME, Label.class);
      sbHTML.append(labelTitle.getLabel());
      sbHTML.append("<br>");
      ReportDetailsHeader reportDetailsHeader = (ReportDetailsHeader)getControl(HEADER_CONTROL_NAME, Component.class);
      reportDetailsHeader.buildReportHeadingInHTML(sbHTML);
      sbHTML.append("<br>");
   }

   public void onRefreshData()
   {
      boolean reportDataAvailable = false;
      try
      {
         // Passing true forces a rebuild, and an exception is treated the same as a missing
         // report.
         IWorkflowReport wfReport = getWorkflowReport(true);
         reportDataAvailable = wfReport != null;
      }
      catch(DfException dfe) { }
      if(!reportDataAvailable)
      {
         MessageService.addMessage(this, "MSG_WORKFLOW_NOT_EXIST", null);
         // Closes the container after queuing the "not exist" message.
         onClose(null, null);
      } else
      {
         updateControls();
      }
   }

   public void updateControls()
   {
      super.updateControls();
      Label labelTitle = (Label)getControl(TITLE_CONTROL_NAME, Label.class);
      labelTitle.setLabel(getString("MSG_TITLE"));
      // Sets the refresh flag again, with the same arguments onInit uses.
      setRefreshDataRequired(true, true);
   }

   public void onTabSelected(Tab tab, ArgumentList arglist)
   {
      super.onTabSelected(tab, arglist);
      Panel buttonPanel = (Panel)getControl(CLOSE_BUTTON_PANEL_NAME, Panel.class);
      // The panel is shown exactly when the selected tab is the map tab and hidden for every other
      // tab.
      buttonPanel.setVisible(tab.getName().equals(MAP_COMPONENT_ID));
   }

   public String getString(String strKey)
   {
      String result = super.getString(strKey);
      // The container's MSG_TITLE is used as a MessageFormat pattern whose {0} is the contained
      // component's own MSG_TITLE. For example, "Report: {0}" with "Review" gives "Report:
      // Review". A null or empty value leaves the pattern unformatted.
      if(strKey.equals("MSG_TITLE"))
      {
         Component compTab = getContainedComponent();
         if(compTab != null)
         {
            String taskName = compTab.getString(strKey);
            if(taskName != null && taskName.length() > 0)
               result = MessageFormat.format(result, new Object[] {
                  taskName
               });
         }
      }
      return result;
   }

   public IWorkflowReport getWorkflowReport(boolean bRefresh)
      throws DfException
   {
      // A cached report is reused unless a refresh is asked for. A null result is never kept as a
      // cache hit, so the next call tries again.
      if(m_wfReport == null || bRefresh)
      {
         // Called only for its side effect of creating m_reportBuilder; the return value is not
         // needed.
         getReportService();
         m_wfReport = m_reportBuilder.getWFReport(new DfId(m_workflowId));
      }
      return m_wfReport;
   }

   protected IWorkflowReportBuilder getReportService()
   {
      if(m_reportBuilder == null)
         try
         {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            // The builder is created once per container instance and bound to the session manager
            // of the HTTP session.
            m_reportBuilder = (IWorkflowReportBuilder)DfClient.getLocalClient().newService(com.seldevia.services.workflow.report.IWorkflowReportBuilder.class.getName(), sessionManager);
         }
         catch(DfException ex)
         {
            throw new WrapperRuntimeException(ex);
         }
      return m_reportBuilder;
   }

   protected void updateContext()
   {
      Context context = getContext();
      context.set("objectId", m_workflowId);
      String sSupervisor = "";
      try
      {
         // Reuses a cached report if there is one. With no report, it queues a message and jumps
         // to the messages component, and the early return leaves "supervisor" unset in the
         // context.
         IWorkflowReport wfReport = getWorkflowReport(false);
         if(wfReport == null)
         {
            MessageService.addMessage(this, "MSG_WORKFLOW_NOT_EXIST");
            ArgumentList arglist = new ArgumentList();
            arglist.add("component", "messages");
            setComponentReturnJump("dialogcontainer", arglist, getContext());
            return;
         }
         // Here m_wfReport is the same object as wfReport. A DfException leaves the supervisor as
         // an empty string.
         sSupervisor = m_wfReport.getSupervisorName();
      }
      catch(DfException dfexception) { }
      context.set("supervisor", sSupervisor);
   }

   /**
    * Cached report, filled by getWorkflowReport and reset in onInit.
    */
   private IWorkflowReport m_wfReport;
   private String m_workflowId;
   private IWorkflowReportBuilder m_reportBuilder;
   public static final String TITLE_CONTROL_NAME = "__TITLE_CONTROL_NAME";
   public static final String HEADER_CONTROL_NAME = "__HEADER_CONTROL_NAME";
   public static final String CLOSE_BUTTON_PANEL_NAME = "__CLOSE_BUTTON_PANEL_NAME";
   /**
    * Name of the tab that holds the workflow map; it controls the close panel and is hidden when
    * the workflow is missing.
    */
   private static final String MAP_COMPONENT_ID = "reportdetailsmap";
}
