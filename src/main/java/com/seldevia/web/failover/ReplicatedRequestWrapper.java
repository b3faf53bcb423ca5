package com.seldevia.web.failover;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class ReplicatedRequestWrapper extends HttpServletRequestWrapper {

  public ReplicatedRequestWrapper(HttpServletRequest request) {
    super(request);
  }

  /**
   * Get the current session
   */
  @Override
  public HttpSession getSession() {
    // Same as getSession(true): creates a container session when none exists.
    return getSession(true);
  }

  /**
   * Returns wrapped ReplicatedSession, or null if there is no session.
   */
  public HttpSession getSession(boolean create) {
    // Returns null either when there is no container session or when it has no ReplicatedSession
    // attribute yet.
    HttpSession session = ((HttpServletRequest)getRequest()).getSession(create);
    if(session != null) {
      //the ReplicatedSession is stored as an attribute of the container session
      session = (HttpSession)session.getAttribute(com.seldevia.web.failover.ReplicatedSession.REPLICATED_SESSION_ATTR);
    }
    return session;
  }

}
