/*
 * Text control that carries a prompt string and two image buttons, Enter and Clear, created on
 * demand in the owning form. Request handling treats a submitted value equal to the prompt as
 * empty. The Enter button takes over the control's onclick handler each time it is fetched. Both
 * buttons are sized to the smallest height and width found among the four theme images.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.FileChecker;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;

import java.awt.Dimension;

import javax.servlet.jsp.PageContext;

/**
 * PromptedText control: a text box showing a prompt, with "Enter" and
 * "Clear" buttons.
 */
public class PromptedText extends Text {

    /**
     * Prompt text; when null or empty, no posted value is treated as the prompt.
     */
    private String m_strPrompt = null;

    public static final String EVENT_ONCLICK = "onclick";

    // image used for PromptedText
    private static final String s_strEnterOnImage = "images/promptedtext/btn_enter_on.gif";
    private static final String s_strEnterOffImage = "images/promptedtext/btn_enter_off.gif";
    private static final String s_strClearOnImage = "images/promptedtext/btn_clear_on.gif";
    private static final String s_strClearOffImage = "images/promptedtext/btn_clear_off.gif";

    /**
     * Fallback source for the button tooltips when the form defines no string of that name.
     */
    private static NlsResourceBundle m_nlsbundle = new NlsResourceBundle(
                "com.seldevia.web.form.control.PromptedTextNlsProp");

    /**
     * By default Enter triggers the control, and onclick is routed to onApply on the server.
     */
    public PromptedText() {
        setDefaultOnEnter(true);
        setEventHandler(EVENT_ONCLICK, "onApply", this);
        setRunAtClient(false);
    }

    public String[] getEventNames() {
        // Adds onclick to the inherited event names.
        return Util.concatarray(super.getEventNames(),
            new String[] { EVENT_ONCLICK });
    }

    /**
     * Returns the prompt of the PromptedText.
     *
     * @return PromptedText's prompt
     */
    public String getPrompt() {
        return m_strPrompt;
    }

    /**
     * Sets the prompt of the PromptedText.
     *
     * @param strPrompt
     *            PromptedText's prompt
     */
    public void setPrompt(String strPrompt) {
        m_strPrompt = strPrompt;
    }

    /**
     * Override the super class's updateStateFromRequest() API, in order to
     * remove the prompt if it is displayed.
     *
     */
    public void updateStateFromRequest() {
        // Reads the raw posted value of the input.
        String strValue = getRequestParameter(getNonRenderElementName());
        String prompt = this.getPrompt();

        // A posted value equal to the prompt means nothing was typed; the value is cleared and the
        // method returns before updateOldValue, so no old value is recorded.
        if (prompt != null && prompt.length() > 0 &&
                strValue != null && strValue.equals(prompt)) {
            this.setValue("");
            return;
        }

        // Null or whitespace-only input becomes empty; other input is kept untrimmed, so " a "
        // stays " a ".
        if (strValue == null || (strValue.trim().length() == 0)) {
            strValue = "";
        }

        // The previous value is recorded before the new one replaces it.
        updateOldValue();
        this.setValue(strValue);
    }

    /**
     * Default event handler for OnClick event, an empty dummy method.
     */
    public void onApply(Control src, ArgumentList args) {
        // do nothing.
    }

    /**
     * Gets the "Enter/Apply" button control object. If did not create it
     * before, create it firstly.
     *
     */
    public Button getEnterButton() {
        Form form = getForm();
        // The id is derived from the element name, so repeated calls find the same button in the
        // form.
        String idName = getElementName() + "_enterbtn";
        Button enterBtn = (Button) form.getControl(idName);

        if (enterBtn == null) {
            // Asking the form with a class creates the button, so the setup below runs only on
            // first creation.
            enterBtn = (Button) form.getControl(idName, Button.class);
            enterBtn.setId(idName);
            enterBtn.setSrc(s_strEnterOnImage);
            enterBtn.setSrcDisabled(s_strEnterOffImage);
            enterBtn.setCssStyle("padding:0;margin:0;border:0");
            enterBtn.setCssStyle("padding:0;margin:0;border:0");

            // A string defined by the form overrides the bundled tooltip.
            if (form.stringExists("MSG_PROMPTEDTEXT_ENTER")) {
                enterBtn.setToolTip(form.getString("MSG_PROMPTEDTEXT_ENTER"));
            } else {
                enterBtn.setToolTip(m_nlsbundle.getString(
                        "MSG_PROMPTEDTEXT_ENTER", LocaleService.getLocale()));
            }

            Dimension imgSizeEnterON = getImageDimension(s_strEnterOnImage);
            Dimension imgSizeEnterOFF = getImageDimension(s_strEnterOffImage);
            Dimension imgSizeClearON = getImageDimension(s_strClearOnImage);
            Dimension imgSizeClearOFF = getImageDimension(s_strClearOffImage);

            // Taking the minimum over all four images gives both buttons one size; heights 18, 18,
            // 22, 22 and widths 20, 20, 16, 16 give 18 by 16.
            double dHeight = imgSizeEnterON.getHeight();
            dHeight = Math.min(imgSizeEnterOFF.getHeight(), dHeight);
            dHeight = Math.min(imgSizeClearON.getHeight(), dHeight);
            dHeight = Math.min(imgSizeClearOFF.getHeight(), dHeight);
            enterBtn.setHeight(Integer.toString((int) dHeight));

            double dWidth = imgSizeEnterON.getWidth();
            dWidth = Math.min(imgSizeEnterOFF.getWidth(), dWidth);
            dWidth = Math.min(imgSizeClearON.getWidth(), dWidth);
            dWidth = Math.min(imgSizeClearOFF.getWidth(), dWidth);
            enterBtn.setWidth(Integer.toString((int) dWidth));
        }

        // Copied on every call rather than only at creation, so a handler set later still reaches
        // the button; the client-side flag is mirrored only when a handler exists.
        if (getEventHandlerMethod(EVENT_ONCLICK) != null) {
            enterBtn.setEventHandler(EVENT_ONCLICK,
                getEventHandlerMethod(EVENT_ONCLICK),
                getEventHandler(EVENT_ONCLICK));
            enterBtn.setRunAtClient(isRunAtClient());
        }

        return enterBtn;
    }

    /**
     * Gets the "Clear" button control object. If did not create it before,
     * create it firstly.
     *
     */
    public Button getClearButton() {
        Form form = getForm();
        String idName = getElementName() + "_clearbtn";
        Button clearBtn = (Button) form.getControl(idName);

        // Set up like the Enter button but given no handler here; the tag assigns its onclick at
        // render time.
        if (clearBtn == null) {
            clearBtn = (Button) form.getControl(idName, Button.class);
            clearBtn.setId(idName);
            clearBtn.setSrc(s_strClearOnImage);
            clearBtn.setSrcDisabled(s_strClearOffImage);
            clearBtn.setCssStyle("padding:0;margin:0;border:0");
            clearBtn.setCssStyle("padding:0;margin:0;border:0");

            if (form.stringExists("MSG_PROMPTEDTEXT_CLEAR")) {
                clearBtn.setToolTip(form.getString("MSG_PROMPTEDTEXT_CLEAR"));
            } else {
                clearBtn.setToolTip(m_nlsbundle.getString(
                        "MSG_PROMPTEDTEXT_CLEAR", LocaleService.getLocale()));
            }

            Dimension imgSizeEnterON = getImageDimension(s_strEnterOnImage);
            Dimension imgSizeEnterOFF = getImageDimension(s_strEnterOffImage);
            Dimension imgSizeClearON = getImageDimension(s_strClearOnImage);
            Dimension imgSizeClearOFF = getImageDimension(s_strClearOffImage);

            double dHeight = imgSizeEnterON.getHeight();
            dHeight = Math.min(imgSizeEnterOFF.getHeight(), dHeight);
            dHeight = Math.min(imgSizeClearON.getHeight(), dHeight);
            dHeight = Math.min(imgSizeClearOFF.getHeight(), dHeight);
            clearBtn.setHeight(Integer.toString((int) dHeight));

            double dWidth = imgSizeEnterON.getWidth();
            dWidth = Math.min(imgSizeEnterOFF.getWidth(), dWidth);
            dWidth = Math.min(imgSizeClearON.getWidth(), dWidth);
            dWidth = Math.min(imgSizeClearOFF.getWidth(), dWidth);
            clearBtn.setWidth(Integer.toString((int) dWidth));
        }

        return clearBtn;
    }

    //---------------------- Private Methods -----------------------//

    /**
     * Gets the specified image's dimension
     *
     * @return java.awt.Dimension
     */
    private Dimension getImageDimension(String path) {
        // 100 by 100 is used when the image path does not resolve or the file is absent.
        Dimension ImageDimension = new Dimension(100, 100);

        PageContext pageContext = getForm().getPageContext();

        // Resolves the path through the current theme before checking the file.
        String strAbsPath = BrandingService.getThemeResolver().getResourcePath(path, pageContext, true);

        if (strAbsPath != null &&
                FileChecker.isExist(strAbsPath, pageContext)) {
            ImageDimension = ImageService.getDimensions(strAbsPath,
                    pageContext);
        }

        return ImageDimension;
    }

}
