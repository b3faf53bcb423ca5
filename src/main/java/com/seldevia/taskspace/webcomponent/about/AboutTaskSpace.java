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
    public static final String CONTROL_BUILD = "lblBuild";
    public static final String CONTROL_REPOSITORY = "lblRepository";
    public static final String CONTROL_APPLICATION = "lblApplication";
    public static final String CONTROL_APPROLE = "lblAppRole";
    public static final String CONTROL_USERNAME = "lblUserName";

    private static final String TASKSPACE_BUILD_PROPERTIES = "com.seldevia.taskspace.TaskSpaceBuild";

    public AboutTaskSpace()
    {

    }

    /**
     * Fills the build, repository, user, application and role labels after the base About setup.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        try
        {
            // getBundle throws MissingResourceException when the bundle or the "Build" key is
            // absent. The catch at the end then skips every label set after this point.
            ResourceBundle bundle = ResourceBundle.getBundle("com.seldevia.taskspace.TaskSpaceBuild");
            if (bundle != null)
            {
                String s = bundle.getString("Build");
                if (s != null && s.length() != 0)
                {
                    Label label = (Label) getControl("lblBuild", Label.class);
                    label.setLabel(s);
                }
            }

            Label lblRepository = (Label) getControl("lblRepository", Label.class);
            if (lblRepository != null)
            {

                String s1 = SessionManagerHttpBinding.getCurrentDocbase();
                String s2 = SessionManagerHttpBinding.getUsername();

                // When no session is connected, repository and user name are shown blank.
                if (!SessionManagerHttpBinding.isConnected())
                {
                    s1 = "";
                    s2 = "";
                }

                lblRepository.setLabel(s1);

                // The user name label is filled only when the repository label exists.
                Label lblUserName = (Label) getControl("lblUserName", Label.class);
                if (lblUserName != null)
                {
                    lblUserName.setLabel(s2);
                }
            }

            Label lblApplication = (Label) getControl("lblApplication", Label.class);
            if (lblApplication != null)
            {
                String app = (String) SessionState.getAttribute("app");
                lblApplication.setLabel(app);
            }

            Label lblAppRole = (Label) getControl("lblAppRole", Label.class);
            if (lblAppRole != null)
            {
                String role = (String) SessionState.getAttribute("selectedrole");
                // The role kept in session state goes through getDecodedString before it is shown.
                role = TaskSpaceStringUtil.getDecodedString(role);
                lblAppRole.setLabel(role);
            }
        }
        catch (MissingResourceException missingresourceexception)
        {

        }
    }
}
