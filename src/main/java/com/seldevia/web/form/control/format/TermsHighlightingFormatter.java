package com.seldevia.web.form.control.format;

import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;

import java.util.Vector;

/**
 * TermsHighlightingFormatter highlights a given set of terms found in the text to be formatted.
 * The terms to be highlighted are specified in the "terms" property, separated by a separator
 * to be specified in the "separator" property.
 * <p/>
 * The actual highlighting is achieved by putting a phrase in a span and specifying a CSS class
 * on the span.
 * <p/>
 * In some cases, the text being formatted may contain HTML code. If the text being formatted
 * by this formatter contains HTML code, the formatter makes sure not attempt to include a
 * highlighted term within an HTML tag.
 */
public class TermsHighlightingFormatter extends ValueFormatter {
    /**
     * Raw terms string, split by m_strSeparator in format.
     */
    private String m_strTerms = null;
    private String m_strSeparator = null;

    private static final String SPAN_FORMAT = "<span class='";
    private static final String SPAN_FORMAT_END = "'>";
    private static final String END_SPAN_FORMAT = "</span>";

    private static final String STR_TAG = "<";
    private static final String STR_END_TAG = ">";

    // Characters that may delimit a term
    private final char[] DELIMITERS =
            {' ', ',', ';', '.', ':', '!', '?', '/', '\\', '&', '\"', '#', '\'', '{', '}', '(', ')', '[', ']', '-', '_', '+', '=', '$', '*', '%', '|', '\u00A3' /*GBP sign*/, '@'};

    /**
     * Returns the terms (separated by the separator returned from getSeparator() to highlight.
     */
    public String getTerms() {
        return m_strTerms;
    }

    /**
     * Sets the terms (separated by the separator returned from getSeparator() to highlight.
     */
    public void setTerms(String str) {
        m_strTerms = str;
    }

    /**
     * Returns the delimiters for the terms that contains the terms
     */
    public String getSeparator() {
        return m_strSeparator;
    }

    /**
     * set the delimiters for the terms that contains the terms
     */
    public void setSeparator(String str) {
        m_strSeparator = str;
    }

    /**
     * Formats the text by highlighting the terms set by the setTerms.
     * If terms are not set or the text is null or empty it returns the original text.
     */
    public String format(String str) {
        // Any missing input leaves the text unhighlighted but still escaped; a null str comes back
        // as null.
        if (!isVisible() || str == null || str.length() == 0 || getTerms() == null || getTerms().length() == 0 || getSeparator() == null || getSeparator().length() == 0)
            return escapeStringIfRequired(str);

        Vector vTerms = StringUtil.splitString(getTerms(), getSeparator());

        // if no terms to highlight return the original text
        if (vTerms.isEmpty()) {
            return escapeStringIfRequired(str);
        }

        String[] terms = new String[vTerms.size()];
        vTerms.toArray(terms);
        // Terms are lowercased once here because startsWith lowercases only the text side. This
        // makes matching case-insensitive.
        for (int i = 0; i < terms.length; i++) {
            terms[i] = terms[i].toLowerCase();
        }
        StringBuffer buff = new StringBuffer(str.length());
        // With a child formatter the text may carry markup. Tags are then copied verbatim, and
        // only the text between them is scanned.
        if (hasChildFormatter()) {
            highlightSafeText(str, terms, buff);
        } else {
            highlight(str, terms, buff);
        }
        return buff.toString();
    }

    private String escapeStringIfRequired(String text) {
        if (text == null || hasChildFormatter()) {
            return text;
        }
        return SafeHTMLString.escapeText(text);
    }

    private void highlightSafeText(String str, String[] terms, StringBuffer buff) {
        // For example, "a <b>x</b>" highlights "a ", copies "<b>", then recurses on "x</b>". A '<'
        // with no later '>' copies the rest unhighlighted. Recursion depth grows by one for each
        // tag.
        int nStart = str.indexOf(STR_TAG, 0);
        if (nStart > -1) {
            int nEnd = str.indexOf(STR_END_TAG, nStart);
            if (nEnd == -1) {     //open end tag not found
                buff.append(str);
            } else {
                if (nStart > 0) {
                    String strNotSafe = str.substring(0, nStart);
                    highlight(strNotSafe, terms, buff);
                }

                buff.append(str.substring(nStart, nEnd + STR_END_TAG.length()));
                if (str.length() > nEnd + STR_END_TAG.length()) {
                    String strNew = str.substring(nEnd + STR_END_TAG.length(), str.length());
                    highlightSafeText(strNew, terms, buff);
                }
            }
        } else {
            highlight(str, terms, buff);
        }
    }

    private void highlight(String str, String[] terms, StringBuffer buff) {
        if (str == null || terms == null || terms.length == 0) {
            buff.append(escapeStringIfRequired(str));
            return;
        }

        boolean highlighted = false;
        int start = 0;
        int strLen = str.length();
        int j = 0;
        // Scans left to right and, on a match, jumps past the term, so matches never overlap. The
        // highlighted span keeps the original case of the text.
        while (j < strLen) {
            // Check for match
            int idx = exactMatch(str, j, terms);
            if (idx == -1)
                j++;
            else {
                // Got a match
                buff.append(escapeStringIfRequired(str.substring(start, j)));
                buff.append(getHighlightedTerm(escapeStringIfRequired(str.substring(j, j + terms[idx].length()))));
                j += terms[idx].length();
                start = j;
                highlighted = true;
            }
        }

        // Append rest if anything was highlighted
        if (highlighted)
            buff.append(escapeStringIfRequired(str.substring(start, j)));
        else
            buff.append(escapeStringIfRequired(str));
    }

    /**
     * Returns the index of the longest term matching at startIdx, or -1. With the terms "new" and
     * "new york", "New York!" is highlighted as one "New York" span.
     */
    private int exactMatch(String str, int startIdx, String[] terms) {
        int idx = -1;
        int len = 0;
        char ch = str.charAt(startIdx);
        for (int j = 0; j < terms.length; j++)
            if (startsWith(str, startIdx, ch, terms[j]))
                if (len < terms[j].length()) {
                    idx = j;
                    len = terms[j].length();
                }

        return idx;
    }

    /**
     * Returns true if 's' exactly matches pattern beginning at position 'startIdx'
     *
     * @param s        The string to be matched
     * @param startIdx The position in the string to start matching
     * @param ch       The character against which the initial part of the string is matched
     * @param pat      The target string
     * @return True if an exact match
     */
    private boolean startsWith(String s, int startIdx, char ch, String pat) {
        // If no pattern, it's not a match
        if (pat == null || pat.length() == 0)
            return false;

        // Check first char
        if (Character.toLowerCase(ch) != pat.charAt(0))
            return false;

        // See whether pattern is long enough to fit into string
        int patLen = pat.length();
        // Checked before the character loop so that the loop cannot read past the end of s.
        if (patLen > s.length() - startIdx)
            return false;

        // An exact match should be preceded by a delimiter or beginning of string
        if (startIdx > 0)
            if (!isDelimiter(s.charAt(startIdx - 1)))
                return false;

        // See if characters match
        for (int j = 1; j < patLen; j++)
            if (Character.toLowerCase(s.charAt(startIdx + j)) != pat.charAt(j))
                return false;

        // A match should also be followed by a delimiter or end of string
        if (s.length() > startIdx + patLen)
            if (!isDelimiter(s.charAt(startIdx + patLen)))
                return false;

        return true;
    }

    /**
     * Returns true if 'ch' is a delimiter character.
     *
     * @param ch The character to check
     * @return True if delimiter
     */
    private boolean isDelimiter(char ch) {
        boolean found = false;
        for (int j = 0; j < DELIMITERS.length && !found; j++)
            found = (ch == DELIMITERS[j]);
        return found;
    }

    /**
     * Returns a span with the term highlighted
     *
     * @param str The term to highlight
     * @return A span with the term highlighted
     */
    private String getHighlightedTerm(String str) {
        StringBuffer buff = new StringBuffer(str.length() + 35);
        buff.append(SPAN_FORMAT).append(getCssClass()).append(SPAN_FORMAT_END).append(str).append(END_SPAN_FORMAT);
        return buff.toString();
    }

}
