/*
 * Creates four dm_policy objects as tuser1, filed in /tuser1 with a prefix unique to the test. It
 * then runs the statement that LifecycleLocatorQuery builds, in that same session, and compares
 * the names returned in name order. The policies differ in included type, include_subtypes and
 * r_definition_state, so each one falls inside or outside the result by a single property.
 */
package com.seldevia.webcomponent.library.locator;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The lifecycle locator's query on the type its configuration names (dm_policy): installed
 * lifecycles of tuser1 for documents, for sysobjects with subtypes and for folders, and a draft one
 * for documents.
 */
public class LifecycleLocatorQueryTest
{
   private IDfSession m_session;
   private String m_prefix;

   @Before
   public void lifecycles() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      m_prefix = ScreenTestSupport.unique("lc");
      // docs covers dm_document only, and anysys covers dm_sysobject with its subtypes. folders is
      // for another type, and draft has definition state 0 where the installed ones have 2.
      policy("docs", "dm_document", false, 2);
      policy("anysys", "dm_sysobject", true, 2);
      policy("folders", "dm_folder", false, 2);
      policy("draft", "dm_document", false, 0);
   }

   /**
    * included_type and include_subtypes each get one appended value, so each policy names a single
    * type.
    */
   private void policy(String name, String type, boolean subtypes, int definitionState) throws Exception
   {
      IDfSysObject policy = (IDfSysObject)m_session.newObject("dm_policy");
      policy.setObjectName(m_prefix + name);
      policy.appendString("included_type", type);
      policy.appendBoolean("include_subtypes", subtypes);
      policy.setInt("r_definition_state", definitionState);
      policy.link("/tuser1");
      policy.save();
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void listsTheInstalledLifecyclesThatApplyToTheType() throws Exception
   {
      // as ObjectLocator sets up the query of the lifecycle locator (objecttype dm_policy)
      LifecycleLocatorQuery query = new LifecycleLocatorQuery();
      query.setSelectableDocbaseType("dm_policy");
      query.setViewDocbaseType("dm_policy");
      query.setNameStartsWith(m_prefix);
      // The type list is comma-terminated. For dm_document, folders is excluded by its type and
      // draft by its state, which leaves anysys and docs, sorted by name.
      query.setLifecycleWhereClause("dm_document,");
      assertEquals(Arrays.asList(m_prefix + "anysys", m_prefix + "docs"),
         ScreenTestSupport.rows(m_session, query.getStatement(), "object_name"));
   }

   @Test
   public void typesWithNoSupertypeInCommonGiveARunnableQuery() throws Exception
   {
      // a document and a plain sysobject selected: dm_sysobject has no supertype
      LifecycleLocatorQuery query = new LifecycleLocatorQuery();
      query.setSelectableDocbaseType("dm_policy");
      query.setViewDocbaseType("dm_policy");
      query.setNameStartsWith(m_prefix);
      // Two types selected together. The check is only that the built statement runs and returns
      // no row.
      query.setLifecycleWhereClause("dm_document,dm_sysobject,");
      assertEquals(Arrays.asList(),
         ScreenTestSupport.rows(m_session, query.getStatement(), "object_name"));
   }
}
