/*
 * Tests two lifecycle locator data handlers directly against a live session, without HTTP. Each
 * test saves a dm_policy with two states, optionally naming an alias set, then passes it to
 * firstOfManyRows. That method gives the handler a proxy record set of 101 ids with the policy
 * first, collects what the handler writes for one attribute, and returns row 0's value. @Before
 * logs in and takes the session and a unique name prefix; @After logs out.
 */
package com.seldevia.webcomponent.library.applylifecycle;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The lifecycle locator's columns of a policy: the states an object may attach to and the alias sets the policy
 * names, for a policy listed among more than a hundred rows (more than one IN list of ids).
 */
public class PolicyDataHandlersTest
{
   private IDfSession m_session;
   private String m_prefix;

   @Before
   public void loginAsAdministrator() throws Exception
   {
      ScreenTestSupport.login("dmadmin", "dmadmin");
      m_session = ScreenTestSupport.session();
      // The prefix goes on the policy and alias set names, so the expected alias set name can be
      // matched exactly.
      m_prefix = ScreenTestSupport.unique("pdh");
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /**
    * A new policy of dmadmin with the states Draft (attachable if so asked) and Approved (not), naming the alias set if
    * any.
    */
   private IDfSysObject policy(boolean attachable, IDfPersistentObject aliasSet) throws Exception
   {
      IDfSysObject policy = (IDfSysObject)m_session.newObject("dm_policy");
      policy.setObjectName(m_prefix + "policy");
      // The state attributes are parallel repeating values: the first value of each belongs to
      // Draft, the second to Approved, so every attribute gets exactly two appends in that order.
      policy.appendString("state_name", "Draft");
      policy.appendString("state_name", "Approved");
      policy.appendInt("state_class", 0);
      policy.appendInt("state_class", 0);
      policy.appendInt("i_state_no", 0);
      policy.appendInt("i_state_no", 1);
      // Only Draft's allow_attach follows the argument; Approved is never attachable.
      policy.appendBoolean("allow_attach", attachable);
      policy.appendBoolean("allow_attach", false);
      // With a null alias set the policy names none.
      if (aliasSet != null)
         policy.appendId("alias_set_ids", aliasSet.getObjectId());
      policy.link("/dmadmin");
      policy.save();
      return policy;
   }

   private IDfPersistentObject aliasSet(String name) throws Exception
   {
      IDfPersistentObject aliasSet = m_session.newObject("dm_alias_set");
      aliasSet.setString("object_name", m_prefix + name);
      aliasSet.save();
      return aliasSet;
   }

   /** The handler's value of the attribute for the policy listed first among 101 rows (the others of no policy). */
   private String firstOfManyRows(ICustomAttributeDataHandler handler, final String attribute, IDfSysObject policy)
      throws Exception
   {
      // 101 rows, one past a hundred, so the ids the handler looks up don't fit in a single list
      // of a hundred.
      final String[] ids = new String[101];
      ids[0] = policy.getObjectId().getId();
      for (int i = 1; i < ids.length; i++)
         ids[i] = String.format("0900000199%06x", i);
      // Values are kept by row index, and only for the attribute under test.
      final String[] values = new String[ids.length];
      handler.getData(m_session, (ICustomAttributeRecordSet)Proxy.newProxyInstance(
         ICustomAttributeRecordSet.class.getClassLoader(), new Class[] {ICustomAttributeRecordSet.class}, new InvocationHandler()
         {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
               String called = method.getName();
               if (called.equals("getAttributeValues") && "r_object_id".equals(args[0]))
                  return ids.clone();
               if (called.equals("getRow") && "r_object_id".equals(args[0]))
                  return Integer.valueOf(Arrays.asList(ids).indexOf(args[1]));
               if (called.equals("setCustomAttributeValue"))
               {
                  // The arguments are row, attribute and value; writes to other attributes are
                  // ignored.
                  if (attribute.equals(args[1]))
                     values[((Integer)args[0]).intValue()] = (String)args[2];
                  return null;
               }
               if (called.equals("getCount"))
                  return Integer.valueOf(ids.length);
               // Any other record set call fails the test and names the method the handler needed.
               throw new UnsupportedOperationException(called);
            }
         }));
      // Null if the handler never set the attribute for the policy's row.
      return values[0];
   }

   @Test
   public void aPolicyAmongManyRowsGetsOnlyItsOwnAliasSets() throws Exception
   {
      IDfPersistentObject own = aliasSet("own");
      // A second alias set the policy does not name; it must not show up in the policy's value.
      aliasSet("other");
      assertEquals(m_prefix + "own",
         firstOfManyRows(new PolicyAliasSetDataHandler(), PolicyAliasSetDataHandler.ATTRIBUTE_NAME, policy(true, own)));
   }

   @Test
   public void aPolicyAmongManyRowsWithNoAttachableStateOffersNone() throws Exception
   {
      // With no attachable state, row 0 gets no value, so null is expected.
      assertEquals(null, firstOfManyRows(new PolicyStatesDataHandler(), PolicyStatesDataHandler.ATTRIBUTE_NAME, policy(false, null)));
   }
}
