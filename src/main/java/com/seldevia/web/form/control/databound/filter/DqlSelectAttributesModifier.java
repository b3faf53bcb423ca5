/*
 * Rewrites a parsed DQL SELECT so that each select node lists a caller-supplied set of attributes,
 * optionally adding an ordinal ORDER BY on r_object_id. setQuery parses the query through the base
 * class, and buildSelect and buildOrderBy then write each node using m_selectAttrs.
 * setSelectAttributes must be called before output is built; otherwise replaceWithNewAttrs leaves
 * each node's own attributes in place.
 */
package com.seldevia.web.form.control.databound.filter;

import com.seldevia.fc.common.DfLogger;

import java.util.ArrayList;
import java.util.List;

public final class DqlSelectAttributesModifier extends DqlSelectStatementModifier
{
    private List<String> m_selectAttrs;
    private boolean m_shouldOrderById;
    private static final String R_OBJECT_ID = "r_object_id";

    public DqlSelectAttributesModifier()
    {
        this.m_selectAttrs = new ArrayList();

        this.m_shouldOrderById = false;
    }

    /**
     * Requires a non-empty list that contains exactly the lower-case name r_object_id. The list is
     * copied, so later changes to the caller's list have no effect.
     */
    public void setSelectAttributes(List<String> selectAttrs, boolean shouldOrderById)
    {
        if ((selectAttrs == null) || (selectAttrs.isEmpty()))
            throw new IllegalArgumentException("[List<String> selectAttrs]");
        if (!selectAttrs.contains(R_OBJECT_ID)) {
            throw new IllegalArgumentException("r_object_id is a mandatory attribute.");
        }

        this.m_selectAttrs.clear();
        this.m_selectAttrs.addAll(selectAttrs);

        this.m_shouldOrderById = shouldOrderById;
    }

    @Override
    public void setQuery(String query)
    {
        super.setQuery(query);
        // Parsing happens when the query is set; a failure is logged, not thrown.
        boolean parsed = parse();
        if (!parsed) {
            StringBuffer bldr = new StringBuffer("Unparsable query string: ").append(query).append(". Original query will be used instead.");
            DfLogger.error(getClass(), bldr.toString(), null, null);
        }
    }

    @Override
    protected void buildSelect(StringBuffer output)
    {
        for (DqlSelectNode select : getSelectNodes()) {
            // Changes each node in place before rendering it, so the node keeps the new attributes
            // afterwards.
            replaceWithNewAttrs(select, this.m_selectAttrs);
            output.append(select.toString());
        }
    }

    @Override
    protected void buildOrderBy(StringBuffer output) {
        if (this.m_shouldOrderById) {
            // Ordering by number uses the 1-based column position: with attributes [object_name,
            // r_object_id] this writes " order by 2 ". The assertion holds because
            // setSelectAttributes rejects lists without r_object_id.
            int pos = this.m_selectAttrs.indexOf("r_object_id") + 1;
            assert (pos > 0);
            output.append(" order by ").append(pos).append(" ");
        }
    }

    @Override
    protected DqlSelectNode createDqlSelectNode(List<DqlToken> childTokens) {
        // Writes each attribute with a leading space and a comma after all but the last, then a
        // trailing space. For alias d with [r_object_id, title] this gives " d.r_object_id,
        // d.title ".
        DqlSelectNode node = new DqlSelectNode(childTokens) {
            @Override
            protected String buildSelectAttributes() {
                StringBuffer output = new StringBuffer();
                List attrs = getSelectAttributes();
                for (int i = 0; i < attrs.size(); i++) {
                    DqlSelectNode.DqlSelectAttribute attr = (DqlSelectNode.DqlSelectAttribute)attrs.get(i);
                    output.append(" ");
                    if (attr.getTypeAlias() != null) {
                        output.append(attr.getTypeAlias()).append(".");
                    }
                    output.append(attr.getAttribute());
                    if (i < attrs.size() - 1) {
                        output.append(",");
                    }
                }
                output.append(" ");

                return output.toString();
            }
        };
        return node;
    }

    /**
     * Reuses the type alias of the node's existing r_object_id entry for every new attribute. If
     * there is no such entry, the names are written without an alias. An empty or null list leaves
     * the node unchanged.
     */
    private static void replaceWithNewAttrs(DqlSelectNode selectNode, List<String> attrs) {
        if ((attrs == null) || (attrs.isEmpty()))
            return;
        String typeAlias = null;
        for (DqlSelectNode.DqlSelectAttribute attr : selectNode.getSelectAttributes()) {
            if ("r_object_id".equals(attr.getAttribute())) {
                typeAlias = attr.getTypeAlias();
                break;
            }
        }
        List newAttrs = new ArrayList(attrs.size());
        DqlSelectNode.DqlSelectAttribute newAttr = null;
        for (String attrName : attrs) {
            newAttr = new DqlSelectNode.DqlSelectAttribute();
            newAttr.setAttribute(attrName);
            newAttr.setTypeAlias(typeAlias);
            newAttrs.add(newAttr);
        }
        selectNode.setSelectAttributes(newAttrs);
    }
}
