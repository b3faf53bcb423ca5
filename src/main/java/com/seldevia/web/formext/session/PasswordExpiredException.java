/*
 * Reports an expired password as a DfException whose message is set via setMessage.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;

public class PasswordExpiredException
        extends DfException
{
    public PasswordExpiredException(String sMsg)
    {
        setMessage(sMsg);
    }
}
