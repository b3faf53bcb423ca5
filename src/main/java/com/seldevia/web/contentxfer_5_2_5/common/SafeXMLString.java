package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

/******************************************************************************
    * Utility functions for escaping and unescaping XML markup characters in strings.
    */      
public class SafeXMLString
{
    /**
     * Subtracted from a lowercase hex digit to get its uppercase form, e.g. 'a' (97) minus 32
     * gives 'A' (65).
     */
    private static final int caseDiff = ('a'-'A');
    
    /**
    * Encode the XML markup characters &amp;, &lt; and &gt; in the text
    * as hexadecimal character references (e.g. &#x26;), leaving all
    * other characters unchanged.
    * @param strText the String to encode.
    * @return strText encoded as a parseable XML string.
    */ 
	public static String encode( String strText )
	{
		String strString = strText;

        // Null and empty input are returned unchanged.
        if ((strText != null) && (strText.length() != 0)) {
            StringBuffer strEncoded = new StringBuffer(strText.length()+16);
            byte[] charAsBytes = null;
            int b, n;
            char c, hexChar;
            
            for (int i=0; i < strText.length(); i++) {
                c = strText.charAt(i);

                if ((c == '&') || (c == '<') || (c == '>')) {
                    // Encode XML markup chars
                
                    // convert the character to bytes using the java encoding mechanism
                    synchronized (s_byteBuffer) {
                    try {
                        // Goes through the shared static writer and buffer, so calls hold its
                        // lock. The buffer must be reset after every character.
                        s_byteWriter.write(c);
                        s_byteWriter.flush();
                    } catch (IOException ioex){
                        // A character that cannot be converted is dropped from the output, and the
                        // buffer is cleared so the next character starts clean.
                        s_byteBuffer.reset();
                        continue;
                    }
                    charAsBytes = s_byteBuffer.toByteArray();
                    
                    for (n=0;n < charAsBytes.length;n++) {
                        b = charAsBytes[n];
    
                        strEncoded.append( "&#x");
    
                        // Each byte becomes one reference with two uppercase hex digits, e.g. '&'
                        // gives 0x26, written as "&#x26;".
                        hexChar = Character.forDigit((b >> 4) & 0x0F, 16);
                        if (Character.isLetter(hexChar)) hexChar -= caseDiff;
                        strEncoded.append(hexChar);
                        
                        hexChar = Character.forDigit(b & 0x0F, 16);
                        if (Character.isLetter(hexChar)) hexChar -= caseDiff;
                        strEncoded.append(hexChar);
                        
                        strEncoded.append(";");
                    }
                    s_byteBuffer.reset();
                    }
                 } else {
                  	strEncoded.append(c);
                }   
            }
          
            strString = strEncoded.toString();
        }

		return strString;
	}

	/**
	 * Decode MarkUp characters and Character references in a 
	 * String containing MarkUp. 
	 * For example, 
	 * &amp;-&gt; will be decoded to &->.
	 * &#64; and &#x40; will be decoded to @.
	 * @param strXml The MarkUp String to decode.
	 * @return the decoded String
	 */    
    public static String decode( String strXml )
    {
		String result = strXml;

		String strEncoded = null;
		String strDecoded = null;
		String strDecodedToken = null;

		String strAmp = "&";
		// Throws NullPointerException on null input, unlike encode. A string with no '&' is
		// returned as is.
		int nAmpIndex = strXml.indexOf('&');

		int nToken = 0;
		if ( nAmpIndex >= 0 ){
			    StringBuffer resultBuffer = new StringBuffer(strXml.length());

                // Splitting on '&' drops the ampersands and merges runs of them, so each token
                // starts just after one. The ampersand is put back when the token turns out not to
                // be a reference.
                StringTokenizer tokenizer = new StringTokenizer(strXml,strAmp);
    
                while (tokenizer.hasMoreTokens()) {
                	String strToken = tokenizer.nextToken(); 
    
                	// lookup hashtable for mappings between entity ref and unicode
    				int pos = strToken.indexOf(';');
    				// Only a token with a ';' after at least one character can be a reference.
    				// "lt;x" yields "<x".
    				if ( pos > 0 ){
    					strEncoded = strToken.substring(0,pos);
    					strDecoded = (String)stringsToDecode.get(strEncoded);
    					if ( strDecoded == null ){
    						try {
    							// Numeric references start with '#', so the character at index 1
    							// tells hex ("#x40") from decimal ("#64"). Values above 0xFFFF are
    							// truncated by the char cast.
    							if ( strEncoded.length() > 2 ){
    								char c = strEncoded.charAt(1);
    								if ( c == 'x' ){
    									strDecoded = 
    										"" + ((char)Integer.parseInt(strEncoded.substring(2),16));
    								}else{
    									strDecoded = 
    										"" + ((char)Integer.parseInt(strEncoded.substring(1)));
    								}
    							}
    						}catch ( NumberFormatException nfe ){
    						}catch ( StringIndexOutOfBoundsException e ){								
    						}
    					}
    
    					if ( strDecoded != null ){
    						strDecodedToken = 
    							strDecoded + strToken.substring( pos + 1 );
    					}else{
    						// The first token comes from text before any '&' unless the string
    						// starts with '&'.
    						if ( precededByAmpersand( nAmpIndex, nToken ) ){
    							strDecodedToken = strAmp + strToken;
    						}else{
    							strDecodedToken = strToken;
    						}
    					}
    				}else{
    					if ( precededByAmpersand( nAmpIndex, nToken ) ){
    						strDecodedToken = strAmp + strToken;
    					}else{
    						strDecodedToken = strToken;
    					}
    				}
    				resultBuffer.append(strDecodedToken);
    
    				nToken++;
                }
                result = resultBuffer.toString();
            }
		return result;
    }




    /**
     * Returns a boolean to indicate whether or not a token was preceeded 
     * by an ampersand.
     *
     * @param nAmpIndex the index into a string at which the first ampersand occurs
     * @param nToken the count of tokens parsed so far
     */
	private static boolean precededByAmpersand( int nAmpIndex, int nToken ){
		// Every token after the first followed an ampersand. The first did only if the string
		// begins with '&'.
		boolean precededByAmpersand = false;

		if ( (nAmpIndex == 0) && (nToken==0) ){
			precededByAmpersand = true;
		}else if ( nToken > 0 ){
			precededByAmpersand = true;
		}
		return precededByAmpersand;
	}

	// map between String entity references and unicode String 
	private static Hashtable stringsToDecode = null;

	private static ByteArrayOutputStream s_byteBuffer;
    private static OutputStreamWriter s_byteWriter;
    static {
        s_byteBuffer = new ByteArrayOutputStream(10);
        s_byteWriter = new OutputStreamWriter(s_byteBuffer);
    }

	private static final String s_amp = "&";
	private static final String s_apos = "'";
	private static final String s_gt = ">";
	private static final String s_lt = "<";
	private static final String s_quot = "\"";
	private static final String se_s_amp = "amp";
	private static final String se_s_apos = "apos";
	private static final String se_s_gt = "gt";
	private static final String se_s_lt = "lt";
	private static final String se_s_quot = "quot";

	// put the entity references and their resolved unicode strings into 
	// a hashtable		
	static{
		// Only these five named entities are decoded by name; any other name falls through to
		// numeric parsing.
		stringsToDecode = new Hashtable();
		stringsToDecode.put( se_s_amp, s_amp );
		stringsToDecode.put( se_s_apos, s_apos );
		stringsToDecode.put( se_s_gt, s_gt );
		stringsToDecode.put( se_s_lt, s_lt );
		stringsToDecode.put( se_s_quot, s_quot );
	}    
}
