package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.TimeBasedCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Hashtable;

/**
 * Caches state name information for Policy-controlled objects.
 */
public class PolicyCacheUtil
{
   /** 1-hour cache timeout. */
   private static final long TIMEOUT = 1000 * 60 * 60;

   /** Policy cache maps a policy id to a table of state number to statename */
   private static TimeBasedCache s_policyCache = new TimeBasedCache(TIMEOUT,
         new PolicyInfoFactory());

   /**
    * Returns the state name given a state number and an object's policy id, or
    * an empty string if no state name is found.
    * @param policyObjectId an object's policy id.
    * @param taskStateLabel the state number.
    * @return the state name.
    */
   public static String getStateName(String policyObjectId, String taskStateLabel)
   {
      String statename = null;
      try
      {
         // Only ids starting with "46" are looked up; any other or null input yields an empty
         // string and never reaches the cache or the server.
         if ((policyObjectId != null) && policyObjectId.startsWith("46") &&
                  (taskStateLabel != null))
         {
            // Drop any fractional part of the state number.
            if (taskStateLabel.indexOf('.') != -1)
            {
               // Keeps the integer part only, for example "2.0" becomes "2"; a non-numeric
               // remainder makes parseInt throw, and that is rethrown as WrapperRuntimeException.
               taskStateLabel = taskStateLabel.substring(0, taskStateLabel
                     .indexOf('.'));
            }
            int stateno = Integer.parseInt(taskStateLabel);
            // intern() hands every caller the same String instance for a given policy id, so the
            // lock covers one policy and lookups for different policies do not block each other.
            String cacheKey = (policyObjectId + "cache-key").intern();
            synchronized (cacheKey)
            {
               // A miss makes the factory load the policy from the server; the table is kept for
               // up to the one-hour TIMEOUT.
               Hashtable cache = (Hashtable) s_policyCache.get(policyObjectId);
               Integer key = Integer.valueOf(stateno);
               if ((cache != null) && cache.containsKey(key))
               {
                  statename = (String) cache.get(key);
               }
            }
         }
      }
      catch (NumberFormatException e)
      {
         throw new WrapperRuntimeException("Invalid policy state number.", e);
      }
      // A missing policy or an unknown state number both give "" rather than null.
      return (statename == null ? "" : statename);
   }

   /**
    * Factory class used to build state name information for policy-controlled
    * objects.
    */
   private static final class PolicyInfoFactory implements TimeBasedCache.IFactory
   {
      /**
       * Creates a new state cache for a policy-controlled object.
       * @param policyObjectId the policy object ID (key).
       * @return the state name cache.
       */
      public Object create(Object policyObjectId)
      {
         Hashtable policyInfo = new Hashtable();
         IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
         IDfSession session = null;
         try
         {
            // Get a policy object and populate the info objects:
            session = sm.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            String policyId = (String) policyObjectId;
            // Every state of the policy is read once, so later state-number lookups need no server
            // call until the entry expires.
            IDfPersistentObject policyObject = session.getObject(new DfId(policyId));
            int count = policyObject.getValueCount("i_state_no");
            int stateno;
            String statename = null;
            for (int i = 0; i < count; i++)
            {
               stateno = policyObject.getRepeatingInt("i_state_no", i);
               statename = policyObject.getRepeatingString("state_name", i);
               // The table is keyed by Integer, matching the key getStateName builds from the
               // state number.
               policyInfo.put(Integer.valueOf(stateno), statename);
            }
         }
         catch (DfException e)
         {
            throw new WrapperRuntimeException(
                  "Failed to get current state name for object.", e);
         }
         finally
         {
            if (session != null)
            {
               // The session is released even when reading the policy fails.
               sm.release(session);
               session = null;
            }
         }
         return policyInfo;
      }
   }
}
