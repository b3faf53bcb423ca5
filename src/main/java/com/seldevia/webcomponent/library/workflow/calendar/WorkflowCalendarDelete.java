/*
 * Deletes the workflow calendar named by the objectId argument. On init it asks the calendar
 * service whether that calendar may be destroyed, then shows the "start" page if so, or the
 * "nodelete" page with one grid row per reason if not. onCommitChanges deletes only when that
 * earlier check allowed it, going through the calendar management module. The session manager and
 * repository name are kept in fields, set during init and refilled on demand from the HTTP session
 * binding.
 */
package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflowcalendar.IWorkflowCalendar;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.List;

/**
 * Workflow calendar delete component.
 */
public class WorkflowCalendarDelete extends Component
                              {

   private IDfSessionManager m_sessionMgr = null;
   private String m_StrDocbaseName = null;
   protected String m_objectId = null;
   protected String m_objectName = null;
   /**
    * Set only by initCanDelete; it decides both the page shown and whether onCommitChanges deletes
    * anything.
    */
   protected boolean m_bCanDelete = false;

   //pages
   protected static final String NO_DELETE_PAGE = "nodelete";
   protected static final String START_PAGE = "start";

   // Grid control name and data field.
   public static final String DATAGRID_DATAFIELD    = "no_delete_resaons";
   public static final String DATAGRID_CONTROL    =  "_DATAGRID_CONTROL";

   /**
    * Filled on the first getCalendar call and reused after that, so the deletability check reads
    * the calendar once.
    */
   protected IWorkflowCalendar m_oWFCalendar = null;

   /**
    * The grid's only column; initNoDeletePage puts each reason string into this field of its own
    * row.
    */
   protected final String[] m_priColNames            =
   {
         DATAGRID_DATAFIELD
   };

  /**
    * Initializes the component.
    * @param args
    */

   public void onInit(ArgumentList args)
   {
      // Runs before super.onInit, so its getSessionMgr and getDocbaseName calls fill the fields on
      // demand. If the service is missing it only requests a return, and the rest of init still
      // runs.
      checkCalendarService();

      super.onInit(args);

      setSessionMgr();
      setDocbase();

      m_objectName = args.get("objectname");

      // Get object's id from arguments.
      m_objectId = args.get("objectId");

      //checks whether the calendar is deletable or not
      initCanDelete();

      if(m_bCanDelete) {
        setComponentPage(START_PAGE);
      }
      else {
         setComponentPage(NO_DELETE_PAGE);
      }
   }

   protected void initCanDelete()
   {
      if(m_objectId == null)
         m_bCanDelete = false;
      else
      {
         // Null means deletable. A missing calendar or a DfException while reading it also yields
         // null, so those cases reach the start page.
         List errorReasons = getCanDeleteReasonCodes();
         if (errorReasons == null)
         {
           m_bCanDelete = true;
         }
         else
         {
          m_bCanDelete = false;
          initNoDeletePage(errorReasons);
         }
      }
   }

   /**
    * Only MSG_OBJECT is handled here: it resolves to the object name. Every other key, and any
    * empty result, goes to the superclass.
    */
   public String getString( String key )
   {
      String sRet = null;
      // Is thie one of local resources?
      if ( key.equals( "MSG_OBJECT" ) )
      {
         if ( m_objectName == null )
         {
            // The name was not passed in, so it is read from the enclosing container's component
            // arguments. With no container it becomes "" so that the lookup is not repeated.
            Form outerForm = getTopForm();
            if (outerForm instanceof Container)
            {
              m_objectName =
                      ((Container)outerForm).getContainedComponentArgs().get("objectname");
            }
            else
              m_objectName = "";
         }
         if ( m_objectName != null && m_objectName.length() > 0 )
            sRet = m_objectName;
         else
            sRet = super.getString( "MSG_OBJECT" );
      }
      // Also covers MSG_OBJECT when the superclass text is empty.
      if (sRet == null || sRet.length() == 0)
         sRet = super.getString( key );
      return sRet;
   }

   /**
    * Deletes the calendar if it can be deleted.
    */
   public boolean onCommitChanges()
   {
      boolean bRet = true;
     // When deletion was ruled out this returns true without deleting, so the commit itself does
     // not fail.
     if(canCommitChanges())
       bRet = deleteItem();

     return bRet;
   }

   public boolean canCommitChanges()
   {
     return m_bCanDelete;
   }

   /**
    * Performs delete action.
    * @return  true if the calendar was deleted
    */
   protected boolean deleteItem()
   {
      boolean bRet = false;
      try
      {
         // With no id nothing is deleted and false is returned without any message.
         if(m_objectId != null)
         {

            deleteWorkflowCalendarObject();

            // Set success message.
            MessageService.addMessage(this, "MSG_DELETE_SUCCESS", new Object[] { m_objectName });
            //deletion successful
            bRet = true;
         }
      }
      catch(DfException e)
      {
        // The failure is reported both as the component's return error and as a non-fatal error on
        // the page; bRet stays false.
        this.setReturnError( "MSG_DELETE_ERROR", null,
                                       (DfException)e );

        WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", e);
      }
      return bRet;
   }

   /**
    * getCanDeleteReasonCodes
    * @return the reasons the calendar cannot be deleted, or null if it can be deleted
    */
   protected List<String> getCanDeleteReasonCodes()
   {
      List<String> finalItems = null;
      try
      {
        IWorkflowCalendar oCalendar = getCalendar();

        // A destroyable calendar gives null here even though a calendar exists.
        if (oCalendar == null || oCalendar.canDestroy())
          finalItems = null;
        else
          finalItems = (List<String>) oCalendar.getCanDestroyReasons();
      }
      catch (DfException dfe)
      {

      }

      return finalItems;
   }

   /**
    * deleteWorkflowCalendarObject
  * @throws DfException
  */
   protected void deleteWorkflowCalendarObject() throws DfException
   {
       // delete using workflow calendar service
       IWorkflowCalendarMgmt oService = getCalendarService();
       // Looks the calendar up again instead of using m_oWFCalendar, then deletes it by name
       // rather than by id.
       IWorkflowCalendar oCalendar = oService.getWorkflowCalendar(new DfId(m_objectId));

       // If the id no longer resolves, nothing is deleted and no exception is thrown, so
       // deleteItem still reports success.
       if(oCalendar != null)
       {
           oService.deleteCalendar(oCalendar.getName());
       }

   }

   /**
    * getCalendar
    * @throws DfException
    */
   protected IWorkflowCalendar getCalendar()throws DfException
   {
     // Lazy load. A null result is not cached, so a missing calendar is looked up again on the
     // next call.
     if(m_oWFCalendar == null)
     {
       IWorkflowCalendarMgmt oService = getCalendarService();
       m_oWFCalendar = oService.getWorkflowCalendar(new DfId(m_objectId));
     }
     return m_oWFCalendar;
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
     * initNoDeletePage
     */
  protected void initNoDeletePage(List errors)
  {
    Datagrid dg =
       (Datagrid)getControl(DATAGRID_CONTROL, Datagrid.class);
    // Each reason code becomes a one-cell row; a non-String element would fail the cast below.
    TableResultSet rs = new TableResultSet(m_priColNames);

    for(int index = 0; index< errors.size(); index++)
    {
        String[] item = new String[1];
        item[0] = (String) errors.get(index);
        rs.add(item);
    }
    // Clears the old results, sets the session and then the new result set, so the grid shows only
    // these reasons.
    dg.getDataProvider().clearResults();
    dg.getDataProvider().setDfSession(getDfSession());
    dg.getDataProvider().setResultSet(rs, null);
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
            // Asks the local client for the calendar management module bound to the current
            // repository. A DfException is rethrown as a runtime error carrying the not-installed
            // message key.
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

      // Filled on first use, because checkCalendarService calls this before setSessionMgr runs in
      // onInit.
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
        // As with the session manager, this may be called before setDocbase during init.
        if (m_StrDocbaseName == null)
           setDocbase();


      return m_StrDocbaseName;
    }
}
