package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains information about the query expressions that should be used to represent a certain attribute expression or
 * expression set in search. <br>
 * This information is cached per expression and used to bind the criteria of a repository search.
 */
class SearchBindingInfo
{

    // //////////////////////////////////////////////////////////////////////////////
    // /
    // / Fields
    // /
    // //////////////////////////////////////////////////////////////////////////////

    /**
     * References to the parts of the information represented by this instance. Some may be null and the information
     * contained may be of two kinds:<br>
     * 1.    An expression set that contains a single attribute expression<br>
     * 2.    An expression set that contains two non-logical expressions (one from and one to) uniting them by
     * its logical operator.<br>
     */
    private IDfExpressionSet m_exprSet = null;
    /**
     * Set together with m_exprSet whenever the information is bindable; m_secondExpr is only
     * filled for the two-expression range form.
     */
    private IDfAttrExpression m_firstExpr = null;
    private IDfAttrExpression m_secondExpr = null;

    //////////////////////////////////////////////////////
    //
    // Public Members: Query Values' Accessors
    //
    //////////////////////////////////////////////////////

    /**
     *      Gets the expression set bindable by this instance
     *
     *      @return     the found expression set
     */
    public IDfExpressionSet getExprSet()
    {
        return m_exprSet;
    }

    /**
     *      Gets the first expression to be bound
     *
     *      @return     the first expression
     */
    public IDfAttrExpression getFirstExpr()
    {
        return m_firstExpr;
    }

    /**
     *      Gets the second expression to be bound
     *
     *      @return     the second expression
     */
    public IDfAttrExpression getSecondExpr()
    {
        return m_secondExpr;
    }

   /**
    *       Checks whether an expression can be bound through this binding information
    *
    *      @return <code>boolean</code> indicating whether an expression can be bound through this binding information
    */
    public boolean isBindable()
    {
        // The second expression is optional, so a single attribute expression with a parent set is
        // enough. When the expression set is null, the information is not bindable even if the
        // first expression is present.
        return ((m_exprSet != null) && (m_firstExpr != null));
    }

    //////////////////////////////////////////////////////
    //
    // Static Methods: Binding Information Builders
    //
    //////////////////////////////////////////////////////

    /**
     *      Builds an instance of this class for binding the given expression. Previously computed information for
     *      the expression is taken from the cache; the computed information is stored back into the cache.
     *
     *      @param     currentExprSet     the expression set enclosing the expression
     *      @param     expr               the expression to be bound
     *      @param     checkNames         attribute names used when binding empty expression sets
     *      @param     controlCache       cache of binding information keyed by expression
     *      @return     the binding information for the expression
     */
    public static SearchBindingInfo getBindingInfo(IDfExpressionSet currentExprSet,
                                                   IDfExpression expr,
                                                   Set checkNames,
                                                   Map controlCache) throws Exception
    {
        SearchBindingInfo info = null;
        // lookup or create cache entry for the expression
        HashMap cacheEntry = (HashMap)controlCache.get(expr);
        // Every expression passed in gets an entry, including ones that are neither attribute
        // expressions nor sets.
        if (cacheEntry == null)
        {
            cacheEntry = new HashMap();
            controlCache.put(expr, cacheEntry);
        }

        // we're looking for an attr expression (NB ready to be bound)...
        info = new SearchBindingInfo();

        // The class name is the base key and the suffixed keys hold the parts. Other entries can
        // share the same per-expression map without clashing.
        String attrExpressionKey = SearchAttribute.class.getName();
        if ((expr instanceof IDfAttrExpression) || (expr instanceof IDfExpressionSet))
        {
            // Presence of the base key marks the expression as already computed, including a
            // result that was cleared. A set that failed to unwrap is therefore never retried
            // against the same cache.
            if (cacheEntry.containsKey(attrExpressionKey))
            {
                info.setExprSet((IDfExpressionSet)cacheEntry.get(attrExpressionKey + "_set"));
                info.setFirstExpr((IDfAttrExpression)cacheEntry.get(attrExpressionKey + "_from"));
                info.setSecondExpr((IDfAttrExpression)cacheEntry.get(attrExpressionKey + "_to"));
            }
            else
            {
                if (expr instanceof IDfAttrExpression)
                {
                    info.setFirstExpr((IDfAttrExpression)expr);
                    // The enclosing set becomes the parent. If the caller passes null, this info
                    // is not bindable.
                    info.setExprSet(currentExprSet);
                }
                else if (expr instanceof IDfExpressionSet)
                {
                    // Replaces the fresh instance entirely, so nothing set above survives.
                    info = unwrapBindingExpressionSet((IDfExpressionSet)expr, checkNames);
                }
            }
        }
        // Written on every call, including cache hits and expressions of other types. Those other
        // types are stored as all-null, non-bindable parts.
        cacheEntry.put(attrExpressionKey, expr);
        cacheEntry.put(attrExpressionKey + "_set", info.getExprSet());
        cacheEntry.put(attrExpressionKey + "_from", info.getFirstExpr());
        cacheEntry.put(attrExpressionKey + "_to", info.getSecondExpr());

        return info;
    }

    /**
     *      Unwraps an expression set for possible binding. The unwrapped information is either an attribute expression
     *      (possibly with its parent expression set) or two non-logical expressions on the same attribute forming a
     *      range (possibly with their parent expression set).
     *
     *      @param     exprSet        the expression set to unwrap
     *      @param     checkNames     attribute names used when binding empty expression sets
     *      @return     the binding information; cleared if the set cannot be unwrapped
     */
    private static SearchBindingInfo unwrapBindingExpressionSet(IDfExpressionSet exprSet, Set checkNames) throws Exception
    {
        SearchBindingInfo ret = new SearchBindingInfo();
        boolean fValid = false;
        // Explicit set information
        ret.setExprSet(exprSet);
        // May bind empty inner sets as a side effect, before the set is known to be unwrappable.
        List exprList = getBindableExpressions(exprSet, checkNames);

        // A single child is unwrapped. An attribute expression keeps this set as its parent. An
        // inner set is unwrapped recursively and its result replaces ret, so this outer set is
        // dropped.
        if (exprList.size() == 1)
        {
            Object expr = exprList.get(0);
            if (expr instanceof IDfAttrExpression)
            {
                ret.setFirstExpr((IDfAttrExpression)expr);
                fValid = true;
            }
            else if (expr instanceof IDfExpressionSet)
            {
                ret = unwrapBindingExpressionSet((IDfExpressionSet)expr, checkNames);
                // Marked valid even if the recursion cleared its result; clear() below then leaves
                // it empty anyway.
                fValid = true;
            }
        }
        else if (exprList.size() == 2 && exprSet.getLogicalOperator() == 0)
        {
            Object expr1 = exprList.get(0);
            Object expr2 = exprList.get(1);
            // we expect each of the expressions in the set to be a non-logical one
            if ((expr1 instanceof IDfAttrExpression) && (expr2 instanceof IDfAttrExpression))
            {
                IDfAttrExpression firstExpr = (IDfAttrExpression)expr1;
                IDfAttrExpression secondExpr = (IDfAttrExpression)expr2;

                int ef1 = firstExpr.getSearchOperationCode();
                int ef2 = secondExpr.getSearchOperationCode();

                // Requires operation codes 5 and 6 in either order. First and second follow
                // enumeration order, not the code, so getFirstExpr() may hold either one.
                if (firstExpr.getAttrName().equals(secondExpr.getAttrName()) &&
                    ((ef1 == 5 && ef2 == 6) ||
                     (ef1 == 6 && ef2 == 5)))
                {
                    // the two expressions are built on the same attribute and
                    // have such comparison operations that concern a range
                    ret.setFirstExpr(firstExpr);
                    ret.setSecondExpr(secondExpr);
                    fValid = true;
                }
            }

        }

        if (!fValid)
        {
            // Also drops the expression set, so isBindable() returns false for the result.
            ret.clear();
        }
        return ret;
    }

    /**
     *      Returns a list of the valid bindable expressions from a certain expression set. And performs binding for the
     *      empty expression sets that might be enclosed.
     *
     *      @param     exprSet        the expression set to inspect
     *      @param     checkNames     attribute names used when binding empty expression sets
     *      @return     list of <code>IDfAttrExpression</code> objects or
     *                 <code>IDfExpressionSet</code> objects that are
     *                 potentially binding (and unwrapping) information.
     */
    private static List getBindableExpressions(IDfExpressionSet exprSet,
                                               Set checkNames) throws Exception
    {
        // The capacity of 10 is only a sizing hint; any number of children is collected.
        ArrayList ret = new ArrayList(10);
        IDfEnumeration exprEnum = exprSet.getExpressions();

        while (exprEnum.hasMoreElements())
        {
            IDfExpression childExpr = (IDfExpression)exprEnum.nextElement();
            if (childExpr instanceof IDfExpressionSet)
            {
                IDfExpressionSet inner = (IDfExpressionSet)childExpr;
                // Only inner sets with operator 0 are handed to bindEmptyExpressionSet. The
                // returned value replaces the set, and null drops it from the list. Sets with any
                // other operator are kept unchanged.
                if (inner.getLogicalOperator() == 0)
                {
                    childExpr = RepositorySearch.bindEmptyExpressionSet(inner, checkNames);
                }
                if (childExpr != null)
                {
                    ret.add(childExpr);
                }
            }
            else if (childExpr instanceof IDfAttrExpression)
            {
                // Children that are neither sets nor attribute expressions are skipped.
                ret.add(childExpr);
            }
        }
        return ret;
    }

    //////////////////////////////////////////////////////
    //
    // Private Members: Query Values' Modifiers
    //
    //////////////////////////////////////////////////////

    /**
     *      Sets the expression set for this binding information
     *
     *      @param     exprSet
     */
    private void setExprSet(IDfExpressionSet exprSet)
    {
        m_exprSet = exprSet;
    }

    /**
     *      Sets the first expression for this binding information
     *
     *      @param     expr
     */
    private void setFirstExpr(IDfAttrExpression expr)
    {
        m_firstExpr = expr;
    }

    /**
     *      Sets the second expression for this binding information
     *
     *      @param     expr
     */
    private void setSecondExpr(IDfAttrExpression expr)
    {
        m_secondExpr = expr;
    }

    /**
     *      Nullifies the containing information of the class, so that this binding information is not bindable.
     */
    private void clear()
    {
        m_exprSet = null;
        m_firstExpr = null;
        m_secondExpr = null;
    }
}
