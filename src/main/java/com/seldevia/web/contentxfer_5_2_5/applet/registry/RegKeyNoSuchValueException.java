/*
 * Signals a missing registry value under E_REG_NO_SUCH_VALUE, so Registry can catch this type
 * alone and treat an absent array size as no array yet.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

public class RegKeyNoSuchValueException
    extends RegKeyException
{
    RegKeyNoSuchValueException()
    {
        this(null);
    }

    RegKeyNoSuchValueException(String strValueName)
    {
        super(E_REG_NO_SUCH_VALUE, strValueName);
    }

    RegKeyNoSuchValueException(String strValueName, String strMethodName)
    {
        super(E_REG_NO_SUCH_VALUE, strValueName, strMethodName == null ? null : ": " + strMethodName);
    }
}
