/*
 * Validates the insert-link form and, when it is valid, sends the title, address, image-mode flag
 * and new-window choice to the client in an insertLink event. In image mode both title validators
 * are switched off first, so an empty title passes validation. The address is normalized through
 * the rich-text filter format; if that throws MalformedURLException, fixAddress adds a scheme
 * chosen from the address's shape.
 */
package com.seldevia.webcomponent.library.richtext;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.IRichTextFilterFormat;
import com.seldevia.web.util.RichTextService;

import java.net.MalformedURLException;

/**
 * Component behind the insert link smart card.
 */
public class InsertLink extends Component
{


   public static final String TITLE_CTRL_NAME = "title";    public InsertLink()
    {
    }    public static final String IMAGE_MODE_CTRL_NAME = "imagemode";

    public void onOk(Control control, ArgumentList arglist)
    {
        String imageMode = ((Hidden)getControl("imagemode", com.seldevia.web.form.control.Hidden.class)).getValue();
        // Any letter case of "true" turns image mode on; the validators must be disabled before
        // validate() runs, or the title stays required.
        if(imageMode.compareToIgnoreCase("true") == 0)
        {
            RequiredFieldValidator titleFieldValidator = (RequiredFieldValidator)getControl(TITLE_VALIDATOR_CTRL_NAME, com.seldevia.web.form.control.validator.RequiredFieldValidator.class);
            RequiredFieldValidator titleFieldValidator2 = (RequiredFieldValidator)getControl(TITLE_VALIDATOR_CTRL_NAME2, com.seldevia.web.form.control.validator.RequiredFieldValidator.class);
            titleFieldValidator.setEnabled(false);
            titleFieldValidator2.setEnabled(false);
        }
        super.validate();
        if(getIsValid())
        {
            Text title = (Text)getControl(TITLE_CTRL_NAME, com.seldevia.web.form.control.Text.class);
            Text address = (Text)getControl(ADDRESS_CTRL_NAME, com.seldevia.web.form.control.Text.class);
            Checkbox newWindow = (Checkbox)getControl(NEW_WINDOW_CTRL_NAME, com.seldevia.web.form.control.Checkbox.class);
            String strTitle = title.getValue();
            // A null title is sent as an empty string, so sTitle is always present.
            if(strTitle == null)
                strTitle = "";
            arglist.add("sTitle", strTitle);
            arglist.add("bImageMode", imageMode);
            String strAddress = "";
            String strValue = address.getValue();
            try
            {
                IRichTextFilterFormat format = RichTextService.getInstance().getTextFilterFormat();
                if("http://".equals(strValue) || strValue.trim().length() <= 0)
                    strAddress = "";
                else
                    strAddress = format.getInputLinkUrl(new String[] {
                        strValue
                    }).toString();
            }
            catch(MalformedURLException mue)
            {
                strAddress = fixAddress(strValue);
            }
            arglist.add("sAddress", strAddress);
            // bOpenNewWindow is added only when the box is checked; otherwise the key is absent
            // rather than "false".
            if(newWindow.getValue())
                arglist.add("bOpenNewWindow", "true");
            setClientEvent("insertLink", arglist);
        }
    }







    public static final String TITLE_VALIDATOR_CTRL_NAME = "titleValidator";
    public static final String TITLE_VALIDATOR_CTRL_NAME2 = "titleValidator2";
    public static final String ADDRESS_CTRL_NAME = "address";
    public static final String NEW_WINDOW_CTRL_NAME = "newwindow";
    public static final String ADDRESS_PREFIX = "http://";

    protected String fixAddress(String strRawAddress)
    {
        String strFinalAddress = "";
        if(strRawAddress.indexOf("@") == -1)
        {
            if(strRawAddress.charAt(0) != '/')
                if(strRawAddress.charAt(0) == '\\' && strRawAddress.charAt(1) == '\\')
                    strFinalAddress = "file://";
                else
                    strFinalAddress = "http://";
        } else
        {
            strFinalAddress = "mailto:";
        }
        strFinalAddress = strFinalAddress + strRawAddress;
        return strFinalAddress;
    }
}
