package com.seldevia.web.form;

import java.util.Map;

/**
 * This is the Interface should implemented by the developer when handle
 * the inline server request prefs by anyone of the User Interface Controls.
 * <p/>
 * JavaScript code snippet generated will use the returned values of these
 * APIs for the proper run-time process.
 */
public interface IInlineRequestPreferences
{

    /**
     * Each constant's string is the matching JavaScript identifier that is written into generated
     * scripts.
     */
    public enum RequestType
    {
        PLAIN,
        HTML,
        XML,
        JSON,
        JAVASCRIPT;

        /**
         * This array is indexed by ordinal(), so its entries must stay in the same order as the
         * constants above. Adding a constant without adding an entry makes toString throw.
         */
        private final String m_strRequestTypes[] = {
                "InlineRequestType.PLAIN",
                "InlineRequestType.HTML",
                "InlineRequestType.XML",
                "InlineRequestType.JSON",
                "InlineRequestType.JAVASCRIPT"
        };

        @Override
        public String toString()
        {
            return m_strRequestTypes[ordinal()];
        }

    }

    ;

    /**
     * Only the type and the callback name are used. RenderUtils rejects prefs whose other getters
     * return non-null.
     */
    public RequestType getType();

    // Not Used Now
    public Boolean isAsync();

    // Not Used Now
    public Integer getTimeout();

    // Callback Function Name
    public String getCallbackName();

    // Not Used Now
    public String getErrorCallbackName();

    // Not Used Now
    public Map<String, Object> getParameters();

    // Not Used Now
    public Map<String, String> getHeaders();

    // Not Used Now
    public Map<String, String> getHtmlOptions();

}
