/*
 * Logs in as tuser1 before each test and makes documents in /tuser1 whose name, subject or title
 * holds a unique key, so queries with that key see only this run's documents. The first test gives
 * the search box text to Search, checks the keywords split out, and runs the where clause it adds
 * to a DocbaseQuery. The second test hands a typed DQL to processDqlString and runs the statement
 * it writes.
 */
package com.seldevia.webcomponent.library.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.docbase.DocbaseQuery;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * How the simple search turns the search box into a query: keywords (quoted phrases kept whole,
 * other words split at any space character) matched against name, subject and title, and a DQL
 * typed by the user completed with the columns the result list needs.
 */
public class SearchQueryTest
{
   private IDfSession m_session;
   private String m_key;

   @Before
   public void login() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      m_key = ScreenTestSupport.unique("k");
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   private IDfSysObject document(String name, String subject, String title) throws Exception
   {
      IDfSysObject doc = (IDfSysObject)m_session.newObject("dm_document");
      doc.setObjectName(name);
      doc.setSubject(subject);
      doc.setTitle(title);
      doc.link("/tuser1");
      doc.save();
      return doc;
   }

   @Test
   public void keywordsMatchNameSubjectOrTitle() throws Exception
   {
      document("the " + m_key + " report 2020", "", "");
      document("s", m_key + "zeta", "");
      // The keywords sit inside the subject and title, after other text, so the match must find a
      // keyword inside the value.
      document("t", "", "my " + m_key + "omega");
      // This name holds the key but none of the three keywords, so it must stay out of the result.
      document(m_key + " annual", "", "");

      Search search = new Search();
      // The box holds a quoted phrase, a space, a word, an ideographic space (U+3000) and another
      // word, which give three keywords in their typed order.
      search.setStrQuery("\"" + m_key + " report\" " + m_key + "zeta\u3000" + m_key + "omega");
      assertEquals(Arrays.asList(m_key + " report", m_key + "zeta", m_key + "omega"), search.getKeyWords());

      DocbaseQuery query = new DocbaseQuery();
      query.addSelectValue("object_name", "");
      query.setFromClause("dm_document");
      search.buildPropertySearchWhereClause(query);
      List<String> names = ScreenTestSupport.rows(m_session, query.getStatement(), "object_name");
      // The query has no order by clause, so the names are sorted before they are compared.
      Collections.sort(names);
      assertEquals(Arrays.asList("s", "t", "the " + m_key + " report 2020"), names);
   }

   @Test
   public void typedDqlGetsTheListColumnsUnderItsAlias() throws Exception
   {
      IDfSysObject doc = document(m_key, "", "a title");
      StringBuffer out = new StringBuffer();
      new Search().processDqlString(out,
         "select d.object_name, d.title as heading\nfrom dm_document d where d.object_name = '" + m_key + "'", false);
      String dql = out.toString();
      // The columns added for the list carry the query's alias d.
      assertTrue(dql, dql.contains(",d.r_object_id,") && dql.contains(",d.r_lock_owner"));
      // object_name appears only once, so the column the typed query already selects is not added
      // again.
      assertEquals(dql, dql.indexOf("object_name,"), dql.lastIndexOf("object_name,"));

      // The row joins the three columns with "|" in the order they are named here.
      assertEquals(Arrays.asList(doc.getObjectId().getId() + "|a title|" + m_key),
         ScreenTestSupport.rows(m_session, dql, "r_object_id", "heading", "object_name"));
   }
}
