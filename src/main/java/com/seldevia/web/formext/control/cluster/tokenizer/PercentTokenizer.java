/*
 * Clusters fractional values as whole percentages. init scales the value by 100, rounds it and
 * hands the integer to a SuffixedNumberTokenizer with a "%" suffix, whose range phrase the other
 * methods forward. The cluster comparator is the number comparator reversed.
 */
package com.seldevia.web.formext.control.cluster.tokenizer;

import com.seldevia.services.cluster.ITokenizer;
import com.seldevia.services.cluster.IWordDescription;

import java.util.Comparator;

public class PercentTokenizer implements ITokenizer
{
    private final SuffixedNumberTokenizer m_tokenizer;

    public PercentTokenizer()
    {
        // The percentage always reaches the inner tokenizer as an integer string, so the
        // decimal-precision word is never added here.
        m_tokenizer = new SuffixedNumberTokenizer(1000000L, true);
    }

    public void cleanUp()
    {
        m_tokenizer.cleanUp();
    }

    public Comparator getClusterComparator()
    {
        return TokenizerUtils.inverseComparator(m_tokenizer.getClusterComparator());
    }

    public String getString()
    {
        return m_tokenizer.getString();
    }

    public boolean hasMorePhrases()
    {
        return m_tokenizer.hasMorePhrases();
    }

    public boolean hasMoreWords()
    {
        return m_tokenizer.hasMoreWords();
    }

    public void init(String value)
    {
        m_tokenizer.setSuffix("%");
        value = format(value);
        m_tokenizer.init(value);
    }

    public boolean isWordTokenizer()
    {
        return m_tokenizer.isWordTokenizer();
    }

    public boolean needAllClusters()
    {
        return m_tokenizer.needAllClusters();
    }

    public boolean needStrictGrouping()
    {
        return m_tokenizer.needStrictGrouping();
    }

    public boolean needWordProcessing()
    {
        return m_tokenizer.needWordProcessing();
    }

    public void nextPhrase()
    {
        m_tokenizer.nextPhrase();
    }

    public IWordDescription nextWord()
    {
        return m_tokenizer.nextWord();
    }

    private static String format(String value)
    {
        float val = Float.parseFloat(value);
        // Math.round rounds halves up, e.g. "0.256" gives 25.6 and then 26, and "0.125" gives 12.5
        // and then 13; a non-numeric value throws NumberFormatException out of init.
        int percent = Math.round(val * 100F);
        return Integer.toString(percent);
    }
}
