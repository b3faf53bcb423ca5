// Stand-in for the repository server: a small DQL parser and evaluator over the objects of a Repository.
// SELECT [DISTINCT] items FROM type [(ALL)] [alias][, ...] [WHERE ...] [GROUP BY ...] [HAVING ...]
// [UNION [ALL] SELECT ...]... [ORDER BY ...] [ENABLE (RETURN_TOP n, ...)], with comparisons, LIKE [ESCAPE],
// IN (list | SELECT), IS [NOT] NULL/NULLSTRING/NULLDATE/NULLID, BETWEEN, EXISTS, AND/OR/NOT, ANY (repeating
// attributes), FOLDER(path|ID(..)[, DESCEND]), CABINET(...), TYPE(name), functions UPPER, LOWER, SUBSTR, COUNT,
// MIN, MAX, SUM, AVG, DATE(..), ID(..), DATEADD, DATEDIFF, DATEFLOOR, DATETOSTRING and USER; UPDATE ... OBJECT(S)
// SET/APPEND/INSERT/REMOVE/TRUNCATE/LINK/UNLINK ..., DELETE ... OBJECT(S), CREATE type OBJECT SET ...,
// CREATE [SHAREABLE|LIGHTWEIGHT] TYPE and ALTER TYPE ... ADD/DROP. Anything else throws a DfException naming the
// statement.
package com.seldevia.fc.repository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

public final class Dql
{
    /** what a query runs as */
    public static class Caller
    {
        public final String userName;

        public Caller(String userName)
        {
            this.userName = userName;
        }
    }

    private final Repository m_repo;
    private final String m_text;
    private final Caller m_caller;
    private final List m_tokens;
    private int m_pos;
    /** the permit a sysobject row needs (SELECT FOR READ|BROWSE|RELATE|VERSION|WRITE|DELETE; browse otherwise) */
    private int m_forPermit = Repository.PERMIT_BROWSE;
    /** the contexts outside a query level that a column name was found in, in the order found */
    private final List m_outerReads = new ArrayList();
    /** the rows of each subquery that names no column of a query around it: one answer for the whole statement */
    private final Map m_subAnswers = new IdentityHashMap();

    private Dql(Repository repo, String text, Caller caller) throws DfException
    {
        m_repo = repo;
        m_text = text;
        m_caller = caller;
        m_tokens = lex(text);
    }

    /**
     * Runs a statement.
     * @return the rows (SELECT), or one row with objects_updated / objects_deleted / object_created
     */
    public static ResultRows execute(Repository repo, String dql, String userName) throws DfException
    {
        Dql q = new Dql(repo, dql.trim(), new Caller(userName));
        synchronized (repo)
        {
            return q.run();
        }
    }

    private DfException error(String why)
    {
        return new DfException("DM_QUERY_E_SYNTAX", "The repository cannot evaluate the statement [" + m_text + "]: " + why);
    }

    /* =================================================================== lexer */

    private static final int IDENT = 1, STRING = 2, NUMBER = 3, SYMBOL = 4, EOF = 5, QIDENT = 6;

    private static class Tok
    {
        final int kind;
        final String text;

        Tok(int kind, String text)
        {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String word)
        {
            return (kind == IDENT || kind == SYMBOL) && text.equalsIgnoreCase(word);
        }

        public String toString()
        {
            return text;
        }
    }

    private List lex(String text) throws DfException
    {
        List out = new ArrayList();
        int i = 0, n = text.length();
        while (i < n)
        {
            char c = text.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (c == '\'')
            {
                StringBuffer b = new StringBuffer();
                i++;
                while (true)
                {
                    if (i >= n)
                        throw error("unterminated string");
                    char d = text.charAt(i);
                    if (d == '\'')
                    {
                        if (i + 1 < n && text.charAt(i + 1) == '\'')
                        {
                            b.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    b.append(d);
                    i++;
                }
                out.add(new Tok(STRING, b.toString()));
            }
            else if (c == '"')
            {
                int j = text.indexOf('"', i + 1);
                if (j < 0)
                    throw error("unterminated quoted name");
                out.add(new Tok(QIDENT, text.substring(i + 1, j)));
                i = j + 1;
            }
            else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))))
            {
                int j = i;
                while (j < n && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.'))
                    j++;
                if (j < n && (Character.isLetter(text.charAt(j)) || text.charAt(j) == '_'))
                {
                    // an identifier that starts with digits (e.g. an id without quotes)
                    while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'))
                        j++;
                    out.add(new Tok(IDENT, text.substring(i, j)));
                }
                else
                {
                    out.add(new Tok(NUMBER, text.substring(i, j)));
                }
                i = j;
            }
            else if (Character.isLetter(c) || c == '_' || c == '$')
            {
                int j = i;
                while (j < n)
                {
                    char d = text.charAt(j);
                    int k = j + 1;
                    // a qualifier's dot may be followed by white space (a line break) before the name
                    if (d == '.')
                        while (k < n && Character.isWhitespace(text.charAt(k)))
                            k++;
                    if (!(Character.isLetterOrDigit(d) || d == '_' || d == '$'
                        || (d == '.' && k < n && (Character.isLetter(text.charAt(k)) || text.charAt(k) == '_'))))
                        break;
                    j = k;
                }
                out.add(new Tok(IDENT, text.substring(i, j).replaceAll("\\s", "")));
                i = j;
            }
            else
            {
                String two = i + 1 < n ? text.substring(i, i + 2) : "";
                if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("||"))
                {
                    out.add(new Tok(SYMBOL, two));
                    i += 2;
                }
                else if ("=<>(),*+-/[];".indexOf(c) >= 0)
                {
                    if (c != ';')
                        out.add(new Tok(SYMBOL, String.valueOf(c)));
                    i++;
                }
                else
                {
                    throw error("unexpected character '" + c + "'");
                }
            }
        }
        out.add(new Tok(EOF, ""));
        return out;
    }

    private Tok peek()
    {
        return (Tok)m_tokens.get(m_pos);
    }

    private Tok peek(int ahead)
    {
        int p = Math.min(m_pos + ahead, m_tokens.size() - 1);
        return (Tok)m_tokens.get(p);
    }

    private Tok next()
    {
        Tok t = (Tok)m_tokens.get(m_pos);
        if (t.kind != EOF)
            m_pos++;
        return t;
    }

    private boolean accept(String word)
    {
        if (peek().is(word))
        {
            m_pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws DfException
    {
        if (!accept(word))
            throw error("expected " + word + " but found '" + peek().text + "'");
    }

    private String ident() throws DfException
    {
        Tok t = next();
        if (t.kind != IDENT && t.kind != QIDENT)
            throw error("expected a name but found '" + t.text + "'");
        return t.text;
    }

    private static final Set KEYWORDS = new HashSet();
    static
    {
        String[] k = { "select", "from", "where", "and", "or", "not", "order", "group", "by", "having", "as", "in",
                       "like", "is", "null", "any", "distinct", "all", "asc", "desc", "union", "enable", "escape",
                       "between", "exists", "set", "append", "insert", "remove", "truncate", "link", "unlink",
                       "move", "object", "objects", "search", "to", "top", "with", "into", "values" };
        for (int i = 0; i < k.length; i++)
            KEYWORDS.add(k[i]);
    }

    private boolean isKeyword(Tok t)
    {
        return t.kind == IDENT && KEYWORDS.contains(t.text.toLowerCase());
    }

    /* ===================================================================== AST */

    private abstract static class Expr
    {
        /** a name for a result column made from this expression */
        String label()
        {
            return toString();
        }

        boolean isAggregate()
        {
            return false;
        }
    }

    private static class Lit extends Expr
    {
        final Object value;
        final String text;

        Lit(Object value, String text)
        {
            this.value = value;
            this.text = text;
        }

        public String toString()
        {
            return text;
        }
    }

    private static class Ref extends Expr
    {
        final String qualifier;
        final String name;

        Ref(String qualifier, String name)
        {
            this.qualifier = qualifier == null ? null : qualifier.toLowerCase();
            this.name = name.toLowerCase();
        }

        String label()
        {
            return name;
        }

        public String toString()
        {
            return qualifier == null ? name : qualifier + "." + name;
        }
    }

    private static class Func extends Expr
    {
        final String name;
        final List args;
        final boolean distinct;
        final boolean star;

        Func(String name, List args, boolean distinct, boolean star)
        {
            this.name = name.toLowerCase();
            this.args = args;
            this.distinct = distinct;
            this.star = star;
        }

        boolean isAggregate()
        {
            return name.equals("count") || name.equals("max") || name.equals("min") || name.equals("sum") || name.equals("avg");
        }

        public String toString()
        {
            StringBuffer b = new StringBuffer(name).append('(');
            if (star)
                b.append('*');
            if (distinct)
                b.append("distinct ");
            for (int i = 0; i < args.size(); i++)
            {
                if (i > 0)
                    b.append(',');
                b.append(args.get(i));
            }
            return b.append(')').toString();
        }
    }

    private static class Bin extends Expr
    {
        final String op;
        final Expr l, r;

        Bin(String op, Expr l, Expr r)
        {
            this.op = op;
            this.l = l;
            this.r = r;
        }

        boolean isAggregate()
        {
            return l.isAggregate() || r.isAggregate();
        }

        public String toString()
        {
            return l + op + r;
        }
    }

    private static class Neg extends Expr
    {
        final Expr e;

        Neg(Expr e)
        {
            this.e = e;
        }

        public String toString()
        {
            return "-" + e;
        }
    }

    private static class SubSelect extends Expr
    {
        final Select select;

        SubSelect(Select select)
        {
            this.select = select;
        }
    }

    /* conditions */
    private abstract static class Cond
    {
    }

    private static class AndOr extends Cond
    {
        final boolean and;
        final Cond l, r;

        AndOr(boolean and, Cond l, Cond r)
        {
            this.and = and;
            this.l = l;
            this.r = r;
        }
    }

    private static class NotC extends Cond
    {
        final Cond c;

        NotC(Cond c)
        {
            this.c = c;
        }
    }

    private static class Cmp extends Cond
    {
        final String op;
        final Expr l, r;

        Cmp(String op, Expr l, Expr r)
        {
            this.op = op;
            this.l = l;
            this.r = r;
        }
    }

    private static class LikeC extends Cond
    {
        final Expr e, pattern;
        final String escape;

        LikeC(Expr e, Expr pattern, String escape)
        {
            this.e = e;
            this.pattern = pattern;
            this.escape = escape;
        }
    }

    private static class InC extends Cond
    {
        final Expr e;
        final List list;
        final Select sub;

        InC(Expr e, List list, Select sub)
        {
            this.e = e;
            this.list = list;
            this.sub = sub;
        }
    }

    private static class NullC extends Cond
    {
        final Expr e;
        final String kind;

        NullC(Expr e, String kind)
        {
            this.e = e;
            this.kind = kind;
        }
    }

    private static class BetweenC extends Cond
    {
        final Expr e, lo, hi;

        BetweenC(Expr e, Expr lo, Expr hi)
        {
            this.e = e;
            this.lo = lo;
            this.hi = hi;
        }
    }

    private static class AnyC extends Cond
    {
        final Cond c;

        AnyC(Cond c)
        {
            this.c = c;
        }
    }

    private static class FolderC extends Cond
    {
        final Expr where;
        final boolean descend;
        final boolean cabinet;

        FolderC(Expr where, boolean descend, boolean cabinet)
        {
            this.where = where;
            this.descend = descend;
            this.cabinet = cabinet;
        }
    }

    private static class TypeC extends Cond
    {
        final String type;

        TypeC(String type)
        {
            this.type = type;
        }
    }

    private static class ExistsC extends Cond
    {
        final Select sub;

        ExistsC(Select sub)
        {
            this.sub = sub;
        }
    }

    private static class TruthC extends Cond
    {
        final Expr e;

        TruthC(Expr e)
        {
            this.e = e;
        }
    }

    private static class Item
    {
        Expr expr;
        String alias;
        boolean star;
        String starQualifier;
    }

    private static class From
    {
        String type;
        boolean all;
        String alias;
    }

    private static class OrderItem
    {
        Expr expr;
        boolean desc;
    }

    private static class Select
    {
        boolean distinct;
        List items = new ArrayList();
        List from = new ArrayList();
        Cond where;
        List groupBy = new ArrayList();
        Cond having;
        List orderBy = new ArrayList();
        int top = -1;
        /** a UNION: the SELECTs it joins (this one has only the ORDER BY and ENABLE of the whole) */
        List branches = new ArrayList();
        /** for each branch after the first: joined by UNION ALL (repeated rows are kept) */
        List unionAll = new ArrayList();
    }

    /* ================================================================== parser */

    /**
     * SELECT ... [UNION [ALL] SELECT ...]... [ORDER BY ...] [ENABLE (...)]: the ORDER BY and ENABLE after the last
     * SELECT apply to the whole result.
     */
    private Select parseSelect() throws DfException
    {
        Select s = parseSelectCore();
        if (peek().is("union"))
        {
            Select first = s;
            s = new Select();
            s.branches.add(first);
            while (accept("union"))
            {
                s.unionAll.add(Boolean.valueOf(accept("all")));
                s.branches.add(parseSelectCore());
            }
        }
        if (peek().is("order") && peek(1).is("by"))
        {
            next();
            next();
            do
            {
                OrderItem o = new OrderItem();
                o.expr = parseExpr();
                if (accept("desc"))
                    o.desc = true;
                else
                    accept("asc");
                s.orderBy.add(o);
            }
            while (accept(","));
        }
        if (accept("enable"))
        {
            expect("(");
            while (!peek().is(")") && peek().kind != EOF)
            {
                Tok t = next();
                if (t.is("return_top") && peek().kind == NUMBER)
                    s.top = Integer.parseInt(next().text);
                else if (t.is("optimize_top") || t.is("fetch_all_results") || t.is("try_fttc")
                         || t.is("hide_shared_parent"))
                {
                    if (peek().kind == NUMBER)
                        next();
                }
            }
            expect(")");
        }
        return s;
    }

    /** SELECT ... FROM ... [WHERE ...] [GROUP BY ...] [HAVING ...] */
    private Select parseSelectCore() throws DfException
    {
        expect("select");
        Select s = new Select();
        if (peek().is("for") && peek(1).kind == IDENT)
        {
            // SELECT FOR READ|BROWSE|WRITE|DELETE: the rows are those the caller holds that permit on
            next();
            m_forPermit = DfPermit.basicPermitLevel(next().text);
        }
        if (accept("distinct"))
            s.distinct = true;
        else
            accept("all");
        if (peek().is("top") && peek(1).kind == NUMBER)
        {
            next();
            s.top = Integer.parseInt(next().text);
        }
        do
        {
            Item it = new Item();
            if (peek().is("*"))
            {
                next();
                it.star = true;
            }
            else if (peek().kind == IDENT && peek().text.endsWith(".") )
            {
                throw error("bad select item");
            }
            else
            {
                it.expr = parseExpr();
                if (accept("as"))
                    it.alias = ident().toLowerCase();
                else if ((peek().kind == IDENT && !isKeyword(peek())) || peek().kind == QIDENT)
                    it.alias = ident().toLowerCase();
            }
            s.items.add(it);
        }
        while (accept(","));
        expect("from");
        do
        {
            From f = new From();
            if (peek().is("all") && peek(1).kind == IDENT)
            {
                next();
                f.all = true;
            }
            f.type = ident().toLowerCase();
            if (peek().is("(") && (peek(1).is("all") || peek(1).is("deleted")) && peek(2).is(")"))
            {
                next();
                next();
                next();
                f.all = true;
            }
            if ((peek().kind == IDENT && !isKeyword(peek())) || peek().kind == QIDENT)
                f.alias = ident().toLowerCase();
            s.from.add(f);
        }
        while (accept(","));
        if (accept("where"))
            s.where = parseCond();
        if (peek().is("group") && peek(1).is("by"))
        {
            next();
            next();
            do
                s.groupBy.add(parseExpr());
            while (accept(","));
        }
        if (accept("having"))
            s.having = parseCond();
        return s;
    }

    private Cond parseCond() throws DfException
    {
        Cond c = parseAnd();
        while (accept("or"))
            c = new AndOr(false, c, parseAnd());
        return c;
    }

    private Cond parseAnd() throws DfException
    {
        Cond c = parseNot();
        while (accept("and"))
            c = new AndOr(true, c, parseNot());
        return c;
    }

    private Cond parseNot() throws DfException
    {
        if (accept("not"))
            return new NotC(parseNot());
        return parsePredicate();
    }

    private Cond parsePredicate() throws DfException
    {
        Tok t = peek();
        if (t.is("("))
        {
            // a parenthesised condition, or an expression in parentheses
            int save = m_pos;
            next();
            try
            {
                Cond c = parseCond();
                if (accept(")"))
                {
                    if (!isComparison(peek()))
                        return c;
                }
            }
            catch (DfException e)
            {
                // try as an expression below
            }
            m_pos = save;
        }
        if ((t.is("folder") || t.is("cabinet")) && peek(1).is("("))
        {
            boolean cabinet = t.is("cabinet");
            next();
            next();
            Expr where = parseExpr();
            boolean descend = false;
            if (accept(","))
            {
                Tok d = next();
                descend = d.is("descend");
            }
            expect(")");
            return new FolderC(where, descend, cabinet);
        }
        if (t.is("type") && peek(1).is("("))
        {
            next();
            next();
            String type = ident();
            expect(")");
            return new TypeC(type.toLowerCase());
        }
        if (t.is("exists") && peek(1).is("("))
        {
            next();
            next();
            Select sub = parseSelect();
            expect(")");
            return new ExistsC(sub);
        }
        if (t.is("any"))
        {
            next();
            if (peek().is("("))
            {
                int save = m_pos;
                next();
                try
                {
                    Cond c = parseCond();
                    expect(")");
                    return new AnyC(c);
                }
                catch (DfException e)
                {
                    m_pos = save;
                }
            }
            return new AnyC(parseSimplePredicate());
        }
        return parseSimplePredicate();
    }

    private boolean isComparison(Tok t)
    {
        return t.is("=") || t.is("<>") || t.is("!=") || t.is("<") || t.is("<=") || t.is(">") || t.is(">=")
            || t.is("like") || t.is("in") || t.is("is") || t.is("between") || t.is("+") || t.is("-") || t.is("||")
            || t.is("*") || t.is("/");
    }

    private Cond parseSimplePredicate() throws DfException
    {
        Expr e = parseExpr();
        Tok t = peek();
        if (t.is("=") || t.is("<>") || t.is("!=") || t.is("<") || t.is("<=") || t.is(">") || t.is(">="))
        {
            next();
            String op = t.text.equals("!=") ? "<>" : t.text;
            if (peek().is("any") || peek().is("some") || peek().is("all"))
            {
                boolean all = peek().is("all");
                next();
                expect("(");
                Select sub = parseSelect();
                expect(")");
                if (op.equals("=") && !all)
                    return new InC(e, null, sub);
                if (op.equals("<>") && all)
                    return new NotC(new InC(e, null, sub));
                throw error("comparison with " + (all ? "ALL" : "ANY") + " subquery");
            }
            return new Cmp(op, e, parseExpr());
        }
        boolean not = false;
        if (t.is("not") && (peek(1).is("like") || peek(1).is("in") || peek(1).is("between")))
        {
            next();
            not = true;
            t = peek();
        }
        if (t.is("like"))
        {
            next();
            Expr p = parseExpr();
            String esc = null;
            if (accept("escape"))
            {
                Tok et = next();
                esc = et.text;
            }
            Cond c = new LikeC(e, p, esc);
            return not ? new NotC(c) : c;
        }
        if (t.is("in"))
        {
            next();
            expect("(");
            Cond c;
            if (peek().is("select"))
            {
                c = new InC(e, null, parseSelect());
            }
            else
            {
                List list = new ArrayList();
                do
                    list.add(parseExpr());
                while (accept(","));
                c = new InC(e, list, null);
            }
            expect(")");
            return not ? new NotC(c) : c;
        }
        if (t.is("between"))
        {
            next();
            Expr lo = parseAdd();
            expect("and");
            Expr hi = parseAdd();
            Cond c = new BetweenC(e, lo, hi);
            return not ? new NotC(c) : c;
        }
        if (t.is("is"))
        {
            next();
            boolean isNot = accept("not");
            Tok k = next();
            String kind = k.text.toLowerCase();
            if (!kind.equals("null") && !kind.equals("nullstring") && !kind.equals("nulldate") && !kind.equals("nullid")
                && !kind.equals("nullint"))
                throw error("IS " + k.text);
            Cond c = new NullC(e, kind);
            return isNot ? new NotC(c) : c;
        }
        return new TruthC(e);
    }

    private Expr parseExpr() throws DfException
    {
        return parseAdd();
    }

    private Expr parseAdd() throws DfException
    {
        Expr e = parseMul();
        while (peek().is("+") || peek().is("-") || peek().is("||"))
        {
            String op = next().text;
            e = new Bin(op, e, parseMul());
        }
        return e;
    }

    private Expr parseMul() throws DfException
    {
        Expr e = parseUnary();
        while (peek().is("*") || peek().is("/"))
        {
            String op = next().text;
            e = new Bin(op, e, parseUnary());
        }
        return e;
    }

    private Expr parseUnary() throws DfException
    {
        if (accept("-"))
            return new Neg(parseUnary());
        if (accept("+"))
            return parseUnary();
        return parsePrimary();
    }

    private Expr parsePrimary() throws DfException
    {
        Tok t = next();
        switch (t.kind)
        {
            case STRING:
                return new Lit(t.text, "'" + t.text + "'");
            case NUMBER:
                if (t.text.indexOf('.') >= 0)
                    return new Lit(Double.valueOf(t.text), t.text);
                try
                {
                    return new Lit(Integer.valueOf(t.text), t.text);
                }
                catch (NumberFormatException e)
                {
                    return new Lit(Double.valueOf(t.text), t.text);
                }
            case QIDENT:
                return ref(t.text);
            case SYMBOL:
                if (t.is("("))
                {
                    if (peek().is("select"))
                    {
                        Select s = parseSelect();
                        expect(")");
                        return new SubSelect(s);
                    }
                    Expr e = parseExpr();
                    expect(")");
                    return e;
                }
                throw error("unexpected '" + t.text + "'");
            case IDENT:
                break;
            default:
                throw error("unexpected end of statement");
        }
        String w = t.text.toLowerCase();
        if (w.equals("true"))
            return new Lit(Boolean.TRUE, "true");
        if (w.equals("false"))
            return new Lit(Boolean.FALSE, "false");
        if (w.equals("null") || w.equals("nullstring"))
            return new Lit(null, w);
        if (w.equals("nulldate"))
            return new Lit(DfTime.DF_NULLDATE, w);
        if (w.equals("nullid"))
            return new Lit(DfId.DF_NULLID, w);
        if (w.equals("nullint"))
            return new Lit(Integer.valueOf(0), w);
        // the data dictionary locale of the session: the stand-in's dictionary entries are in English
        if (w.equals("dm_session_dd_locale"))
            return new Lit("en", w);
        if (w.equals("user") && !peek().is("("))
            return new Func("user", new ArrayList(), false, false);
        if (peek().is("("))
        {
            next();
            List args = new ArrayList();
            boolean distinct = false, star = false;
            if (w.equals("date") && peek().kind == IDENT && !peek(1).is("("))
            {
                // DATE(TODAY|NOW|YESTERDAY|TOMORROW)
                Tok w2 = next();
                args.add(new Lit(w2.text.toLowerCase(), w2.text));
            }
            else if (accept("*"))
            {
                star = true;
            }
            else if (!peek().is(")"))
            {
                if (accept("distinct"))
                    distinct = true;
                do
                    args.add(parseExpr());
                while (accept(","));
            }
            expect(")");
            return new Func(w, args, distinct, star);
        }
        return ref(t.text);
    }

    private Ref ref(String text)
    {
        int dot = text.lastIndexOf('.');
        if (dot > 0)
            return new Ref(text.substring(0, dot), text.substring(dot + 1));
        return new Ref(null, text);
    }

    /* =============================================================== statements */

    private ResultRows run() throws DfException
    {
        Tok first = peek();
        ResultRows rows;
        if (first.is("select"))
        {
            Select s = parseSelect();
            if (peek().kind != EOF)
                throw error("unexpected '" + peek().text + "'");
            rows = select(s, null);
        }
        else if (first.is("update"))
        {
            rows = update();
        }
        else if (first.is("delete"))
        {
            rows = delete();
        }
        else if (first.is("create") && (peek(1).is("type") || peek(1).is("shareable") || peek(1).is("lightweight")))
        {
            rows = createType();
        }
        else if (first.is("alter") && peek(1).is("type"))
        {
            rows = alterType();
        }
        else if (first.is("create") && !peek(1).is("group") && !peek(1).is("user"))
        {
            rows = create();
        }
        else
        {
            throw error("only SELECT, UPDATE ... OBJECT(S), DELETE ... OBJECT(S), CREATE ... OBJECT, CREATE TYPE and ALTER TYPE ADD/DROP are supported");
        }
        return rows;
    }

    /* ----------------------------------------------------------------- select */

    private static class Ctx
    {
        final LinkedHashMap recs = new LinkedHashMap();   // alias -> AttrData
        int index = -1;
        Ctx outer;

        Ctx copy()
        {
            Ctx c = new Ctx();
            c.recs.putAll(recs);
            c.index = index;
            c.outer = outer;
            return c;
        }
    }

    /** the values of a repeating attribute (not bound to an index) */
    private static class Multi
    {
        final List values;

        Multi(List values)
        {
            this.values = values;
        }
    }

    private List candidates(From f) throws DfException
    {
        TypeDef t = m_repo.getType(f.type);
        if (t == null)
            throw error("type " + f.type + " does not exist");
        boolean sys = t.isTypeOf("dm_sysobject");
        List out = new ArrayList();
        List all = m_repo.allOf(f.type);
        for (int i = 0; i < all.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)all.get(i);
            if (sys)
            {
                if (!f.all && r.getData().has("i_has_folder") && !r.getBoolean("i_has_folder"))
                    continue;
                if (m_caller.userName != null && m_repo.permit(r, m_caller.userName) < Math.max(m_forPermit, Repository.PERMIT_BROWSE))
                    continue;
            }
            out.add(r);
        }
        return out;
    }

    private ResultRows select(Select s, Ctx outer) throws DfException
    {
        if (!s.branches.isEmpty())
            return selectUnion(s, outer);
        // rows of the FROM product that pass the WHERE
        List ctxs = new ArrayList();
        Ctx start = new Ctx();
        start.outer = outer;
        ctxs.add(start);
        for (int i = 0; i < s.from.size(); i++)
        {
            From f = (From)s.from.get(i);
            List cands = candidates(f);
            List next = new ArrayList();
            String alias = f.alias != null ? f.alias : f.type;
            for (int a = 0; a < ctxs.size(); a++)
            {
                Ctx c = (Ctx)ctxs.get(a);
                for (int b = 0; b < cands.size(); b++)
                {
                    Ctx d = c.copy();
                    d.recs.put(alias, ((ObjectRecord)cands.get(b)).getData());
                    next.add(d);
                }
            }
            ctxs = next;
        }
        if (s.where != null)
        {
            List kept = new ArrayList();
            for (int i = 0; i < ctxs.size(); i++)
                if (test(s.where, (Ctx)ctxs.get(i)))
                    kept.add(ctxs.get(i));
            ctxs = kept;
        }
        // the result columns
        List items = expandStar(s);
        // i_position selected: a row for each index of the selected repeating attributes (i_position -1, -2, ...)
        boolean position = false;
        for (int i = 0; i < items.size(); i++)
            position |= ((Item)items.get(i)).expr instanceof Ref && ((Ref)((Item)items.get(i)).expr).name.equals("i_position");
        for (int a = 0, n = position ? ctxs.size() : 0; a < n; a++)
        {
            Ctx c = (Ctx)ctxs.remove(0);
            int count = 0;
            for (int i = 0; i < items.size(); i++)
            {
                Expr e = ((Item)items.get(i)).expr;
                Object v = e instanceof Ref && !((Ref)e).name.equals("i_position") ? eval(e, c) : null;
                count = Math.max(count, v instanceof Multi ? ((Multi)v).values.size() : 0);
            }
            for (int i = 0; i < count; i++)
            {
                Ctx d = c.copy();
                d.index = i;
                ctxs.add(d);
            }
        }
        boolean grouped = !s.groupBy.isEmpty();
        for (int i = 0; i < items.size() && !grouped; i++)
            if (((Item)items.get(i)).expr.isAggregate())
                grouped = true;
        List groups = new ArrayList();   // List of List of Ctx
        if (grouped)
        {
            LinkedHashMap byKey = new LinkedHashMap();
            for (int i = 0; i < ctxs.size(); i++)
            {
                Ctx c = (Ctx)ctxs.get(i);
                StringBuffer key = new StringBuffer();
                for (int g = 0; g < s.groupBy.size(); g++)
                    key.append(DfValue.asText(scalar(eval((Expr)s.groupBy.get(g), c)))).append('\u0001');
                List l = (List)byKey.get(key.toString());
                if (l == null)
                {
                    l = new ArrayList();
                    byKey.put(key.toString(), l);
                }
                l.add(c);
            }
            groups.addAll(byKey.values());
            if (groups.isEmpty() && s.groupBy.isEmpty())
                groups.add(new ArrayList());
            if (s.having != null)
            {
                List kept = new ArrayList();
                for (int i = 0; i < groups.size(); i++)
                {
                    List g = (List)groups.get(i);
                    Ctx c = g.isEmpty() ? new Ctx() : (Ctx)g.get(0);
                    if (testGroup(s.having, c, g))
                        kept.add(g);
                }
                groups = kept;
            }
        }
        else
        {
            for (int i = 0; i < ctxs.size(); i++)
            {
                List g = new ArrayList();
                g.add(ctxs.get(i));
                groups.add(g);
            }
        }
        // project
        List defs = new ArrayList();
        List names = columnNames(items);
        for (int i = 0; i < items.size(); i++)
            defs.add(columnDef((String)names.get(i), ((Item)items.get(i)).expr, s));
        // the result columns (a name selected twice is one column, as in the rows)
        List columns = new ArrayList();
        Set columnNames = new HashSet();
        for (int i = 0; i < defs.size(); i++)
            if (columnNames.add(((AttrDef)defs.get(i)).getName()))
                columns.add(defs.get(i));
        List out = new ArrayList();
        final List keys = new ArrayList();
        for (int gi = 0; gi < groups.size(); gi++)
        {
            List g = (List)groups.get(gi);
            Ctx c = g.isEmpty() ? new Ctx() : (Ctx)g.get(0);
            AttrData row = new AttrData();
            for (int i = 0; i < items.size(); i++)
            {
                AttrDef def = (AttrDef)defs.get(i);
                if (row.has(def.getName()))
                    continue;
                row.define(def);
                Object v = grouped ? evalGroup(((Item)items.get(i)).expr, c, g) : eval(((Item)items.get(i)).expr, c);
                if (v instanceof Multi)
                {
                    List vals = ((Multi)v).values;
                    if (def.isRepeating())
                        row.setAll(def.getName(), vals);
                    else
                        row.set(def.getName(), vals.isEmpty() ? null : vals.get(0));
                }
                else if (def.isRepeating())
                {
                    List one = new ArrayList();
                    if (v != null)
                        one.add(v);
                    row.setAll(def.getName(), one);
                }
                else
                {
                    row.set(def.getName(), v);
                }
            }
            Object[] k = new Object[s.orderBy.size()];
            for (int o = 0; o < k.length; o++)
                k[o] = orderKey((OrderItem)s.orderBy.get(o), row, names, c, g, grouped);
            out.add(row);
            keys.add(k);
        }
        if (s.distinct)
        {
            Set seen = new HashSet();
            List kept = new ArrayList(), keptKeys = new ArrayList();
            for (int i = 0; i < out.size(); i++)
            {
                if (seen.add(((AttrData)out.get(i)).toString()))
                {
                    kept.add(out.get(i));
                    keptKeys.add(keys.get(i));
                }
            }
            out = kept;
            keys.clear();
            keys.addAll(keptKeys);
        }
        out = sort(out, keys, s.orderBy);
        if (s.top >= 0 && out.size() > s.top)
            out = new ArrayList(out.subList(0, s.top));
        ResultRows result = new ResultRows(columns);
        result.addAll(out);
        return result;
    }

    /** the rows in the order of their sort keys (one Object[] per row, after the ORDER BY items) */
    private static List sort(List out, final List keys, List orderBy)
    {
        if (orderBy.isEmpty())
            return out;
        final boolean[] desc = new boolean[orderBy.size()];
        for (int o = 0; o < desc.length; o++)
            desc[o] = ((OrderItem)orderBy.get(o)).desc;
        Integer[] idx = new Integer[out.size()];
        for (int i = 0; i < idx.length; i++)
            idx[i] = Integer.valueOf(i);
        java.util.Arrays.sort(idx, new Comparator() {
            public int compare(Object a, Object b)
            {
                Object[] ka = (Object[])keys.get(((Integer)a).intValue());
                Object[] kb = (Object[])keys.get(((Integer)b).intValue());
                for (int o = 0; o < ka.length; o++)
                {
                    int r = compareForSort(ka[o], kb[o]);
                    if (r != 0)
                        return desc[o] ? -r : r;
                }
                return 0;
            }
        });
        List sorted = new ArrayList();
        for (int i = 0; i < idx.length; i++)
            sorted.add(out.get(idx[i].intValue()));
        return sorted;
    }

    /**
     * The name of each result column of a SELECT, by position (a name selected twice appears twice). An attribute
     * qualified by another type than an earlier column of the same name (w.r_object_id, p.r_object_id) is a column
     * of its own: it takes the name with "_1", "_2", ... added, as callers read such columns by position
     * (getAttr(i).getName()) and then by that name.
     */
    private static List columnNames(List items)
    {
        List names = new ArrayList();
        List bases = new ArrayList();
        for (int i = 0; i < items.size(); i++)
        {
            Item it = (Item)items.get(i);
            String base = it.alias != null ? it.alias : it.expr.label().toLowerCase();
            String name = base;
            String q = ownQualifier(it);
            if (q != null)
            {
                String same = null;
                boolean clash = false;
                for (int j = 0; j < i && same == null; j++)
                {
                    if (!base.equals(bases.get(j)))
                        continue;
                    String qj = ownQualifier((Item)items.get(j));
                    if (qj == null || qj.equals(q))
                        same = (String)names.get(j);
                    else
                        clash = true;
                }
                if (same != null)
                    name = same;
                else if (clash)
                {
                    int n = 1;
                    while (names.contains(base + "_" + n) || bases.contains(base + "_" + n))
                        n++;
                    name = base + "_" + n;
                }
            }
            bases.add(base);
            names.add(name);
        }
        return names;
    }

    /** the qualifier of a selected attribute written as qualifier.name with no alias, else null */
    private static String ownQualifier(Item it)
    {
        if (it.alias == null && it.expr instanceof Ref)
            return ((Ref)it.expr).qualifier;
        return null;
    }

    /** A subquery's rows in the row c of the query around it; kept where it read nothing outside itself. */
    private ResultRows subSelect(Select s, Ctx c) throws DfException
    {
        ResultRows rows = (ResultRows)m_subAnswers.get(s);
        if (rows != null)
            return rows;
        int from = m_outerReads.size();
        rows = select(s, c);
        for (int i = from; i < m_outerReads.size(); i++)
            for (Ctx cur = c; cur != null; cur = cur.outer)
                if (m_outerReads.get(i) == cur)
                    return rows;
        m_outerReads.subList(from, m_outerReads.size()).clear();
        m_subAnswers.put(s, rows);
        return rows;
    }

    /**
     * A UNION: the rows of each SELECT, matched to the columns of the first one by position. A column takes its name
     * from the first SELECT and its type from the first SELECT that gives an attribute or a computed value there
     * (not a literal); it is repeating when it is so in some SELECT. UNION drops repeated rows, UNION ALL keeps
     * them. ORDER BY (column names of the first SELECT or positions) and ENABLE apply to the whole.
     */
    private ResultRows selectUnion(Select u, Ctx outer) throws DfException
    {
        int nb = u.branches.size();
        List[] items = new List[nb], names = new List[nb], defs = new List[nb];
        ResultRows[] rows = new ResultRows[nb];
        for (int b = 0; b < nb; b++)
        {
            Select s = (Select)u.branches.get(b);
            items[b] = expandStar(s);
            if (items[b].size() != items[0].size())
                throw error("the SELECTs of the UNION have different numbers of columns");
            names[b] = columnNames(items[b]);
            defs[b] = new ArrayList();
            for (int i = 0; i < items[b].size(); i++)
                defs[b].add(columnDef((String)names[b].get(i), ((Item)items[b].get(i)).expr, s));
            rows[b] = select(s, outer);
        }
        List resultNames = names[0];
        List resultDefs = new ArrayList();
        List columns = new ArrayList();
        Set columnNames = new HashSet();
        for (int i = 0; i < resultNames.size(); i++)
        {
            AttrDef typeFrom = null;
            boolean repeating = false;
            for (int b = 0; b < nb; b++)
            {
                AttrDef d = (AttrDef)defs[b].get(i);
                if (typeFrom == null && !(((Item)items[b].get(i)).expr instanceof Lit))
                    typeFrom = d;
                repeating |= d.isRepeating();
            }
            if (typeFrom == null)
                typeFrom = (AttrDef)defs[0].get(i);
            AttrDef def = new AttrDef((String)resultNames.get(i), typeFrom.getDataType(), repeating, typeFrom.getLength());
            resultDefs.add(def);
            if (columnNames.add(def.getName()))
                columns.add(def);
        }
        List out = new ArrayList();
        Set seen = new HashSet();
        for (int b = 0; b < nb; b++)
        {
            for (int r = 0; r < rows[b].size(); r++)
            {
                AttrData from = (AttrData)rows[b].get(r);
                AttrData row = new AttrData();
                for (int i = 0; i < resultDefs.size(); i++)
                {
                    AttrDef def = (AttrDef)resultDefs.get(i);
                    if (row.has(def.getName()))
                        continue;
                    row.define(def);
                    String fromName = (String)names[b].get(i);
                    List vals = from.values(fromName);
                    if (def.isRepeating())
                    {
                        if (from.getDef(fromName).isRepeating())
                            row.setAll(def.getName(), vals);
                        else
                        {
                            List one = new ArrayList();
                            if (!vals.isEmpty() && vals.get(0) != null)
                                one.add(vals.get(0));
                            row.setAll(def.getName(), one);
                        }
                    }
                    else
                    {
                        row.set(def.getName(), from.first(fromName));
                    }
                }
                out.add(row);
            }
            if (b > 0 && !((Boolean)u.unionAll.get(b - 1)).booleanValue())
            {
                // UNION (not ALL): no row twice in what is joined so far
                seen.clear();
                List kept = new ArrayList();
                for (int r = 0; r < out.size(); r++)
                    if (seen.add(out.get(r).toString()))
                        kept.add(out.get(r));
                out = kept;
            }
        }
        List keys = new ArrayList();
        for (int r = 0; r < out.size(); r++)
        {
            AttrData row = (AttrData)out.get(r);
            Object[] k = new Object[u.orderBy.size()];
            for (int o = 0; o < k.length; o++)
                k[o] = row.first(unionOrderColumn((OrderItem)u.orderBy.get(o), resultNames));
            keys.add(k);
        }
        out = sort(out, keys, u.orderBy);
        if (u.top >= 0 && out.size() > u.top)
            out = new ArrayList(out.subList(0, u.top));
        ResultRows result = new ResultRows(columns);
        result.addAll(out);
        return result;
    }

    /** the result column an ORDER BY item of a UNION names: a position, or a column name of the first SELECT */
    private String unionOrderColumn(OrderItem o, List names) throws DfException
    {
        if (o.expr instanceof Lit && ((Lit)o.expr).value instanceof Integer)
        {
            int pos = ((Integer)((Lit)o.expr).value).intValue() - 1;
            if (pos >= 0 && pos < names.size())
                return (String)names.get(pos);
        }
        else if (o.expr instanceof Ref && names.contains(((Ref)o.expr).name))
            return ((Ref)o.expr).name;
        else if (names.contains(o.expr.label().toLowerCase()))
            return o.expr.label().toLowerCase();
        throw error("ORDER BY " + o.expr + " names no column of the UNION");
    }

    private List expandStar(Select s) throws DfException
    {
        List items = new ArrayList();
        for (int i = 0; i < s.items.size(); i++)
        {
            Item it = (Item)s.items.get(i);
            if (!it.star)
            {
                items.add(it);
                continue;
            }
            for (int f = 0; f < s.from.size(); f++)
            {
                From from = (From)s.from.get(f);
                TypeDef t = m_repo.getType(from.type);
                if (t == null)
                    throw error("type " + from.type + " does not exist");
                String alias = from.alias != null ? from.alias : from.type;
                List attrs = t.getAttrs();
                for (int a = 0; a < attrs.size(); a++)
                {
                    Item x = new Item();
                    x.expr = new Ref(alias, ((AttrDef)attrs.get(a)).getName());
                    items.add(x);
                }
            }
        }
        return items;
    }

    private Object orderKey(OrderItem o, AttrData row, List names, Ctx c, List g, boolean grouped) throws DfException
    {
        if (o.expr instanceof Lit && ((Lit)o.expr).value instanceof Integer)
        {
            int pos = ((Integer)((Lit)o.expr).value).intValue() - 1;
            if (pos >= 0 && pos < names.size())
                return row.first((String)names.get(pos));
        }
        if (o.expr instanceof Ref && ((Ref)o.expr).qualifier == null && names.contains(((Ref)o.expr).name))
            return row.first(((Ref)o.expr).name);
        if (names.contains(o.expr.label().toLowerCase()) && !(o.expr instanceof Ref))
            return row.first(o.expr.label().toLowerCase());
        Object v = grouped ? evalGroup(o.expr, c, g) : eval(o.expr, c);
        if (v instanceof Multi)
            return ((Multi)v).values.isEmpty() ? null : ((Multi)v).values.get(0);
        return v;
    }

    private static int compareForSort(Object a, Object b)
    {
        if (a == null || "".equals(a))
            return (b == null || "".equals(b)) ? 0 : -1;
        if (b == null || "".equals(b))
            return 1;
        return compare(a, b);
    }

    /** the definition of a result column */
    private AttrDef columnDef(String name, Expr e, Select s) throws DfException
    {
        int type = IDfValue.DF_STRING;
        boolean repeating = false;
        int length = 0;
        if (e instanceof Ref)
        {
            AttrDef d = findAttr((Ref)e, s);
            if (d == null && ((Ref)e).name.equals("i_position"))
                d = new AttrDef(name, IDfValue.DF_INTEGER, false, 0);
            if (d == null && ((Ref)e).name.equals("thumbnail_url") && fromSysObject((Ref)e, s))
                d = new AttrDef(name, IDfValue.DF_STRING, false, 0);
            if (d == null)
                throw error("no attribute " + e + " in the selected types");
            type = d.getDataType();
            repeating = d.isRepeating();
            length = d.getLength();
        }
        else if (e instanceof Lit)
        {
            Object v = ((Lit)e).value;
            type = v == null ? IDfValue.DF_STRING : DfValue.typeOf(v);
        }
        else if (e instanceof Func)
        {
            Func f = (Func)e;
            if (f.name.equals("count") || f.name.equals("datediff"))
                type = IDfValue.DF_INTEGER;
            else if (f.name.equals("sum") || f.name.equals("avg"))
                type = IDfValue.DF_DOUBLE;
            else if ((f.name.equals("max") || f.name.equals("min")) && !f.args.isEmpty())
                type = columnDef(name, (Expr)f.args.get(0), s).getDataType();
            else if (f.name.equals("date") || f.name.equals("dateadd") || f.name.equals("datefloor"))
                type = IDfValue.DF_TIME;
            else if (f.name.equals("id"))
                type = IDfValue.DF_ID;
            else if ((f.name.equals("upper") || f.name.equals("lower")) && f.args.size() == 1
                     && f.args.get(0) instanceof Ref)
                repeating = columnDef(name, (Expr)f.args.get(0), s).isRepeating();
        }
        else if (e instanceof Bin)
        {
            Bin b = (Bin)e;
            if (b.op.equals("||"))
                type = IDfValue.DF_STRING;
            else
            {
                int lt = columnDef(name, b.l, s).getDataType(), rt = columnDef(name, b.r, s).getDataType();
                type = (lt == IDfValue.DF_INTEGER && rt == IDfValue.DF_INTEGER && !b.op.equals("/")) ? IDfValue.DF_INTEGER : IDfValue.DF_DOUBLE;
            }
        }
        else if (e instanceof Neg)
        {
            type = columnDef(name, ((Neg)e).e, s).getDataType();
        }
        else if (e instanceof SubSelect)
        {
            type = IDfValue.DF_STRING;
        }
        return new AttrDef(name, type, repeating, length);
    }

    /** true if the type the attribute is qualified with (or, unqualified, one of the selected types) is a sysobject type */
    private boolean fromSysObject(Ref r, Select s)
    {
        for (int f = 0; f < s.from.size(); f++)
        {
            From from = (From)s.from.get(f);
            String alias = from.alias != null ? from.alias : from.type;
            if (r.qualifier != null && !r.qualifier.equals(alias) && !r.qualifier.equals(from.type))
                continue;
            TypeDef t = m_repo.getType(from.type);
            if (t != null && t.isTypeOf("dm_sysobject"))
                return true;
        }
        return false;
    }

    private AttrDef findAttr(Ref r, Select s)
    {
        for (int f = 0; f < s.from.size(); f++)
        {
            From from = (From)s.from.get(f);
            String alias = from.alias != null ? from.alias : from.type;
            if (r.qualifier != null && !r.qualifier.equals(alias) && !r.qualifier.equals(from.type))
                continue;
            TypeDef t = m_repo.getType(from.type);
            if (t != null && t.getAttr(r.name) != null)
                return t.getAttr(r.name);
            if (t != null && r.name.endsWith("_i"))
            {
                AttrDef base = t.getAttr(r.name.substring(0, r.name.length() - 2));
                if (base != null && base.getDataType() == IDfValue.DF_ID)
                    return base;
            }
        }
        return null;
    }

    /* ------------------------------------------------------------- evaluation */

    private Object eval(Expr e, Ctx c) throws DfException
    {
        if (e instanceof Lit)
            return ((Lit)e).value;
        if (e instanceof Ref)
            return evalRef((Ref)e, c);
        if (e instanceof Neg)
        {
            Object v = scalar(eval(((Neg)e).e, c));
            if (v instanceof Integer)
                return Integer.valueOf(-((Integer)v).intValue());
            return Double.valueOf(-toDouble(v));
        }
        if (e instanceof Bin)
        {
            Bin b = (Bin)e;
            Object l = scalar(eval(b.l, c)), r = scalar(eval(b.r, c));
            return arith(b.op, l, r);
        }
        if (e instanceof SubSelect)
        {
            List rows = subSelect(((SubSelect)e).select, c);
            if (rows.isEmpty())
                return null;
            AttrData row = (AttrData)rows.get(0);
            AttrDef d = (AttrDef)row.getDefs().get(0);
            return row.first(d.getName());
        }
        if (e instanceof Func)
            return evalFunc((Func)e, c, null);
        throw error("cannot evaluate " + e);
    }

    private Object evalGroup(Expr e, Ctx c, List group) throws DfException
    {
        if (e instanceof Func && ((Func)e).isAggregate())
            return evalFunc((Func)e, c, group);
        if (e instanceof Bin)
        {
            Bin b = (Bin)e;
            return arith(b.op, scalar(evalGroup(b.l, c, group)), scalar(evalGroup(b.r, c, group)));
        }
        if (group.isEmpty() && e instanceof Ref)
            return null;
        return eval(e, c);
    }

    private Object arith(String op, Object l, Object r)
    {
        if (op.equals("||"))
            return DfValue.asText(l) + DfValue.asText(r);
        if (l instanceof Integer && r instanceof Integer && !op.equals("/"))
        {
            int a = ((Integer)l).intValue(), b = ((Integer)r).intValue();
            return Integer.valueOf(op.equals("+") ? a + b : op.equals("-") ? a - b : a * b);
        }
        double a = toDouble(l), b = toDouble(r);
        if (op.equals("+")) return Double.valueOf(a + b);
        if (op.equals("-")) return Double.valueOf(a - b);
        if (op.equals("*")) return Double.valueOf(a * b);
        return Double.valueOf(b == 0 ? 0 : a / b);
    }

    private Object evalRef(Ref r, Ctx c) throws DfException
    {
        if (r.name.equals("i_position") && c.index >= 0)
            return Integer.valueOf(-c.index - 1);
        for (Ctx cur = c; cur != null; cur = cur.outer)
        {
            AttrData d = null;
            String name = null;
            if (r.qualifier != null)
            {
                d = (AttrData)cur.recs.get(r.qualifier);
                if (d == null)
                {
                    // a type name used as qualifier
                    for (Iterator it = cur.recs.values().iterator(); it.hasNext();)
                    {
                        AttrData x = (AttrData)it.next();
                        if (r.qualifier.equals(DfValue.asText(x.first("r_object_type"))))
                            d = x;
                    }
                }
                if (d != null)
                {
                    name = attrName(d, r.name);
                    if (name == null)
                    {
                        if (isComputed(r.name, d))
                            return "";
                        throw error("no attribute " + r);
                    }
                }
            }
            else
            {
                for (Iterator it = cur.recs.values().iterator(); it.hasNext();)
                {
                    AttrData x = (AttrData)it.next();
                    name = attrName(x, r.name);
                    if (name != null)
                    {
                        d = x;
                        break;
                    }
                }
            }
            if (d == null && r.qualifier == null)
            {
                for (Iterator it = cur.recs.values().iterator(); it.hasNext() && d == null;)
                {
                    AttrData x = (AttrData)it.next();
                    if (isComputed(r.name, x))
                        return "";
                }
            }
            if (d == null)
                continue;
            if (cur != c)
                m_outerReads.add(cur);
            AttrDef def = d.getDef(name);
            List v = d.values(name);
            if (!def.isRepeating())
                return d.first(name);
            if (cur.index >= 0)
                return cur.index < v.size() ? v.get(cur.index) : null;
            return new Multi(new ArrayList(v));
        }
        if (c.recs.isEmpty() && c.outer == null)
            return null;
        throw error("no attribute " + r + " in the selected types");
    }

    /**
     * The attribute a name stands for in a record: the name itself, or for "<attr>_i" the id attribute <attr> (the
     * server's integer form of an id, which matches where the id matches); null if there is none.
     */
    private static String attrName(AttrData d, String name)
    {
        if (d.has(name))
            return name;
        if (name.endsWith("_i"))
        {
            AttrDef base = d.getDef(name.substring(0, name.length() - 2));
            if (base != null && base.getDataType() == IDfValue.DF_ID)
                return base.getName();
        }
        return null;
    }

    /**
     * A computed attribute of the server: thumbnail_url of a sysobject (the address of its thumbnail on the
     * thumbnail server; there is none here, so its value is empty).
     */
    private boolean isComputed(String name, AttrData rec)
    {
        if (!name.equals("thumbnail_url") || !rec.has("r_object_type"))
            return false;
        TypeDef t = m_repo.getType(DfValue.asText(rec.first("r_object_type")));
        return t != null && t.isTypeOf("dm_sysobject");
    }

    private Object evalFunc(Func f, Ctx c, List group) throws DfException
    {
        String n = f.name;
        if (f.isAggregate())
        {
            List ctxs = group != null ? group : java.util.Collections.singletonList(c);
            if (n.equals("count") && f.star)
                return Integer.valueOf(ctxs.size());
            Expr arg = (Expr)f.args.get(0);
            List vals = new ArrayList();
            Set seen = new HashSet();
            for (int i = 0; i < ctxs.size(); i++)
            {
                Object v = eval(arg, (Ctx)ctxs.get(i));
                List parts = v instanceof Multi ? ((Multi)v).values : java.util.Collections.singletonList(v);
                for (int p = 0; p < parts.size(); p++)
                {
                    Object x = parts.get(p);
                    if (x == null)
                        continue;
                    if (f.distinct && !seen.add(DfValue.asText(x)))
                        continue;
                    vals.add(x);
                }
            }
            if (n.equals("count"))
                return Integer.valueOf(vals.size());
            if (vals.isEmpty())
                return null;
            if (n.equals("max") || n.equals("min"))
            {
                Object best = vals.get(0);
                for (int i = 1; i < vals.size(); i++)
                {
                    int r = compare(vals.get(i), best);
                    if (n.equals("max") ? r > 0 : r < 0)
                        best = vals.get(i);
                }
                return best;
            }
            double sum = 0;
            for (int i = 0; i < vals.size(); i++)
                sum += toDouble(vals.get(i));
            return Double.valueOf(n.equals("sum") ? sum : sum / vals.size());
        }
        if (n.equals("user"))
            return m_caller.userName;
        List args = new ArrayList();
        for (int i = 0; i < f.args.size(); i++)
        {
            Expr arg = (Expr)f.args.get(i);
            // the date part of DATEADD/DATEDIFF/DATEFLOOR is a keyword (day, month...), not an attribute
            if (i == 0 && arg instanceof Ref && ((Ref)arg).qualifier == null
                && (n.equals("dateadd") || n.equals("datediff") || n.equals("datefloor")))
                args.add(((Ref)arg).name);
            else
                args.add(eval(arg, c));
        }
        if (n.equals("upper") || n.equals("lower"))
        {
            Object v = args.isEmpty() ? null : args.get(0);
            if (v instanceof Multi)
            {
                List out = new ArrayList();
                List in = ((Multi)v).values;
                for (int i = 0; i < in.size(); i++)
                    out.add(n.equals("upper") ? DfValue.asText(in.get(i)).toUpperCase() : DfValue.asText(in.get(i)).toLowerCase());
                return new Multi(out);
            }
            String text = v == null ? "" : DfValue.asText(v);
            return n.equals("upper") ? text.toUpperCase() : text.toLowerCase();
        }
        if (n.equals("substr") || n.equals("substring"))
        {
            String text = DfValue.asText(scalar(args.get(0)));
            int from = args.size() > 1 ? (int)toDouble(scalar(args.get(1))) : 1;
            int len = args.size() > 2 ? (int)toDouble(scalar(args.get(2))) : text.length();
            int b = Math.max(0, Math.min(text.length(), from - 1));
            int e = Math.max(b, Math.min(text.length(), b + len));
            return text.substring(b, e);
        }
        if (n.equals("id"))
            return new DfId(DfValue.asText(scalar(args.get(0))));
        if (n.equals("date"))
            return dateOf(args);
        if (n.equals("dateadd"))
        {
            String part = DfValue.asText(scalar(args.get(0))).toLowerCase();
            int amount = (int)toDouble(scalar(args.get(1)));
            IDfTime t = (IDfTime)DfValue.convert(scalar(args.get(2)), IDfValue.DF_TIME);
            if (t.isNullDate())
                return t;
            Calendar cal = Calendar.getInstance();
            cal.setTime(t.getDate());
            cal.add(calendarField(part), amount);
            return new DfTime(cal.getTime());
        }
        if (n.equals("datediff"))
        {
            String part = DfValue.asText(scalar(args.get(0))).toLowerCase();
            IDfTime a = (IDfTime)DfValue.convert(scalar(args.get(1)), IDfValue.DF_TIME);
            IDfTime b = (IDfTime)DfValue.convert(scalar(args.get(2)), IDfValue.DF_TIME);
            if (a.isNullDate() || b.isNullDate())
                return Integer.valueOf(0);
            long ms = b.getDate().getTime() - a.getDate().getTime();
            if (part.startsWith("year")) return Integer.valueOf(b.getYear() - a.getYear());
            if (part.startsWith("month")) return Integer.valueOf((b.getYear() - a.getYear()) * 12 + b.getMonth() - a.getMonth());
            if (part.startsWith("week")) return Integer.valueOf((int)(ms / (7L * 86400000L)));
            if (part.startsWith("hour")) return Integer.valueOf((int)(ms / 3600000L));
            if (part.startsWith("minute")) return Integer.valueOf((int)(ms / 60000L));
            if (part.startsWith("second")) return Integer.valueOf((int)(ms / 1000L));
            return Integer.valueOf((int)(ms / 86400000L));
        }
        if (n.equals("datefloor"))
        {
            String part = DfValue.asText(scalar(args.get(0))).toLowerCase();
            IDfTime t = (IDfTime)DfValue.convert(scalar(args.get(1)), IDfValue.DF_TIME);
            if (t.isNullDate())
                return t;
            Calendar cal = Calendar.getInstance();
            cal.setTime(t.getDate());
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            if (!part.startsWith("minute")) cal.set(Calendar.MINUTE, 0);
            if (!part.startsWith("minute") && !part.startsWith("hour")) cal.set(Calendar.HOUR_OF_DAY, 0);
            if (part.startsWith("month") || part.startsWith("year")) cal.set(Calendar.DAY_OF_MONTH, 1);
            if (part.startsWith("year")) cal.set(Calendar.MONTH, 0);
            return new DfTime(cal.getTime());
        }
        if (n.equals("datetostring"))
        {
            IDfTime t = (IDfTime)DfValue.convert(scalar(args.get(0)), IDfValue.DF_TIME);
            return t.asString(args.size() > 1 ? DfValue.asText(scalar(args.get(1))) : IDfTime.DF_TIME_PATTERN);
        }
        if (n.equals("trim"))
            return DfValue.asText(scalar(args.get(0))).trim();
        throw error("function " + n + " is not supported");
    }

    private static int calendarField(String part)
    {
        if (part.startsWith("year")) return Calendar.YEAR;
        if (part.startsWith("month")) return Calendar.MONTH;
        if (part.startsWith("week")) return Calendar.WEEK_OF_YEAR;
        if (part.startsWith("hour")) return Calendar.HOUR_OF_DAY;
        if (part.startsWith("minute")) return Calendar.MINUTE;
        if (part.startsWith("second")) return Calendar.SECOND;
        return Calendar.DAY_OF_MONTH;
    }

    private Object dateOf(List args) throws DfException
    {
        if (args.isEmpty())
            return new DfTime();
        String a = DfValue.asText(scalar(args.get(0)));
        String w = a.toLowerCase();
        Calendar cal = Calendar.getInstance();
        if (w.equals("now"))
            return new DfTime(cal.getTime());
        if (w.equals("today") || w.equals("yesterday") || w.equals("tomorrow"))
        {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (w.equals("yesterday"))
                cal.add(Calendar.DAY_OF_MONTH, -1);
            if (w.equals("tomorrow"))
                cal.add(Calendar.DAY_OF_MONTH, 1);
            return new DfTime(cal.getTime());
        }
        DfTime t = args.size() > 1 ? new DfTime(a, DfValue.asText(scalar(args.get(1)))) : new DfTime(a);
        if (!t.isValid())
            throw error("bad date '" + a + "'");
        return t;
    }

    private static Object scalar(Object v)
    {
        if (v instanceof Multi)
        {
            List l = ((Multi)v).values;
            return l.isEmpty() ? null : l.get(0);
        }
        return v;
    }

    /* ------------------------------------------------------------ conditions */

    private boolean test(Cond cond, Ctx c) throws DfException
    {
        return testGroup(cond, c, null);
    }

    private boolean testGroup(Cond cond, Ctx c, List group) throws DfException
    {
        if (cond instanceof AndOr)
        {
            AndOr a = (AndOr)cond;
            boolean l = testGroup(a.l, c, group);
            if (a.and)
                return l && testGroup(a.r, c, group);
            return l || testGroup(a.r, c, group);
        }
        if (cond instanceof NotC)
            return !testGroup(((NotC)cond).c, c, group);
        if (cond instanceof AnyC)
        {
            Cond inner = ((AnyC)cond).c;
            if (c.index >= 0)
                return testGroup(inner, c, group);
            int max = maxCount(c);
            for (int i = 0; i < max; i++)
            {
                Ctx d = c.copy();
                d.index = i;
                if (testGroup(inner, d, group))
                    return true;
            }
            return false;
        }
        if (cond instanceof FolderC)
            return testFolder((FolderC)cond, c);
        if (cond instanceof TypeC)
        {
            for (Iterator it = c.recs.values().iterator(); it.hasNext();)
            {
                AttrData d = (AttrData)it.next();
                TypeDef t = m_repo.getType(DfValue.asText(d.first("r_object_type")));
                if (t != null && t.isTypeOf(((TypeC)cond).type))
                    return true;
            }
            return false;
        }
        if (cond instanceof ExistsC)
            return !subSelect(((ExistsC)cond).sub, c).isEmpty();
        if (cond instanceof TruthC)
        {
            Object v = val(((TruthC)cond).e, c, group);
            List vals = v instanceof Multi ? ((Multi)v).values : java.util.Collections.singletonList(v);
            for (int i = 0; i < vals.size(); i++)
                if (truth(vals.get(i)))
                    return true;
            return false;
        }
        if (cond instanceof NullC)
        {
            NullC n = (NullC)cond;
            Object v = val(n.e, c, group);
            if (v instanceof Multi)
            {
                List vals = ((Multi)v).values;
                if (vals.isEmpty())
                    return true;
                for (int i = 0; i < vals.size(); i++)
                    if (isNull(vals.get(i), n.kind))
                        return true;
                return false;
            }
            return isNull(v, n.kind);
        }
        if (cond instanceof Cmp)
        {
            final Cmp cmp = (Cmp)cond;
            Object right = val(cmp.r, c, group);
            // dm_dbo compared with an owner name names the repository owner (as Repository.user does)
            if ("dm_dbo".equals(right) && cmp.l instanceof Ref && ((Ref)cmp.l).name.equals("owner_name"))
                right = m_repo.ownerName();
            return exists(val(cmp.l, c, group), right, new Pred() {
                public boolean test(Object a, Object b)
                {
                    return compareOp(cmp.op, a, b);
                }
            });
        }
        if (cond instanceof LikeC)
        {
            LikeC l = (LikeC)cond;
            final Pattern p = likePattern(DfValue.asText(scalar(val(l.pattern, c, group))), l.escape);
            return exists(val(l.e, c, group), null, new Pred() {
                public boolean test(Object a, Object b)
                {
                    return p.matcher(a == null ? "" : DfValue.asText(a)).matches();
                }
            });
        }
        if (cond instanceof InC)
        {
            InC in = (InC)cond;
            final List choices = new ArrayList();
            if (in.sub != null)
            {
                List rows = subSelect(in.sub, c);
                for (int i = 0; i < rows.size(); i++)
                {
                    AttrData row = (AttrData)rows.get(i);
                    String col = ((AttrDef)row.getDefs().get(0)).getName();
                    choices.addAll(row.values(col));
                }
            }
            else
            {
                for (int i = 0; i < in.list.size(); i++)
                {
                    Object v = val((Expr)in.list.get(i), c, group);
                    if (v instanceof Multi)
                        choices.addAll(((Multi)v).values);
                    else
                        choices.add(v);
                }
            }
            return exists(val(in.e, c, group), null, new Pred() {
                public boolean test(Object a, Object b)
                {
                    for (int i = 0; i < choices.size(); i++)
                        if (compareOp("=", a, choices.get(i)))
                            return true;
                    return false;
                }
            });
        }
        if (cond instanceof BetweenC)
        {
            BetweenC b = (BetweenC)cond;
            final Object lo = scalar(val(b.lo, c, group)), hi = scalar(val(b.hi, c, group));
            return exists(val(b.e, c, group), null, new Pred() {
                public boolean test(Object a, Object x)
                {
                    return compareOp(">=", a, lo) && compareOp("<=", a, hi);
                }
            });
        }
        throw error("cannot evaluate condition");
    }

    private Object val(Expr e, Ctx c, List group) throws DfException
    {
        return group != null ? evalGroup(e, c, group) : eval(e, c);
    }

    private interface Pred
    {
        boolean test(Object a, Object b);
    }

    /** true if some value of a (all values of a repeating attribute) and of b satisfy the predicate */
    private static boolean exists(Object a, Object b, Pred p)
    {
        List as = a instanceof Multi ? ((Multi)a).values : java.util.Collections.singletonList(a);
        List bs = b instanceof Multi ? ((Multi)b).values : java.util.Collections.singletonList(b);
        for (int i = 0; i < as.size(); i++)
            for (int j = 0; j < bs.size(); j++)
                if (p.test(as.get(i), bs.get(j)))
                    return true;
        return false;
    }

    private static int maxCount(Ctx c)
    {
        int max = 0;
        for (Iterator it = c.recs.values().iterator(); it.hasNext();)
        {
            AttrData d = (AttrData)it.next();
            List defs = d.getDefs();
            for (int i = 0; i < defs.size(); i++)
            {
                AttrDef def = (AttrDef)defs.get(i);
                if (def.isRepeating())
                    max = Math.max(max, d.values(def.getName()).size());
            }
        }
        return max;
    }

    private boolean testFolder(FolderC f, Ctx c) throws DfException
    {
        Object w = scalar(eval(f.where, c));
        ObjectRecord folder;
        if (w instanceof IDfId)
            folder = m_repo.get((IDfId)w);
        else
        {
            String idOrPath = DfValue.asText(w);
            folder = DfId.isObjectId(idOrPath) ? m_repo.get(idOrPath) : m_repo.folderByPath(idOrPath);
        }
        if (folder == null)
            return false;
        if (f.cabinet && !folder.getType().isTypeOf("dm_cabinet"))
            return false;
        String fid = folder.getIdString();
        for (Iterator it = c.recs.values().iterator(); it.hasNext();)
        {
            AttrData d = (AttrData)it.next();
            ObjectRecord r = m_repo.get(DfValue.asText(d.first("r_object_id")));
            if (r != null && m_repo.isInFolder(r, fid, f.descend))
                return true;
        }
        return false;
    }

    private static boolean isNull(Object v, String kind)
    {
        if (v == null)
            return true;
        if (v instanceof IDfTime)
            return ((IDfTime)v).isNullDate();
        if (v instanceof IDfId)
            return ((IDfId)v).isNull();
        if (v instanceof String)
            return ((String)v).length() == 0;
        if (v instanceof Integer && kind.equals("nullint"))
            return ((Integer)v).intValue() == 0;
        return false;
    }

    private static boolean truth(Object v)
    {
        if (v instanceof Boolean)
            return ((Boolean)v).booleanValue();
        if (v instanceof Number)
            return ((Number)v).doubleValue() != 0;
        return v != null && DfValue.asText(v).length() > 0 && com.seldevia.fc.common.DfUtil.toBoolean(DfValue.asText(v));
    }

    private static Pattern likePattern(String pattern, String escape)
    {
        char esc = escape != null && escape.length() > 0 ? escape.charAt(0) : 0;
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++)
        {
            char ch = pattern.charAt(i);
            if (esc != 0 && ch == esc && i + 1 < pattern.length())
            {
                re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            }
            else if (ch == '%')
                re.append(".*");
            else if (ch == '_')
                re.append('.');
            else
                re.append(Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL);
    }

    private static boolean compareOp(String op, Object a, Object b)
    {
        if (a == null && b == null)
            return op.equals("=") || op.equals("<=") || op.equals(">=");
        if (a == null || b == null)
        {
            Object x = a == null ? b : a;
            boolean empty = isNull(x, "null");
            if (op.equals("="))
                return empty;
            if (op.equals("<>"))
                return !empty;
            return false;
        }
        int r = compare(a, b);
        if (op.equals("=")) return r == 0;
        if (op.equals("<>")) return r != 0;
        if (op.equals("<")) return r < 0;
        if (op.equals("<=")) return r <= 0;
        if (op.equals(">")) return r > 0;
        return r >= 0;
    }

    /** compares two values: as times, numbers, booleans, ids or text, after the more specific of the two */
    static int compare(Object a, Object b)
    {
        if (a instanceof Date)
            a = new DfTime((Date)a);
        if (b instanceof Date)
            b = new DfTime((Date)b);
        if (a instanceof IDfTime || b instanceof IDfTime)
        {
            IDfTime x = (IDfTime)DfValue.convert(a, IDfValue.DF_TIME);
            IDfTime y = (IDfTime)DfValue.convert(b, IDfValue.DF_TIME);
            return x.compareTo(y);
        }
        if (a instanceof Boolean || b instanceof Boolean)
        {
            boolean x = truthOf(a), y = truthOf(b);
            return x == y ? 0 : (x ? 1 : -1);
        }
        if (a instanceof Number || b instanceof Number)
        {
            double x = toDouble(a), y = toDouble(b);
            return x < y ? -1 : (x > y ? 1 : 0);
        }
        if (a instanceof IDfId || b instanceof IDfId)
            return DfValue.asText(a).toLowerCase().compareTo(DfValue.asText(b).toLowerCase());
        return DfValue.asText(a).compareTo(DfValue.asText(b));
    }

    private static boolean truthOf(Object v)
    {
        if (v instanceof Boolean)
            return ((Boolean)v).booleanValue();
        if (v instanceof Number)
            return ((Number)v).intValue() != 0;
        return com.seldevia.fc.common.DfUtil.toBoolean(DfValue.asText(v));
    }

    private static double toDouble(Object v)
    {
        if (v == null)
            return 0;
        if (v instanceof Number)
            return ((Number)v).doubleValue();
        if (v instanceof Boolean)
            return ((Boolean)v).booleanValue() ? 1 : 0;
        return com.seldevia.fc.common.DfUtil.toDouble(DfValue.asText(v));
    }

    /* ------------------------------------------------ update / delete / create */

    private static class Change
    {
        String kind;        // set, append, insert, remove, truncate, link, unlink
        String attr;
        int index = -1;
        Expr value;
    }

    private List parseChanges() throws DfException
    {
        List out = new ArrayList();
        do
        {
            Change ch = new Change();
            Tok t = next();
            ch.kind = t.text.toLowerCase();
            if (ch.kind.equals("link") || ch.kind.equals("unlink"))
            {
                ch.value = parseExpr();
            }
            else if (ch.kind.equals("move"))
            {
                accept("to");
                ch.value = parseExpr();
            }
            else if (ch.kind.equals("set") || ch.kind.equals("append") || ch.kind.equals("insert")
                     || ch.kind.equals("remove") || ch.kind.equals("truncate"))
            {
                if (ch.kind.equals("append") && peek().kind == NUMBER)
                    next();
                ch.attr = ident().toLowerCase();
                if (accept("["))
                {
                    Tok n = next();
                    ch.index = Integer.parseInt(n.text);
                    expect("]");
                }
                if (ch.kind.equals("set") || ch.kind.equals("append") || ch.kind.equals("insert"))
                {
                    expect("=");
                    ch.value = parseExpr();
                }
            }
            else
            {
                throw error("unexpected '" + t.text + "'");
            }
            out.add(ch);
        }
        while (accept(","));
        return out;
    }

    private void apply(ObjectRecord rec, List changes) throws DfException
    {
        AttrData d = rec.getData();
        Ctx c = new Ctx();
        c.recs.put(rec.getType().getName(), d);
        for (int i = 0; i < changes.size(); i++)
        {
            Change ch = (Change)changes.get(i);
            if (ch.kind.equals("link") || ch.kind.equals("unlink") || ch.kind.equals("move"))
            {
                String where = DfValue.asText(scalar(eval(ch.value, c)));
                ObjectRecord folder = DfId.isObjectId(where) ? m_repo.get(where) : m_repo.folderByPath(where);
                if (folder == null || !folder.getType().isTypeOf("dm_folder"))
                    throw error("no folder " + where);
                List ids = rec.getStrings("i_folder_id");
                if (ch.kind.equals("move"))
                    ids.clear();
                if (ch.kind.equals("unlink"))
                    ids.remove(folder.getIdString());
                else if (!ids.contains(folder.getIdString()))
                    ids.add(folder.getIdString());
                d.setAll("i_folder_id", ids);
                continue;
            }
            AttrDef def = d.getDef(ch.attr);
            if (def == null)
                throw error("type " + rec.getType().getName() + " has no attribute " + ch.attr);
            List vals = d.values(ch.attr);
            Object v = ch.value == null ? null : DfValue.convert(scalar(eval(ch.value, c)), def.getDataType());
            if (ch.kind.equals("set"))
            {
                if (def.isRepeating() && ch.index >= 0)
                {
                    while (vals.size() <= ch.index)
                        vals.add(DfValue.defaultOf(def.getDataType()));
                    vals.set(ch.index, v);
                }
                else
                    d.set(ch.attr, v);
            }
            else if (ch.kind.equals("append"))
                vals.add(v);
            else if (ch.kind.equals("insert"))
                vals.add(Math.max(0, Math.min(vals.size(), ch.index)), v);
            else if (ch.kind.equals("remove"))
            {
                if (ch.index >= 0 && ch.index < vals.size())
                    vals.remove(ch.index);
                else if (ch.index < 0)
                    vals.clear();
            }
            else if (ch.kind.equals("truncate"))
            {
                int keep = Math.max(0, ch.index);
                while (vals.size() > keep)
                    vals.remove(vals.size() - 1);
            }
            if (!def.isRepeating() && vals.isEmpty())
                vals.add(DfValue.defaultOf(def.getDataType()));
        }
    }

    private List matching(String type, boolean all, Cond where) throws DfException
    {
        From f = new From();
        f.type = type;
        f.all = all;
        List out = new ArrayList();
        List cands = candidates(f);
        for (int i = 0; i < cands.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)cands.get(i);
            Ctx c = new Ctx();
            c.recs.put(type, r.getData());
            if (where == null || test(where, c))
                out.add(r);
        }
        return out;
    }

    private ResultRows update() throws DfException
    {
        expect("update");
        String type = ident().toLowerCase();
        boolean all = false;
        if (peek().is("(") && peek(1).is("all"))
        {
            next();
            next();
            expect(")");
            all = true;
        }
        if (!accept("objects") && !accept("object"))
            throw error("only UPDATE type OBJECT(S) is supported");
        List changes = parseChanges();
        Cond where = accept("where") ? parseCond() : null;
        List targets = matching(type, all, where);
        int n = 0;
        for (int i = 0; i < targets.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)targets.get(i);
            if (m_caller.userName != null && m_repo.permit(r, m_caller.userName) < Repository.PERMIT_WRITE)
                continue;
            ObjectRecord w = r.copy();
            apply(w, changes);
            if (w.getData().has("r_modify_date"))
                w.getData().set("r_modify_date", new DfTime());
            if (w.getData().has("r_modifier") && m_caller.userName != null)
                w.getData().set("r_modifier", m_caller.userName);
            m_repo.store(w);
            n++;
        }
        return countRow("objects_updated", n);
    }

    private ResultRows delete() throws DfException
    {
        expect("delete");
        String type = ident().toLowerCase();
        boolean all = false;
        if (peek().is("(") && peek(1).is("all"))
        {
            next();
            next();
            expect(")");
            all = true;
        }
        if (peek().kind == IDENT && !isKeyword(peek()))
            next();   // alias
        if (!accept("objects") && !accept("object"))
            throw error("only DELETE type OBJECT(S) is supported");
        Cond where = accept("where") ? parseCond() : null;
        List targets = matching(type, all, where);
        int n = 0;
        for (int i = 0; i < targets.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)targets.get(i);
            if (m_caller.userName != null && m_repo.permit(r, m_caller.userName) < Repository.PERMIT_DELETE)
                continue;
            m_repo.destroy(r.getIdString());
            n++;
        }
        return countRow("objects_deleted", n);
    }

    private ResultRows create() throws DfException
    {
        expect("create");
        String type = ident().toLowerCase();
        if (!accept("object"))
            throw error("only CREATE type OBJECT is supported");
        List changes = peek().kind == EOF ? new ArrayList() : parseChanges();
        ObjectRecord rec = m_repo.newRecord(type);
        if (rec.getType().isTypeOf("dm_sysobject"))
        {
            if (m_caller.userName != null)
            {
                rec.getData().set("owner_name", m_caller.userName);
                ObjectRecord u = m_repo.user(m_caller.userName);
                if (u != null && rec.getData().has("acl_name"))
                {
                    rec.getData().set("acl_domain", u.getString("acl_domain"));
                    rec.getData().set("acl_name", u.getString("acl_name"));
                }
            }
            DataLoader.sysobjectDefaults(m_repo, rec, new DfTime());
        }
        apply(rec, changes);
        m_repo.store(rec);
        AttrData row = new AttrData();
        row.define(new AttrDef("object_created", IDfValue.DF_ID, false, 16));
        row.set("object_created", rec.getId());
        return ResultRows.of(row);
    }

    /* ------------------------------------------------------------ type changes */

    /** an attribute declaration: name type[(length)] [REPEATING] */
    private AttrDef attrDeclaration() throws DfException
    {
        String name = ident().toLowerCase();
        String typeName = ident();
        int length = 0;
        if (accept("("))
        {
            Tok t = next();
            if (t.kind != NUMBER)
                throw error("expected a length but found '" + t.text + "'");
            length = Integer.parseInt(t.text);
            expect(")");
        }
        int type = AttrDef.typeOf(typeName);
        if (type == IDfValue.DF_STRING && length == 0)
            length = 32;
        boolean repeating = accept("repeating");
        return new AttrDef(name, type, repeating, length);
    }

    private void checkTypeRights(String owner) throws DfException
    {
        String user = m_caller.userName;
        if (user == null || m_repo.isSuperUser(user) || (owner != null && owner.equals(user)))
            return;
        ObjectRecord u = m_repo.user(user);
        if (owner == null && u != null && (u.getInt("user_privileges") & 1) != 0)
            return;
        throw new DfException("DM_QUERY_E_NO_PRIVILEGE", "User " + user + " may not " + (owner == null ? "create" : "change")
            + " types: [" + m_text + "]");
    }

    /**
     * CREATE [SHAREABLE|LIGHTWEIGHT] TYPE t (attr type[(n)] [REPEATING], ...) WITH SUPERTYPE s|NULL [PUBLISH], or
     * (lightweight) SHARES p [MATERIALIZATION_OPTION x] [FULLTEXT SUPPORT y] (kept as a subtype of p).
     */
    private ResultRows createType() throws DfException
    {
        expect("create");
        int category = 0;
        if (accept("shareable"))
            category = 2;
        else if (accept("lightweight"))
            category = 4;
        expect("type");
        String name = ident().toLowerCase();
        List attrs = new ArrayList();
        if (accept("("))
        {
            if (!accept(")"))
            {
                do
                    attrs.add(attrDeclaration());
                while (accept(","));
                expect(")");
            }
        }
        String superName = null;
        String sharedParent = null;
        if (accept("with"))
        {
            expect("supertype");
            String superTypeName = ident();
            superName = superTypeName.equalsIgnoreCase("null") ? null : superTypeName.toLowerCase();
        }
        else if (accept("shares"))
        {
            sharedParent = ident().toLowerCase();
            superName = sharedParent;
            if (accept("materialization_option"))
                ident();
            if (accept("fulltext"))
            {
                expect("support");
                while (peek().kind != EOF)
                    next();
            }
        }
        accept("publish");   // no data dictionary to publish to
        if (peek().kind != EOF)
            throw error("unexpected '" + peek().text + "'");
        checkTypeRights(null);
        TypeDef t = m_repo.defineType(name, superName, 0, attrs);
        t.setCategory(category);
        ObjectRecord typeObject = m_repo.writeTypeObject(t);
        if (sharedParent != null && typeObject.getData().has("shared_parent_name"))
            typeObject.getData().set("shared_parent_name", sharedParent);
        if (m_caller.userName != null && typeObject.getData().has("owner"))
            typeObject.getData().set("owner", m_caller.userName);
        AttrData row = new AttrData();
        row.define(new AttrDef("new_object_id", IDfValue.DF_ID, false, 16));
        row.set("new_object_id", typeObject.getId());
        return ResultRows.of(row);
    }

    /** ALTER TYPE t ADD attr type[(n)] [REPEATING] [PUBLISH] | DROP attr [PUBLISH] */
    private ResultRows alterType() throws DfException
    {
        expect("alter");
        expect("type");
        String name = ident().toLowerCase();
        TypeDef t = m_repo.getType(name);
        if (t == null)
            throw error("type " + name + " does not exist");
        ObjectRecord typeObject = m_repo.findFirst("dm_type", "name", name);
        checkTypeRights(typeObject == null ? "" : typeObject.getString("owner"));
        if (accept("add"))
        {
            List attrs = new ArrayList();
            do
                attrs.add(attrDeclaration());
            while (accept(","));
            accept("publish");
            if (peek().kind != EOF)
                throw error("unexpected '" + peek().text + "'");
            for (int i = 0; i < attrs.size(); i++)
            {
                AttrDef def = (AttrDef)attrs.get(i);
                if (t.getAttr(def.getName()) != null)
                    throw new DfException("DM_QUERY_E_DUP_ATTR", "Type " + name + " already has an attribute " + def.getName());
                m_repo.addAttributeNow(name, def);
            }
        }
        else if (accept("drop"))
        {
            List names = new ArrayList();
            do
                names.add(ident().toLowerCase());
            while (accept(","));
            accept("publish");
            if (peek().kind != EOF)
                throw error("unexpected '" + peek().text + "'");
            for (int i = 0; i < names.size(); i++)
            {
                String attr = (String)names.get(i);
                if (!t.getOwnAttrs().contains(t.getAttr(attr)) || t.getAttr(attr) == null)
                    throw new DfException("DM_QUERY_E_BAD_ATTR", "Type " + name + " has no own attribute " + attr);
                m_repo.dropAttribute(name, attr);
            }
        }
        else
        {
            throw error("only ALTER TYPE ... ADD and ALTER TYPE ... DROP are supported");
        }
        return countRow("objects_updated", 1);
    }

    private static ResultRows countRow(String name, int n)
    {
        AttrData row = new AttrData();
        row.define(new AttrDef(name, IDfValue.DF_INTEGER, false, 0));
        row.set(name, Integer.valueOf(n));
        return ResultRows.of(row);
    }
}
