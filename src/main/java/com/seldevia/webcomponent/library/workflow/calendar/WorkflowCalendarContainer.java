package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.IHttpSessionManagerUnboundListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wizard-style container that edits or creates a workflow calendar across tabs, and deletes a
 * newly created calendar on cancel or when the HTTP session manager is unbound.
 */
public class WorkflowCalendarContainer extends PropertySheetWizardContainer
                                      implements IWorkflowCalendarContainer
                                      , IHttpSessionManagerUnboundListener
{
  //example: M, T, W, TH, F, S, SU
  private String[] m_wfCalendarDaysInitial = {"M","T","W","TH","F","S","SU"};

   private IDfSessionManager m_sessionMgr = null;
   private String m_StrDocbaseName = null;
   protected java.util.ArrayList m_tabs = null;
   protected static final int CREATE_TAB = 0;
   protected static final int DETAIL_TAB = 1;
   protected IWorkflowCalendarMgmt m_calMgr = null;
   protected WorkflowCalendarPropertiesModel m_calPropModal = null;
   protected String m_ObjectId = null;

   public static final String TABBAR_CONTROL_NAME                 = "tabs"; // ID of the FTabbar control
   public static final String NEXT_BUTTON_CONTROL_NAME            = "componentnext";
   public static final String PREV_BUTTON_CONTROL_NAME            = "componentprev";
   public static final String OK_BUTTON_CONTROL_NAME              = "ok";
   public static final String CANCEL_BUTTON_CONTROL_NAME          = "cancel";
   public static final String CLOSE_BUTTON_CONTROL_NAME           = "close";

   public static final String COMPONENT_WFCALENDAR             = "workflowcalendar";
   public static final String COMPONENT_WFCALENDAR_EVENT       = "workflowcalendarevent";
   public static final String COMPONENT_WFCALENDAR_PERMISSIONS = "permissions";


   /**
    * Initializes the container, the controls, and the data.
    * @param arguments list of arguments from the page
    */
    public void onInit(ArgumentList arguments)
    {

       // The service check runs before super.onInit and before the session manager and docbase
       // fields are set, so it relies on the lazy getters below to fill them in; if it calls
       // setComponentReturn, initialization still continues afterwards.
       checkCalendarService();

       super.onInit(arguments);

       setSessionMgr();
       setDocbase();

         //if calendar exists
       m_ObjectId = arguments.get("objectId");
       if((m_ObjectId != null) && DfId.isObjectId(m_ObjectId))
       {
            // The model is created only once per container, so a later call with a different id
            // keeps the first model.
            setWorkflowCalendarPropertiesModel(m_ObjectId, false);

            //a calendar is bieng edited
            //make a copy of the calendar that is bieng editted

            WorkflowCalendarPropertiesModel wfCalendarModel
               = getWorkflowCalendarPropertiesModel();
            try{
               // An existing calendar is copied into the model before editing; if the copy fails,
               // a non-fatal error is shown and the container still opens.
               wfCalendarModel.copyCalendar(getSessionMgr(), getDocbaseName(),
                                            //calendar id to be copied
                                            wfCalendarModel.getCalendarId());
            }catch(DfException e){
                ErrorMessageService.getService().setNonFatalError(
                        this, "MSG_ERROR_OPEN_CALENDAR"
                        ,new Object[] { wfCalendarModel.getCalendarName()}, e);
            }

       }
       else
       {
         //a new calendar is bieng created
         setWorkflowCalendarPropertiesModel(null, true );

         // The unbound listener is registered only for a new calendar, so an abandoned new
         // calendar is deleted when the session ends; onOk and onCancelChanges remove it again.
         SessionManagerHttpBinding.addHttpSessionUnboundListener(WorkflowCalendarContainer.this);
       }

       // Every visible tab except permissions is initialized up front, so onOk can read event data
       // from the model even if the user never opened that tab.
       initAllVisibleComponents();

    }

   /**
    * Renders the component.
    */
    @Override
    public void onRender(){

       super.onRender();
       // Tab enabling is recomputed after the parent render so it reflects the tab selected during
       // this request.
       setTabEnableState();
    }

    /**
    * setTabEnableState
    */
    private void setTabEnableState()
    {
      int prevSearchIndex = 0;
      int tabIndex = 0;
      boolean bEnabledFound = false;


      //enable the selected tab and the nearest visible tab on each side of it
      Tabbar tabbar = (Tabbar)getControl(TABBAR_CONTROL_NAME);
      Tab selectedTab = tabbar.getSelectedTab();
      ArrayList alTabs = new ArrayList(10);


      //get the selected tab index
      Iterator iterator = tabbar.getTabs();
      while (iterator.hasNext())
      {
         Object tab = iterator.next();
         if (tab == selectedTab)
         {
            //we found selected tab index
            prevSearchIndex = tabIndex;
         }

         tabIndex++;
         alTabs.add(tab);
      }

      if (selectedTab != null)
         selectedTab.setEnabled(true);

      //enable any previous tabs
      bEnabledFound = false;
      // The loop stops at index 2, so tabs 0 and 1 are never changed here. With the selected tab
      // at 5, it checks 4, 3 and 2 and enables only the first visible one.
      for(int i=prevSearchIndex-1; i>1; i--)   //no prev tab allowed before the search tab
      {
        Tab tab = (Tab)alTabs.get(i);
        if (!bEnabledFound && tab.isVisible())
        {
          tab.setEnabled(true);
          bEnabledFound = true;
        }
        else
          tab.setEnabled(false);
      }

      //enable any next tabs
      bEnabledFound = false;
      // tabIndex now equals the tab count, so this scans every tab after the selected one.
      for(int i = prevSearchIndex + 1; i < tabIndex; i++)
      {
        Tab tab = (Tab)alTabs.get(i);
        if (!bEnabledFound && tab.isVisible())
        {
          tab.setEnabled(true);
          bEnabledFound = true;
        }
        else
          tab.setEnabled(false);
      }
    }

    /**
    * initAllVisibleComponents
    */
   protected void initAllVisibleComponents()
   {
      Tabbar tabbar = (Tabbar)getControl(TABBAR_CONTROL_NAME, Tabbar.class);

      // The current component id is saved because initializing each tab changes the current
      // component.
      String strCurrentComponentName = getContainedComponent().getComponentId();

      Iterator iterator = tabbar.getTabs();
      while (iterator.hasNext())
      {
         Tab tab = (Tab)iterator.next();

         if(tab != null && tab.isVisible() &&
            !tab.getName().equals(COMPONENT_WFCALENDAR_PERMISSIONS))
         {
          setCurrentComponent(tab.getName());
          initContainedComponent();
         }
      }


      //set back the original component
      setCurrentComponent(strCurrentComponentName);
   }

   /**
    * Returns false if next component change is not okay.
    * @param form
    * @param infoArgs
    * @return false if next component change is not okay
    */
   public boolean onPrevComponent(Control form, ArgumentList infoArgs)
   {
       // The result of canCommitChanges is ignored, so moving back is never blocked by it.
       getContainedComponent().canCommitChanges();

       boolean bRet = super.onPrevComponent(form, infoArgs);

       return(bRet);

   }

   /**
    * Returns false if onCommitChanges cannot be performed.
    * @param form
    * @param infoArgs
    * @return false if onCommitChanges cannot be performed
    */
   public boolean onNextComponent(Control form, ArgumentList infoArgs)
   {
       boolean bRet = true;

       //commit changes of current component
       bRet = getContainedComponent().onCommitChanges();

       if(bRet)
       {
          bRet = super.onNextComponent(form, infoArgs);
       }

       return(bRet);
   }

   /**
    * Leaving the calendar tab commits it, as Next does (a new calendar is made then, which OK saves); while it
    * cannot be committed, the calendar tab stays.
    * @param initiator
    * @param arguments
    */
   public void onTabSelected(Tab initiator, ArgumentList arguments)
   {
       Component component = getContainedComponent();
       if(component.getComponentId().equals(COMPONENT_WFCALENDAR) && !component.onCommitChanges())
       {
          ((Tabbar)getControl(TABBAR_CONTROL_NAME, Tabbar.class)).setValue(COMPONENT_WFCALENDAR);
          return;
       }
       super.onTabSelected(initiator, arguments);
   }

   /**
    * onOk
    * @param control
    * @param arguments
    */
   public void onOk(Control control,  ArgumentList arguments)
   {
       // Finishing needs three things: the visible calendar or event tab commits, the model has at
       // least one event group, and the permissions tab is committed last.
       boolean bContinue = true;

       WorkflowCalendarPropertiesModel wfCalendarModel = getWorkflowCalendarPropertiesModel();


       //if calendar is new or modified
       Component component = getContainedComponent();

       //get component id
       String strCompId = component.getComponentId();

       //commit changes of the workflow calendar tab
       if(strCompId.equals(COMPONENT_WFCALENDAR))
       {
          if(!component.onCommitChanges())
             bContinue = false;
       }

       //commit changes of the workflow calendar event tab
       if(strCompId.equals(COMPONENT_WFCALENDAR_EVENT) && !component.onCommitChanges())
       {
          bContinue = false;
       }
       else
       {
          //if there is no event, the user must add at least one event
          //before finishing
          if(wfCalendarModel.getEventGroupList().size() == 0)
          {
             //ask the user to add an event before finishing
             ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_INVALID_CALENDAR",
                                             new Object[] { wfCalendarModel.getCalendarName()}, null);
             bContinue = false;
          }
          else
          {
             //commit changes of permissions tab
             ArrayList compList = getContainedComponents();
             for(int i=0; i<compList.size(); i++)
             {
                component = (Component)compList.get(i);
                if(component.getComponentId().equals(COMPONENT_WFCALENDAR_PERMISSIONS))
                {
                   // The permissions commit result is not checked, so a failed permissions commit
                   // does not stop the save.
                   component.onCommitChanges();
                   break;
                }
             }//end of for
          }//end of else, events exists
       }

       if(bContinue)
       {
          try
          {
               //save the calendar in the repository
               String strId = wfCalendarModel.getCalendarId();

               // The calendar is saved only when it has an id. With an empty id nothing is saved
               // and the container stays open without an error.
               if(strId != null && strId.length() > 0)
               {
                  wfCalendarModel.updateCalendar(getSessionMgr(), getDocbaseName());

                  // The listener is removed after a successful update, so ending the session no
                  // longer deletes the saved calendar.
                  SessionManagerHttpBinding.removeHttpSessionUnboundListener(WorkflowCalendarContainer.this);

                  //return to caller
                  setComponentReturn();
               }

          }catch(DfException e){
             ErrorMessageService.getService().setNonFatalError(this,
                                               "MSG_ERROR_CREATING_CALENDAR"
                                               ,new Object[] { wfCalendarModel.getCalendarName()}, e);
          }
       }
   }

    /**
    * Returns false if current component changes cannot be committed.
    * @return false if current component changes cannot be committed
    */
    @Override
    public boolean canCommitChanges()
   {
      return true;
   }

    /**
    * onCommitChanges
    * @return true
    */
    @Override
    public boolean onCommitChanges()
   {
      return true;
   }

   /**
    * Performs cancel action.
    * @param   control
    * @param   arguments
    * @return  'true'
    */
   public boolean onCancelChanges(Control control, final ArgumentList arguments)
   {

      WorkflowCalendarPropertiesModel wfCalendarModel = getWorkflowCalendarPropertiesModel();
       //calendar is new, so delete
      if(wfCalendarModel.isNew())
      {
          try{
              wfCalendarModel.deleteWorkflowCalendar(getSessionMgr(),
                                                     getDocbaseName());
          }catch(DfException e){
              //do nothing
          }

          SessionManagerHttpBinding.removeHttpSessionUnboundListener(WorkflowCalendarContainer.this);
       }

      //return to caller
      setComponentReturn();
      return true;
   }

   protected String getCurrentTab()
   {
      Tabbar tabbar = (Tabbar)getControl(TABBAR_CONTROL_NAME, Tabbar.class);
      // Throws NullPointerException if no tab is selected.
      return tabbar.getSelectedTab().getName();
   }

    /**
     * getWorkflowCalendarPropertiesModel
     * @return
     */
    public WorkflowCalendarPropertiesModel getWorkflowCalendarPropertiesModel()
    {
      return m_calPropModal;
    }

    /**
     * checkCalendarService
     */
    protected void  checkCalendarService()
   {
       if(!WorkflowCalendarPropertiesModel.isWFCalSeriveInstalled(this,
                         getSessionMgr(),
                         getDocbaseName()))

            setComponentReturn();
   }

    /**
     * setWorkflowCalendarPropertiesModel
     * @param oCalendarID
     * @param bNew
     */
    public void setWorkflowCalendarPropertiesModel(String oCalendarID,
                                                   boolean bNew)
    {
        if(m_calPropModal==null)
        {
            m_calPropModal = new WorkflowCalendarPropertiesModel(oCalendarID,
                                                                 bNew);

        }
    }

    /**
     * getCalendarService
     * @return
     */
    public IWorkflowCalendarMgmt getCalendarService()
    {
        IWorkflowCalendarMgmt oRet = null;
        try {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            String identityId = SessionManagerHttpBinding.getCurrentDocbase();
            IDfClientX clientX = DfcUtils.getClientX();
            IDfClient client = clientX.getLocalClient();
            oRet = (IWorkflowCalendarMgmt) client.newModule( identityId,
                                            IWorkflowCalendarMgmt.class.getName(),
                                             sessionManager);

        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("MSG_ERROR_WF_SBO_NOT_INSTALLED", dfe);
        }

        return(oRet);
    }

    /**
     * Deletes the calendar when the HTTP session manager is unbound.
     * @param iDfSessionManager
     */
    public void unbound(IDfSessionManager iDfSessionManager)
   {
       WorkflowCalendarPropertiesModel wfCalendarModel = getWorkflowCalendarPropertiesModel();
       try{
           // Runs when the session manager is unbound and uses that manager rather than the cached
           // one. Any failure is only printed, because no user remains to report it to.
           wfCalendarModel.deleteWorkflowCalendar(iDfSessionManager,
                                                  getDocbaseName());

       }catch(Exception e){
       e.printStackTrace();
       }
   }

   /**
    * Returns the localized day name for the given day initial
    * (M, T, W, TH, F, S, SU), or an empty string if the initial
    * is not recognized.
    * @param iDay
    * @return day name String
    */
    public String getDayNameFromInitial(String iDay)
    {
        String dayName = "";

        // An unmatched initial returns an empty string; a null iDay throws NullPointerException.
        if(iDay.equals(m_wfCalendarDaysInitial[0]))
        {
           dayName = getWorkingDay("MSG_WEEK_START_DAY_MONDAY");
        }
        else if(iDay.equals(m_wfCalendarDaysInitial[1]))
        {
           dayName = getWorkingDay("MSG_WEEK_START_DAY_TUESDAY");
        }
        else if(iDay.equals(m_wfCalendarDaysInitial[2]))
        {
           dayName = getWorkingDay("MSG_WEEK_START_DAY_WEDNESDAY");
        }
        else if(iDay.equals(m_wfCalendarDaysInitial[3]))
        {
           dayName = getWorkingDay("MSG_WEEK_START_DAY_THURSDAY");
        }
        else if(iDay.equals(m_wfCalendarDaysInitial[4]))
        {
           dayName = getWorkingDay("MSG_WEEK_START_DAY_FRIDAY");
        }
        else if(iDay.equals(m_wfCalendarDaysInitial[5]))
        {
           dayName = getWorkingDay("MSG_WEEK_START_DAY_SATURDAY");
        }
        else if(iDay.equals(m_wfCalendarDaysInitial[6]))
        {
           dayName = getWorkingDay("MSG_WEEK_START_DAY_SUNDAY");
        }

        return dayName;
     }

     /**
      * Returns the localized string for the given key.
      * @return
      */
     private String getWorkingDay(String key)
     {
      return getNlsClass().getString(key, LocaleService.getLocale());
     }

     /**
      * setDocbase
      */
     public void setDocbase()
     {
       this.m_StrDocbaseName=SessionManagerHttpBinding.getCurrentDocbase();

     }
     /**
      * getSessionMgr
        * @return IDfSessionManager
        */
     public IDfSessionManager getSessionMgr()
     {

        // Both getters fill their field lazily, so they give a value even when called before
        // onInit sets them.
        if(m_sessionMgr==null)
           setSessionMgr();

        return m_sessionMgr;
     }
     /**
      * setSessionMgr
      */
     public void setSessionMgr()
     {

       m_sessionMgr=SessionManagerHttpBinding.getSessionManager();
     }

     /**
      * getDocbaseName
        * @return String
        */
     public String getDocbaseName()
     {
         if (m_StrDocbaseName == null)
            setDocbase();


       return m_StrDocbaseName;
     }

}
