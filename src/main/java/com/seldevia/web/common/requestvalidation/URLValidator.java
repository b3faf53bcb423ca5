package com.seldevia.web.common.requestvalidation;

import com.seldevia.web.util.TrustedDomainUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Validator used to check to make sure that an URL is within the applicable URL domain all must be safe.
 */
public final class URLValidator implements IRequestParameterValidator
{
    /**
     * Depends on the request bound in RequestValidationUtil.validateRequest; outside that call
     * getHttpRequest returns null and this throws NullPointerException. The value passes only if
     * TrustedDomainUtil allows redirecting to it from this server name.
     */
    public boolean validate(String parameterName, String parameterValue)
    {
        HttpServletRequest servletRequest = RequestValidationUtil.getHttpRequest();
        return TrustedDomainUtil.canRedirect(servletRequest.getServerName(), parameterValue);
    }
}
