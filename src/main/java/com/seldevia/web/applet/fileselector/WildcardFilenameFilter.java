package com.seldevia.web.applet.fileselector;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

/**
 * WildcardFilenameFilter implements the java.io.FilenameFilter interface.
 * The wildcard character is the asterisk, '*'.
 *
 */
public class WildcardFilenameFilter implements FilenameFilter
{
    private final Pattern[] m_patterns;
    private final boolean m_bCaseSensitive;

    private static final char WILD_DELIM = '*';
    private static final Pattern[] EMPTY_PATTERN = new Pattern[0];

    /**
     * WildcardFilenameFilter that accepts the given filter patterns.
     *
     * @param filter       The filter to filter with
     * @param isCaseSensitive If false, the filter is converted to lowercase.
     */
    public WildcardFilenameFilter(String filter, boolean isCaseSensitive)
    {

        // The shared EMPTY_PATTERN array acts as a marker, and accept() tests it by identity to
        // let every name through.
        Pattern[] patterns = EMPTY_PATTERN;
        if (filter != null)
        {
            filter = filter.trim();
            if (filter.length() > 0)
            {
                // make it lowercase if we aren't sensitive
                if (!isCaseSensitive)
                {
                    filter = filter.toLowerCase();
                }
                // split on wildcards; without one, the whole filter is a single pattern
                if (filter.indexOf(WILD_DELIM) != -1)
                {
                    // StringTokenizer skips empty tokens, so "a**b" gives two patterns and a
                    // filter of only "*" gives a zero-length array, which accept() treats as
                    // match-all.
                    StringTokenizer tok = new StringTokenizer(filter, String.valueOf(WILD_DELIM));
                    int i = 0;
                    patterns = new Pattern[tok.countTokens()];
                    while (tok.hasMoreTokens())
                    {
                        // Each token records whether it begins, ends or falls inside the whole
                        // filter, for example "*.txt" gives a single END pattern ".txt".
                        patterns[i++] = new Pattern(filter, tok.nextToken());
                    }
                }
                else
                {
                    patterns = new Pattern[1];
                    // A filter with no '*' becomes one medial pattern, so "abc" accepts any name
                    // that contains "abc".
                    patterns[0] = new Pattern(filter, filter);
                }
            }
        }
        m_patterns = patterns;
        m_bCaseSensitive = isCaseSensitive;
    }

    public WildcardFilenameFilter(String filter)
    {
        this(filter, false);
    }

    public WildcardFilenameFilter()
    {
        this(null, false);
    }

    public boolean accept(File dir, String name)
    {
        // This compares by reference; a zero-length array built by the tokenizer does not match it
        // but still accepts everything through the loop.
        if (m_patterns == EMPTY_PATTERN)
        {
            return true;
        }
        if (!m_bCaseSensitive)
        {
            name = name.toLowerCase();
        }
        int iNext = 0;
        boolean bReturn = true;
        for (int x = 0; x < m_patterns.length; x++)
        {
            // Patterns are matched left to right, and each search starts after the end of the
            // previous match so that the pieces keep their order.
            int iIndex = m_patterns[x].accept(name, iNext);
            // did not pick up a pattern in part of the sequence, killing it
            if (iIndex == -1)
            {
                bReturn = false;
                break;
            }
            // move the indexer
            iNext = iIndex + m_patterns[x].length();
        }
        return bReturn;
    }

    /**
     * A helper object to keep the conditions straight.
     */
    final static class Pattern
    {
        /**
         * beginning
         */
        private final static int BEG = 0;
        /**
         * medial
         */
        private final static int MED = 1;
        /**
         * end
         */
        private final static int END = 2;
        private final int m_iRegion;
        private final String m_sPattern;
        private final int m_iPatternLen;

        Pattern(String sWholePattern, String sPattern)
        {
            // The length is taken after trimming, while the region is found from the untrimmed
            // token, so the spaces around a token do not count in matching.
            m_sPattern = sPattern.trim();
            m_iPatternLen = m_sPattern.length();
            if (sWholePattern.equals(sPattern))
            {
                m_iRegion = MED;
            }
            else
            {
                // indexOf finds the first occurrence, so a token that also appears earlier in the
                // filter can be given the wrong region.
                int iIndex = sWholePattern.indexOf(sPattern);
                if (iIndex == 0)
                {
                    m_iRegion = BEG;
                }
                else if (iIndex == (sWholePattern.length()) - m_iPatternLen)
                {
                    m_iRegion = END;
                }
                else
                {
                    m_iRegion = MED;
                }
            }
        }

        /**
         * Determines if the pattern will be found correctly based on it location.
         *
         * @param sFilename The name of the file
         * @param iNext     The index to start searching from
         * @return The index reference if this pattern is satisfied or -1 if not
         */
        int accept(String sFilename, int iNext)
        {
            // For BEG the match must be at index 0, and for END it must be the first occurrence
            // found from iNext, ending exactly at the end of the name.
            int iIndex = sFilename.indexOf(m_sPattern, iNext);
            boolean bReturn = (iIndex != -1);
            // if we are looking for a beginning and it isn't at the beginning
            if (m_iRegion == BEG && iIndex != 0)
            {
                bReturn = false;
            }
            // if we are looking for an end and it isn't at the end
            else if (m_iRegion == END && iIndex != (sFilename.length() - m_iPatternLen))
            {
                bReturn = false;
            }
            return bReturn ? iIndex : -1;
        }

        /**
         * Accessor method for the length of the pattern
         *
         * @return int length of the trimmed pattern
         */
        int length()
        {
            return m_iPatternLen;
        }
    }
}
