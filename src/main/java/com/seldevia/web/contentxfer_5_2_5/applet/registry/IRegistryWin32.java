/*
 * Extends the registry contract with value type queries and expandable string values; these extra
 * methods declare plain Exception rather than RegKeyException.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

public interface IRegistryWin32 extends IRegistry
{
    /**
     * Constants 1 to 4, one for each value kind by name.
     */
    public static final int TYPE_STRING         = 1;
    public static final int TYPE__EXPAND_STRING = 2;
    public static final int TYPE_BINARY         = 3;
    public static final int TYPE_INT            = 4;

    public int getValueType(String strValueName) throws Exception;

    public String getExpandedStringValue(String strValueName) throws Exception;

    public void setExpandedStringValue(String strValueName, String strValue) throws Exception;

    public String expandString(String strInput) throws Exception;
}
