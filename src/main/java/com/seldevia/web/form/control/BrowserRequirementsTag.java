/*
 * Writes a script call to the client-side checkBrowserEx function, passing the supported browser
 * versions and six configured messages. Each message is read from configuration under a fixed key.
 * The versions key is built from the detected platform and browser names. Each value is quoted and
 * escaped, and a value that is missing becomes a JavaScript null.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class BrowserRequirementsTag extends ControlTag
{

    public BrowserRequirementsTag()
    {
    }

    protected Class getControlClass()
    {
        return BrowserRequirements.class;
    }

    protected void renderEnd(JspWriter out)
        throws IOException
    {
        IConfigLookup cl = ConfigService.getConfigLookup();
        Context ctx = new Context();
        ClientInfo ci = ClientInfoService.getInfo();
        // Any of these lookups may return null; renderArgument then writes the literal null in
        // place of a quoted string.
        String sWarningMsg = cl.lookupString("application.browserrequirements.warningmsg", ctx);
        String sUnsupportedPlatformMsg = cl.lookupString("application.browserrequirements.unsupportedplatformmsg", ctx);
        String sUnsupportedBrowserMsg = cl.lookupString("application.browserrequirements.unsupportedbrowsermsg", ctx);
        String sJavaDisabledMsg = cl.lookupString("application.browserrequirements.javadisabledmsg", ctx);
        String sBrowserVersionMsg = cl.lookupString("application.browserrequirements.browserversionmsg", ctx);
        String sSoftwareInstallMsg = cl.lookupString("application.browserrequirements.softwareinstallmsg", ctx);
        String sSupportedVersions = null;
        String sPlatform = null;
        // The checks run in order and the first match wins; a platform that matches none of them
        // leaves sPlatform null, and no versions lookup is made.
        if(ci.isPlatform(com.seldevia.web.common.ClientInfo.WIN))
            sPlatform = "windows";
        else
        if(ci.isPlatform(com.seldevia.web.common.ClientInfo.MACOS))
            sPlatform = "macintosh";
        else
        if(ci.isPlatform(com.seldevia.web.common.ClientInfo.UNIX))
            sPlatform = "unix";
        String sBrowser = null;
        if(ci.isBrowser(com.seldevia.web.common.ClientInfo.MSIE))
            sBrowser = "ie";
        else
        if(ci.isBrowser(com.seldevia.web.common.ClientInfo.NETSCAPE))
            sBrowser = "netscape";
        else
        if(ci.isBrowser(com.seldevia.web.common.ClientInfo.FIREFOX))
            sBrowser = "firefox";
        else
        if(ci.isBrowser(com.seldevia.web.common.ClientInfo.MOZILLA))
            sBrowser = "mozilla";
        else
        if(ci.isBrowser(com.seldevia.web.common.ClientInfo.SAFARI))
            sBrowser = "safari";
        if(sPlatform != null)
        {
            // For example, Windows with Firefox reads
            // "application.browserrequirements.windows.firefoxversions". A missing key becomes an
            // empty string, so a known platform always passes '' or a value, never null.
            sSupportedVersions = cl.lookupString("application.browserrequirements." + sPlatform + "." + sBrowser + "versions", ctx);
            if(sSupportedVersions == null)
                sSupportedVersions = "";
        }
        out.print("<script type=\"text/javascript\">checkBrowserEx(");
        renderArgument(sSupportedVersions, true, out);
        renderArgument(sWarningMsg, false, out);
        renderArgument(sUnsupportedPlatformMsg, false, out);
        renderArgument(sUnsupportedBrowserMsg, false, out);
        renderArgument(sJavaDisabledMsg, false, out);
        renderArgument(sBrowserVersionMsg, false, out);
        renderArgument(sSoftwareInstallMsg, false, out);
        out.print(");</script>");
    }

    /**
     * Writes a comma before every argument except the first. A non-null argument goes through
     * StringUtil.escape with the single-quote character and is then wrapped in single quotes.
     */
    private void renderArgument(String sArg, boolean first, JspWriter out)
        throws IOException
    {
        if(!first)
            out.print(",");
        if(sArg == null)
            out.print("null");
        else
        {
            out.print("'");
            out.print(StringUtil.escape(sArg, '\''));
            out.print("'");
        }
    }
}
