/*
 * Sets the "appname" label on the logoff page to the current application's title. With no "app" in
 * session state, the name falls back to "TaskSpace" and the title to the MSG_LOGO string.
 * Otherwise the title comes from the application manager for the current docbase.
 */
package com.seldevia.webcomponent.library.imaging.logoff;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.session.Logoff;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class TaskSpaceLogoff extends Logoff
{
    private static String MSG_TITLE = "MSG_TITLE";
    private static String MSG_LOGO = "MSG_LOGO";

    public static String CONTROL_APPNAME = "appname";

    public void onInit(ArgumentList args) {
        super.onInit(args);

        String appName = (String) SessionState.getAttribute("app");
        String appTitle = null;

        if (appName == null) {
            appName = "TaskSpace";
            appTitle = getString(MSG_LOGO);
        } else {
            try {
                appTitle = TaskSpaceUtil
                        .getApplicationManager(appName,
                                SessionManagerHttpBinding.getCurrentDocbase())
                        .getApplicationTitle();

                // A null or empty title is replaced by the application name.
                if (appTitle == null || (appTitle != null && appTitle.length() == 0)) {
                    appTitle = appName;
                }
            } catch (Exception ex) {
            }
        }
        // If the title lookup threw, appTitle is still null when it is set here.
        Label lbl = (Label) getControl(CONTROL_APPNAME, Label.class);

        lbl.setLabel(appTitle);
    }

}
