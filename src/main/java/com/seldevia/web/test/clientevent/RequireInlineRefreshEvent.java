package com.seldevia.web.test.clientevent;

/**
 * Provides the functionality to report a failure when a full refresh occurs in place of an expected inline refresh.
 */
public class RequireInlineRefreshEvent extends ClientEvent
{
    /**
     * Returns JavaScript for the client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        StringBuffer buffer = new StringBuffer();

        // The existing handler is saved first so AllowNonInlineRefreshEvent can restore it. Until
        // then, any full page unload reports a failure.
        buffer.append("var s_existingOnUnloadHandler = window.onunload;");
        buffer.append("window.onunload = function ()");
        buffer.append("{");
        buffer.append("   wdkTestAutomationClientSideFailureHandler('Inline Refresh is ")
                .append("expected but a Full Refresh has occured.', window.location, '???');");
        buffer.append("};");
        return buffer.toString();
    }
}
