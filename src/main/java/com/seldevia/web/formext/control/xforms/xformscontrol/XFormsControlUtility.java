/*
 * Converts XForms control values between the XML schema date forms kept in the data model and the
 * locale-styled strings shown to the client, and back again. getValue and formatValueForClient
 * handle the model-to-client direction, and formatValueForServer handles the client-to-model
 * direction. Both directions split multi-valued controls on the control's delimiter and convert
 * each piece according to its datatype. Every conversion reads the date and time styles from
 * configuration through getDefaultDateType and getDefaultDateTimeType, so client display and
 * client parsing always use the same style.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.datamodel.util.DataUtility;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.xforms.Trace;
import com.seldevia.web.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.exolab.castor.types.DateTime;

/**
 * XForms Control's utility class.
 * used to convert data format between client and xforms data model
 */
public final class XFormsControlUtility
{
	/**
	 * Configured style names that are recognised, compared case-sensitively; any other value,
	 * including a missing one, falls back to DateFormat.MEDIUM.
	 */
	private
    static final String SHORT 						= "short";
	private
    static final String LONG 							= "long";
	private
    static final String FULL 							= "full";
	/**
	 * Configuration keys looked up on every date conversion, so a configuration change takes
	 * effect without any caching here.
	 */
	private
    static final String DEFALUT_DATE_TYPE_CONFIG 		= "datetimecontrolconfig.dateinput.default_type";
	private
    static final String DEFALUT_DATETIME_TYPE_CONFIG 	= "datetimecontrolconfig.datetime.default_type";


	/**
	 * Get value from XFormsElement
	 *    used to propagate value to client
	 */
	public static String getValue(AbstractFormControl xformsElement)
	{
		// Reads the model value, datatype and delimiter of the control to build the string shown
		// to the client.
		String value = xformsElement.getValue();

        String dataType = xformsElement.getDatatype();

        String delimiter = xformsElement.getDelimiter();

        if( delimiter != null && delimiter.length() > 0 )
        {

        	StringBuilder textBuffer = new StringBuilder();
        	// StringTokenizer treats each character of the delimiter as a separator and skips
        	// empty tokens, so "a,,b" with "," yields only a and b.
        	StringTokenizer tokenizer = new StringTokenizer(value, delimiter);

        	String formatedStr = "";
        	while( tokenizer.hasMoreTokens() )
        	{
        		formatedStr = formatValueForClient(tokenizer.nextToken(), dataType);
        		// Pieces that format to empty are dropped, and the delimiter is added only between
        		// kept pieces, so no leading or doubled delimiter appears.
        		if(formatedStr != null && formatedStr.length() != 0){
        			if(textBuffer.length() > 0){
        				textBuffer.append(delimiter);
        			}
            		textBuffer.append(formatedStr);
        		}
        	}
        	return textBuffer.toString();
        }
        else
        {
        	return formatValueForClient(value, dataType);
        }
	}

	public static String formatValueForClient(String value, String dataType){
        if(value == null || value.length() == 0){
            return "";
        }

    	// Only the "date" and "dateTime" datatypes are converted; any other datatype passes
    	// through unchanged.
    	if( "date".equals(dataType) )
    	{
            value = convertXMLDateToClient(value);
    	}
    	else if( "dateTime".equals(dataType) )
    	{
    		value = convertXMLDateTimeToClient(value);
    	}
    	
    	return value;
	}

	public static String convertXMLDateToClient(String xmlDateStr)
	{
		// The literal "nulldate" is shown as an empty field.
		if(xmlDateStr == null || "nulldate".equals(xmlDateStr))
    	{
    		return "";
    	}

		Date date = null;
		try{
			 date = new org.exolab.castor.types.Date(xmlDateStr).toDate();
			if(date == null)
			{
				return "";
			}
			DateFormat df = DateUtil.getDateFormat(getDefaultDateType());
			df.setTimeZone(TimeZone.getDefault()); //make the date string displayed is based on local timezone

			return df.format(date);
		}catch(Exception ex){
			// A value the model date type cannot parse is shown exactly as stored rather than
			// failing the render.
			return xmlDateStr;
		}
	}

	public static String convertXMLDateTimeToClient(String xmlDateTimeStr)
	{
	   	if(xmlDateTimeStr == null || "nulldate".equals(xmlDateTimeStr))
	   	{
	   		return "";
	   	}
	   	try {
	   	Date date = null;
	   	// A 'T' after the first character marks a full date-time; otherwise the string is parsed
	   	// as a date only, which still displays with the date-time style.
	   	if(xmlDateTimeStr.indexOf('T') > 0){
	   		//XML date time string, with 'T' as delimiter between date and time
	   		date = (new DateTime(xmlDateTimeStr)).toDate();
	   	}else{
	   		//XML date-only string, just use org.exolab.castor.types.Date
	   		date =(new org.exolab.castor.types.Date(xmlDateTimeStr)).toDate();
	   	}

	   	if(date == null)
	   	{
	   		return "";
	   	}

		return DateUtil.getDateTimeFormat(getDefaultDateType(), getDefaultDateTimeType()).format(date);
	   	}catch(Exception ex){
	   		return xmlDateTimeStr;
	   	}
	}

	public static String formatValueForServer(AbstractFormControl xformsElement, String value) throws XFormsException
	{
		// A null or empty value is returned as is without reading the control.
		if(value != null && value.length() > 0)
		{
			//handle datetime
			String dataType = xformsElement.getDatatype();

	        String delimiter = xformsElement.getDelimiter();
	        if( delimiter != null && delimiter.length() != 0)
	        {
				//string to string[]
				//string[] to string by using delimiter
				StringBuilder buf = new StringBuilder();
				//value.split uses a regular expression, so '|' is a special character that needs escaping before splitting
				String[] values = value.split(delimiter.indexOf('|')>=0?delimiter.replace("|", "\\|"):delimiter);
				for(String thisValue : values)
				{
					// The delimiter is added before every entry after the first that is not empty,
					// even when that entry converts to empty, so ["x", ""] becomes "x," while a
					// leading empty entry leaves nothing.
					if(buf.length() > 0)
					{
						buf.append(delimiter);
					}
					if( "date".equals(dataType) )
					{
						thisValue = convertClientDateToXML(thisValue);
					}
					else if( "dateTime".equals(dataType) )
					{
						thisValue = convertClientDateTimeToXML(thisValue);
					}
					
					//empty value check
					if (thisValue != null && thisValue.length() > 0)
					{
						buf.append(thisValue);
					}
				}
				value = buf.toString();
	        }
	        else
	        {
	        	if( "date".equals(dataType) )
				{
					value = convertClientDateToXML(value);
				}
				else if( "dateTime".equals(dataType) )
				{
					value = convertClientDateTimeToXML(value);
				}
	        }
		}

		return value;
	}

    public static String convertClientDateToXML(String clientDateStr)
    {
        try
        {
            DateFormat df = DateUtil.getDateFormat( getDefaultDateType() );

            //Use default timezone in date input box, because javascript is using default timezone
            df.setTimeZone(TimeZone.getDefault());
            // The parse is lenient, so an out-of-range day does not throw. For example, day 30 of
            // February rolls into March, and the check below catches it.
            Date date = df.parse(clientDateStr);

            // Parsing leniently turns an invalid date into a valid one, so the value is
            // re-formatted and compared with the client string to detect invalid dates.
            // A valid date is converted from the localized client format to "yyyy-MM-dd".
            
            //Check if the df.format(Date) is equal to clientDateStr, if not equal, return the original clientDateStr which is an invalid date		    
			if(!clientDateStr.equals(df.format(date)))
		    {
		    	    // An invalid date is handed back in its client form, so the model keeps what
		    	    // the user typed.
		    	    return clientDateStr;
		    }
		    //valid date - do date formatting in yyyy-MM-dd format 
		    else
		    {
                // save as local calendar date
                return new SimpleDateFormat("yyyy-MM-dd").format(date);
		    }
        }
        catch(ParseException e)
        {
            if(Trace.XFORMS)
            {
                Trace.println(e.getMessage());
            }
        }
        
        return clientDateStr;
    }
    
    public static String convertClientDateTimeToXML(String clientDateStr)
    {
        
        try
        {    
            // The date-time is parsed with the same configured styles used for display, then
            // written in GMT with a 'Z' suffix. Only a ParseException is handled here.
            Date date = DateUtil.getDateTimeFormat( getDefaultDateType(), getDefaultDateTimeType() )
                                .parse(clientDateStr);

            // save as GMT date
            return DataUtility.formatToGMTTimeZone(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");    
        }
        catch(ParseException e)
        {
            if(Trace.XFORMS)
            {
                Trace.println(e.getMessage());
            }
        }
        
        // An unparseable input is returned unchanged.
        return clientDateStr;
    }

    public static int getDefaultDateType()
    {
    	// MEDIUM is the result when the configured value is missing or is not short, long or full.
    	int nDefaultDateType = DateFormat.MEDIUM;
    	
    	String strDefaultDateType = ConfigService.getConfigLookup().lookupString(DEFALUT_DATE_TYPE_CONFIG, new Context());
		if(SHORT.equals(strDefaultDateType))
		{
			nDefaultDateType = DateFormat.SHORT;
		}
		else if(LONG.equals(strDefaultDateType))
		{
			nDefaultDateType = DateFormat.LONG;
		}
		else if(FULL.equals(strDefaultDateType))
		{
			nDefaultDateType = DateFormat.FULL;
		}
    	
    	
    	return nDefaultDateType;
    }
    
    public static int getDefaultDateTimeType()
    {
    	// The same mapping as getDefaultDateType is applied, but it is read from the date-time key
    	// and controls only the time part of date-time formats.
    	int nDefaultDateTimeType = DateFormat.MEDIUM;
    	
    	String strDefaultDateTimeType = ConfigService.getConfigLookup().lookupString(DEFALUT_DATETIME_TYPE_CONFIG, new Context());
		if(SHORT.equals(strDefaultDateTimeType))
		{
			nDefaultDateTimeType = DateFormat.SHORT;
		}
		else if(LONG.equals(strDefaultDateTimeType))
		{
			nDefaultDateTimeType = DateFormat.LONG;
		}
		else if(FULL.equals(strDefaultDateTimeType))
		{
			nDefaultDateTimeType = DateFormat.FULL;
		}
    	
    	
    	return nDefaultDateTimeType;
    }

}
