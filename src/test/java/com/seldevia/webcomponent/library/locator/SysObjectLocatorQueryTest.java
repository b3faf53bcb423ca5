/*
 * setUp makes a uniquely named folder holding two subfolders and four documents, one of them
 * hidden, and stores the session, path and name in fields that run and the tests share. Each test
 * configures a locator query, runs its statement and compares rows of the form
 * name|isfolder|selectable|navigatable. The last test also checks how configured filter sets are
 * parsed, and filtered reproduces the locator's setup for a chosen filter item.
 */
package com.seldevia.webcomponent.library.locator;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The DQL the object locator builds, run against a folder of tuser1 holding two folders and
 * three documents (one hidden).
 */
public class SysObjectLocatorQueryTest
{
   private IDfSession m_session;
   /**
    * Full path of the test folder, the container that every listing below is run against.
    */
   private String m_path;
   /**
    * The folder's unique name, which the flat-list test uses as its name filter so that only this
    * folder matches.
    */
   private String m_prefix;

   @Before
   public void folderWithFoldersAndDocuments() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      m_prefix = ScreenTestSupport.unique("loc");
      m_path = "/tuser1/" + ScreenTestSupport.newFolder(m_session, "/tuser1", m_prefix).getObjectName();
      ScreenTestSupport.newFolder(m_session, m_path, "sub");
      ScreenTestSupport.newFolder(m_session, m_path, "Another");
      document("alpha", "crtext", false);
      document("Azure", "pdf", false);
      document("beta", "crtext", false);
      // The hidden document appears in no expected row, so every listing excludes it.
      document("ahidden", "crtext", true);
   }

   private void document(String name, String format, boolean hidden) throws Exception
   {
      IDfSysObject doc = (IDfSysObject)m_session.newObject("dm_document");
      doc.setObjectName(name);
      doc.setContentType(format);
      doc.setBoolean("a_is_hidden", hidden);
      doc.link(m_path);
      doc.save();
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /**
    * Containers are folders, and documents are both shown and selectable; callers still have to
    * set the container path.
    */
   private static SysObjectLocatorQuery documentLocator()
   {
      SysObjectLocatorQuery query = new SysObjectLocatorQuery();
      query.setContainerTypes(Arrays.asList("dm_folder"));
      query.setSelectableDocbaseType("dm_document");
      query.setViewDocbaseType("dm_document");
      return query;
   }

   /**
    * Each expected row reads name|isfolder|selectable|navigatable: for example "sub|1||y" is a
    * folder you can open but not select, and "alpha|0|y|" is a document you can select but not
    * open.
    */
   private List<String> run(LocatorQuery query) throws Exception
   {
      return ScreenTestSupport.unionRows(m_session, query.getStatement(), "object_name", "isfolder", "selectable", "navigatable");
   }

   @Test
   public void containerListsFoldersFirstThenSelectableDocumentsAndAppliesTheFilters() throws Exception
   {
      SysObjectLocatorQuery query = documentLocator();
      query.setContainerPath(m_path, null);
      // Folders come before documents, and each group is sorted by name ignoring case: alpha sorts
      // before Azure, which a case-sensitive order would reverse.
      assertEquals(Arrays.asList("Another|1||y", "sub|1||y", "alpha|0|y|", "Azure|0|y|", "beta|0|y|"), run(query));

      // the name filter applies to folders and documents, the content type to documents only
      query.setNameStartsWith("a");
      query.setContentType("crtext");
      // Another stays because the content type applies only to documents, Azure drops out as pdf,
      // and beta drops out by name.
      assertEquals(Arrays.asList("Another|1||y", "alpha|0|y|"), run(query));
   }

   @Test
   public void flatListFindsAcrossFoldersAndDoesNotNavigateIntoFolders() throws Exception
   {
      SysObjectLocatorQuery query = new SysObjectLocatorQuery();
      query.setContainerTypes(Arrays.asList("dm_folder"));
      query.setSelectableDocbaseType("dm_folder");
      query.setViewDocbaseType("dm_folder");
      query.setContainerPath(m_path, null);
      // The only match is the container folder itself, so the flat list is not limited to the
      // container's children, and its row is selectable but cannot be opened.
      query.setFlatListEnabled(true);
      query.setNameStartsWith(m_prefix);
      assertEquals(Arrays.asList(m_prefix + "|1|y|"), run(query));
   }

   @Test
   public void configuredFilterItemNarrowsTheListingAsTheLocatorAppliesIt() throws Exception
   {
      // The empty first filter set, and the items Everything (no type or condition), Text
      // (documents of content type crtext) and Two types (two include types) give the counts and
      // nulls checked next.
      QueryFilterSets sets = new QueryFilterSets(ScreenTestSupport.config("<view><queryfiltersets>"
         + "<queryfilterset/>"
         + "<queryfilterset>"
         + "<queryfilter><displayname>Everything</displayname></queryfilter>"
         + "<queryfilter><displayname>Text</displayname><includetypes>dm_document</includetypes>"
         + "<attributefilters><attributefilter><and>true</and><attribute>a_content_type</attribute>"
         + "<predicate>=</predicate><value>crtext</value></attributefilter></attributefilters>"
         + "<containertypes>dm_folder</containertypes></queryfilter>"
         + "<queryfilter><displayname>Two types</displayname><includetypes>dm_cabinet; dm_document</includetypes>"
         + "<containertypes>dm_folder</containertypes></queryfilter>"
         + "</queryfilterset></queryfiltersets></view>"));
      // The empty queryfilterset is not counted.
      assertEquals(1, sets.getNumberOfFilterSets());
      assertEquals(3, sets.getNumberOfFilterItems(0));
      assertEquals(null, sets.getFilterItemQueryExpression(0, 0));
      assertEquals("dm_document", sets.getFilterItemQueryType(1, 0));
      // An item with two include types gives no single query type, so filtered falls back to
      // dm_document.
      assertEquals(null, sets.getFilterItemQueryType(2, 0));

      // The Text item's condition leaves only the crtext documents, with no folders and without
      // Azure.
      assertEquals(Arrays.asList("alpha|0|y|", "beta|0|y|"), run(filtered(sets, 1)));
      // Two types adds no condition, so all three visible documents are listed, but still no
      // folders.
      assertEquals(Arrays.asList("alpha|0|y|", "Azure|0|y|", "beta|0|y|"), run(filtered(sets, 2)));
   }

   /** the query as ObjectLocator.updateControlsFromViewDef sets it up for the chosen filter item */
   private SysObjectLocatorQuery filtered(QueryFilterSets sets, int item)
   {
      SysObjectLocatorQuery query = documentLocator();
      query.setContainerPath(m_path, null);
      // A null type falls back to the document type that documentLocator set.
      String type = sets.getFilterItemQueryType(item, 0);
      query.setViewDocbaseType(type != null ? type : "dm_document");
      // A where clause is added only when the item has an expression; Everything adds none.
      if (sets.getFilterItemQueryExpression(item, 0) != null)
         query.addWhereClause("AND", sets.getFilterItemQueryExpression(item, 0));
      // The item's container types replace the ones documentLocator set.
      query.setContainerTypes(sets.getFilterItemContainerTypes(item, 0));
      return query;
   }
}
