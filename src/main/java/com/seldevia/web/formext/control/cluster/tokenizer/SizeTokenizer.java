/*
 * Clusters byte counts by size. format converts the raw value to kilobytes or megabytes and picks
 * a localized unit. A SuffixedNumberTokenizer then builds range phrases from the number, using
 * that unit as suffix. The other methods forward to it, with the cluster comparator reversed.
 */
package com.seldevia.web.formext.control.cluster.tokenizer;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.cluster.ITokenizer;
import com.seldevia.services.cluster.IWordDescription;
import com.seldevia.web.common.LocaleService;

import java.math.BigDecimal;
import java.util.Comparator;

public class SizeTokenizer implements ITokenizer
{
    private static final String NLS_BUNDLE = "com.seldevia.web.formext.control.cluster.tokenizer.SizeTokenizerNlsProp";

    private SuffixedNumberTokenizer m_tokenizer;
    /**
     * Set by format and read right after it in init, so it holds the unit of the last formatted
     * value.
     */
    private String m_strUnit;

    public SizeTokenizer()
    {
        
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
        value = format(value);
        // Must follow format, which is what chooses the unit that becomes the suffix.
        m_tokenizer.setSuffix(m_strUnit);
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

    private String format(String value)
    {
        String result;
        try
        {
            float val = (new Float(value)).floatValue();

            val /= 1024;
            // Rounding mode 3 is BigDecimal.ROUND_FLOOR, so the kilobyte value is cut down to two
            // decimals.
            val = (new BigDecimal(val)).setScale(2, 3).floatValue();
            NlsResourceBundle res = new NlsResourceBundle(NLS_BUNDLE);
            if(val <= 1023.9F)
            {
                // Sizes up to 1023.9 KB become (int)(kilobytes + 1); e.g. 1536 bytes is 1.5 KB and
                // gives "2", and 0 bytes gives "1".
                result = String.valueOf((int) (val + 1.0F));
                m_strUnit = res.getString("MSG_KILOBYTES", LocaleService.getLocale());
            } else
            {
                val /= 1024;
                val = (new BigDecimal(val)).setScale(2, 3).floatValue();

                // Larger sizes stay fractional in megabytes, e.g. 1572864 bytes is 1536 KB and
                // gives "1.5", for which the inner tokenizer also adds a decimal word.
                result = String.valueOf(val);
                m_strUnit = res.getString("MSG_MEGABYTES", LocaleService.getLocale());
            }
        }
        catch(NumberFormatException e)
        {
            // A non-numeric value passes through with no unit; the inner tokenizer then finds no
            // number and yields no phrase.
            result = value;
            m_strUnit = "";
        }
        return result;
    }

}
