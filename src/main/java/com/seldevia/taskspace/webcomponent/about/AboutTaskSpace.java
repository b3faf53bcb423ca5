/*
 * Fills the about dialog's labels after the base class has initialised it. The build number comes
 * from a resource bundle, the repository and user name from the HTTP session binding, and the
 * application and role from session state. Every label except the build label is filled only if
 * its control exists. One try block covers all the steps, so a missing bundle or "Build" key ends
 * the method before any later label is set.
 */
package com.seldevia.taskspace.webcomponent.about;

import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.about.About;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AboutTaskSpace extends About
{
    /**
     * Names of the Label controls that onInit looks up.
     */
    public static final String CONTROL_BUILD = "lblBuild";
    public static final String CONTROL_REPOSITORY = "lblRepository";
    public static final String CONTROL_APPLICATION = "lblApplication";
    public static final String CONTROL_APPROLE = "lblAppRole";
    public static final String CONTROL_USERNAME = "lblUserName";

    /**
     * Base name passed to ResourceBundle.getBundle, resolved on the classpath.
     */
    private static final String TASKSPACE_BUILD_PROPERTIES = "com.seldevia.taskspace.TaskSpaceBuild";

    public AboutTaskSpace()
    {

    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(TASKSPACE_BUILD_PROPERTIES);
            if (bundle != null)
            {
                String build = bundle.getString("Build");
                if (build != null && build.length() != 0)
                {
                    Label label = (Label) getControl(CONTROL_BUILD, Label.class);
                    label.setLabel(build);
                }
            }

            Label lblRepository = (Label) getControl(CONTROL_REPOSITORY, Label.class);
            // The user name label is filled only inside this block, so it stays unset when the
            // repository label is absent.
            if (lblRepository != null)
            {

                String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
                String userName = SessionManagerHttpBinding.getUsername();

                // When there is no connection, both labels are set to empty strings, whatever the
                // binding returned.
                if (!SessionManagerHttpBinding.isConnected())
                {
                    docbaseName = "";
                    userName = "";
                }

                lblRepository.setLabel(docbaseName);

                Label lblUserName = (Label) getControl(CONTROL_USERNAME, Label.class);
                if (lblUserName != null)
                {
                    lblUserName.setLabel(userName);
                }
            }

            Label lblApplication = (Label) getControl(CONTROL_APPLICATION, Label.class);
            if (lblApplication != null)
            {
                String app = (String) SessionState.getAttribute("app");
                lblApplication.setLabel(app);
            }

            Label lblAppRole = (Label) getControl(CONTROL_APPROLE, Label.class);
            if (lblAppRole != null)
            {
                // The stored role passes through getDecodedString before it is displayed.
                String role = (String) SessionState.getAttribute("selectedrole");
                role = TaskSpaceStringUtil.getDecodedString(role);
                lblAppRole.setLabel(role);
            }
        }
        catch (MissingResourceException missingresourceexception)
        {

        }
    }
}
