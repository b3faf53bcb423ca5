/*
 * Holds a list of tokens plus a text prefix of keywords taken off its front; toString writes the
 * prefix and then each child's DQL text. moveFirstTokenToStartWords moves one leading keyword into
 * the prefix. parse and outChildren are protected hooks, and the base parse accepts any tokens.
 */
package com.seldevia.web.form.control.databound.filter;

import java.util.ArrayList;
import java.util.List;

class DqlNode
{
    private List<DqlToken> m_tokenChildren;
    private StringBuffer m_strStartWords;

    protected DqlNode(List<DqlToken> childTokens)
    {
        this.m_tokenChildren = new ArrayList();
        this.m_strStartWords = new StringBuffer(32);
        if (childTokens != null)
            this.m_tokenChildren.addAll(childTokens);
    }

    protected boolean parse()
    {
        return true;
    }

    /**
     * Compares case-insensitively and copies the keyword's source slice rather than its token
     * text. This keeps the original letter case and any whitespace before the keyword, which the
     * lexer includes in the source range.
     */
    protected boolean moveFirstTokenToStartWords(String keyword) {
        boolean hasMoved = false;
        if (this.m_tokenChildren.size() > 0) {
            DqlToken token = this.m_tokenChildren.get(0);
            if (token.getToken().equalsIgnoreCase(keyword)) {
                this.m_strStartWords.append(token.getSrcDql().substring(token.getSrcStartPos(), token.getSrcEndPos()));
                this.m_tokenChildren.remove(0);
                hasMoved = true;
            }
        }
        return hasMoved;
    }

    @Override
    public String toString() {
        StringBuffer output = new StringBuffer(256);
        output.append(this.m_strStartWords);
        outChildren(output);
        return output.toString();
    }

    protected void outChildren(StringBuffer output) {
        for (DqlToken token : this.m_tokenChildren) {
            output.append(token.getTokenDql());
        }
    }

    protected String getStartWords()
    {
        return this.m_strStartWords.toString();
    }

    /**
     * Returns the live list, so changes made through it show up in toString.
     */
    protected List<DqlToken> getChildren() {
        return this.m_tokenChildren;
    }

    /**
     * Strips at most one leading and one trailing quote character, each checked on its own, so the
     * two need not match. "'x'" gives x, and a lone "'" gives an empty string.
     */
    protected String trimQuote(String str, String strQuotes) {
        if (str.length() > 0) {
            if (strQuotes.indexOf(str.charAt(0)) != -1)
                str = str.substring(1);
            int len = str.length() - 1;
            if ((len >= 0) && (strQuotes.indexOf(str.charAt(len)) != -1))
                str = str.substring(0, len);
        }
        return str;
    }
}
