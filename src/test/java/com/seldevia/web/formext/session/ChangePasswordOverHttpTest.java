package com.seldevia.web.formext.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.presets.PresetAppliedOverHttpTest;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The log-in page's Change password (among its options) opens the change password screen for the typed user: a
 * wrong old password and two different new ones are refused with their messages (a message goes at the next try); then the password is changed, the
 * user logs in with the new one and no longer with the old one (a user of its own, so other tests' logins stay).
 */
public class ChangePasswordOverHttpTest
{
    private static final String FORM = "ChangePassword_";

    @Test
    public void passwordIsChangedFromTheLoginPage() throws Exception
    {
        // A new user per run, created with "password", so other tests' logins stay.
        String user = "pwuser" + System.nanoTime();
        WebAppTestServer.inApplication(PresetAppliedOverHttpTest.NewUser.class, user);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Change password is only reached after the login page shows its options.
        HttpResponse<String> login = browser.submit(browser.follow(browser.get("/component/main")), "showOptions", "onShowOptions");
        HttpResponse<String> page = browser.submit(login, "changePassword", "onChangePassword", "username", user, "docbase", "main");
        assertTrue(page.body(), page.body().contains("<title>Change password</title>"));

        page = browser.submit(page, "ok", "onOk", "oldpassword", "wrong", "newpassword", "secret2", "confirmpassword", "secret2");
        assertTrue(page.body(), page.body().contains("The user name or the old password is not correct."));
        page = browser.submit(page, "ok", "onOk", "oldpassword", "password", "newpassword", "secret2", "confirmpassword", "secret3");
        assertTrue(page.body(), page.body().contains("The new password and its confirmation differ."));
        // An empty new password gets its own message, and the mismatch message of the try before
        // is gone.
        page = browser.submit(page, "ok", "onOk", "oldpassword", "password", "newpassword", "", "confirmpassword", "");
        assertTrue(page.body(), page.body().contains("Enter the new password.") && !page.body().contains("confirmation differ"));
        page = browser.submit(page, "ok", "onOk", "oldpassword", "password", "newpassword", "secret2", "confirmpassword", "secret2");
        // Leaving the change password screen means the change was taken.
        assertFalse(page.body(), page.body().contains("<title>Change password</title>"));

        // loginPage true means the login page came back, so the login was refused.
        assertFalse(loginPage(new WebAppTestServer.Client().login(user, "secret2")));
        assertTrue(loginPage(new WebAppTestServer.Client().login(user, "password")));
    }

    private static boolean loginPage(HttpResponse<String> page)
    {
        // The login page is told by its user name field.
        return page.body().contains("name='Login_username_0'");
    }
}
