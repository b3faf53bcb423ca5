package com.seldevia.web.common.requestvalidation;

/**
 * A validator used to make sure a string valid does NOT contain
 * any characters that can be used for cross site scripting.
 */
public class NonXssStringValidator extends RegularExpressionValidator
{
	/**
	 * The whole value must avoid the characters < > " ' ( ) % ; +, and the empty string matches.
	 */
	private static String s_strExpression = "^([^<>\"')(%;+]*)$";

	public NonXssStringValidator()
	{
		super(s_strExpression);
	}

}
