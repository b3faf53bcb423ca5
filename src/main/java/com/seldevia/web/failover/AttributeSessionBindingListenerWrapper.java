package com.seldevia.web.failover;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Session attribute wrapper for values that are HttpSessionBindingListeners;
 * binding events are forwarded to the wrapped value unless the session is being committed.
 */
class AttributeSessionBindingListenerWrapper extends AttributeWrapper
	implements HttpSessionBindingListener {

  public AttributeSessionBindingListenerWrapper() {
    super();    
  }

  public AttributeSessionBindingListenerWrapper(String name, Object value) {
    super(name, value);    
  }

  /**
   * Events fired while the session is being committed are not passed on, so the wrapped value only
   * sees real bind and unbind calls, not those caused by storing the session.
   */
  public void valueBound(HttpSessionBindingEvent event) {
    //Notify object the value was bound
    if(getValue() != null && ! isInCommitProcess(event.getSession())) {
      ((HttpSessionBindingListener)getValue()).valueBound(event);
    }
  }

  /**
   * returns true if we are in the process of committing the session to storage
   * @param session
   * @return
   */
  private boolean isInCommitProcess(HttpSession session) {
    return com.seldevia.web.failover.ReplicatedSession.isInCommitProcess(session);
  }

  public void valueUnbound(HttpSessionBindingEvent event) {
    //Notify object the value was unbound
    if(getValue() != null && ! isInCommitProcess(event.getSession())) {
      ((HttpSessionBindingListener)getValue()).valueUnbound(event);
    }
  }

}
