package com.seldevia.web.test.clientevent;

/**
 * Provides the functionality to allow a test case to over look a
 * full refresh in place of an expected inline refresh.
 */
public class AllowNonInlineRefreshEvent extends ClientEvent
{
    /**
     * Returns JavaScript for the client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
            StringBuffer jsBuf = new StringBuffer();
            // Restores the onunload handler saved by RequireInlineRefreshEvent, which removes its
            // full-refresh failure hook. The typeof test skips the restore when that event never
            // ran.
            jsBuf.append("   if (typeof(s_existingOnUnloadHandler) != \"undefined\" && s_existingOnUnloadHandler != null)");
            jsBuf.append("   {");
            jsBuf.append("      window.onunload = s_existingOnUnloadHandler;");
            jsBuf.append("   }");

            return jsBuf.toString();
    }
}
