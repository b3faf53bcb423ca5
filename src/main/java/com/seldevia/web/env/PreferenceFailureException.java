package com.seldevia.web.env;

/**
 * Exception thrown when there is failure in saving or retrieving portlet preference.
 *
 */

public class PreferenceFailureException extends Exception
{

}
