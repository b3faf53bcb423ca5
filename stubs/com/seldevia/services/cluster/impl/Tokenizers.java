// Stand-in for the clustering (smart navigation) service library: the tokenizers of the usual kinds of values.
package com.seldevia.services.cluster.impl;

import com.seldevia.services.cluster.ITokenizer;
import com.seldevia.services.cluster.ITokenizerFactory;
import com.seldevia.services.cluster.IWordDescription;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Text: each word of three letters or more is a phrase (lower case). Author: each comma separated name is a
 * phrase. Number: the power-of-ten range of the value ("10-99"), ordered by value. Null: the whole value.
 */
class Tokenizers implements ITokenizerFactory
{
    public ITokenizer createTextTokenizer()
    {
        return new Simple(Simple.TEXT, false);
    }

    public ITokenizer createAuthorTokenizer()
    {
        return new Simple(Simple.AUTHOR, false);
    }

    public ITokenizer createNumberTokenizer()
    {
        return new Simple(Simple.NUMBER, false);
    }

    public ITokenizer createNullTokenizer(boolean wholeValue)
    {
        return new Simple(Simple.WHOLE, wholeValue);
    }

    static class Word implements IWordDescription
    {
        private final String m_text;
        private final int m_start;
        private final int m_end;

        Word(String text, int start, int end)
        {
            m_text = text;
            m_start = start;
            m_end = end;
        }

        public String getString()
        {
            return m_text;
        }

        public int getStartIndex()
        {
            return m_start;
        }

        public int getEndIndex()
        {
            return m_end;
        }

        public int getStatus()
        {
            return 0;
        }
    }

    static class Simple implements ITokenizer
    {
        static final int TEXT = 0;
        static final int AUTHOR = 1;
        static final int NUMBER = 2;
        static final int WHOLE = 3;

        private final int m_kind;
        private final boolean m_strict;
        private final List<String> m_phrases = new ArrayList<String>();
        private final List<int[]> m_bounds = new ArrayList<int[]>();
        private int m_index;
        private int m_word;

        Simple(int kind, boolean strict)
        {
            m_kind = kind;
            m_strict = strict;
        }

        public void init(String value)
        {
            cleanUp();
            if (value == null)
                return;
            switch (m_kind)
            {
                case TEXT:
                {
                    int i = 0;
                    while (i < value.length())
                    {
                        while (i < value.length() && !Character.isLetterOrDigit(value.charAt(i)))
                            i++;
                        int start = i;
                        while (i < value.length() && Character.isLetterOrDigit(value.charAt(i)))
                            i++;
                        if (i - start >= 3)
                            add(value.substring(start, i).toLowerCase(Locale.ROOT), start, i);
                    }
                    break;
                }
                case AUTHOR:
                {
                    int start = 0;
                    for (String part : value.split(","))
                    {
                        String t = part.trim();
                        if (t.length() > 0)
                            add(t, start, start + part.length());
                        start += part.length() + 1;
                    }
                    break;
                }
                case NUMBER:
                {
                    try
                    {
                        double d = Math.abs(Double.parseDouble(value.trim()));
                        long lo = 1;
                        while (lo * 10 <= d)
                            lo *= 10;
                        add(d < 1 ? "0-0" : lo + "-" + (lo * 10 - 1), 0, value.length());
                    }
                    catch (NumberFormatException e)
                    {
                        // not a number: no phrase
                    }
                    break;
                }
                default:
                    if (value.trim().length() > 0)
                        add(value.trim(), 0, value.length());
            }
        }

        private void add(String phrase, int start, int end)
        {
            if (!m_phrases.contains(phrase))
            {
                m_phrases.add(phrase);
                m_bounds.add(new int[] {start, end});
            }
        }

        public void cleanUp()
        {
            m_phrases.clear();
            m_bounds.clear();
            m_index = 0;
            m_word = 0;
        }

        public boolean hasMorePhrases()
        {
            return m_index < m_phrases.size();
        }

        public void nextPhrase()
        {
            if (!hasMorePhrases())
                throw new NoSuchElementException("No more phrase");
            m_index++;
            m_word = 0;
        }

        public boolean hasMoreWords()
        {
            return hasMorePhrases() && m_word == 0;
        }

        public IWordDescription nextWord()
        {
            if (!hasMoreWords())
                throw new NoSuchElementException("No more word");
            m_word++;
            int[] b = m_bounds.get(m_index);
            return new Word(m_phrases.get(m_index), b[0], b[1]);
        }

        public String getString()
        {
            return hasMorePhrases() ? m_phrases.get(m_index) : "";
        }

        public boolean needWordProcessing()
        {
            return m_kind == TEXT;
        }

        public boolean isWordTokenizer()
        {
            return m_kind == TEXT;
        }

        public boolean needStrictGrouping()
        {
            return m_kind != TEXT || m_strict;
        }

        public boolean needAllClusters()
        {
            return m_kind == NUMBER;
        }

        public Comparator getClusterComparator()
        {
            if (m_kind != NUMBER)
                return String.CASE_INSENSITIVE_ORDER;
            return new Comparator<Object>()
            {
                public int compare(Object x, Object y)
                {
                    return Double.compare(lower(String.valueOf(x)), lower(String.valueOf(y)));
                }
            };
        }

        private static double lower(String phrase)
        {
            try
            {
                int dash = phrase.indexOf('-', 1);
                return Double.parseDouble(dash > 0 ? phrase.substring(0, dash) : phrase);
            }
            catch (NumberFormatException e)
            {
                return Double.MAX_VALUE;
            }
        }
    }
}
