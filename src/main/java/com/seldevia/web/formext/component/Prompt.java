package com.seldevia.web.formext.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Message box component: the title, message, icon and buttons come from init arguments, and the
 * chosen button is returned to the caller under RTN_BUTTON.
 */
public class Prompt extends Component implements IControlListener 
{
    public final static String ARG_TITLE = "title";
    public final static String ARG_MESSAGE = "message";
    public final static String ARG_ICON = "icon";
    public final static String ARG_BUTTON = "button";
    // Flag that shows a checkbox letting the user choose not to see the prompt again
    public final static String ARG_DONTSHOWAGAIN = "dontshowagain";

    public final static String RTN_BUTTON = "button";
    // Returned as "true" when the checkbox was checked
    public final static String RTN_DONTSHOWAGAIN = "dontshowagain";

    public final static String OK = "ok";
    public final static String CANCEL = "cancel";
    public final static String YES = "yes";
    public final static String NO = "no";
    public final static String YESTOALL = "yestoall";
    public final static String NOTOALL = "notoall";
    public final static String CONTINUE = "continue";

    // Name of the "don't show again" checkbox control
    public final static String DONTSHOWAGAIN = "dontshowagain";

    public final static String MESSAGE = "message";
    public final static String TITLE = "title";
    public final static String ICON = "icon";
    public final static String ICON_INFO = "info";
    public final static String ICON_QUESTION = "question";
    public final static String ICON_WARNING = "warning";
    public final static String ICON_STOP = "stop";

    private String m_strTitle = null;
    private String m_strMessage = null;
    /**
     * Names of the buttons to show; a button whose name is not in this set is hidden when its
     * control initializes.
     */
    private Set m_visibleButtons = new HashSet(7);



    
    public Prompt() {
    }


    public void onInit(ArgumentList args) {
        super.onInit(args);

        // A missing argument leaves the field null, so getString falls back to the resource
        // strings.
        m_strTitle = StringUtil.unicodeUnescape(args.get(ARG_TITLE));
        m_strMessage = StringUtil.unicodeUnescape(args.get(ARG_MESSAGE));

        // Each button argument names a button control to show, e.g. "ok" and "cancel" show only
        // those two.
        String[] arr = args.getValues(ARG_BUTTON);
        for(int i = 0; i < arr.length; i++) {
            m_visibleButtons.add(arr[i]);
        }

        String iconUrl = args.get(ARG_ICON);
        Image icon = (Image) getControl(ICON, Image.class);
        // The icon is hidden when no icon argument is given.
        icon.setVisible(iconUrl != null);
        if(iconUrl != null) {
            // Only the four short names are mapped to a bundled image path, e.g. "warning" becomes
            // "icons/prompt/warning.gif"; any other value is used as given.
            if(iconUrl.equals(ICON_INFO) || iconUrl.equals(ICON_WARNING) || 
               iconUrl.equals(ICON_STOP) || iconUrl.equals(ICON_QUESTION)){
               iconUrl = "icons/prompt/" + iconUrl + ".gif";
            }
            //Override with a full URL if an image is passed in.
            icon.setSrc(iconUrl);
        }

        String dontShowAgain = args.get(ARG_DONTSHOWAGAIN);
        Checkbox dontShowAgainCheckBox = (Checkbox) getControl(DONTSHOWAGAIN, Checkbox.class);
        // The checkbox is only shown when the dontshowagain argument
        // was passed in and is true.
        dontShowAgainCheckBox.setVisible(dontShowAgain != null &&  Boolean.valueOf(dontShowAgain).booleanValue() );

        // Listen for control initialization to hide the buttons that were not requested
        addControlListener(this);
    }

    //Used to hide buttons that should not be visible.
    public void onControlInitialized(Form form, Control control) {
        // Only Button controls are affected; other controls keep their own visibility.
        if(control instanceof Button) {
            Button button = (Button) control;
            button.setVisible(m_visibleButtons.contains(button.getName()));
        }
    }

    //Return passed in string values for dynamic strings (title and message)
    @Override
    public String getString(String strKey) {
        String strValue = null;
        // The title and message passed as arguments take precedence over the resource strings for
        // these two keys only.
        if((strKey.equals("MSG_TITLE"))&& m_strTitle!= null) {
            strValue = m_strTitle;
        }
        else if(strKey.equals("MSG_MESSAGE") && m_strMessage!= null) {
            strValue = m_strMessage;
        }
        else {
            strValue = super.getString(strKey);
        }
        return strValue;
    }

    public void onOk(Control control, ArgumentList args) {
        setReturn(OK);
    }

    public void onCancel(Control control, ArgumentList args) {
        setReturn(CANCEL);
    }

    public void onYes(Control control, ArgumentList args) {
        setReturn(YES);
    }

    public void onNo(Control control, ArgumentList args) {
        setReturn(NO);
    }

    public void onYesToAll(Control control, ArgumentList args) {
        setReturn(YESTOALL);
    }

    public void onNoToAll(Control control, ArgumentList args) {
        setReturn(NOTOALL);
    }

    public void onContinue(Control control, ArgumentList args) {
        setReturn(CONTINUE);
    }

    /**
     * Every button handler goes through here, so the returned value is always one of the button
     * constants.
     */
    private void setReturn(String strValue) {
        setReturnValue(RTN_BUTTON, strValue);
        Checkbox dontShowAgainCheckBox = (Checkbox) getControl(DONTSHOWAGAIN, Checkbox.class);
        // Report the checkbox state only when it is checked.
        if (dontShowAgainCheckBox!= null &&  dontShowAgainCheckBox.getValue() ) {
            setReturnValue(RTN_DONTSHOWAGAIN, "true");
    	}
        // Return values must be set before the component returns so the caller can read them.
        setComponentReturn();
    }
}
