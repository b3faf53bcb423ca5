package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;

/**
 * Change password, nested by the login screens (arguments username, docbase, domain): the old password and the new
 * one twice; OK changes the password of the user in the repository and returns docbase, username, password and
 * domain, which the login's onReturn logs in with. A wrong old password or two different new ones are refused
 * with their messages.
 */
public class ChangePassword extends Component
{
    /**
     * Kept from onInit, because the docbase is only shown as a label and the domain not shown at
     * all.
     */
    private String m_docbase;
    private String m_domain;

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_docbase = args.get("docbase");
        m_domain = args.get("domain");
        ((Text)getControl("username", Text.class)).setValue(args.get("username"));
        ((Label)getControl("docbase", Label.class)).setLabel(m_docbase);
    }

    public void onOk(Control control, ArgumentList args)
    {
        // the message of an earlier try goes
        ((Label)getControl("errorMessage", Label.class)).setLabel("");
        // Invalid controls stop OK before the passwords are compared or the repository is
        // contacted.
        validate();
        if (!getIsValid())
            return;
        String user = ((Text)getControl("username", Text.class)).getValue();
        // value() turns null into "", so the comparison below cannot throw.
        String password = value("newpassword");
        // Checked before the repository is contacted, so differing new passwords never reach
        // changePassword.
        if (!password.equals(value("confirmpassword")))
        {
            setError("MSG_PASSWORDS_DIFFER");
            return;
        }
        try
        {
            AuthenticationService.getService().changePassword(getPageContext().getSession(), user, value("oldpassword"),
                password, m_docbase, m_domain);
        }
        catch (DfException e)
        {
            // Any DfException from the change is reported as a wrong old password.
            setError("MSG_WRONG_OLD_PASSWORD");
            return;
        }
        // Reached only after a successful change, so the login form gets the new password to log
        // in with.
        setReturnValue("docbase", m_docbase);
        setReturnValue("username", user);
        setReturnValue("password", password);
        setReturnValue("domain", m_domain);
        setComponentReturn();
    }

    public void onCancel(Control control, ArgumentList args)
    {
        // Returns without values, so the login form gets nothing to log in with.
        setComponentReturn();
    }

    private String value(String name)
    {
        String value = ((Password)getControl(name, Password.class)).getValue();
        return value == null ? "" : value;
    }

    private void setError(String key)
    {
        ((Label)getControl("errorMessage", Label.class)).setLabel(getString(key));
    }
}
