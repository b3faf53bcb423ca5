/*
 * Turns one number into one phrase of nested range words, from the widest bucket down to the
 * number itself, each with an optional suffix. init parses the value and resets all state. The
 * first hasMorePhrases call builds the phrase through extractPhrase, filling the string buffer and
 * word list, and hasMoreWords and nextWord walk that list. nextPhrase ends the phrase, and no
 * other phrase follows until the next init. Only the cluster comparator comes from outside, from
 * the number tokenizer of the cluster manager service.
 */
package com.seldevia.web.formext.control.cluster.tokenizer;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.cluster.IClusterManager;
import com.seldevia.services.cluster.ITokenizer;
import com.seldevia.services.cluster.IWordDescription;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

class SuffixedNumberTokenizer implements ITokenizer
{
	/**
	 * Largest bucket width; with 1000000 the widths 5, 10, 50, up to 1000000 give twelve range
	 * words.
	 */
	private long maxValue_;
    /**
     * When true, a number with a fractional part also gets its exact decimal form as a word.
     */
    private boolean allowDecimalPrecision_;

    // State
    private float number_;
    private boolean initialized_ = false;
    private boolean phraseExtracted_ = false;
    private boolean morePhrases_ = false;
    /**
     * Counts the phrases extracted since init; extractPhrase refuses to build another once this
     * reaches 1.
     */
    private int phraseIndex_ = 0;
    private Iterator wordIter_ = null;

    // Buffers
    private StringBuffer stringBuffer_;
    private List<IWordDescription> wordList_;
	/**
	 * Appended to every word with no space between; null means no suffix. init and cleanUp leave
	 * it unchanged.
	 */
	private String m_suffix;


    SuffixedNumberTokenizer(long maxValue, boolean allowDecimalPrecision)
    {
        maxValue_ = maxValue;
        allowDecimalPrecision_ = allowDecimalPrecision;

        stringBuffer_ = new StringBuffer(50);
        wordList_ = new ArrayList<IWordDescription>(10);
    }

	void setSuffix(String suffix)
	{
		m_suffix = suffix;
	}
    
	public void init(String value){
		// Update flags
        initialized_ = false;
        phraseExtracted_ = false;
        morePhrases_ = false;
        phraseIndex_ = 0;
        wordIter_ = null;
        
        stringBuffer_.setLength(0);
        
        try
        {
            // parseFloat trims surrounding whitespace and accepts forms like "1e3"; on failure the
            // state stays reset, so hasMorePhrases reports false.
            number_ = Float.parseFloat(value);
            initialized_ = true;
            morePhrases_ = true;
        }
        catch (NumberFormatException e)
        {
            // Not a number - Ignore
        }
	}
	
	/**
	 * Same reset as init, but without a new number; number_ and the suffix keep their values.
	 */
	public void cleanUp(){
		initialized_ = false;
        phraseExtracted_ = false;
        morePhrases_ = false;
        phraseIndex_ = 0;
        wordIter_ = null;
        
        stringBuffer_.setLength(0);
	}
	
	public boolean hasMorePhrases()
    {
        // The first call after init or nextPhrase builds the phrase; later calls return the cached
        // flag without rebuilding.
        if (!phraseExtracted_)
        {
            if (initialized_)
            {
                // On the second build extractPhrase returns null and clears morePhrases_, so
                // wordIter_ becomes null and the word methods then throw.
                wordIter_ = extractPhrase();
            }
            else
            {
                morePhrases_ = false;
            }

            phraseExtracted_ = true;
        }

        return morePhrases_;
	}

	public void nextPhrase()
    {
        if (!hasMorePhrases())
        {
            throw new NoSuchElementException("No more phrase");
        }

        // Clearing the flag makes the next hasMorePhrases call run extractPhrase again, which then
        // reports that no phrase is left.
        phraseExtracted_ = false;
    }
	
	public boolean hasMoreWords()
    {
        try
        {
            // wordIter_ is null before the first hasMorePhrases call and after the phrase ends;
            // that case is turned into NoSuchElementException.
            return (wordIter_.hasNext());
        }
        catch (NullPointerException npe)
        {
            throw new NoSuchElementException("No current phrase");
        }
    }

    public IWordDescription nextWord()
    {
        try
        {
            return ((IWordDescription) wordIter_.next());
        }
        catch (NullPointerException npe)
        {
            throw new NoSuchElementException("No current phrase");
        }
        catch (NoSuchElementException nsee)
        {
            throw new NoSuchElementException("No more word");
        }
    }
    
    public String getString()
    {
        // Empty until the phrase is built; afterwards it holds the whole phrase until init or
        // cleanUp.
        return (stringBuffer_.toString());
    }
    
    public boolean needWordProcessing()
    {
        return (false);
    }
    
    public boolean isWordTokenizer()
    {
        return (false);
    }

	public boolean needStrictGrouping() 
	{
        return true;
    }
    
    public boolean needAllClusters()
    {
        return (false);
    }
    
    public Comparator getClusterComparator()
    {
    	try
        {
            // The service is looked up again on every call, and a lookup failure is rethrown as
            // WrapperRuntimeException.
            IDfClient lclClient = ((IDfClientX)new DfClientX()).getLocalClient(); 
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();  
            IClusterManager clusterSBO = (IClusterManager)lclClient.newService(IClusterManager.class.getName(), sessionManager); 

            return (clusterSBO.getTokenizerFactory().createNumberTokenizer().getClusterComparator());
        }
        catch (DfServiceException dfse)
        {
            throw new WrapperRuntimeException(dfse); 
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }
    
    //////////////////////////////////////////////////////////
    //
    // Subclasses
    //
    //////////////////////////////////////////////////////////
    
    private static class WordDescriptionImpl implements IWordDescription
    {
        private String string_;
        private int startIndex_;
        private int endIndex_;
        private int status_;

        private WordDescriptionImpl(String string, int startIndex, int endIndex, int status)
        {
            setString(string);
            setStartIndex(startIndex);
            setEndIndex(endIndex);
            setStatus(status);
        }

        public String getString()
        {
            return (string_);
        }

        public void setString(String string)
        {
            if (string == null)
            {
                throw new IllegalArgumentException("The word must not be null");
            }

            string_ = string;
        }

        public int getStartIndex()
        {
            return (startIndex_);
        }

        public void setStartIndex(int index)
        {
            // Zero passes; only negative indices are rejected.
            if (index < 0)
            {
                throw new IllegalArgumentException("The index must be positive");
            }

            startIndex_ = index;
        }

        public int getEndIndex()
        {
            return (endIndex_);
        }

        public void setEndIndex(int index)
        {
            if (index < 0)
            {
                throw new IllegalArgumentException("The index must be positive");
            }

            endIndex_ = index;
        }

        public int getStatus()
        {
            return (status_);
        }

        public void setStatus(int status)
        {
            status_ = status;
        }
    }
    
    private Iterator extractPhrase()
    {
        // Used to create ranges
        long scaleFactor = 5;
        int multiplier = 2;
        int switchCounter = 0;

        if (phraseIndex_ >= 1)
        {
            morePhrases_ = false;

            return (null);
        }

        wordList_.clear();

        // Create the ranges for the specified number
        List<String> ranges = new ArrayList<String>(20);
        // The cast drops the fraction toward zero, so 1.5 gives 1.
        long numberLong = (long) number_;
        
        if (allowDecimalPrecision_ && (number_ != numberLong))
        {
            // Added first, so the reversal below makes it the last word; e.g. 1.5 with suffix "MB"
            // gives "1.5MB" followed by "1MB".
            ranges.add(Float.toString(number_) + (m_suffix != null ? m_suffix : ""));
        }

        ranges.add(Long.toString(numberLong) + (m_suffix != null ? m_suffix : ""));

        while (scaleFactor <= maxValue_)
        {
            // Integer division rounds a positive number down to the start of its bucket; e.g. 1234
            // gives 1230-1234, 1230-1239, 1200-1249, 1200-1299, 1000-1499, 1000-1999, 0-4999 and
            // so on up to 0-999999.
            long lower = (numberLong / scaleFactor) * scaleFactor;
            long upper = lower + scaleFactor - 1;

            ranges.add(lower + "-" + upper + (m_suffix != null ? m_suffix : ""));

            // Increase scale factor
            switch (switchCounter)
            {
                case 1:
                    multiplier = 5;
                    switchCounter = 0;
                    break;

                default:
                    multiplier = 2;
                    switchCounter++;
            }

            // The multiplier alternates between 2 and 5, starting with 2, so the widths run 5, 10,
            // 50, 100, 500, 1000 and onward.
            scaleFactor = scaleFactor * multiplier;
        }

        // Create the phrase from the ranges and their word descriptions
        int status = 1;
        int rangesCount = ranges.size();

        // Walking backwards puts the widest range first and the exact number last, separated by
        // single spaces.
        for (int i = rangesCount-1; i >=0; i--)
        {
            String range = ranges.get(i);

            if (stringBuffer_.length() > 0)
            {
                stringBuffer_.append(' ');
            }

            int startIndex = stringBuffer_.length();
            int n = startIndex + range.length();

            // The end index is exclusive, start plus word length, and every word gets status 1.
            IWordDescription wordDesc = new WordDescriptionImpl(range, startIndex, n, status);
            wordList_.add(wordDesc);
            stringBuffer_.append(range);
        }

        phraseIndex_++;

        return wordList_.iterator();
    }
}
