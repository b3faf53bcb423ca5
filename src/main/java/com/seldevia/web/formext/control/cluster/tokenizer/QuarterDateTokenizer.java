/*
 * Turns a timestamp given in milliseconds into a label made of the year and the localized name of
 * its quarter, and hands that one string to a null tokenizer from the cluster manager service. The
 * constructor creates the calendar and looks up the service through the HTTP-bound session
 * manager. init runs convert and then the wrapped tokenizer, while all other methods forward to
 * it, with the cluster comparator reversed. The Quarter enum maps a month to one of four resource
 * keys, which the bundle resolves in the current locale.
 */
package com.seldevia.web.formext.control.cluster.tokenizer;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.cluster.IClusterManager;
import com.seldevia.services.cluster.ITokenizer;
import com.seldevia.services.cluster.IWordDescription;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

public class QuarterDateTokenizer implements ITokenizer 
{

	private ITokenizer m_tokenizer;
	/**
	 * Each instance loads its own bundle; the reference to DATE_TOKENIZER_NLS_PROP_FILE, declared
	 * below, compiles because that field is a compile-time constant.
	 */
	private final NlsResourceBundle s_tokenizerResourceBundle = new NlsResourceBundle(DATE_TOKENIZER_NLS_PROP_FILE);
	private static final String DATE_TOKENIZER_NLS_PROP_FILE = "com.seldevia.web.formext.control.cluster.tokenizer.DateTokenizerNlsProp";
    /**
     * Reused by every convert call, which overwrites its time, so one instance must not convert
     * from several threads at once.
     */
    private Calendar m_calendarInstance;
    private static final String SEPARATOR = " ";

    private enum Quarter
    {
    	
        Q1, Q2, Q3, Q4;

    	
    	/**
    	 * Each key is "MSG_Q" plus the quarter number, e.g. Q3 gives "MSG_Q3"; the default branch
    	 * is not reached for any of the four constants.
    	 */
    	private static String getNlsId(Quarter quarter)
    	{
            switch(quarter)
            {
				case Q1:			
					return "MSG_Q" + 1;
					
				case Q2:			
					return "MSG_Q" + 2;
					
				case Q3:			
					return "MSG_Q" + 3;
					
				case Q4:			
					return "MSG_Q" + 4;

				default :  
				    return null;
            }    		
    	}
    	
    }
	
    public QuarterDateTokenizer()
    {
        m_calendarInstance = GregorianCalendar.getInstance();

        try 
        {
            IDfClientX clientX = new DfClientX();

            IDfClient lclClient = clientX.getLocalClient();

            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();

            m_tokenizer = ((IClusterManager)lclClient.newService("com.seldevia.services.cluster.IClusterManager", sessionManager)).getTokenizerFactory().createNullTokenizer(false);
        }
        catch(DfServiceException dfse) 
        {
            // A failed service lookup gets its own message; any other DfException is wrapped as
            // is.
            throw new WrapperRuntimeException("Clustering SBO not found", dfse); 
        } 
        catch(DfException dfe) 
        {
            throw new WrapperRuntimeException(dfe);
        }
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

        String canonicalDate = convert(value);
        m_tokenizer.init(canonicalDate);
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

    private String convert(String millis)
    {
    	
        // millis must be a decimal count of milliseconds. Anything else throws NumberFormatException,
        // and nothing catches it.
        Date dteDate = new Date(Long.parseLong(millis));

        m_calendarInstance.setTime(dteDate);

        // Year and month are read in the calendar's default time zone, so a timestamp near
        // midnight at a year or quarter boundary can fall on either side depending on the server
        // zone.
        String strYear = String.valueOf(m_calendarInstance.get(Calendar.YEAR));

        // Example: "0" is 1 January 1970 in UTC, month 0, so Q1, giving "1970", a space, and then
        // the text stored under "MSG_Q1" for the current locale.
        String strQuarter = strYear + SEPARATOR + s_tokenizerResourceBundle.getString(Quarter.getNlsId(getQuarter(m_calendarInstance.get(Calendar.MONTH))),LocaleService.getLocale());
        return strQuarter;
    }

    private static Quarter getQuarter(int monthOfTheYear)
    {
    	
        // Calendar.MONTH counts from 0, so January to March (0 to 2) is Q1 and October to December
        // (9 to 11) is Q4.
        switch(monthOfTheYear)
        {
        case 0:
        case 1:
        case 2:
            return Quarter.Q1;

        case 3:
        case 4:
        case 5:
            return Quarter.Q2;

        case 6:
        case 7:
        case 8:
            return Quarter.Q3;

        case 9:
        case 10:
        case 11:
            return Quarter.Q4;
        }
        
        // Reached only for a month outside 0 to 11; passing that null to getNlsId would throw in
        // its switch.
        return null;

    }
}
