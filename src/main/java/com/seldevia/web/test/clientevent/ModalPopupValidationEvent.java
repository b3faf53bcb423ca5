package com.seldevia.web.test.clientevent;

/**
 * Provides the functionality to validate whether a modal popup was expected.
 */
public class ModalPopupValidationEvent extends ClientEvent
{
    /**
     * Returns JavaScript for the constructed client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        StringBuffer buffer = new StringBuffer();


        // Reports a client-side failure when the window is not a modal popup; it emits nothing on
        // success.
        buffer.append("if (!isModalPopup())").append("{")
                .append("   wdkTestAutomationClientSideFailureHandler('Modal popup expected but this is not a modal popup window.', window.location, '???');")
                .append("}");

        return buffer.toString();
    }
}
