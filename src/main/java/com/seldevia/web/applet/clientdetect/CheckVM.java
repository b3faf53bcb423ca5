/*
 * Detects the Microsoft VM by trying to load a class from its security package and gives the
 * result as a boolean or a string.
 */
package com.seldevia.web.applet.clientdetect;

import java.applet.Applet;

public class CheckVM extends Applet
{
    public String getIsMicrosoftVm()
    {
        return String.valueOf(isMicrosoftVm());
    }

    public static boolean isMicrosoftVm()
    {
        boolean bRes = false;
        try
        {
            Class.forName("com.ms.security.PolicyEngine");
            bRes = true;
        }
        catch(java.lang.Throwable ngException)
        {
            bRes = false;
        }
        return bRes;
    }
}
