/*
 * Parses the tokens of one SELECT branch of a DQL query into its clauses, records the selected
 * attributes and the FROM entries, and rebuilds the statement text with extra LIKE predicates
 * added to the WHERE clause. parse must succeed before filters are added, because
 * addUnaryValueDataColumnFilter reads the attribute and FROM lists that parse fills. Each added
 * predicate is kept as a StringBuffer in an internal list and is also returned as the handle that
 * removeDataFilterItem takes back. toString ANDs all remaining predicates with any original WHERE
 * condition. Whether an attribute is repeating is looked up through the session and cached in two
 * sets owned by the caller.
 */
package com.seldevia.web.form.control.databound.filter;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class DqlSelectNode extends DqlNode {
    /**
     * Parsed select list in select order; null until parseAllSelectedAttributes runs, and read by
     * the filter lookups and by setSelectAttributes.
     */
    private List<DqlSelectAttribute> m_listSelectAttr = null;
    /**
     * FROM entries in clause order; the first entry is the fallback when a type alias matches no
     * correlation name.
     */
    private List<DqlTableOrTypeRef> m_listTableOrTypeRef = null;
    private DqlNode m_nodeSelectValue = null;
    private DqlNode m_nodeFrom = null;
    /**
     * Tail of the FROM part starting at IN DOCUMENT, IN ASSEMBLY or SEARCH; null when none of
     * these follows FROM, and tokenize relies on that null to decide what m_nodeFrom holds.
     */
    private DqlNode m_nodeAfterFrom_beforeWhere = null;
    private DqlNode m_nodeWhere = null;
    private DqlNode m_nodeGroupBy = null;
    private DqlNode m_nodeHaving = null;
    /**
     * Predicates added by addUnaryValueDataColumnFilter; each StringBuffer is also the handle
     * given to the caller, and removal matches by identity because StringBuffer does not override
     * equals.
     */
    private List<StringBuffer> m_listInjectedFilterWhere = new ArrayList(3);
    private static final String s_strEscapeCharDef = " ESCAPE '\\' ";
    /**
     * Permission levels accepted after SELECT FOR; the first one that matches the next token is
     * consumed.
     */
    private static final String[] s_strPermissions = {"NONE", "BROWSE", "READ", "NOTE", "VERSION", "WRITE", "DELETE"};

    protected DqlSelectNode(List<DqlToken> alistToken) {
        super(alistToken);
    }

    /**
     * Consumes leading keywords into the start words in a fixed order: optional UNION and ALL,
     * SELECT, an optional FOR with a permission level, then ALL or DISTINCT. It then splits and
     * parses the clauses, and returns false when SELECT is not next or any step fails. The steps
     * must run in this order because the FROM and select parsers read the nodes that tokenize
     * creates.
     */
    protected boolean parse() {
        if (moveFirstTokenToStartWords("UNION")) {
            moveFirstTokenToStartWords("ALL");
        }

        if (moveFirstTokenToStartWords("SELECT")) {
            int i;
            if (moveFirstTokenToStartWords("FOR")) {
                for (i = 0; i < s_strPermissions.length; ++i) {
                    if (moveFirstTokenToStartWords(s_strPermissions[i])) {
                        break;
                    }
                }
            }

            // ALL and DISTINCT are alternatives, so DISTINCT is tried only when ALL was not there.
            if (!moveFirstTokenToStartWords("ALL")) {
                moveFirstTokenToStartWords("DISTINCT");
            }

            boolean fParsed = false;
            if (this.tokenize() && this.parseFromClause() && this.parseAllSelectedAttributes()) {
                fParsed = true;
            }

            return fParsed;
        } else {
            return false;
        }
    }

    /**
     * Cuts clauses off from the end: HAVING, then GROUP BY, then WHERE, then FROM, so each later
     * split only sees the tokens before the clause already removed. A second HAVING or GROUP BY,
     * or a missing FROM, makes it return false. For object_name FROM t WHERE a = 1 GROUP BY b,
     * m_nodeGroupBy gets the GROUP BY part, m_nodeWhere gets WHERE a = 1, m_nodeFrom gets FROM t
     * and m_nodeSelectValue gets object_name.
     */
    private boolean tokenize() {
        DqlLexer lexer = new DqlLexer();
        List listTokens = this.getChildren();
        List listParts = lexer.splitTokensBySeperator(listTokens, "HAVING", false);
        if (listParts.size() > 2) {
            return false;
        } else {
            if (listParts.size() == 2) {
                listTokens = (List) listParts.get(0);
                this.m_nodeHaving = new DqlNode((List) listParts.get(1));
            }

            listParts = lexer.splitTokensBySequentialSeperators(listTokens, DqlLexer.STR_KEYWORD_GROUP_BY, false);
            if (listParts.size() > 2) {
                return false;
            } else {
                if (listParts.size() == 2) {
                    listTokens = (List) listParts.get(0);
                    this.m_nodeGroupBy = new DqlNode((List) listParts.get(1));
                }

                List listWhereParts = lexer.splitTokensBySeperator(listTokens, "WHERE", false);
                if (listWhereParts.size() > 1) {
                    // everything from the first WHERE on belongs to the where clause
                    List listWhere = listTokens.subList(((List) listWhereParts.get(0)).size(), listTokens.size());
                    listTokens = (List) listWhereParts.get(0);
                    // The sublist starts at the WHERE token itself, so it is moved into the start
                    // words here, and toString can then emit it before the parenthesized
                    // condition.
                    this.m_nodeWhere = new DqlNode(listWhere);
                    this.m_nodeWhere.moveFirstTokenToStartWords("WHERE");
                }

                listParts = lexer.splitTokensBySeperator(listTokens, "FROM", false);
                if (listParts.size() < 2) {
                    return false;
                } else {
                    // listFrom starts at the FROM token, which parseFromClause later moves into
                    // the start words.
                    List listFrom = listTokens.subList(((List) listParts.get(0)).size(), listTokens.size());
                    this.m_nodeSelectValue = new DqlNode((List) listParts.get(0));
                    // Checked in this order; the first keyword found ends the FROM list and the
                    // remaining keywords are not tried.
                    String[][] keywordsAfterFrom = new String[][]{DqlLexer.STR_KEYWORD_IN_DOCUMENT, DqlLexer.STR_KEYWORD_IN_ASSEMBLY, {"SEARCH"}};

                    for (int i = 0; i < keywordsAfterFrom.length; ++i) {
                        List listFromParts = lexer.splitTokensBySequentialSeperators(listFrom, keywordsAfterFrom[i], false);
                        if (listFromParts.size() > 1) {
                            this.m_nodeFrom = new DqlNode((List) listFromParts.get(0));
                            this.m_nodeAfterFrom_beforeWhere = new DqlNode(listFrom.subList(((List) listFromParts.get(0)).size(),
                                listFrom.size()));
                            break;
                        }
                    }

                    if (this.m_nodeAfterFrom_beforeWhere == null) {
                        this.m_nodeFrom = new DqlNode(listFrom);
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Splits the FROM list at commas and reads each entry as table or authId.table with an
     * optional trailing correlation name, dropping a WITH suffix first. An entry may start with a
     * comma token, which is skipped. For FROM dm_document d, dm_folder f this gives the entries
     * (dm_document, d) and (dm_folder, f). An empty entry makes it return false.
     */
    private boolean parseFromClause() {
        DqlLexer lexer = new DqlLexer();
        boolean fParsed = true;
        this.m_nodeFrom.moveFirstTokenToStartWords("FROM");
        this.m_nodeFrom.moveFirstTokenToStartWords("PUBLIC");
        // Nothing left after FROM and PUBLIC means no table was named.
        if (this.m_nodeFrom.getChildren().size() == 0) {
            return false;
        } else {
            this.m_listTableOrTypeRef = new ArrayList(this.m_nodeFrom.getChildren().size() + 2);
            List listRefs = lexer.splitTokensBySeperator(this.m_nodeFrom.getChildren(), ",", true);
            Iterator iterRefs = listRefs.iterator();

            // The outer loop runs only once; a break in the inner loop just leads to the return
            // below with fParsed false.
            while (true) {
                while (iterRefs.hasNext()) {
                    List listRef = (List) iterRefs.next();
                    List listWithParts = lexer.splitTokensBySeperator(listRef, "WITH", false);
                    if (listWithParts.size() > 1) {
                        listRef = (List) listWithParts.get(0);
                    }

                    if (listRef.size() < 1) {
                        fParsed = false;
                        break;
                    }

                    int iPos = 0;
                    if (((DqlToken) listRef.get(iPos)).getToken().equals(",")) {
                        ++iPos;
                        if (listRef.size() < iPos + 1) {
                            fParsed = false;
                            break;
                        }
                    }

                    DqlSelectNode.DqlTableOrTypeRef ref = new DqlSelectNode.DqlTableOrTypeRef();
                    // Fewer than three tokens, or no dot as the second token, means an unqualified
                    // name. For owner . tbl x the qualified branch sets authId owner and table tbl
                    // and leaves iPos on x.
                    if (listRef.size() < iPos + 3 || !((DqlToken) listRef.get(iPos + 1)).getToken().equals(".")) {
                        ref.m_strTable = trimQuote(((DqlToken) listRef.get(iPos)).getToken(), "'\"");
                        ++iPos;
                    } else {
                        // qualified as authId.table
                        ref.m_strAuthId = trimQuote(((DqlToken) listRef.get(iPos + 0)).getToken(), "'\"");
                        ref.m_strTable = trimQuote(((DqlToken) listRef.get(iPos + 2)).getToken(), "'\"");
                        iPos += 3;
                    }

                    // Any token past the name makes the last token the correlation candidate,
                    // which is kept only if it is a valid identifier.
                    if (listRef.size() > iPos) {
                        String strCorrelation = trimQuote(((DqlToken) listRef.get(listRef.size() - 1)).getToken(), "\"");
                        if (isValidSqlIdentifier(strCorrelation)) {
                            ref.m_strCorrelation = trimQuote(strCorrelation, "'\"");
                        }
                    }

                    this.m_listTableOrTypeRef.add(ref);
                }

                return fParsed;
            }
        }
    }

    /**
     * Splits the select list at commas and parses each item in order, stopping at the first item
     * that fails; items parsed before the failure stay in m_listSelectAttr.
     */
    boolean parseAllSelectedAttributes() {
        DqlLexer lexer = new DqlLexer();
        boolean fParsed = true;
        this.m_listSelectAttr = new ArrayList(this.m_nodeSelectValue.getChildren().size() + 2);
        List listAttrs = lexer.splitTokensBySeperator(this.m_nodeSelectValue.getChildren(), ",", true);

        for (int i = 0; i < listAttrs.size(); ++i) {
            fParsed = this.parseOneSelectedAttribute((List) listAttrs.get(i));
            if (!fParsed) {
                break;
            }
        }

        return fParsed;
    }

    /**
     * Narrows the token window from iStart to iEnd step by step: a leading comma, a trailing AS
     * name, wrapping parentheses, a func( prefix with optional DISTINCT, and an alias. prefix. For
     * upper ( d . object_name ) AS n it sets AS name n, function upper, type alias d and attribute
     * object_name. Only a single plain identifier that is not a computed attribute is marked
     * filterable, and any longer remainder is stored as its source text.
     */
    boolean parseOneSelectedAttribute(List<DqlToken> listToken) {
        int iStart = 0;
        if (((DqlToken) listToken.get(iStart)).getToken().equals(",")) {
            ++iStart;
        }

        if (listToken.size() < iStart + 1) {
            return false;
        } else {
            String strQuote = "\"";
            int iEnd = listToken.size() - 1;
            DqlSelectNode.DqlSelectAttribute attr = new DqlSelectNode.DqlSelectAttribute();
            // Requiring at least three tokens ensures that an expression remains before AS name.
            if (listToken.size() >= iStart + 3 && ((DqlToken) listToken.get(listToken.size() - 2)).getToken().equalsIgnoreCase("AS")) {
                attr.setAsName(trimQuote(((DqlToken) listToken.get(listToken.size() - 1)).getToken(), strQuote));
                iEnd -= 2;
            }

            // only a plain attribute without function can be filtered
            boolean fPlainAttr = true;
            // Wrapping parentheses are stripped, as in (object_name); an empty pair fails.
            if (((DqlToken) listToken.get(iStart)).getToken().equals("(") && ((DqlToken) listToken.get(iEnd)).getToken().equals(")")) {
                ++iStart;
                --iEnd;
                if (iEnd < iStart) {
                    return false;
                }
            }

            String strFunc = null;
            if (listToken.size() >= iStart + 2 && isValidSqlIdentifier(((DqlToken) listToken.get(iStart)).getToken
                    ()) && ((DqlToken) listToken.get(iStart + 1)).getToken().equals("(")) {
                strFunc = trimQuote(((DqlToken) listToken.get(iStart)).getToken(), strQuote);
                attr.setFunc(strFunc);
                iStart += 2;
                fPlainAttr = false;
                if (((DqlToken) listToken.get(iStart)).getToken().equalsIgnoreCase("DISTINCT")) {
                    ++iStart;
                    if (iEnd < iStart) {
                        return false;
                    }
                }
            }

            if (listToken.size() >= iStart + 2 && isValidSqlIdentifier(((DqlToken) listToken.get(iStart)).getToken
                    ()) && ((DqlToken) listToken.get(iStart + 1)).getToken().equals(".")) {
                attr.setTypeAlias(trimQuote(((DqlToken) listToken.get(iStart)).getToken(), strQuote));
                iStart += 2;
            }

            if (iEnd < iStart) {
                return false;
            } else {
                if (strFunc != null) {
                    if (iStart >= iEnd || iStart != iEnd - 1 || !((DqlToken) listToken.get(iStart + 1)).getToken().equals(")")) {
                        // not a simple func(attr) form, keep the whole expression
                        iStart = 0;
                        attr.setFunc((String) null);
                    } else {
                        // Dropping the closing parenthesis leaves iStart equal to iEnd, so the
                        // attribute is stored as the single inner token.
                        --iEnd;
                        fPlainAttr = false;
                    }
                }

                String strAttr;
                if (iStart == iEnd) {
                    strAttr = trimQuote(((DqlToken) listToken.get(iStart)).getToken(), strQuote);
                    // Computed attributes are compared in lower case against the lexer's set and
                    // are never marked filterable.
                    if (fPlainAttr && isValidSqlIdentifier(strAttr) && !DqlLexer.SET_DQL_COMPUTED_ATTR.contains
                            (strAttr.toLowerCase())) {
                        attr.setCanBeFiltered(true);
                    }
                } else {
                    // A multi-token expression is copied from the source DQL between the first and
                    // last token positions, which keeps its original spacing.
                    int iSrcStart = ((DqlToken) listToken.get(iStart)).getSrcStartPos();
                    int iSrcEnd = ((DqlToken) listToken.get(iEnd)).getSrcEndPos();
                    strAttr = ((DqlToken) listToken.get(iStart)).getSrcDql().substring(iSrcStart, iSrcEnd).trim();
                }

                attr.setAttribute(strAttr);
                this.m_listSelectAttr.add(attr);
                return true;
            }
        }
    }

    /**
     * Drops all added predicates, so the next toString emits the original WHERE unchanged.
     */
    protected void clearFilters() {
        this.m_listInjectedFilterWhere.clear();
    }

    /**
     * filterWhere is a handle from addDataFilterItem; a handle that is not in the list, such as
     * the placeholder for a disabled item, changes nothing.
     */
    protected void removeDataFilterItem(Object filterWhere) {
        if (this.m_listInjectedFilterWhere != null) {
            this.m_listInjectedFilterWhere.remove(filterWhere);
        }

    }

    /**
     * Returns a removal handle: a fresh placeholder Object for a disabled item, the predicate
     * buffer for an applied UnaryValueDataColumnFilter, or null when the item type, a value
     * formatter or the target column prevents filtering. The two sets are caches that are passed
     * on to isRepeatingAttribute.
     */
    protected Object addDataFilterItem(IDataFilterItem item, HashSet<String> setRepeating, HashSet<String> setSingle, IDfSession session) {
        Object result = null;
        if (!item.isEnabled()) {
            result = new Object();
        } else if (item instanceof UnaryValueDataColumnFilter) {
            UnaryValueDataColumnFilter filter = (UnaryValueDataColumnFilter) item;
            if (filter.getValueFormatter() == null) {
                result = this.addUnaryValueDataColumnFilter(filter, setRepeating, setSingle, session);
            }
        }

        return result;
    }

    /**
     * Prefixes % and _ with a backslash, doubles backslashes and doubles single quotes, to match
     * the ESCAPE clause and the quoted literal; for example a'50%_ becomes a''50\%\_.
     */
    private static String escapeLikeValue(String strValue) {
        char[] chars = strValue.toCharArray();
        StringBuffer buf = new StringBuffer(chars.length + 16);

        for (int i = 0; i < chars.length; ++i) {
            switch (chars[i]) {
                case '%':
                case '_':
                    buf.append('\\');
                    break;
                case '\'':
                    buf.append('\'');
                    break;
                case '\\':
                    buf.append('\\');
            }

            buf.append(chars[i]);
        }

        return buf.toString();
    }

    /**
     * Applies Java identifier rules: the empty string is rejected, 1abc fails on its first
     * character, and r_object_id passes.
     */
    private static boolean isValidSqlIdentifier(String str) {
        if (str.length() != 0 && Character.isJavaIdentifierStart(str.charAt(0))) {
            for (int i = 1; i < str.length(); ++i) {
                if (!Character.isJavaIdentifierPart(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one LIKE predicate for the filter column and returns it, or returns null when the
     * column cannot be filtered. With SELECT * any column outside the computed set is used by
     * name; otherwise the column must resolve to a filterable selected attribute. A
     * case-insensitive CONTAINS on object_name with value ab gives lower(object_name) like
     * lower('%ab%') ESCAPE '\', and a repeating attribute is wrapped as any ( ... ).
     */
    private Object addUnaryValueDataColumnFilter(UnaryValueDataColumnFilter filter, HashSet<String> setRepeating, HashSet<String> setSingle,
            IDfSession session) {
        String strColumnName = filter.getColumnName();
        DqlSelectNode.DqlSelectAttribute attr = null;
        boolean fSelectAll = false;
        if (this.m_listSelectAttr.size() == 1 && ((DqlSelectNode.DqlSelectAttribute) this.m_listSelectAttr.get(0)).getAttribute
                ().equals("*")) {
            fSelectAll = true;
            // Computed attributes cannot be filtered even when every column is selected.
            if (fSelectAll && DqlLexer.SET_DQL_COMPUTED_ATTR.contains(strColumnName.toLowerCase())) {
                return null;
            }

            attr = new DqlSelectNode.DqlSelectAttribute();
            attr.setAttribute(strColumnName);
        }

        if (!fSelectAll) {
            attr = this.getFilterTargetAttribute(filter);
            if (attr == null || !attr.canBeFiltered()) {
                return null;
            }
        }

        // match an upper() already selected on the same attribute
        boolean fUseUpper = false;
        // A case-insensitive match uses upper when the same attribute is already selected through
        // upper, and lower otherwise. The assignment after the loop runs only when the loop ends
        // without a match. Under SELECT * the only entry is *, so lower is used.
        label76:
        {
            if (!filter.isCaseSensitive()) {
                Iterator iterAttrs = this.m_listSelectAttr.iterator();

                while (iterAttrs.hasNext()) {
                    DqlSelectNode.DqlSelectAttribute selectAttr = (DqlSelectNode.DqlSelectAttribute) iterAttrs.next();
                    String strFunc = selectAttr.getFunc();
                    if (strFunc != null && selectAttr.getAttribute().equalsIgnoreCase(attr.getAttribute()) && strFunc.equalsIgnoreCase("upper")) {
                        fUseUpper = true;
                        break label76;
                    }
                }
            }

            fUseUpper = false;
        }

        StringBuffer buf = new StringBuffer(128);
        if (!filter.isCaseSensitive()) {
            if (fUseUpper) {
                buf.append("upper(");
            } else {
                buf.append("lower(");
            }
        }

        if (fSelectAll) {
            buf.append(strColumnName);
        } else {
            // The type alias is kept so that the predicate names the same type as the select item.
            if (attr.getTypeAlias() != null) {
                buf.append(attr.getTypeAlias()).append('.');
            }

            buf.append(attr.getAttribute());
        }

        if (!filter.isCaseSensitive()) {
            buf.append(") like");
            if (fUseUpper) {
                buf.append(" upper('");
            } else {
                buf.append(" lower('");
            }
        } else {
            buf.append(" like '");
        }

        DataFilterOperation operation = filter.getDataFilterOperation();
        // BEGINS_WITH puts % only after the value and CONTAINS puts it on both sides; in both
        // cases the parenthesis closing lower( or upper( comes before the ESCAPE clause.
        if (operation == DataFilterOperation.BEGINS_WITH) {
            buf.append(escapeLikeValue(filter.getValue()));
            buf.append("%'");
            if (!filter.isCaseSensitive()) {
                buf.append(')');
            }

            buf.append(" ESCAPE '\\' ");
        } else if (operation == DataFilterOperation.CONTAINS) {
            buf.append("%");
            buf.append(escapeLikeValue(filter.getValue()));
            buf.append("%'");
            if (!filter.isCaseSensitive()) {
                buf.append(')');
            }

            buf.append(" ESCAPE '\\' ");
        }

        // A repeating attribute is wrapped in any (...) so the match applies to any of its values.
        if (attr != null && this.isRepeatingAttribute(attr, setRepeating, setSingle, session)) {
            buf.insert(0, "any (");
            buf.append(") ");
        }

        // The buffer itself is stored and returned, so removeDataFilterItem can later find it by
        // identity.
        this.m_listInjectedFilterWhere.add(buf);
        return buf;
    }

    /**
     * Matches the filter column against the select items in order, ignoring case. An item with an
     * AS name matches only by that name; an item without one matches by attribute name, and only
     * if it has no function. The first match wins, and the result is null when nothing matches.
     */
    private DqlSelectNode.DqlSelectAttribute getFilterTargetAttribute(UnaryValueDataColumnFilter filter) {
        String strColumnName = filter.getColumnName();
        DqlSelectNode.DqlSelectAttribute target = null;
        Iterator iterAttrs = this.m_listSelectAttr.iterator();

        while (iterAttrs.hasNext()) {
            DqlSelectNode.DqlSelectAttribute attr = (DqlSelectNode.DqlSelectAttribute) iterAttrs.next();
            String strName = attr.getAsName();
            if (strName != null && strName.equalsIgnoreCase(strColumnName)) {
                target = attr;
                break;
            }

            if (strName == null) {
                strName = attr.getAttribute();
                if (strName != null && strName.equalsIgnoreCase(strColumnName) && attr.getFunc() == null) {
                    target = attr;
                    break;
                }
            }
        }

        return target;
    }

    /**
     * Finds the FROM entry whose correlation name equals the attribute's type alias, ignoring
     * case, and falls back to the first FROM entry when there is no alias or no match.
     */
    private DqlSelectNode.DqlTableOrTypeRef getTableOrTypeRef(DqlSelectNode.DqlSelectAttribute attr) {
        DqlSelectNode.DqlTableOrTypeRef ref = null;
        String strTypeAlias = attr.getTypeAlias();
        if (strTypeAlias != null) {
            Iterator iterRefs = this.m_listTableOrTypeRef.iterator();

            while (iterRefs.hasNext()) {
                DqlSelectNode.DqlTableOrTypeRef candidate = (DqlSelectNode.DqlTableOrTypeRef) iterRefs.next();
                if (candidate.m_strCorrelation != null && candidate.m_strCorrelation.equalsIgnoreCase(strTypeAlias)) {
                    ref = candidate;
                    break;
                }
            }
        }

        if (ref == null) {
            ref = (DqlSelectNode.DqlTableOrTypeRef) this.m_listTableOrTypeRef.get(0);
        }

        return ref;
    }

    /**
     * Looks up the key (the AS name, else the attribute) in the caller's caches first. On a miss
     * it asks the session for the entry's type, and checks the attribute name in lower case; this
     * step is skipped for authId-qualified tables. The answer is recorded in one of the two sets,
     * so later calls with the same sets skip the lookup. If getType throws, a table named dm_..._r
     * counts as repeating and any other table as single.
     */
    private boolean isRepeatingAttribute(DqlSelectNode.DqlSelectAttribute attr, HashSet<String> setRepeating, HashSet<String> setSingle,
            IDfSession session) {
        String strAttr = attr.getAttribute();
        String strName = attr.getAsName();
        if (strName == null) {
            strName = strAttr;
        }

        boolean fRepeating = setRepeating.contains(strName);
        if (!fRepeating && !setSingle.contains(strName)) {
            DqlSelectNode.DqlTableOrTypeRef ref = this.getTableOrTypeRef(attr);
            String strTable = ref.m_strTable.toLowerCase();
            if (ref.m_strAuthId == null) {
                try {
                    IDfType type = session.getType(strTable);
                    if (type != null) {
                        fRepeating = type.isTypeAttrRepeating(strAttr.toLowerCase());
                    }
                } catch (DfException e) {
                    if (strTable.startsWith("dm_") && strTable.endsWith("_r")) {
                        fRepeating = true;
                    }
                }
            }
        }

        if (fRepeating) {
            setRepeating.add(strName);
        } else {
            setSingle.add(strName);
        }

        return fRepeating;
    }

    /**
     * Rebuilds the statement in clause order. With added predicates, an existing condition is kept
     * in parentheses and ANDed with them, as in WHERE (a = 1) and f1 and f2; without an existing
     * WHERE it writes WHERE f1 and f2. With no predicates added, the original WHERE is emitted as
     * parsed.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(256);
        buf.append(this.getStartWords());
        buf.append(this.buildSelectAttributes());
        buf.append(this.m_nodeFrom.toString());
        if (this.m_nodeAfterFrom_beforeWhere != null) {
            buf.append(this.m_nodeAfterFrom_beforeWhere.toString());
        }

        if (this.m_listInjectedFilterWhere != null && this.m_listInjectedFilterWhere.size() != 0) {
            if (this.m_nodeWhere == null) {
                buf.append(' ').append("WHERE").append(' ');
            } else {
                buf.append(this.m_nodeWhere.getStartWords()).append(" (");
                this.m_nodeWhere.outChildren(buf);
                buf.append(") and ");
            }

            int iCount = 0;
            Iterator iterFilters = this.m_listInjectedFilterWhere.iterator();

            while (iterFilters.hasNext()) {
                StringBuffer filterWhere = (StringBuffer) iterFilters.next();
                if (iCount > 0) {
                    buf.append(" and ");
                } else {
                    buf.append(' ');
                }

                buf.append(filterWhere);
                ++iCount;
            }
        } else if (this.m_nodeWhere != null) {
            buf.append(this.m_nodeWhere.toString());
        }

        if (this.m_nodeGroupBy != null) {
            buf.append(this.m_nodeGroupBy.toString());
        }

        if (this.m_nodeHaving != null) {
            buf.append(this.m_nodeHaving.toString());
        }

        return buf.toString();
    }

    /**
     * Replaces the contents of the existing list rather than the list itself, so lists already
     * obtained from getSelectAttributes see the change. It needs a parsed select list and rejects
     * null or empty input.
     */
    void setSelectAttributes(List<DqlSelectNode.DqlSelectAttribute> listSelectAttr) {
        if (listSelectAttr != null && !listSelectAttr.isEmpty()) {
            this.m_listSelectAttr.clear();
            this.m_listSelectAttr.addAll(listSelectAttr);
        } else {
            throw new IllegalArgumentException("[List<DqlSelectAttribute> listSelectAttr]");
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    protected List<DqlSelectNode.DqlSelectAttribute> getSelectAttributes() {
        return this.m_listSelectAttr;
    }

    /**
     * Emits the select list as originally parsed; m_listSelectAttr is not used here.
     */
    protected String buildSelectAttributes() {
        return this.m_nodeSelectValue.toString();
    }

    /**
     * Returns the same live list as getSelectAttributes.
     */
    List<DqlSelectNode.DqlSelectAttribute> getSelectedColumns() {
        return this.m_listSelectAttr;
    }

    /**
     * One FROM entry: m_strAuthId is set only for the authId.table form, and m_strCorrelation only
     * when a valid identifier trails the name.
     */
    protected static class DqlTableOrTypeRef {
        String m_strAuthId;
        String m_strTable;
        String m_strCorrelation;

        protected DqlTableOrTypeRef() {
        }
    }

    /**
     * One parsed select item; getFunc is non-null only for the func(attr) form, and the filterable
     * flag stays false unless parseOneSelectedAttribute sets it for a plain identifier.
     */
    protected static class DqlSelectAttribute {
        private String m_strTypeAlias;
        private String m_strAsName;
        private String m_strAttr;
        private String m_strFunc;
        private boolean m_fCanBeFiltered = false;

        protected DqlSelectAttribute() {
        }

        protected String getAsName() {
            return this.m_strAsName;
        }

        protected void setAsName(String strAsName) {
            this.m_strAsName = strAsName;
        }

        protected void setFunc(String strFunc) {
            this.m_strFunc = strFunc;
        }

        protected String getFunc() {
            return this.m_strFunc;
        }

        protected void setTypeAlias(String strTypeAlias) {
            this.m_strTypeAlias = strTypeAlias;
        }

        protected String getTypeAlias() {
            return this.m_strTypeAlias;
        }

        protected void setAttribute(String strAttr) {
            this.m_strAttr = strAttr;
        }

        protected String getAttribute() {
            return this.m_strAttr;
        }

        protected boolean canBeFiltered() {
            return this.m_fCanBeFiltered;
        }

        protected void setCanBeFiltered(boolean fCanBeFiltered) {
            this.m_fCanBeFiltered = fCanBeFiltered;
        }
    }
}
