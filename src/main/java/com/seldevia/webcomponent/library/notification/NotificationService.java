/*
 * Reads notification settings from the application configuration and queries the repository for
 * the current user's event registrations. Three settings are looked up once and cached in static
 * fields: the configured event list, the read-notification event and the minimum permit level for
 * read notification. Each is filled under a lock on the class, so concurrent first calls load it
 * only once. getRegisteredEvents opens a session on each call and runs a DQL query, while
 * isAllEventsRegistered checks a caller's event list against the cached configured events.
 */
package com.seldevia.webcomponent.library.notification;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A helper class to access notifications configuration parameters
 */
public class NotificationService
{
   /**
    * Single shared instance returned by getInstance; the cached settings are static, so every
    * caller sees the same values.
    */
   private static final NotificationService m_service = new NotificationService();
   /**
    * Null means not loaded yet, while an empty array means loaded with no events configured, so a
    * missing config entry is not looked up again.
    */
   private static String[] s_arrEvents = null;
   private static String s_strReadEvent = null;
   /**
    * -1 marks the level as not yet loaded; once loaded it is always in the range 1 to 7.
    */
   private static int s_nReadNotificationMinPermit = -1;

   public static NotificationService getInstance()
   {
      return m_service;
   }

   public String[] getNotificationEvents()
   {
      // lazy initialization is synchronized over the class
      synchronized (NotificationService.class)
      {
         if (s_arrEvents == null)
         {
            List list = new ArrayList();

            Context objContext = new Context();
            IConfigLookup objLookupService = ConfigService.getConfigLookup();
            // Each child element named event under this entry adds its value, in the order the
            // iterator returns them; with no entry the cache becomes an empty array.
            IConfigElement objEntry = objLookupService.lookupElement("application.notification.events", objContext);
            if (objEntry != null)
            {
               Iterator iter = objEntry.getChildElements("event");
               while (iter.hasNext())
               {
                  IConfigElement configEntry = (IConfigElement)iter.next();
                  list.add(configEntry.getValue());
               }
            }

            // convert to array and cache this array
            s_arrEvents = new String[list.size()];
            list.toArray(s_arrEvents);
         }
      }

      // A copy is returned so callers that modify the array cannot alter the cached list.
      return (String[])s_arrEvents.clone();
   }

   public String getReadNotificationEvent()
   {
      // lazy initialization is synchronized over the class
      synchronized (NotificationService.class)
      {
         // Once set, the value is never reloaded, so configuration read after the first call has
         // no effect here.
         if (s_strReadEvent == null)
         {
            Context objContext = new Context();
            IConfigLookup objLookupService = ConfigService.getConfigLookup();
            IConfigElement objEntry = objLookupService.lookupElement("application.readnotification.event", objContext);
            if (objEntry != null)
            {
               s_strReadEvent = objEntry.getValue(); // return configured read notification event
            }
            else
            {
               s_strReadEvent = "dm_getfile"; // return the default read notification event
            }
         }
      }

      // no cloning for strings
      return s_strReadEvent;
   }

   public int getReadNotificationMinPermitLevel()
   {
      // lazy initialization is synchronized over the class
      synchronized (NotificationService.class)
      {
         if (s_nReadNotificationMinPermit == -1)
         {
            Context objContext = new Context();
            IConfigLookup objLookupService = ConfigService.getConfigLookup();
            IConfigElement objEntry = objLookupService.lookupElement("application.readnotification.minpermit", objContext);
            if (objEntry != null)
            {
               String strPermit = objEntry.getValue();
               // Names map case-insensitively to levels 1 (none_permit) through 7 (delete_permit);
               // e.g. "Write_Permit" gives 6.
               if (strPermit.equalsIgnoreCase("none_permit"))
               {
                  s_nReadNotificationMinPermit = 1;
               }
               else if (strPermit.equalsIgnoreCase("browse_permit"))
               {
                  s_nReadNotificationMinPermit = 2;
               }
               else if (strPermit.equalsIgnoreCase("read_permit"))
               {
                  s_nReadNotificationMinPermit = 3;
               }
               else if (strPermit.equalsIgnoreCase("relate_permit"))
               {
                  s_nReadNotificationMinPermit = 4;
               }
               else if (strPermit.equalsIgnoreCase("version_permit"))
               {
                  s_nReadNotificationMinPermit = 5;
               }
               else if (strPermit.equalsIgnoreCase("write_permit"))
               {
                  s_nReadNotificationMinPermit = 6;
               }
               else if (strPermit.equalsIgnoreCase("delete_permit"))
               {
                  s_nReadNotificationMinPermit = 7;
               }
               else
               {
                  // unknown value falls back to read permit
                  s_nReadNotificationMinPermit = 3;
               }
            }
            else
            {
               // A missing entry gives the same level 3 as an unrecognized name.
               s_nReadNotificationMinPermit = 3;
            }
         }
      }

      return s_nReadNotificationMinPermit;
   }

   /**
    * Gets the list of registered events for the specified object for USER.
    *
    * @param objectId id of the object for which the registered
    *                 notification events are retrieved
    * @return String[] an array of registered events for the specified object,
    * empty if no events found
    */
   public String[] getRegisteredEvents(String objectId)
   {
      List list = new ArrayList();

      // A null or empty id skips the query and yields an empty array.
      if (objectId != null && objectId.length() > 0)
      {
         IDfCollection objCollection = null;
         IDfSession objSession = null;
         IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();

         try
         {
            // The session is for the current repository and is released in the finally block
            // whatever the outcome.
            objSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

            // Prepare query
            IDfQuery objQuery = DfcUtils.getClientX().getQuery();

            StringBuffer objQueryBuffer = new StringBuffer(128);
            objQueryBuffer.append("select event from dmi_registry ");
            // The subquery matches registrations against the chronicle id of the object, and
            // dm_sysobject(all) covers every version, so a registration made on any version of the
            // object is found; user_name = USER limits rows to the session's user.
            objQueryBuffer.append("where registered_id_i in ");
            objQueryBuffer.append("(select all i_chronicle_id from dm_sysobject(all) ");
            // Single quotes in the id are doubled so the id stays inside the DQL string literal;
            // e.g. a'b becomes a''b.
            objQueryBuffer.append("where r_object_id = '").append(objectId.replace("'", "''")).append("') ");
            objQueryBuffer.append("and user_name = USER");
            objQuery.setDQL(objQueryBuffer.toString());

            objCollection = objQuery.execute(objSession, IDfQuery.DF_READ_QUERY);
            while (objCollection != null && objCollection.next())
            {
               list.add(objCollection.getString("event"));
            }
         }
         catch (DfException e)
         {
            // Query or session failures reach the caller as an unchecked exception wrapping the
            // DfException.
            throw new WrapperRuntimeException("NotificationService::getRegisteredEvents exception", e);
         }
         finally
         {
            if (objCollection != null)
            {
               try
               {
                  // A failure while closing is ignored, so it neither replaces an earlier
                  // exception nor stops the session release below.
                  objCollection.close();
               }
               catch (DfException e)
               {
               }
            }

            if (objSession != null)
               sessionManager.release(objSession);
         }
      }

      String[] registeredEvents = new String[list.size()];
      list.toArray(registeredEvents);
      return registeredEvents;
   }

   public boolean isEventRegistered(String strEvent)
   {
      // Wraps the single event in an array and applies the same test as isAllEventsRegistered.
      return isAllEventsRegistered(new String[] {strEvent});
   }

   public boolean isAllEventsRegistered(String[] listEvents)
   {
      // Returns true when every configured event appears in listEvents; extra entries in
      // listEvents are ignored. E.g. configured {dm_checkin, dm_checkout} with listEvents
      // {dm_checkin} leaves dm_checkout unmatched, so the result is false; with no configured
      // events the result is true, and a null listEvents counts as empty.
      String[] arrConfigEvents = getNotificationEvents();

      // List of registered events
      List list = new ArrayList();
      if (listEvents != null)
      {
         for (int i = 0; i < listEvents.length; i++)
            list.add(listEvents[i]);
      }

      // List of not registered events
      List notRegisteredList = new ArrayList();
      if (arrConfigEvents != null)
      {
         for (int i = 0; i < arrConfigEvents.length; i++)
         {
            if (!list.contains(arrConfigEvents[i]))
               notRegisteredList.add(arrConfigEvents[i]);
         }
      }

      return notRegisteredList.isEmpty();
   }

   /**
    * Converts a comma-separated string into an array of events.
    *
    * @param strEvents a comma-separated string of events
    * @return String[] an array of events
    */
   public String[] tokenizeEvents(String strEvents)
   {
      List list = new ArrayList();
      // Only commas separate tokens; each token is trimmed and blank ones dropped, so " a, ,b "
      // gives {"a", "b"}.
      StringTokenizer st = new StringTokenizer(strEvents, ",");
      while (st.hasMoreTokens())
      {
         String strToken = st.nextToken();
         strToken = strToken.trim();
         if (strToken.length() > 0)
            list.add(strToken);
      }

      String[] arrEvents = new String[list.size()];
      list.toArray(arrEvents);
      return arrEvents;
   }
}
