/*
 * Builds the lifecycle-specific where clauses for the locator query. A case-sensitive
 * r_definition_state = 2 clause and an included_type clause are added on each call. References to
 * both are kept so that the next call removes the old clauses before adding new ones. The type
 * clause matches either the exact types given or any supertype common to all of them when
 * include_subtypes is TRUE.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.form.query.Clause;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.formext.docbase.StringExpression;
import com.seldevia.web.formext.docbase.TypeUtil;

public class LifecycleLocatorQuery extends SysObjectLocatorQuery
{

    public static final String DEFINITION_STATE = "r_definition_state";
    public static final String TYPES_TOKENIZER = ",";
    /**
     * These hold the clauses added last, so a repeat call can find and remove them.
     */
    private Clause m_clauseLifecycleStateDefinition = null;
    private Clause m_clauseLifecycleIncludedType = null;

    public LifecycleLocatorQuery()
    {
    }

    protected void setLifecycleWhereClause(String objectTypes)
    {
        if(m_clauseLifecycleStateDefinition != null && m_vectWhereClauses.indexOf(m_clauseLifecycleStateDefinition) > -1)
            m_vectWhereClauses.remove(m_clauseLifecycleStateDefinition);
        // Value formatting is off, so "2" is used as written, and the match is case-sensitive.
        StringExpression stringexpression = new StringExpression(LogicalOperator.OBJ_AND, "r_definition_state", Predicate.OBJ_EQ, "2");
        stringexpression.setCaseSensitive(true);
        stringexpression.setValueFormatingEnabled(false);
        addWhereClause("AND", stringexpression);
        // The new clause is taken as the last element, which relies on addWhereClause appending to
        // m_vectWhereClauses.
        m_clauseLifecycleStateDefinition = (Clause)m_vectWhereClauses.get(m_vectWhereClauses.size() - 1);
        if(m_clauseLifecycleIncludedType != null && m_vectWhereClauses.indexOf(m_clauseLifecycleIncludedType) > -1)
            m_vectWhereClauses.remove(m_clauseLifecycleIncludedType);
        String types[] = null;
        // A null type list removes the old type clause and adds neither a type nor a preset
        // clause.
        if(objectTypes != null)
            types = objectTypes.split(",");
        if(types != null && types.length > 0)
        {
            String supertypes[] = null;
            StringBuffer stringbuffer = new StringBuffer();
            // For types {"a","b"} the result is ANY ((included_type='a' AND included_type='b') OR
            // ((included_type=<s1> and include_subtypes=TRUE) OR ...)), with one branch per common
            // supertype.
            stringbuffer.append("ANY ((");
            int i = 0;
            for(i = 0; i < types.length; i++)
            {
                stringbuffer.append("included_type=").append("'").append(types[i].replace("'", "''")).append("'");
                if(i != types.length - 1)
                    stringbuffer.append(" AND ");
            }

            stringbuffer.append(")");
            // A lone dm_sysobject type gets no supertype branch.
            if(types.length != 1 || !types[0].equals("dm_sysobject"))
            {
                supertypes = getSupertypesIntersection(types);
                // Types with no supertype in common add no supertype branch.
                if(supertypes.length > 0)
                {
                    stringbuffer.append(" OR ").append("(");
                    for(i = 0; i < supertypes.length; i++)
                    {
                        // the supertype names come quoted from TypeUtil.getSuperTypes
                        stringbuffer.append("(included_type=").append(supertypes[i]).append(" and include_subtypes=TRUE)");
                        if(i != supertypes.length - 1)
                            stringbuffer.append(" OR ");
                    }

                    stringbuffer.append(")");
                }
            }
            stringbuffer.append(")");
            addWhereClause("AND", new ParsedExpression(stringbuffer.toString()));
            m_clauseLifecycleIncludedType = (Clause)m_vectWhereClauses.get(m_vectWhereClauses.size() - 1);
            // Preset entries, when present, further restrict object_name.
            String presetEntries = getPresetEntriesAsQueryString();
            if(presetEntries != null && presetEntries.length() > 0)
                addWhereClause("AND", new ParsedExpression(" object_name in " + presetEntries));
        }
    }

    /**
     * The supertypes common to all the types.
     */
    private String[] getSupertypesIntersection(String types[])
    {
        // Null means no list gathered yet. A type whose getSuperTypes returns null is skipped,
        // because intersectTypes then returns the other list. For example, supertypes 'x','y' and
        // 'y','z' intersect to 'y'.
        String intersection[] = null;
        for(int i = 0; i < types.length; i++)
        {
            String superTypes = TypeUtil.getSuperTypes(types[i]);
            String currentList[] = null;
            if(superTypes != null)
                currentList = superTypes.split(",");
            intersection = intersectTypes(currentList, intersection);
        }

        return intersection;
    }

    private String[] intersectTypes(String first[], String second[])
    {
        // Either argument being null returns the other, so null acts as "no constraint"; two nulls
        // return null.
        StringBuffer stringbuffer = new StringBuffer(30);
        if(first == null && second == null)
            return null;
        if(first == null)
            return second;
        if(second == null)
            return first;
        // Matches are collected in the order of first. Repeated names in first produce repeated
        // entries in the result.
        for(int i = 0; i < first.length; i++)
        {
            for(int j = 0; j < second.length; j++)
            {
                if(first[i].equals(second[j]))
                    stringbuffer.append(first[i]).append(",");
            }

        }

        // Removes the trailing comma; if nothing matched, no types are in common.
        if(stringbuffer.length() == 0)
            return new String[0];
        stringbuffer.deleteCharAt(stringbuffer.length() - 1);
        return stringbuffer.toString().split(",");
    }
}
