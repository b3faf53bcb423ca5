/*
 * Creates a new subtype of dm_document with two own attributes, opens it as a DfTypeEx, and checks
 * the rows that TypeResultSet builds from the four COLUMNS. The constructor's boolean chooses
 * between only the type's own attributes and all attributes, including the inherited ones. An
 * optional fourth argument keeps only names that start with a prefix, and case does not matter
 * ("OBJ" and "obj" both match). sort reorders the rows, which are read back as pipe-joined
 * strings.
 */
package com.seldevia.webcomponent.admin.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.admin.object.DfTypeEx;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.admin.AdminTestData;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The attribute list of the type screen on a new subtype of dm_document with two own attributes:
 * all or only the own attributes, the jump-to prefix, and sorting.
 */
public class TypeResultSetTest
{
   /**
    * Each row string follows this column order, so "zeta|40|false|false" reads as name, size,
    * inherited, repeating.
    */
   private static final String[] COLUMNS = {"attribute_name", "attribute_size", "attribute_inherited", "attribute_repeating"};

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   private static List<String> rows(TypeResultSet rs) throws Exception
   {
      // Columns 1 to 4 of each row are joined with '|', as the expected strings show.
      return AdminTestData.rows(rs, 1, 2, 3, 4);
   }

   @Test
   public void listsOwnOrAllAttributesByPrefixAndSorts() throws Exception
   {
      IDfSession admin = AdminTestData.admin();
      String name = ScreenTestSupport.unique("t7type");
      ScreenTestSupport.rows(admin, "CREATE TYPE " + name + " (zeta string(40), object_kind string(8) REPEATING)"
         + " WITH SUPERTYPE dm_document");
      IDfType type = admin.getType(name);
      ScreenTestSupport.login("dmadmin", "dmadmin");
      DfTypeEx typeEx = new DfTypeEx();
      typeEx.initialize(admin, type.getObjectId());

      // With own attributes only, the rows follow the CREATE TYPE order: zeta, then object_kind,
      // which is the only repeating one.
      assertEquals(Arrays.asList("zeta|40|false|false", "object_kind|8|false|true"), rows(new TypeResultSet(typeEx, COLUMNS, true)));
      List<String> all = rows(new TypeResultSet(typeEx, COLUMNS, false));
      // With inherited attributes included, dm_document's object_name shows up with inherited set
      // to true.
      assertTrue(all.size() > 2 && all.contains("object_name|255|true|false"));

      // The upper-case prefix still matches object_kind, and own-only leaves out the inherited
      // object_name.
      assertEquals(Arrays.asList("object_kind|8|false|true"), rows(new TypeResultSet(typeEx, COLUMNS, true, "OBJ")));
      TypeResultSet byPrefix = new TypeResultSet(typeEx, COLUMNS, false, "obj");
      // After this sort, object_name comes before object_kind, which is the reverse of
      // alphabetical order.
      byPrefix.sort("attribute_name", 1, 1);
      assertEquals(Arrays.asList("object_name|255|true|false", "object_kind|8|false|true"), rows(byPrefix));
   }
}
