package com.seldevia.web.util;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.Trace;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public class InputMaskUtil
{

	private static int LITERAL_SENTINEL = 0x80;

	/**
	 * the main method to decide whether a char can be inserted or not
	 * according to its locale, mask and position
	 * built on top of the static methods below 
	 * @param position index in mask string (and thus in the text string)
	 * of the char to be inserted
	 * @param charToBeValidated char to be validated
	 * @param mask the mask string (in the internal representation form)
	 * @param allowMaskSpace true if the space char can be inserted
	 * at a non-literal position
	 * @return true if it's valid
	 */
	public static boolean isCharValid(
			int position,
			char charToBeValidated,
			String mask,			
			boolean allowMaskSpace)
	{
		boolean isValid = false;
		if( position>= mask.length() || position < 0 )
			return false;
		char charMask = mask.charAt(position);
		if(isLiteralChar(charMask))//isLiteral			
		{
			if( charToBeValidated == charMask )
				isValid = true;
			else
				isValid = false;				
		}
		else
		{
			if(allowMaskSpace==true &&
				charToBeValidated==' ')
			return true;
			char antiLiteral = (char)(charMask-LITERAL_SENTINEL);
			switch(antiLiteral)
			{				
				case '#':
					if( charToBeValidated>='0' && 
						charToBeValidated<='9'	)
					{
						isValid=true;
					}
					else isValid = false;
						break;
				case 'L':
					if( charToBeValidated>='a' && 
						charToBeValidated<='z')
					{
						isValid=true;
					}
					else isValid=false;
						
					break;
				case 'U':
					if( charToBeValidated>='A' &&
						charToBeValidated<='Z')
					{
						isValid=true;
					}
					else isValid=false;
					break;
				case 'A':
					if( (charToBeValidated>='a' && charToBeValidated<='z') ||
						(charToBeValidated>='A' && charToBeValidated<='Z') ||
						(charToBeValidated>='0' && charToBeValidated<='9')		)
					{
						isValid=true;
					}
					else isValid=false;
					break;
				case '&':
					if( (charToBeValidated<'\0' && charToBeValidated>'\u0080' ))
					{
						isValid= false;
					}
					else  isValid= true;
					break;
				case '?':
					if( (charToBeValidated>='a' && charToBeValidated<='z') ||
						(charToBeValidated>='A' && charToBeValidated<='Z')		)
					{
						isValid= true;
					}
					else  isValid= false;
					break;				
			}
		}
		return isValid;
	}	
		
	/**
	 * check the given char is a decimal separator or not
	 * according to the locale instance
	 * @param result char to be checked
	 * @return true if it is
	 */
	public static boolean isDecimalSeparatorChar(char result)
	{		
		return ( result==(
			new DecimalFormatSymbols(LocaleService.getLocale()) )
			.getDecimalSeparator() );
	}

	public static boolean isLiteralChar(char result)
	{
		return result<LITERAL_SENTINEL;
	}

	public static boolean isNumericMaskChar(char result)
	{				
		return ((( char)(result-LITERAL_SENTINEL))=='#');
	}
	
	/** 
	 * validate if it is a mask char (before conversion to the internal form)
	 * @param maskChar
	 * @return true if it is
	 */	
	public static boolean isMaskChar(char maskChar)
	{
		if(maskChar==(char)'\u0000')
			return false;
		boolean isMaskChar=false;
		switch(maskChar)
		{
		case '#':
		case 'L':
		case 'U':
		case 'A':
		case '&':
		case '?':
			isMaskChar=true;
			break;
		}
		return isMaskChar;
	}

	/**
	 * change the mask string passed in to the format we can use 
	 * @param maskString the mask string from the strong type of the docbase attribute
	 * @return the mask in the internal representation form
	 */
	public static String parseMaskString(String maskString)
	{
		// '#'	: digit, must have 
		// '?'	: letter, optional 
		// 'A'	: alphanumeric, must have 
		// 'U'	: letter upper case 
		// 'L'	: letter lower case 
		//  '&'	: any character 

		boolean esc=false;
		String strFormat = "";

		int length=maskString.length();
		StringBuffer strFormatBuff = new StringBuffer();
		for(int i=0;i<length;i++)
		{
			if(!isMaskChar(maskString.charAt(i))&&!esc)
			{
				if((maskString.charAt(i))=='\\')
				{
					esc=true;
				}
				else
				{
					strFormatBuff.append(maskString.charAt(i));
				}
			}
			else if(esc)
			{
				strFormatBuff.append(maskString.charAt(i));
				esc=false;
			}
			else
			{
				strFormatBuff.append((char)(maskString.charAt(i)+ LITERAL_SENTINEL));
			}
		}
		strFormat += strFormatBuff.toString();
		return strFormat;		
	}
	
	/** 
	 * this function takes a mask and a value string. It merges them into one 
	 * that fills in literal characers from the mask into the value string.
	 * return the complete string, unless the value's length+literal's length
	 * is not equal to the mask's length.
	 * @param mask - expects an internal mask format
	 * @param value - in datastore format
	 * @return the complete string
	 */
	public static String evaluateMaskAsNonDouble(
		String mask,
		String value)
	{
		String result = value;
		if(mask!=null&&mask.length()>0)
		{
			StringBuffer maskBuf = new StringBuffer(mask);
			StringBuffer valueusBuf = new StringBuffer(value);
			int maskLength = maskBuf.length();
			//throws out if the length of the unchanged value plus the literal number
			//is not equal to mask length
			int literalNum = 0;
			for(int i=0;i<maskLength;i++)
			{
				if(isLiteralChar(maskBuf.charAt(i)))
					literalNum++;
			}
			if( (valueusBuf.length()+literalNum) != maskBuf.length() )
				return value;				
			for(int i=0;i<maskLength;i++)
			{
				if( isLiteralChar(maskBuf.charAt(i)) )
				{
					valueusBuf.insert(i,maskBuf.charAt(i));
					valueusBuf.setLength(valueusBuf.length());
				}
			}
			// we have a full string now that ends with \0 for those values that aren't filled in
				//is there something which has not yet been filled in?
			String curValue = valueusBuf.toString();
			int curValueIndex = curValue.indexOf('\0');
			if(curValueIndex==-1)
				curValueIndex = curValue.length();
							
			for(int i=0;i<curValueIndex;i++)
			{					
			    //validate each char in nonliteral place
				if( !isLiteralChar(mask.charAt(i)) &&
					!isCharValid(i,curValue.charAt(i),mask,true))
				{						
					return curValue;
				}
			}

				//every char is filled in, so now strip the '\0's
			for(int i=0;i<maskLength;i++)
			{
				if(	!isLiteralChar(maskBuf.charAt(i)) &&
						valueusBuf.charAt(i)=='\u0000')
				{
					valueusBuf.setCharAt(i,' ');
				}
			}
			result = valueusBuf.toString();
		} // if(mask not empty ...
		return result;
	}
		
	/**
	 * Removes the mask's literal characters and the unfilled (space)
	 * positions from the value; characters beyond the mask length are kept.
	 * maskStr is the internal representation of the string.
	 */

	public static String stripOffLiteralCharAsNonDouble(
		String mask,
		String value)
	{
		String display = value;
		if(mask!=null&&mask.length()>0)
		{			
			int maskLen=mask.length();				
			StringBuffer valueusBuf = new StringBuffer(value);
			StringBuffer maskBuf = new StringBuffer(mask);
			StringBuffer result = new StringBuffer(maskLen);
			int i=0;	
			int len=value.length();
			for (; i< maskLen && len>i; i++)
			{	
			// skip literal positions and unfilled (space) positions
				if( (!isLiteralChar(maskBuf.charAt(i))) 
					&& valueusBuf.charAt(i)!=' ')
					result.append(valueusBuf.charAt(i));					
			}
			for (int j=i;j<value.length();j++)
				result.append(valueusBuf.charAt(j));
			display= result.toString();
		}
		return display;
	}	
		
	public static String stripOffLiteralCharAsDouble(
		String mask,
		String value)
	{
		String result = value;
		if(mask!=null&&mask.length()>0)
		{
			StringBuffer maskBuf = new StringBuffer(mask);
			StringBuffer valueusBuf = new StringBuffer(value);
			StringBuffer resultBuffer = new StringBuffer(value.length());
			int maskLength = maskBuf.length();
			int valueLength = value.length();
				
			int i=0;
				
			for (; i<maskLength && valueLength>i; i++)
			//For doubles, the value does not correspond to the shape of the mask.
			//The string between the known literal values is any length.
			//We strip the mask's literal characters other than the decimal separator.
				{
				if( !isLiteralChar(maskBuf.charAt(i)) )
				{
					resultBuffer.append(valueusBuf.charAt(i));
				}				
				else if(isDecimalSeparatorChar(maskBuf.charAt(i)))
				{
					resultBuffer.append(valueusBuf.charAt(i));
				}
			}
			for (int j=i; j< value.length(); j++)
				resultBuffer.append(valueusBuf.charAt(j));
			result= resultBuffer.toString();
		}
		return result;
	}
	
	private static int getFractionDigits(String mask, NumberFormat numFormat)
	{
		int fractionDigits = -1;
		String tempMask = converMaskToNumericString(mask);
		try{
			if(tempMask!=null&&tempMask.length()>=0)
			{
				// parsed only so that a mask that is not a number ends in the catch below
				numFormat.parse(tempMask);
	
				fractionDigits=0;
				int sepIndex = tempMask.indexOf(
					new DecimalFormatSymbols(LocaleService.getLocale()).getDecimalSeparator());
				if(sepIndex!=-1)
					fractionDigits = tempMask.length()-sepIndex-1;
			}
		} catch ( ParseException e ) {
			// mask could not be parsed as a number
			fractionDigits = -1;
			if (Trace.DOCBASEATTR )
				Trace.println("Exception in getFractionDigits(): " + e.getMessage() ); //$NON-NLS-1$
		}			
		return fractionDigits;
	}
	
	
	private static int getIntegerDigits(String mask, NumberFormat numFormat)
	{
		int integerDigits = -1;
		String tempMask = converMaskToNumericString(mask);
		try{
			if(tempMask!=null&&tempMask.length()>=0)
			{
				double curValue=  numFormat.parse(tempMask).doubleValue();
	
				integerDigits=1;
				while(curValue>=10)
				{				
					integerDigits++;					
					curValue = curValue/10;
				}
			// a single leading digit placeholder means
			// no mininum integer digits
				if(integerDigits==1 && isNumericMaskChar(mask.charAt(0)))
					integerDigits = 0;
			}
		} catch ( ParseException e ) {
			// mask could not be parsed as a number
			integerDigits = -1;
			if (Trace.DOCBASEATTR )
				Trace.println("Exception in getIntegerDigits(): " + e.getMessage() ); //$NON-NLS-1$
		}
		return integerDigits;	
	}		
	
	private static String completeNumericMask(String mask, String value)
	{
		StringBuffer maskBufMod = new StringBuffer(mask);
		StringBuffer result = new StringBuffer(value);
		boolean afterDecimal = false;
			for (int i=0; i < mask.length(); i++)
			{				
				if( isLiteralChar(maskBufMod.charAt(i))
					&& !isDecimalSeparatorChar(maskBufMod.charAt(i)) )
				{
					if(afterDecimal)
						result.append(maskBufMod.charAt(i));
					else
						result.insert(i,maskBufMod.charAt(i));
				}
				else if( isDecimalSeparatorChar(maskBufMod.charAt(i)) )
				{
					afterDecimal = true;					
				}
			}
		return result.toString();
	}
		
	private static String converMaskToNumericString(String mask)
	{
		StringBuffer maskBufMod = new StringBuffer(mask);
		StringBuffer tempmaskBuf = new StringBuffer(maskBufMod.length());
			// evaluate minimum digit.
			
			for (int i=0; i < mask.length(); i++) {
					if( isDecimalSeparatorChar(maskBufMod.charAt(i)))
						tempmaskBuf.append(maskBufMod.charAt(i));
					else if( isNumericMaskChar(maskBufMod.charAt(i)))
						tempmaskBuf.append("1");
											
			}

		return tempmaskBuf.toString();		
	}

	public static String evaluateMaskAsDouble(String mask, String value)
	{
		String result = value;
		try {	
			if( mask!=null
				&& mask.length()>0 )
			{	
				NumberFormat numFormat = NumberFormat.getInstance(LocaleService.getLocale());
				double curValue=  numFormat.parse(value).doubleValue();
			// evaluate minimum digits from the mask.
				int integerDigits = getIntegerDigits(mask, numFormat);		 
				if(integerDigits!=-1)
					numFormat.setMinimumIntegerDigits(integerDigits);
				
				int fractionDigits = getFractionDigits(mask, numFormat);
				if(fractionDigits!=-1)				
					numFormat.setMinimumFractionDigits(fractionDigits);
				
				result = 
					completeNumericMask(mask, numFormat.format(curValue));
			}
		} catch ( ParseException e ) {
			result = value;
			if (Trace.DOCBASEATTR )
				Trace.println("Exception in evalMaskAsDouble(): " + e.getMessage() ); //$NON-NLS-1$
			}
		return result;
	}
}
