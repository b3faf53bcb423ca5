/*
 * Supplies a control's script variable name and the script declaring it.
 */
package com.seldevia.web.test.controlevent;

public abstract interface IControlVar
{
    public abstract String getName();

    public abstract String getDeclareScript();
}
