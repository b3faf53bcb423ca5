package com.seldevia.webcomponent.library.retentiondate;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObjectInternal;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.job.Job;
import com.seldevia.job.StatusReport;
import com.seldevia.job.StatusState;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ListResultSet;
import com.seldevia.web.form.control.validator.RangeValidator;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * This component can be used to set retention date on a documentum object,
 * either as an explicit date or as a period from today, on a
 * retention enabled content addressed store.
 */
public class SetRetentionDate extends Component
{
   /**
    * Object id captured in onInit and handed to the async job on commit; stays null when no
    * objectId argument was given.
    */
   private String m_object_id = null;

   public static final String RETENTION_DATE_CONTROL =
      "retentiondate";

   public static final String RADIO_RETENTION_PERIOD_CONTROL =
      "radioforretentionperiodcontrol";

   public static final String RETENTION_PERIOD_CONTROL =
      "retentionperiodcontrol";

   public static final String RADIO_RETENTION_DATE_CONTROL =
      "radioforretentiondatecontrol";

   public static final String RETENTION_PERIOD_DAYS_YEARS =
      "retentionperioddaysyears";

   public static final String RETENTION_PERIOD_VALIDATOR_PANEL =
      "periodvalidatorpanel";

   public static final String RETENTION_DATE_VALIDATOR_PANEL =
      "datevalidatorpanel";

   public static final String RETENTION_PERIOD_VALIDATOR =
      "retentionperiodvalidator";

   public static final String RETENTION_DATE_VALIDATOR =
      "retentiondatevalidator";

   public static final String RETENTION_PERIOD_IN_DAYS =
      "retentionperiodindays";

   public static final String RETENTION_PERIOD_IN_YEARS =
      "retentionperiodinyears";


   public static final String CA_STORE_NAME = "name";

   public static final String MSG_RETENTION_ENABLED_FILESTORES =
      "retentionfilestorelabel";

   public static final String RETENTION_FILESTORE = "rentionfilestore";

   /**
    * Query that will be fired on the server to get the list of
    * retention managed stores
    **/
   private static final String RETENTION_FILE_STORE_QUERY =
      "select "
         + CA_STORE_NAME
         + ", "
         + "a_retention_attr_name"
         + ", "
         + "a_retention_attr_required"
         + ", "
         + "a_default_retention_date"
         + " from " + "dm_ca_store";


   /**
    * This method initializes various controls on the page.
    * Retention date control is set with the date it is already
    * set on the object.
    *
    * @param args the component arguments, carrying the objectId
    */
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      //get the object from the session
      IDfSysObjectInternal sysObjectInternal = null;
      IDfTime retention_date = null;
      m_object_id = null;
      // An absent or empty objectId skips loading the current retention date, leaving the date
      // control at its defaults.
      m_object_id = args.get("objectId");
      if (m_object_id != null && m_object_id.length() > 0)
      {
         try
         {
            sysObjectInternal =  (IDfSysObjectInternal)
               getDfSession().getObject(new DfId(m_object_id));
            retention_date = sysObjectInternal.getRetainUntilDate();
            // Only a set, valid retain-until date is copied into the control; otherwise the
            // control is left untouched here.
            if (retention_date != null && retention_date.isValid()) // and date is valid
            {
               //if the retention_date is set with the date, set the date on the dateinput
               DateInput retentionDateControl = (DateInput)this.getControl(RETENTION_DATE_CONTROL, DateInput.class);
               // A date with a zero year, month or day cannot be shown, so today's date is used
               // instead of a partial value.
               if (retention_date.getMonth() > 0 &&
                     retention_date.getYear()  > 0 &&
                     retention_date.getDay()   > 0)
               {
                  retentionDateControl.setYear(retention_date.getYear());
                  retentionDateControl.setMonth(retention_date.getMonth());
                  retentionDateControl.setDay(retention_date.getDay());
               }
               else
               {
                  //if the retention_date is invalid set date to the current day
                  IDfTime curr_date = new DfTime();
                  retentionDateControl.setYear(curr_date.getYear());
                  retentionDateControl.setMonth(curr_date.getMonth());
                  retentionDateControl.setDay(curr_date.getDay());
               }
            }         }
            catch (DfException e)
         {
            //translate it to runtime exception
            throw new WrapperRuntimeException(e);
         }
      } //end if(m_object_id != null)
      //disable retention period controls
      //makeVisible the retention date control and validator
      disableRetentionPeriodControls(true);

      //set the retention filestore data provider
      DataDropDownList ddlDateInterval =
         (DataDropDownList)this.getControl(RETENTION_FILESTORE, DataDropDownList.class);
      // The store list is rebuilt from the server on every init; an empty result leaves the
      // dropdown with no choices.
      ListResultSet listResultSet = getStorageListResultSet();
      ddlDateInterval.getDataProvider().setResultSet(listResultSet, null);

   }

   /**
    * This method is to disable the one of the controls(radios and textfield, dateinput)
    * and enable the other.
    */
   private void disableRetentionPeriodControls(boolean hide)
   {
      Radio radioRetentionPeriodControl =
         (Radio)getControl(RADIO_RETENTION_PERIOD_CONTROL, Radio.class);

      Text  retentionPeriodControl =
         (Text)getControl(RETENTION_PERIOD_CONTROL, Text.class);

      DropDownList retentionPeriodDaysYears =
         (DropDownList)this.getControl(RETENTION_PERIOD_DAYS_YEARS, DropDownList.class);

      Radio radioRetentionDateControl =
         (Radio)getControl(RADIO_RETENTION_DATE_CONTROL, Radio.class);

      DateInput retentionDateControl =
         (DateInput)this.getControl(RETENTION_DATE_CONTROL, DateInput.class);

      RangeValidator retentionperiodValidator =
         (RangeValidator)this.getControl(RETENTION_PERIOD_VALIDATOR,
                                         RangeValidator.class);

      RequiredFieldValidator retentionDateValidator =
         (RequiredFieldValidator)this.getControl(RETENTION_DATE_VALIDATOR,
                                                 RequiredFieldValidator.class);

      // The two modes are exclusive: whichever set is enabled, the other set's validator and panel
      // are turned off so validation only runs on the chosen input.
      if(hide)
      {
         //disable the retention period controls
         retentionPeriodControl.setEnabled(false);
         retentionPeriodDaysYears.setEnabled(false);
         controlPanelProperties(RETENTION_PERIOD_VALIDATOR_PANEL, false);
         retentionperiodValidator.setEnabled(false);
         //enable retention date controls
         radioRetentionDateControl.setEnabled(true);
         radioRetentionDateControl.setValue(true);
         retentionDateControl.setEnabled(true);
         controlPanelProperties(RETENTION_DATE_VALIDATOR_PANEL, true);
         retentionDateValidator.setEnabled(true);
      }
      else
      {
         //clear and disable the retention date control
         retentionDateControl.setEnabled(false);
         // Clearing the date stops a stale date from showing while period mode is active.
         retentionDateControl.setValue("");
         controlPanelProperties(RETENTION_DATE_VALIDATOR_PANEL, false);
         retentionDateValidator.setEnabled(false);

         //enable the retention period controls
         radioRetentionPeriodControl.setEnabled(true);
         radioRetentionPeriodControl.setValue(true);
         retentionPeriodControl.setEnabled(true);
         retentionPeriodDaysYears.setEnabled(true);
         controlPanelProperties(RETENTION_PERIOD_VALIDATOR_PANEL, true);
         retentionperiodValidator.setEnabled(true);
      }
   }


   /**
    * Here we get the panel control w.r.t control id and set its
    * enablement properties .
    * @param ctrlName 1) The ctrlName should match with the id of the control<br>
    * 2) For panel controls only enabled and visible properties are set
    * @param hide enable this control(true) or disable this control(false)
    */
   private void controlPanelProperties(String ctrlName, boolean hide)
   {
      // The flag drives both enabled and visible, so a disabled validator panel is also hidden.
      Panel panelControl = (Panel)getControl(ctrlName, Panel.class);
      panelControl.setEnabled(hide);
      panelControl.setVisible(hide);
   }


   /**
    * Creating the dropdown list of retention enabled filestore
    * @return the names of the retention enabled stores
    */
   private ListResultSet getStorageListResultSet()
   {
      ListResultSet list;
      Vector v = new Vector();

      IDfQuery query = (IDfQuery)DfcUtils.getClientX().getQuery();
      // creating DQL query to fetch the ca stores,
      // having name and default retention date
      query.setDQL(RETENTION_FILE_STORE_QUERY);

      IDfCollection col = null;
      try
      {
         col = query.execute(getDfSession(),
                             IDfQuery.DF_READ_QUERY);

         //process the results set and check for unset of parameter
         while (col.next())
         {
            // Reading a column by name relies on the query selecting that column; keep these names
            // in step with RETENTION_FILE_STORE_QUERY.
            boolean temp = col.getBoolean("a_retention_attr_required");
            IDfTime date = col.getTime("a_default_retention_date");
            String str = col.getString("a_retention_attr_name");
            String storeName = col.getString("name");

            //ONLY if CAStore ATTRIBUTE ISNT BLANK and storename isnt blank
            if ((str != null) && (str.trim().length() > 0) &&
                (storeName != null) && (storeName.trim().length() > 0))
            {
               // keep the store if retention is required
               // or a default retention date is set
               if ((temp) || ((date != null) && (!date.isNullDate()))) // cas set
               {
                  v.add(storeName);
               }
            }
         }
      }
      catch (DfException e)
      {
         //translate it to runtime exception
         throw new WrapperRuntimeException(e);
      }
      finally
      {
         // The collection is closed even when iteration fails; a close failure is rethrown and
         // replaces any earlier exception.
         try
         {
            if (col != null)
               col.close();
         }
         catch (DfException e)
         {
            throw new WrapperRuntimeException(e);
         }
      }

      // Each store name is exposed under the "name" column so the dropdown can bind to
      // CA_STORE_NAME.
      list = new ListResultSet(v, CA_STORE_NAME);
      return list;
   }



   /**
    * This method is invoked when either one of the radio button is selected/clicked
    * @param btn radio button that has been selected
    * @param args that can be made use of
    */
   public void onRetentionSelection(Radio btn, ArgumentList args)
   {
      //and disable the other controls
      if (btn.getName().equals(RADIO_RETENTION_PERIOD_CONTROL))
      {
         disableRetentionPeriodControls(false);
      }
      else
      {
         disableRetentionPeriodControls(true);
      }

   }




    /**
    * 1) validate the controls
    * 2) compute the date from the period or the date input
    * 3) numeric parsing of the period text field
    * 4) get the store name from the control
    * 5) set retention date
    * @return boolean as result of success(true) or failure(false)
    */
   public boolean onCommitChanges()
   {
      //validate the controls
      super.validate();
      //if NotValid
      if (!getIsValid())
         return false;
      //else
      IDfTime retentionDate = null;
      Calendar tempCal  = Calendar.getInstance();
      Date date;

      //GET THE Retentionfilestore
      DataDropDownList ddlStoreName =
         (DataDropDownList)this.getControl(RETENTION_FILESTORE, DataDropDownList.class);
      String strStoreName = ddlStoreName.getValue();

      //Get the retention period, either clicked as date or period
      Radio radioperiod = (Radio)this.getControl(RADIO_RETENTION_PERIOD_CONTROL);

      // The period radio's value decides the mode; when it is false the date input is used.
      if (radioperiod.getValue())
      {
         //GET THE RETENTION PERIOD AND DUMP IT ON THE CALENDAR
         Text periodControl = (Text)this.getControl(RETENTION_PERIOD_CONTROL);
         StringBuffer retentionPeriod = new StringBuffer(periodControl.getValue());

         int iRetPeriod = 0;
         //additional check to avoid validation error from server
         try
         {
            // Text that is not a whole number fails here as a runtime exception rather than
            // reaching the server. Negative values parse and would move the date into the past.
            iRetPeriod = Integer.parseInt(retentionPeriod.toString());
         }
         catch (NumberFormatException e)
         {
            throw new WrapperRuntimeException(e);
         }
         DropDownList interval =
            (DropDownList)getControl(RETENTION_PERIOD_DAYS_YEARS);

         //GET DATE PART FROM CORRESPONDING ENTRY
         String strInterval = interval.getValue();
         // Any interval other than days is treated as years, e.g. a period of 2 in years on the
         // current date gives the same day two years on.
         if (strInterval.equals(RETENTION_PERIOD_IN_DAYS))
            tempCal.add(Calendar.DATE, iRetPeriod);
         else
            tempCal.add(Calendar.YEAR, iRetPeriod);
      }
      else
      {
         DateInput dateInputRetentionDate =
            (DateInput)this.getControl(RETENTION_DATE_CONTROL);
         // Calendar months are zero-based while the control's months start at 1, hence the minus
         // one. The time of day stays at the moment of commit.
         tempCal.set(dateInputRetentionDate.getYear(),
                     (dateInputRetentionDate.getMonth() - 1) ,
                     dateInputRetentionDate.getDay());
      }

      date = tempCal.getTime();
      // The result is built as a new Date from the millisecond value of the calendar time.
      retentionDate = new DfTime((new Date(date.getTime())));

      // The outcome is whatever the job service reports for this job, so a false return can come
      // from the job or from the service.
      return setRetentionDateInAsyncMode(retentionDate, strStoreName, m_object_id);
   }


   /**
    * This function sets the retention date on the object by calling the async
    * job
    * @param retentionDate the retention date to set
    * @param strStoreName the retention enabled store name
    * @param object_id the id of the object
    * @return boolean whether the job was executed successfully
    */
   private boolean setRetentionDateInAsyncMode(IDfTime retentionDate,
                                               String strStoreName,
                                               String object_id)
   {
      boolean succeeded = false;
      RetentionDateJob retentionDateJob =
         new RetentionDateJob(retentionDate, strStoreName, object_id);

      // The job runs under this component's context and reports back to it; the session used is
      // obtained inside the job.
      succeeded = JobExecutionService.getInstance().execute(retentionDateJob,
                                                            null,
                                                            getContext(),
                                                            this);
      return succeeded;

   }



   /**
    * This class is helpful in launching the async job
    */
    private class RetentionDateJob extends Job
    {
      /**
       * Returned as the job's display name.
       */
      private static final String RETENTIONDATE = "RetentionDate";
      private IDfTime retentionDate;
      private String  storeName;
      private String sysObjectInternalObjId = null;

      /**
       * Constructor
       * @param retentionDate The retention date to set
       * @param strStoreName The retention enabled store name
       * @param object_id The id of the object
       */
      public RetentionDateJob(IDfTime retentionDate, String strStoreName, String object_id)
      {
         this.retentionDate = retentionDate;
         this.storeName = strStoreName;
         this.sysObjectInternalObjId = object_id;
      }

      /**
       * Sets the retain until date on the object.
       * @param manager Session manager used to acquire sessions for this operation
       * @param strDocbaseName The docbase name
       * @return true on success, false if setting the date failed
       */
      public boolean execute(IDfSessionManager manager, String strDocbaseName)
      {
         boolean success = false;
         IDfSession session = null;
         IDfSysObjectInternal sysObjectInternal = null;

         try
         {
            session = manager.getSession(strDocbaseName);
            // The object is loaded again in the job's own session rather than reusing the one from
            // onInit.
            sysObjectInternal =  (IDfSysObjectInternal)
               session.getObject(new DfId(sysObjectInternalObjId));
            // The date and the chosen store are applied together in one call.
            sysObjectInternal.setRetainUntilDate(retentionDate, storeName);
            success = true;
         }
         catch (DfException e)
         {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // The message and full stack trace go into the status report, since the caller only
            // sees the boolean result.
            String strMessage = e.getMessage() + "\n" + sw.toString();

            setStatusReport(new StatusReport(null, LocaleService.getLocale(),
                                             StatusState.JOB_FAILED, -1, strMessage));
            success = false;
         }
         finally
         {
            if (session != null)
            {
               // The session is released in every case, including failure, because it came from
               // the manager for this job alone.
               manager.release(session);
            }
         }

         return success;
      }

      /**
       * This function returns false for can abort
       * @return boolean Always returns false
       */
      public boolean canAbort()
      {
         // Once started the job cannot be cancelled.
         return false;
      }

      /**
       * Returns the job name
       * @return String the displayable job name
       */
      public String getName()
      {
         return RETENTIONDATE;
      }

   }
}
