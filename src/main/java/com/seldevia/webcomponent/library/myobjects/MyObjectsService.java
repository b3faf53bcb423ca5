package com.seldevia.webcomponent.library.myobjects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A class that encapsulates myobjects dql query details
 *
 * <p>Method definitions
 * buildDqlSelectAttributesString - builds the select clause of a query
 * getMyObjectQueryString - creates the query for My Object items
 * getMyObjectFindByIDQuery - creates a find by id query for the grid
 * getFolderIncludedObjectQueryString - create the query for cabinets and folders and objects
 * getFolderIncludedObjectFindByIDQuery - create the find by id query for the grid
 * getGreaterThanDate - determines the range of dates considered for the My Object query string
 */
public class MyObjectsService
{
   /**
    * Construct a query for objects, folders, and cabinets locked by the user and/or
    * recently modified by the user.
    *
    * @param type query for objects of this type.
    * @param attrList an array of attributes to be returned by the query.
    * @return the my objects query template.
    */
   private String buildFolderIncludedObjectQueryTemplate(String type, String[] attrList)
   {
      String strQuery = null;

      if (type == null)
         type = "dm_sysobject";

      // Make sure our queries all have something to be sorted on.
      if ((attrList == null) || (attrList.length == 0))
      {
         attrList = new String[1];
         // A branch number literal is placed first in the select list so the union can be sorted
         // cabinets, then folders, then objects.
         attrList[0] = "1";
      }
      else
      {
         String[] tmpList = new String[attrList.length + 1];
         tmpList[0] = "1";
         System.arraycopy(attrList, 0, tmpList, 1, attrList.length);
         attrList = tmpList;
      }

      StringBuffer dql = new StringBuffer(256);

      // select attributes
      buildDqlSelectAttributesString(dql, attrList, null);

      // from cabinets
      dql.append(", upper(object_name), '1' as isfolder from dm_cabinet where {0}");

      dql.append(" union ");

      // select attributes
      attrList[0] = "2";
      // Column positions for the order by are taken from this branch; they match the others
      // because the attribute list is the same.
      List cabinetAttrList = buildDqlSelectAttributesString(dql, attrList, null);

      // from folders
      dql.append(", upper(object_name), '1' as isfolder from dm_folder where {1}");

      // When the queried type is itself a folder or cabinet, the object branch is dropped since
      // those rows already come from the first two branches.
      if ((type.equalsIgnoreCase("dm_cabinet") == false)
         && type.equalsIgnoreCase("dm_folder") == false)
      {

         // Union with objects
         dql.append(" union ");

         // select attributes
         attrList[0] = "3";
         buildDqlSelectAttributesString(dql, attrList, null);

         dql.append(", upper(object_name), '0' as isfolder from ");
         dql.append(type).append(" (all) where {2}");

      }

      // The first of the query is for cabinets and the second is for folders.
      // We sort acrosss all queries.
      dql.append(" order by 1,");
      // Column size+1 is upper(object_name), appended right after the select list, so rows sort by
      // branch, name, id, then version label if selected.
      dql.append("" + (cabinetAttrList.size() + 1));
      // r_object_id is always in the list because buildDqlSelectAttributesString forces it in, so
      // indexOf never yields -1 here.
      dql.append("," + (cabinetAttrList.indexOf("r_object_id") + 1));

      int intVersionLabel = cabinetAttrList.indexOf("r_version_label");
      if (intVersionLabel > -1)
      {
         dql.append("," + (intVersionLabel + 1));
      }

      strQuery = dql.toString();

      return strQuery;
   }

   /**
    * Construct the query that returns objects locked by the current user or owned or
    * modified by the current user within the last X days.
    *
    * @param type
    * @param attrList
    * @return The query string for the My Object items.
    */
   public String getMyObjectQueryString(String type, String[] attrList)
   {
      String strQueryString = null;

      String strTemplate = this.getMyObjectQueryTemplate(type, attrList);

      //  {0} is used in the template below
      strQueryString = strTemplate.replaceFirst("\\{0\\}",
                                                "r_lock_owner=USER or ((owner_name=USER or r_modifier=USER)" +
                                                " and any r_version_label = 'CURRENT' and r_modify_date >= " + this.getGreaterThanDate() + ")");

      return strQueryString;
   }

   /**
    * building the query string template and create a find by id query for the grid
    *
    * @param type -- object type
    * @param attrList -- attribute List
    * @return My Object find by id query for the grid to display a list of objects.
    */
   public String getMyObjectFindByIDQuery(String type, String[] attrList)
   {
      String strQueryString = null;

      String strTemplate = this.getMyObjectQueryTemplate(type, attrList);

      //  {0} is used in the template below
      strQueryString = strTemplate.replaceFirst("\\{0\\}", "FIND_BY_ID_QUERY_TOKEN");

      return strQueryString;
   }

   /**
    * create the query for cabinets and folders and objects
    *
    * @param type -- object type
    * @param attrList -- attribute List
    * @return the string that contains query for cabinets and folders and objects
    */
   public String getFolderIncludedObjectQueryString(String type, String[] attrList)
   {
      String strQuery = this.buildFolderIncludedObjectQueryTemplate(type, attrList);

      //  {0} is the condition for cabinets, {1} for folders and {2} for objects.

      String strFilter = this.getGreaterThanDate();

      String strQueryString =
         strQuery.replaceFirst("\\{0\\}", "r_modifier=USER and r_modify_date >= " + strFilter).replaceFirst("\\{1\\}",
                                                                                                            "r_modifier=USER and r_modify_date >= " + strFilter + " and not type(dm_cabinet) ").replaceFirst(
            "\\{2\\}",
            "(r_lock_owner=USER or (r_modifier=USER and r_modify_date >= " + strFilter + ")) and not type(dm_folder) ");

      return strQueryString;
   }

   /**
    * Construct the find by id query for objects, folders and cabinets.
    *
    * @return My Object find by id query for the grid to display a list of objects, folders
    * and cabinets.
    */
   public String getFolderIncludedObjectFindByIDQuery(String strType, String[] strAttributes)
   {
      String strQuery = this.buildFolderIncludedObjectQueryTemplate(strType, strAttributes);
      strQuery = strQuery.replaceFirst("\\{0\\}", "FIND_BY_ID_QUERY_TOKEN");
      strQuery = strQuery.replaceFirst("\\{1\\}", "FIND_BY_ID_QUERY_TOKEN");
      strQuery = strQuery.replaceFirst("\\{2\\}", "FIND_BY_ID_QUERY_TOKEN");

      return strQuery;
   }

   /**
    * Builds a select statement piece of a DQL query based on input
    * list. r_object_id, object_name and r_object_type are always included.
    *
    * strPrefix is used for tables that are aliased in the from clause.
    *
    * @param strDql buffer that attributes will be appended to
    * @param attrList attributes to be used in select
    * @param strPrefix String added to the attribute names in the select statement
    * @return the lower-cased attribute names in select order
    */
   protected List buildDqlSelectAttributesString(StringBuffer strDql, String[] attrList, String strPrefix)
   {
      HashSet strForcedInclude = new HashSet();
      strForcedInclude.add("r_object_id");
      strForcedInclude.add("object_name");
      strForcedInclude.add("r_object_type");
      List strProcessedAttributes = new ArrayList();

      //If we have a table alias, we append it to all of the attributes
      if ((strPrefix != null) && (strPrefix.length() > 0))
         strPrefix += '.';
      else
         strPrefix = "";

      //Have we processed any attrs yet (for commas)?
      int nNumProcessed = 0;
      strDql.append("select ");

      if ((attrList != null) && (attrList.length > 0))
      {
         for (int i = 0; i < attrList.length; i++)
         {
            String strAttribute = attrList[i];
            if (strAttribute == null)
               continue;

            if (nNumProcessed > 0)
               strDql.append(",");
            nNumProcessed++;

            // Names are lower-cased for the returned list so indexOf lookups for r_object_id and
            // r_version_label match, while the SQL keeps the given text.
            String strPreparedAttribute = strAttribute.toLowerCase().trim();
            strProcessedAttributes.add(strPreparedAttribute);

            char jChar = strPreparedAttribute.charAt(0);
            // literals and expressions are selected without the prefix
            if (!Character.isJavaIdentifierStart(jChar))
            {
               strDql.append(strAttribute);
            }
            else
            {
               strDql.append(strPrefix);
               strDql.append(strAttribute);
               strForcedInclude.remove(strPreparedAttribute);
            }
         }
      }

      //Add the required attributes that were not selected yet
      Iterator iterForced = strForcedInclude.iterator();
      while (iterForced.hasNext())
      {
         if (nNumProcessed > 0)
            strDql.append(",");
         nNumProcessed++;

         String strAttribute = (String) iterForced.next();
         strDql.append(strPrefix);
         strDql.append(strAttribute);
         strProcessedAttributes.add(strAttribute);
      }

      strDql.append(' ');

      return strProcessedAttributes;
   }

   /**
    * Construct the My Object query template. {0} in the template is replaced
    * with the query condition before the query is used.
    *
    * @param type query for objects of this type.
    * @param attrList an array of attributes to be returned by the query.
    * @return the My Object query string template.
    */
   private String getMyObjectQueryTemplate(String type, String[] attrList)
   {
      if (type == null)
         type = "dm_sysobject";

      StringBuffer dql = new StringBuffer();

      // select attributes
      List processedAttrs = this.buildDqlSelectAttributesString(dql, attrList, null);

      dql.append(", upper(object_name), '0' as isfolder from ").append(type).append(" (all) where {0}");

      // Sort is by upper(object_name) at position size+1, then object id, then version label when
      // it is selected.
      dql.append(" order by ").append("" + (processedAttrs.size() + 1));
      dql.append("," + (processedAttrs.indexOf("r_object_id") + 1));

      int intVersionLabel = processedAttrs.indexOf("r_version_label");
      if (intVersionLabel > -1)
      {
         dql.append("," + (intVersionLabel + 1));
      }

      return dql.toString();
   }

   /**
    * Returns a date as a string in format mm/dd/yyyy that
    * may be used in a search strQueryString.
    * This is returned as a DQL <code>DATE</code> function.
    * Provides the date m_nDays days before today.
    * These are simple DQL strings, they have no '?' parameters.
    *
    * @return <i>DATE('mm/dd/yyyy','mm/dd/yyyy')</i> for a particular
    *         date format.
    */
   private String getGreaterThanDate()
   {
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DAY_OF_MONTH, -m_nDays);
      StringBuffer dateExpression = new StringBuffer(128);

      String strDate = new SimpleDateFormat("MM/dd/yyyy").format(cal.getTime());
      dateExpression.append("DATE(\'").append(strDate);
      dateExpression.append("\', \'mm/dd/yyyy\')");

      return dateExpression.toString();
   }

   /**
    * Construct the default My Object query service instance.
    */
   public MyObjectsService(int nDays)
   {
      // Zero or negative day counts keep the default of 7.
      if (nDays > 0)
         m_nDays = nDays;
   }

   private int m_nDays = 7;
}
