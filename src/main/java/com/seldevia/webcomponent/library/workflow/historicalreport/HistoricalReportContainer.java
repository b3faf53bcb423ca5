package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Property sheet container for historical reports.
 *
 */
public class HistoricalReportContainer extends PropertySheetContainer
{
   /**
    * Global tab array
    */
   protected ArrayList m_tabs = null;

   /**
    * These indexes are positions in m_tabs, which holds the tabs in the order they are configured
    * on the "tabs" tabbar. Reordering the configured tabs changes which tab each constant selects.
    */
   protected static final int GENERAL_TAB = 0;
   protected static final int RESULTS_TAB = 1;
   protected static final int ACTIVITY_RESULTS_TAB = 2;
   protected static final int PROCESS_DETAIL_RESULTS_TAB = 3;

   /**
    * Initialize the component.<br>
    * <br>
    * Stores all configured tabs and shows only the general tab and the
    * results tab.
    *
    * @param args
    *           the component's arguments
    */
   public void onInit(ArgumentList args)
   {
      super.onInit(args);

      // Export button is not visible by default
      ((Button)getControl("export", Button.class)).setVisible(false);


      // Initialize and store all tabs
      Tabbar tb = (Tabbar) getControl("tabs");
      // Every method that rebuilds the tab set calls setMutable(true) on the tabbar first.
      tb.setMutable(true);
      m_tabs = new ArrayList();
      // All configured tabs are copied into m_tabs before the tabbar is cleared. This lets the
      // detail tabs be added back later. m_tabs is only filled here.
      Iterator it = tb.getTabs();
      Tab t = null;
      while(it.hasNext())
      {
         t = (Tab)it.next();
         m_tabs.add(t);
      }

      // At start only indexes 0 and 1 are shown. Indexes 2 and 3 are added only by
      // onActivityReport and onProcessDetailReport.
      tb.clearTabs();
      // Initialize the GENERAL_TAB
      tb.addTab((Tab)m_tabs.get(GENERAL_TAB));

      // Initialize the RESULTS_TAB
      tb.addTab((Tab)m_tabs.get(RESULTS_TAB));

   }

   /**
    * There are no changes that are made by the Container so let the component
    * answer this question.
    *
    * @return true, if the action on the inner component will succeed.
    */
   public boolean canCommitChanges()
   {
      Component c = getContainedComponent();
      // While a results component is contained, nothing can be committed. This makes onRun return
      // without doing anything on a results page.
      if ( c instanceof HistoricalReportResults )
         return false;

      return c.canCommitChanges();
   }

   /**
    * Cancel changes is always ok.
    *
    * @return true There are no objects to modify
    */
   public boolean canCancelChanges()
   {
      return true;
   }

   /**
    * Called when a new tab is selected.<br>
    * Selecting the results tab runs the report again. Selecting any other tab
    * updates the buttons, copies the report's DQL to the ReportDQL component
    * and restores the general and results tabs when leaving a detail results
    * tab.
    *
    * @param tab
    *           the selected tab
    * @param args
    *           the arguments
    */
   public void onTabSelected(Tab tab, ArgumentList args)
   {
      Component previous = this.getContainedComponent();
      // This assumes a HistoricalReport is among the contained components.
      String id = this.getHistoricalReportComponent().getResultsComponentId();
      String tag = tab.getName();

      // Selecting the results tab does not switch to it directly. onRun builds the query from
      // whichever editor is current. If onRun returns early, for example because results are
      // already shown, the contained component stays the same.
      if ( ((tag != null) && tag.equals(id)) )
      {
         // Click execute (run) to get a fresh copy of the report
         this.onRun(null, null);

         // If onRun did not switch components, keep the previous tab selected
         if ( previous.equals((this.getContainedComponent())) )
            ((Tabbar)this.getControl("tabs")).setValue(previous.getComponentId());
      }
      else
      {
         // The superclass switches the contained component. curr is read only after this call.
         super.onTabSelected(tab, args);

         Component curr = this.getContainedComponent();
         Button btnExport = (Button)this.getControl("export", Button.class);
         Button btnOk = (Button)this.getControl("ok", Button.class);
         Button btnCancel = (Button)this.getControl("cancel", Button.class);

         if ( curr != null )
         {
            if ( curr instanceof HistoricalReport )
            {
               btnExport.setVisible(false);
               btnOk.setVisible(true);
               btnCancel.setVisible(true);
            }
            else if ( curr instanceof ReportDQL )
            {
               btnExport.setVisible(false);
               btnOk.setVisible(true);
               btnCancel.setVisible(true);
            }
         }

         if ( previous != null )
         {
            // DQL is copied only when moving from the report filter to the DQL editor, so the
            // editor starts from the current filter. Moving back copies nothing.
            if (	(curr != null) &&
            curr != previous &&
            (previous instanceof HistoricalReport) &&
            (curr instanceof ReportDQL)
            )
            {
               // Easiest and safest to just copy the report's DQL to the
               // ReportDQL component
               String dql = ((HistoricalReport)previous).getDQL();

               ReportDQL rdql = (ReportDQL)curr;
               rdql.setDQL(dql);
            }
         }

         if ( previous != null )
         {
            // Leaving any results component checks whether the tab now at position 1 is a detail
            // results tab.
            if (	(curr != null) &&
            curr != previous &&
            (previous instanceof HistoricalReportResults)
            )
            {
               // Restore the general and results tabs if a detail results tab is shown
               Tabbar tb = (Tabbar) getControl("tabs");
               tb.setMutable(true);
               Iterator it = tb.getTabs();
               // i counts positions in the tabbar as it is now, not in m_tabs.
               int i = 0;
               Tab t = null;
               Tab tab_14 = null; // Tab at index 1
               while(it.hasNext())
               {
                  // Get the current tab
                  t = (Tab)it.next();

                  if ( i == HistoricalReportContainer.RESULTS_TAB )
                  {
                     tab_14 = t;
                  }
                  i++;
               }

               if ( tab_14 != null )
               {
                  String tabName = tab_14.getName();
                  // Activity or process detail results tab
                  if ( tabName != null &&
                  (tabName.equals("historicalactivityreportresults") ||
                  tabName.equals("processdetailreportresults"))
                  )
                  {
                     tb.clearTabs();

                     // Put back the GENERAL_TAB
                     tb.addTab((Tab)m_tabs.get(GENERAL_TAB));

                     // Put back the RESULTS_TAB
                     tb.addTab((Tab)m_tabs.get(RESULTS_TAB));
                  }
               }
            }
         }

      }
   }

   /**
    * Generate an activity report.
    *
    * @param ctl
    *           the control instance
    * @param args
    *           the arguments
    */
   public final void onActivityReport(Control ctl, ArgumentList args)
   {
      // Get the start and end dates from the filter
      HistoricalReport hr = this.getHistoricalReportComponent();
      // The date range always comes from the report filter, so a detail report covers the same
      // period as the main report.
      Date startDate = hr.getStartDate();
      Date endDate = hr.getEndDate();

      // Get the component's arguments and replace the query
      ArgumentList al = getContainedComponentArgs();
      String strProcessId = args.get("process_id");
      String strDQL = ActivityReport.getDQL(strProcessId, startDate, endDate);
      al.replace("query", strDQL);

      String title = this.getString("MSG_ACTIVITY_HISTORICAL_REPORT");
      al.replace("title", title);
      al.replace("process_id", strProcessId);
      // The arguments are stored before the component is switched, so the results component's
      // onInit reads the new query, title and process_id.
      setContainedComponentArgs(al);

      // Set the current component
      String id = "historicalactivityreportresults";
      setCurrentComponent(id);

      // Show the general tab and the activity results tab
      Tabbar tb = (Tabbar) this.getControl("tabs");
      tb.setMutable(true);
      tb.clearTabs();
      // Add the GENERAL_TAB
      tb.addTab((Tab)m_tabs.get(GENERAL_TAB));
      // Add the ACTIVITY_RESULTS_TAB
      tb.addTab((Tab)m_tabs.get(ACTIVITY_RESULTS_TAB));
      // Select the Activity report results Tab
      tb.setValue(id);

      // Shows Export and Cancel and hides OK. It also passes the query and process id to the new
      // results component.
      setupResultsComponent(strDQL, strProcessId);
   }

   /**
    * Generate a process detail report.
    *
    * @param ctl
    *           the control instance
    * @param args
    *           the arguments
    */
   public final void onProcessDetailReport(Control ctl, ArgumentList args)
   {
      // Get the start and end dates from the filter
      HistoricalReport hr = this.getHistoricalReportComponent();
      Date startDate = hr.getStartDate();
      Date endDate = hr.getEndDate();

      // Get the component's arguments and replace the query
      ArgumentList al = getContainedComponentArgs();
      // A missing process_id gives null here. ProcessDetailReport then adds no process condition.
      String strProcessId = args.get("process_id");
      String strDQL = ProcessDetailReport.getDQL(strProcessId, startDate, endDate);
      al.replace("query", strDQL);

      String title = this.getString("MSG_PROCESS_DETAIL_HISTORICAL_REPORT");
      al.replace("title", title);
      al.replace("process_id", strProcessId);
      setContainedComponentArgs(al);

      // Set the current component
      String id = "processdetailreportresults";
      setCurrentComponent(id);

      // Show the general tab and the process detail results tab
      Tabbar tb = (Tabbar) this.getControl("tabs");
      tb.setMutable(true);
      tb.clearTabs();
      // Add the GENERAL_TAB
      tb.addTab((Tab)m_tabs.get(GENERAL_TAB));
      // Add the PROCESS_DETAIL_RESULTS_TAB
      tb.addTab((Tab)m_tabs.get(PROCESS_DETAIL_RESULTS_TAB));
      // Select the Process detail report results Tab
      tb.setValue(id);

      setupResultsComponent(strDQL, strProcessId);
   }

   /**
    * Breadcrumb's onClick event: redisplay the report results.
    *
    * Goes back to the results of the report defined on the general tab and
    * shows the general and results tabs again.
    *
    * @param breadcrumb
    *           the breadcrumb control
    * @param args
    *           the arguments
    */
   public void onClickReportPath(Breadcrumb breadcrumb, ArgumentList args)
   {
      // Set Current component to the component that generated the last query
      Tabbar tb = (Tabbar) getControl("tabs");
      // The breadcrumb rebuilds the main report's query from the filter's current DQL, not from
      // the last query that was run.
      ArgumentList al = getContainedComponentArgs();
      HistoricalReport hr = this.getHistoricalReportComponent();
      String strTitle = hr.getReportTitle();
      String strDQL = hr.getDQL();
      al.replace("query", strDQL);
      al.replace("title", strTitle);
      setContainedComponentArgs(al);
      String id = hr.getResultsComponentId();
      setCurrentComponent(id);

      tb.setMutable(true);
      tb.clearTabs();

      // Add the GENERAL_TAB
      tb.addTab((Tab)m_tabs.get(GENERAL_TAB));

      // Add the generated RESULTS_TAB
      tb.addTab((Tab)m_tabs.get(RESULTS_TAB));

      // Select the RESULTS Tab
      tb.setValue(id);

      return;
   }

   /**
    * Submit a query.
    * <br>
    * Runs the DQL of the contained report or ReportDQL component and switches
    * to the results component.
    *
    * @param ctl
    *           the control
    * @param args
    *           the arguments
    */
   final public void onRun(Control ctl, ArgumentList args)
   {
      // This is a no-op while a results component is contained (see canCommitChanges).
      if ( !canCommitChanges() )
         return;

      Tabbar tb = (Tabbar) getControl("tabs");
      ArgumentList al = getContainedComponentArgs();
      Component c = getContainedComponent();

      if ( c instanceof HistoricalReport )
      {
         // Set Current component to the report's REPORT_RESULTS component
         HistoricalReport hr = (HistoricalReport)c;
         String strTitle = hr.getReportTitle();
         String strDQL = hr.getDQL();

         al.replace("query", strDQL);
         al.replace("title", strTitle);
         setContainedComponentArgs(al);

         String id = hr.getResultsComponentId();
         setCurrentComponent(id);
         tb.setValue(id);

         // Configure the results component
         setupResultsComponent(strDQL, null);

      } // If HistoricalReport component
      else if ( c instanceof ReportDQL )
      {
         // 1. Get report title from HistoricalReport component (parent)
         // 2. Get DQL from the ReportDQL component
         // 3. Go to the Report HistoricalReport Results / view
         //
         HistoricalReport hr = this.getHistoricalReportComponent();

         String strTitle = hr.getReportTitle();

         // The DQL typed into ReportDQL is run instead of the filter-built DQL. The title still
         // comes from the HistoricalReport component.
         ReportDQL rdql = (ReportDQL)c;
         String strDQL = rdql.getDQL();

         al.replace("query", strDQL);
         al.replace("title", strTitle);
         setContainedComponentArgs(al);
         String id = hr.getResultsComponentId();
         setCurrentComponent(id);
         tb.setValue(id);

         // Configure the results component
         setupResultsComponent(strDQL, null);
      }
   }

   /**
    * Pass along message to the HistoricalReportResults component.
    *
    * @param bn
    *           the button that was clicked
    * @param args
    *           the arguments
    */
   public void onExport(Button bn, ArgumentList args)
   {
      Component c = getContainedComponent();
      // Export only acts when results are shown.
      if ( c instanceof HistoricalReportResults )
      {
         HistoricalReportResults hrr = (HistoricalReportResults)c;
         hrr.onExport(bn, args);
      }
   }

   // ======================
   // Helper methods
   // ======================

   /**
    * Pick out the HistoricalReport component
    *
    * @return the component, null if not found
    */
   protected HistoricalReport getHistoricalReportComponent()
   {
      HistoricalReport hr = null;

      ArrayList components = getContainedComponents();
      Component c = null;
      // The first HistoricalReport found wins.
      for (int i=0; i < components.size(); i++)
      {
         c = (Component)components.get(i);
         if ( c instanceof HistoricalReport )
         {
            hr = (HistoricalReport)c;
            break;
         }
      }

      return hr;
   }


   /**
    * Do after-query configuration of the HistoricalReportResults compont.<br>
    * The buttons that are shown for the result display pages DIFFER slightly
    * from the buttons on other report pages.
    * @param	dql
    * 				the dql query, which returned results
    * @param	processId
    * 				the selected process id
    */
   protected void setupResultsComponent(String dql, String processId)
   {
      Button btnExport = (Button)this.getControl("export", Button.class);
      Button btnOk = (Button)this.getControl("ok", Button.class);
      Button btnCancel = (Button)this.getControl("cancel", Button.class);
      // OK is hidden because canCommitChanges is false on results pages.
      btnExport.setVisible(true);
      btnOk.setVisible(false);
      btnCancel.setVisible(true);

      Component c = getContainedComponent();
      if ( c instanceof HistoricalReportResults )
      {
         // Set the dql for this HistoricalReportResults instance
         HistoricalReportResults hrr = (HistoricalReportResults)c;
         hrr.setQuery(dql);
         hrr.setProcessId(processId);
      }
   }
}
