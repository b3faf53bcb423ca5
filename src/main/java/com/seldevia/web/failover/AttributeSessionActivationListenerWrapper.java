package com.seldevia.web.failover;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

/**
 * Session attribute wrapper for values that are HttpSessionActivationListeners;
 * activation events are forwarded to the wrapped value.
 */
class AttributeSessionActivationListenerWrapper extends AttributeWrapper
	implements HttpSessionActivationListener {

  public AttributeSessionActivationListenerWrapper() {
    super();
  }

  public AttributeSessionActivationListenerWrapper(String name, Object value) {
    super(name, value);
  }

  /**
   * Assumes the wrapped value is a HttpSessionActivationListener, as chosen by
   * AttributeWrapper.getInstance; a null value would throw here.
   */
  public void sessionWillPassivate(HttpSessionEvent event) {
    ((HttpSessionActivationListener)getValue()).sessionWillPassivate(event);
  }

  public void sessionDidActivate(HttpSessionEvent event) {
    ((HttpSessionActivationListener)getValue()).sessionDidActivate(event);
  }

}
