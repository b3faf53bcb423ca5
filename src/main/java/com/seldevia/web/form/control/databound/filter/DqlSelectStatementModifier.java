/*
 * Holds a DQL query text and, once parsed, rebuilds it from nodes so that the SELECT branches can
 * carry added filter predicates. parse splits the query lazily, at most once per text. getQuery
 * returns the raw text until parsing has succeeded and the rebuilt text after that. The parsed
 * nodes are transient, so a deserialized instance must be parsed again, while the failure flag is
 * kept.
 */
package com.seldevia.web.form.control.databound.filter;

import com.seldevia.web.form.Trace;

import java.io.Serializable;
import java.util.List;

abstract class DqlSelectStatementModifier implements Serializable {
    private String m_strDql;
    private transient DqlSelectNode[] m_nodesSelect;
    private transient DqlNode m_nodeOrderBy;
    private transient DqlNode m_nodeRemaining;
    /**
     * Set when parsing fails, so later parse calls return false without retrying; it is cleared
     * only by clearParsedResults, which setQuery calls when the text changes.
     */
    private boolean m_fParseFailed = false;

    /**
     * Setting the same text again keeps the parsed nodes and any filters already added to them.
     */
    public void setQuery(String strDql) {
        if (this.m_strDql == null || !this.m_strDql.equals(strDql)) {
            this.clearParsedResults();
        }

        this.m_strDql = strDql;
    }

    public String getQuery() {
        String strDql = this.m_strDql;
        if (this.m_nodesSelect != null) {
            StringBuffer buf = new StringBuffer(256);
            // The parts are appended as select branches, then ORDER BY, then the ENABLE tail,
            // which mirrors the order in which tokenize cut them off.
            this.buildSelect(buf);
            this.buildOrderBy(buf);
            this.buildRemaining(buf);
            strDql = buf.toString();
            if (Trace.DATABOUND && this.m_strDql != null && strDql != null && !strDql.equals(this.m_strDql)) {
                Trace.println("\n\nDql injection for dynamic filtering from old query to new one");
                Trace.println(this.m_strDql);
                Trace.println(strDql);
            }
        }

        return strDql;
    }

    protected void buildSelect(StringBuffer buf) {
        DqlSelectNode[] nodesSelect = this.m_nodesSelect;
        int count = nodesSelect.length;

        for (int i = 0; i < count; ++i) {
            DqlSelectNode node = nodesSelect[i];
            buf.append(node.toString());
        }

    }

    protected void buildOrderBy(StringBuffer buf) {
        if (this.m_nodeOrderBy != null) {
            buf.append(this.m_nodeOrderBy.toString());
        }

    }

    protected void buildRemaining(StringBuffer buf) {
        if (this.m_nodeRemaining != null) {
            buf.append(this.m_nodeRemaining.toString());
        }

    }

    protected void clearParsedResults() {
        this.m_nodesSelect = null;
        this.m_nodeOrderBy = null;
        this.m_nodeRemaining = null;
        this.m_fParseFailed = false;
    }

    protected DqlSelectNode createDqlSelectNode(List<DqlToken> listToken) {
        return new DqlSelectNode(listToken);
    }

    /**
     * Returns true without parsing when the text is null or empty or has already been parsed.
     */
    protected boolean parse() {
        boolean fParsed = !this.m_fParseFailed;
        if (fParsed && this.m_nodesSelect == null && this.m_strDql != null && this.m_strDql.length() > 0) {
            try {
                fParsed = this.tokenize();
                if (fParsed) {
                    for (int i = 0; i < this.m_nodesSelect.length; ++i) {
                        if (!this.m_nodesSelect[i].parse()) {
                            fParsed = false;
                            break;
                        }
                    }
                }
            } finally {
                // remember the failure so the query is not parsed again
                if (!fParsed) {
                    // clearParsedResults resets the failure flag, so it has to run before the flag
                    // is set.
                    this.clearParsedResults();
                    this.m_fParseFailed = true;
                }

            }
        }

        return fParsed;
    }

    protected String getOriginalQuery() {
        return this.m_strDql;
    }

    protected DqlSelectNode[] getSelectNodes() {
        return this.m_nodesSelect;
    }

    /**
     * Cuts off the ENABLE tail, then ORDER BY, and splits the rest at UNION into one select node
     * per branch; more than one ENABLE or ORDER BY returns false. The nodes are only created here
     * and are parsed afterwards by parse.
     */
    private boolean tokenize() {
        DqlLexer lexer = new DqlLexer();
        List listTokens = lexer.getAllTokens(this.m_strDql, 0);
        List listParts = lexer.splitTokensBySeperator(listTokens, "ENABLE", false);
        if (listParts.size() > 2) {
            return false;
        } else {
            List listPart;
            if (listParts.size() == 2) {
                listPart = (List) listParts.get(1);
                listTokens = (List) listParts.get(0);
                this.m_nodeRemaining = new DqlNode(listPart);
            }

            listParts = lexer.splitTokensBySequentialSeperators(listTokens, DqlLexer.STR_KEYWORD_ORDER_BY, false);
            if (listParts.size() > 2) {
                return false;
            } else {
                if (listParts.size() == 2) {
                    listPart = (List) listParts.get(1);
                    listTokens = (List) listParts.get(0);
                    this.m_nodeOrderBy = new DqlNode(listPart);
                }

                listParts = lexer.splitTokensBySeperator(listTokens, "UNION", false);
                this.m_nodesSelect = new DqlSelectNode[listParts.size()];

                for (int i = 0; i < listParts.size(); ++i) {
                    listPart = (List) listParts.get(i);
                    this.m_nodesSelect[i] = this.createDqlSelectNode(listPart);
                }

                return true;
            }
        }
    }
}
