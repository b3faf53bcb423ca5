package com.seldevia.web.common.requestvalidation;

/**
 * The interface that request parameter validator should implement.
 * 
 */
public interface IRequestParameterValidator {
    /**
    *   Method that is called to validate a request parameter value.<br><br>
    * 
    *   @param strName      the parameter name
    *   @param strValue     the parameter value
    *   @return true if request value is valid, false otherwise
    */
    boolean validate(String strName, String strValue);
}
