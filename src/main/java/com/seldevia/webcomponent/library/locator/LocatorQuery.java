/*
 * Picks one of three subclass-supplied statements depending on two things: whether the flat-list
 * flag is set, and whether a non-empty folder path or id has been given. It manages two
 * replaceable WHERE clauses, a name prefix filter and a base-view expression. Each is remembered
 * so that a later call removes the old clause before adding the new one. Adding any WHERE clause
 * marks attribute aliases as stale, and prepareWhereClauseSnippet stamps the view alias onto
 * string-expression attributes before the superclass renders the text. A depth-first traversal
 * over nested expression sets serves both the aliasing and the excluded-type check, and an
 * optional preset selector supplies names rendered as a quoted list.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.form.query.Attribute;
import com.seldevia.web.form.query.Clause;
import com.seldevia.web.form.query.Expression;
import com.seldevia.web.form.query.ExpressionSet;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.formext.docbase.DocbaseAttribute;
import com.seldevia.web.formext.docbase.DocbaseQuery;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.StringExpression;
import com.seldevia.web.formext.docbase.TypeExpression;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.Selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base query for locators; subclasses supply the flat list, root and container view statements.
 */
public abstract class LocatorQuery extends DocbaseQuery
{
   /**
    * Set only through setViewDocbaseType, which also hands the same value to the superclass as the
    * FROM clause.
    */
   private String  m_strDocbaseType = null;
   private String  m_strSelectableDocbaseType = null;
   private String  m_strNameStartsWith = null;
   /**
    * The clause last added by processNameStartsWith, kept so the next call can find it in
    * m_vectWhereClauses and remove it instead of stacking a second prefix filter.
    */
   private Clause  m_clauseNameStartsWith = null;
   /**
    * The clause last added by setBaseViewExpression, kept for the same remove-then-replace
    * handling.
    */
   private Clause  m_clauseBaseView = null;

   private boolean m_fFlatlist = false;
   protected String  m_strFolderPath = null;
   protected String  m_strFolderId = null;
   /**
    * Starts empty, and setContainerTypes replaces the reference with the caller's list, which may
    * be null.
    */
   private List  m_listContainerTypes = new ArrayList(1);
   private boolean m_fContainerSelectable = true;

   private String  m_strViewAlias = null;
   /**
    * Raised by addWhereClause and lowered only when UpdateAttributeAliasRequired applies a
    * non-empty view alias.
    */
   private boolean m_fUpdateAttributeAliasRequired = false;

   /**
    * Returns the primary folder path, converting a null result into an empty string.
    */
   public static String getPrimaryFolderPath(String folderPath)
   {
      // A null result from FolderUtil is turned into an empty string, so callers can test length
      // without a null check.
      String modifFolderPath = FolderUtil.getPrimaryFolderPath(folderPath);

      if (modifFolderPath == null)
         modifFolderPath = "";
      return modifFolderPath;
   }

   public static String getObjectPath(String folderPath)
   {
      return  FolderUtil.getPrimaryFolderPath(folderPath, true);
   }

   abstract protected String getFlatListViewStatement();
   abstract protected String getRootViewStatement();
   abstract protected String getContainerViewStatement();

   protected LocatorQuery()
   {
      this((String)null);
   }

   protected LocatorQuery(String strViewAlias)
   {
      m_strViewAlias = strViewAlias;
   }

   public void setContainerPath(String strFolderPath, String strFolderId)
   {
      m_strFolderPath = strFolderPath;
      m_strFolderId = strFolderId;
   }

   public String getContainerPath()
   {
      // Goes through the instance getObjectPath, so the result is the stored folder path as given,
      // and the folder id plays no part.
      return getObjectPath(m_strFolderPath, m_strFolderId);
   }

   /**
    * The folder id is ignored, and the path comes back unchanged, including null.
    */
   public String getObjectPath(String strFolderPath, String strFolderId)
   {
      String strObjectPath = null;

      strObjectPath = strFolderPath;

      return strObjectPath;
   }

   /**
    * The flat list takes priority. Otherwise a non-empty folder id or path selects the container
    * view, and only when both are null or empty is the root view used. For example, with flat list
    * off, an empty id and a path of "/A", the container statement is returned.
    */
   public String getStatement()
   {
      String strView = null;
      if (isFlatListEnabled())
         strView = getFlatListViewStatement();
      else
      {
         // Because && binds tighter than ||, this reads as a non-empty id or a non-empty path, the
         // same test as isViewingContainer.
         if (m_strFolderId != null && m_strFolderId.length() > 0 ||
            m_strFolderPath != null && m_strFolderPath.length() > 0)
            strView = getContainerViewStatement();
         else
            strView = getRootViewStatement();
      }
      return strView;
   }

   public boolean isFlatListEnabled()
   {
      return m_fFlatlist;
   }

   public void setFlatListEnabled(boolean flatlist)
   {
      m_fFlatlist = flatlist;
   }

   public String getViewDocbaseType()
   {
      return m_strDocbaseType;
   }

   public void setViewDocbaseType(String strDocbaseType)
   {
      m_strDocbaseType = strDocbaseType;
      super.setFromClause(m_strDocbaseType); // from DocbaseQuery.
   }

   public String getSelectableDocbaseType()
   {
      return m_strSelectableDocbaseType;
   }

   /**
    * The method sets the value of the selectable Docbase type, In case the View Docbase type is not specified(ie. null)
    * it updates the value of the View Docbase type with associated value of selectable Docbase type.
    */
   public void setSelectableDocbaseType(String strSelectableDocbaseType)
   {
      m_strSelectableDocbaseType = strSelectableDocbaseType;
      // Because this goes through setViewDocbaseType, it also sets the FROM clause to the
      // selectable type when no view type was set before.
      if (getViewDocbaseType()==null)
      {
         setViewDocbaseType(m_strSelectableDocbaseType);
      }

   }

   public void setNameStartsWith(String strName)
   {
      m_strNameStartsWith = strName;
   }

   public String getNameStartsWith()
   {
      return m_strNameStartsWith;
   }

   public void setContainerTypes(List types)
   {
      m_listContainerTypes = types;
   }

   public List getContainerTypes()
   {
      return m_listContainerTypes;
   }

   public void setContainerSelectable(boolean fIsSelectable)
   {
      m_fContainerSelectable = fIsSelectable;
   }

   public boolean isContainerSelectable()
   {
      return m_fContainerSelectable;
   }

   public LocatorItemResultSet createItemResultSet()
   {
      // The result set is built from the selectable type, not the view type.
      return new LocatorItemResultSet(getSelectableDocbaseType());
   }

   protected boolean isViewingContainer()
   {
      return (     (m_strFolderPath != null && m_strFolderPath.length() > 0) ||
                   (m_strFolderId  != null && m_strFolderId.length() > 0)
             );
   }

   /**
    * A null attribute name falls back to object_name. An earlier prefix clause is always removed
    * first, so a null or empty name just clears the filter, and repeated calls do not pile up
    * clauses.
    */
   protected void processNameStartsWith(String strAttributeName)
   {
      if (strAttributeName == null)
         strAttributeName = "object_name";
      String strName = getNameStartsWith();
      if (m_clauseNameStartsWith != null)
      {
         int nIndex = m_vectWhereClauses.indexOf(m_clauseNameStartsWith);
         if (nIndex > -1)
            m_vectWhereClauses.remove(nIndex);
      }
      if (strName != null && strName.length() > 0)
      {
         addWhereClause("AND",
                  new StringExpression(LogicalOperator.OBJ_AND, strAttributeName, Predicate.OBJ_SW, strName));
         // Takes the last element of the where list as the clause just created by addWhereClause,
         // so it can be removed on the next call.
         m_clauseNameStartsWith = (Clause)m_vectWhereClauses.get(m_vectWhereClauses.size() - 1);
      }
   }

   /**
    * Same remove-then-add handling as the name prefix: passing null only drops the previous
    * base-view clause.
    */
   protected void setBaseViewExpression(Expression exBaseViewExpression)
   {
      if (m_clauseBaseView != null)
      {
         int nIndex = m_vectWhereClauses.indexOf(m_clauseBaseView);
         if (nIndex > -1)
            m_vectWhereClauses.remove(nIndex);
      }
      if (exBaseViewExpression != null)
      {
         addWhereClause("AND", exBaseViewExpression);
         m_clauseBaseView = (Clause)m_vectWhereClauses.get(m_vectWhereClauses.size() - 1);
      }
   }

   protected String getViewAlias()
   {
      return m_strViewAlias;
   }

   protected String prepareWhereClauseSnippet()
   {
      // Aliases must be applied before the superclass renders the clauses, or clauses added since
      // the last render would print unaliased attribute names.
      UpdateAttributeAliasRequired();
      return super.prepareWhereClauseSnippet();
   }

   public void addWhereClause(String strConnector, Expression expression)
   {
      super.addWhereClause(strConnector, expression);
      // Any new clause may carry attributes without an alias, so the next render has to stamp them
      // again.
      m_fUpdateAttributeAliasRequired = true;
   }

   /**
    * With no alias, the attribute names are passed through unchanged. With alias "v",
    * "object_name" is added as "v.object_name".
    */
   public void addAliasedSelectValues(String[] attributes)
   {
      String strViewAlias = getViewAlias();
      if (strViewAlias == null || strViewAlias.length() == 0)
         super.addSelectValues(attributes);
      else
      {
         String strAliased = strViewAlias + '.';
         for (int i = 0; i < attributes.length; i++)
            addSelectValue(strAliased + attributes[i], null);
      }
   }

   protected void UpdateAttributeAliasRequired()
   {
      // With no view alias, nothing is done and the flag stays raised. Otherwise the flag is
      // lowered first, and the whole clause tree is visited once.
      if (m_fUpdateAttributeAliasRequired && m_strViewAlias != null && m_strViewAlias.length() > 0)
      {
         m_fUpdateAttributeAliasRequired = false;
         IExpressionTraversalAction action = new IExpressionTraversalAction()
         {
            public boolean visit(Expression ex, Object[] arrayContext)
            {
               if (ex instanceof StringExpression)
               {
                  StringExpression exString = (StringExpression)ex;
                  Attribute attribute = exString.getAttribute();
                  if (attribute instanceof DocbaseAttribute)
                  {
                     DocbaseAttribute dbAttribute = (DocbaseAttribute)attribute;
                     // Slot 0 of the context carries the view alias.
                     dbAttribute.setAlias((String)arrayContext[0]);
                  }
               }
               // Always continues, so every string expression in every clause is aliased.
               return true;
            }
         };
         Object[] arrayContext = new String[] {m_strViewAlias};
         traverse(arrayContext, action);
      }
   }

   protected boolean isTypeExcluded(String strType)
   {
      // check for exclude type, e.g <type exclude="true">
      Object[] arrayContext = new Object[] { Boolean.FALSE, strType };
      // The view type itself is never excluded. This call also requires the view docbase type to
      // be set, because a null one throws here.
      if (!getViewDocbaseType().equals(strType))
      {
         IExpressionTraversalAction action = new IExpressionTraversalAction()
         {
            public boolean visit(Expression expression, Object[] arrayContext)
            {
               boolean fContinue = true;
               if (expression instanceof TypeExpression)
               {
                  TypeExpression expDocbaseType = (TypeExpression)expression;
                  if (!expDocbaseType.isForIncluding())
                  {
                     // the type matches an excluded type (or is a subtype of it);
                     // mark it as excluded and stop traversing
                     String strType = (String)arrayContext[1];
                     String strExcType = expDocbaseType.getTypeName();
                     // A match is either the excluded type itself or any subtype of it, as
                     // reported by TypeUtil.
                     if (strType.equals(strExcType) ||
                         TypeUtil.isSubtypeOf(strType, strExcType))
                     {
                        arrayContext[0] = Boolean.TRUE;
                        // The first matching exclusion settles the answer, so returning false
                        // stops the traversal at every nesting level.
                        fContinue = false;
                     }
                  }
               }
               return fContinue;
            }
         };
         traverse(arrayContext, action);
      }
      // An identity comparison is enough because slot 0 only ever holds the Boolean.FALSE or
      // Boolean.TRUE constants.
      return arrayContext[0] == Boolean.TRUE;
   }

   protected void traverse(Object[] arrayContext, IExpressionTraversalAction action)
   {
      traverse(arrayContext, action, m_vectWhereClauses.iterator());
   }

   /**
    * Returning false from visit ends the whole traversal, not just the current expression set.
    */
   protected interface IExpressionTraversalAction
   {
      public boolean visit(Expression expression, Object[] arrayContext);
   }

   /**
    * Null means no preset restriction, and getPresetEntries then yields an empty list.
    */
   private Selector m_presetSelector = null;

   /**
    * Set the preset selector used to restrict the query.
    */
   void setPresetSelector(Selector selector)
   {
      m_presetSelector = selector;
   }

   /**
    * If preset is configured and the selector is not empty, fetch the selections
    * from the preset and return, otherwise return an empty list.
    */
   protected List<Entry> getPresetEntries()
   {
      List<Entry> presetEntries = null;

      // The selector may also return null, which is normalised to an immutable empty list below.
      if (m_presetSelector != null)
         presetEntries = m_presetSelector.getSelection();

      if (presetEntries == null)
         presetEntries = Collections.<Entry>emptyList();

      return presetEntries;
   }

   /**
    * Get the preset entries and convert them to a string representation
    * that can be appended to the WHERE clause of the query statement
    */
   protected String getPresetEntriesAsQueryString()
   {
      // Builds a parenthesised, comma-separated list of quoted entry names. For the names a and
      // o'b, the first entry appends " ('a'", the second appends ", 'o''b'", and the closing gives
      // " ('a', 'o''b') ". No entries gives "".
      final List<Entry> presetEntries = getPresetEntries();
      if (presetEntries == null || presetEntries.isEmpty())
         return "";

      StringBuilder entries = new StringBuilder();
      for (Entry entry : presetEntries)
      {
         if (entries.length() != 0)
            entries.append(", '");
         else
            entries.append(" ('");

         // single quotes are doubled so an entry cannot break out of the literal
         String strName = entry.getName();
         // A null name is appended as the text null inside the quotes, because
         // StringBuilder.append renders a null String that way.
         entries.append(strName == null ? null : strName.replace("'", "''")).append("'");
      }
      entries.append(") ");
      return entries.toString();
   }

   // visitor pattern: IExpressionTraversalAction is the visitor

   private boolean traverse(Object[] arrayContext, IExpressionTraversalAction action, Iterator iter)
   {
      // Walks the clauses depth first, recursing into each ExpressionSet. A false returned from a
      // nested level comes back as fContinue, which ends this loop too.
      boolean fContinue = true;
      while (fContinue && iter.hasNext())
      {
         Clause clause = (Clause)iter.next();
         Expression expression = clause.getExpression();
         if (expression instanceof ExpressionSet)
         {
            ExpressionSet exSet = (ExpressionSet)expression;
            fContinue = traverse(arrayContext, action, exSet.getExpressionSet().iterator());
         }
         else
            fContinue = action.visit(expression, arrayContext);
      }
      return fContinue;
   }
}
