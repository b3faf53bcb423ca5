/*
 * Checks incoming request parameters against validators named in application configuration.
 * validateRequest returns true at once when the enabled flag is off, otherwise walks each
 * configured entry, runs its validator on every non-blank value of that parameter and returns
 * false on the first rejection. The enabled flag and the entry list are each read from
 * configuration on first use and cached in static fields behind synchronized getters. While a
 * validator runs, the request is bound to the current thread so validators can fetch it with
 * getHttpRequest.
 */
package com.seldevia.web.common.requestvalidation;

import com.seldevia.web.common.ThreadLocalVariable;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility to provide request validation support.
 */
public final class RequestValidationUtil
{
    /**
     * Null until isRequestValidationEnabled first reads configuration; afterwards the cached value
     * is used for the life of the class.
     */
    private static Boolean s_bRequestValidationEnabled = null;
    /**
     * ValidationEntry objects in configuration order, filled on the first getRequestValidationList
     * call.
     */
    private static List s_listRequestValidations = null;
    /**
     * Holds the request being validated on each thread, so validators such as URLValidator can
     * reach it through getHttpRequest while validate runs.
     */
    private static final ThreadLocalVariable s_request = new ThreadLocalVariable("RequestValidationUtil");

    /**
     * Validates the request parameters against the configured validators.
     * @param request   The http request to be validated.
     */
    public static final boolean validateRequest(HttpServletRequest request)
    {
        if (! isRequestValidationEnabled())
        {
            return true;
        }
        // A null request or one with no parameters passes without loading the validation list.
        if ((request != null) && request.getParameterNames().hasMoreElements())
        {
            List listValidations = getRequestValidationList();
            // Only configured parameter names are checked; other parameters in the request pass
            // unchecked.
            for (int i=0; i < listValidations.size(); i++)
            {
                ValidationEntry validation = (ValidationEntry)listValidations.get(i);
                String parameterName = validation.getParamName();

                String[] parameterValues = request.getParameterValues(parameterName);
                if ((parameterValues == null) || (parameterValues.length == 0))
                {
                    continue;
                }
                IRequestParameterValidator validator = validation.getValidator();
                for (int k = 0; k < parameterValues.length; k++)
                {
                    String sParameterValue = parameterValues[k];
                    // Blank values such as "   " are skipped, so they pass any validator.
                    if (sParameterValue == null || sParameterValue.trim().length() <= 0)
                        continue;
                    // Each value is URL-decoded once more before checking, so percent-encoded
                    // characters are tested in decoded form. A value that is not valid
                    // percent-encoding is checked as supplied.
                    String value;
                    try
                    {
                        // The one-argument decode uses the platform default charset and also turns
                        // "+" into a space.
                        value = URLDecoder.decode(parameterValues[k]);
                    }
                    catch (IllegalArgumentException iaex)
                    {
                        value = parameterValues[k];
                    }

                    try
                    {
                        // The binding is set per value and cleared in finally, so it is released
                        // even when the validator throws or the early return false runs, and a
                        // pooled thread never carries this request into a later one.
                        bindHttpRequest(request);
                        if (! validator.validate(parameterName, value))
                        {
                            // Wrong bad request values found, immediately fail.
                            return false;
                        }
                    }
                    finally
                    {
                        releaseHttpRequest();
                    }
                }
            }
        }
        return true;
    }

    static void bindHttpRequest(HttpServletRequest request)
    {
        s_request.setThreadValue(request);
    }

    /**
     * Returns the request bound by validateRequest on this thread, or null after
     * releaseHttpRequest.
     */
    static HttpServletRequest getHttpRequest()
    {
        return (HttpServletRequest)s_request.getThreadValue();
    }

    static void releaseHttpRequest()
    {
        s_request.setThreadValue(null);
    }

    /**
     * Synchronized so concurrent first requests read the flag from configuration only once.
     */
    private static synchronized boolean isRequestValidationEnabled()
    {
        // Boolean.valueOf gives true only for "true" in any letter case; a missing or other value
        // disables validation.
        if (s_bRequestValidationEnabled == null)
        {
            Context configContext = new Context();
            s_bRequestValidationEnabled = Boolean.valueOf(ConfigService.getConfigLookup().lookupString(
                "application.requestvalidation.enabled", configContext));
        }
        return s_bRequestValidationEnabled.booleanValue();
    }

    private static synchronized List getRequestValidationList()
    {
        // If loading throws, the field stays null and the next call retries the load.
        if (s_listRequestValidations == null)
        {
            s_listRequestValidations = getValidationList();
        }
        return s_listRequestValidations;
    }

    /**
     * Loads the request validation entries from the app.xml file.
     * @return  A not-null list of validation entries.
     */
    private static List getValidationList()
    {
        List listValidations = new ArrayList(16);
        Context configContext = new Context();

        IConfigElement requestValidations =
            ConfigService.getConfigLookup().lookupElement("application.requestvalidation.parameters", configContext);
        // With no parameters element the list is empty and every request passes.
        if(requestValidations == null)
        {
        	return listValidations;
        }
        for(Iterator iter = requestValidations.getChildElements("parameter"); iter.hasNext();)
        {
            IConfigElement elementParam = (IConfigElement)iter.next();
            String name = elementParam.getChildValue("name");
            if (name == null || name.length() == 0)
            {
                throw new WrapperRuntimeException("No parameter name specified for this validation entry in app.xml file: " + name);
            }
            IRequestParameterValidator validator = null;

            // Sources are tried in order validator class, then regexp, then datatype; an entry
            // giving both regexp and datatype uses only the regexp.
            String element = elementParam.getChildValue("validator");
            if (element != null && element.length() > 0)
            {
                validator = newValidatorInstance(element);
            }
            else
            {
                element = elementParam.getChildValue("regexp");
                if (element != null && element.length() > 0)
                {
                    validator = new RegularExpressionValidator(element);
                }
                else
                {
                    String datatype = elementParam.getChildValue("datatype");
                    if (datatype == null || datatype.length() <= 0)
                    {
                        throw new WrapperRuntimeException("No proper information on validation specified for this request parameter in app.xml file: " + name);
                    }
                    // Datatype is matched ignoring case, so "LONG" works; any other datatype, like
                    // a missing one, aborts loading with WrapperRuntimeException.
                    if (datatype.equalsIgnoreCase("Integer"))
                    {
                        validator = new IntegerStringValidator();
                    }
                    else if (datatype.equalsIgnoreCase("Long"))
                    {
                        validator = new LongStringValidator();
                    }
                    else
                    {
                        throw new WrapperRuntimeException("No proper information on validation specified for this request parameter in app.xml file: " + name);
                    }
                }
            }
            listValidations.add(new ValidationEntry(name, validator));
        }

        return listValidations;
    }

    private static IRequestParameterValidator newValidatorInstance(String sClassName)
    {
        IRequestParameterValidator validator = null;
        try
        {
            // The class is loaded by name and built through its no-argument constructor; each
            // checked failure is rethrown as WrapperRuntimeException.
            Class clazz = Class.forName(sClassName);
            validator = (IRequestParameterValidator)clazz.newInstance();
        }
        catch (ClassNotFoundException cnfex)
        {
            throw new WrapperRuntimeException(cnfex.getMessage(), cnfex);
        }
        catch (IllegalAccessException ilaccex)
        {
            throw new WrapperRuntimeException(ilaccex.getMessage(), ilaccex);
        }
        catch (InstantiationException ilaccex)
        {
            throw new WrapperRuntimeException(ilaccex.getMessage(), ilaccex);
        }
        return validator;
    }

    /**
     * Pairs a parameter name with its validator; both are set once in the constructor.
     */
    private static class ValidationEntry
    {
        private String m_paramName = null;
        private IRequestParameterValidator m_validator = null;

        ValidationEntry(String paramName, IRequestParameterValidator validator)
        {
            m_paramName = paramName;
            m_validator = validator;
        }

        private String getParamName()
        {
            return m_paramName;
        }

        private IRequestParameterValidator getValidator()
        {
            return m_validator;
        }
    }
}
