package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;

import javax.servlet.http.HttpSession;

/**
 * Adds login by user name alone, used when the session-fix feature lets the server bind the
 * session to the HTTP session.
 */
public interface IAuthenticationServiceEx2 extends IAuthenticationServiceEx
{
    /**
     * Incorporate Documentum server's capability to handle session fix
     * where user and application provide the user name by which server
     * sets the session as HTTP session.
     * @param session        browser session
     * @param docbaseName    name of the docbase 
     * @param userName       user name to login as
     * @throws DfException   exception, if login fails
     */
    public void login(HttpSession session, String docbaseName,  String userName) throws DfException;
}
