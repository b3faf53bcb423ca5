/*
 * Accepts a null or blank parameter, or a single numeric token read by Scanner; invalid values are
 * logged through Trace with a new exception and rejected.
 */
package com.seldevia.web.common.requestvalidation;

import com.seldevia.web.form.Trace;

import java.util.Scanner;

public class NumberWithNullAllowedValidator implements IRequestParameterValidator 
{
	public boolean validate(String strName, String strValue) {
		
		 if (strValue != null && !strValue.trim().equals("")) {
			 boolean valid = true;
			 Scanner sc = new Scanner(strValue);
			 try {
				 // accepts a hexadecimal long or a decimal integer as the only token
				 valid = (sc.hasNextLong(16) || sc.hasNextBigInteger());
				 // The first token is consumed so hasNext can catch a second one, rejecting input
				 // such as "12 34".
				 sc.next();				 
				 if (sc.hasNext())
					 valid = false;
			 }
		     finally {
			     sc.close();
			 }
			 
			 if (!valid) {
				Trace.error("Invalid value for request parameter '" + strName + "': " + strValue, new IllegalArgumentException());
			 }
			 return valid;
	     }
		 return true;
	}
}
