/*
 * Navigation hook that wraps another hook and forwards every call to it, or returns false when
 * there is none. The one exception is nesting the "prompt" component while UCF is required and a
 * UCF session is available. In that case it substitutes a UcfSessionTracker, built around the
 * caller's return listener, as the listener. At most one tracker is held; a new nest replaces it,
 * and cleanup releases it.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.IComponentNavigationHook;
import com.seldevia.web.formext.config.Context;

final class UcfNavHook
  implements IComponentNavigationHook
{
  private IComponentNavigationHook m_wrappedHook;
  private UcfSessionTracker m_returnFromNestListener;
  private static final String PROMPT_COMPONENT = "prompt";

  public UcfNavHook(IComponentNavigationHook hook)
  {
    setWrappedHook(hook);
  }

  public void setWrappedHook(IComponentNavigationHook hook)
  {
    // Refusing itself as the wrapped hook prevents every forwarding method from recursing forever.
    if (hook != this)
      this.m_wrappedHook = hook;
  }

  public boolean onSetComponentNested(Component component, String componentId, String startPage, ArgumentList args, Context context, IReturnListener listener)
  {
    UcfTransportManager transportManager = UcfTransportManager.getManager();
    UcfSessionManager sessionManager;
    // The session manager is assigned only when the first two tests pass, due to short-circuit
    // evaluation. For example, a component id other than "prompt" is always delegated, whatever
    // the UCF state.
    if ((!"prompt".equals(componentId)) || (!transportManager.isUcfRequired(component)) || (((sessionManager = transportManager.getSessionManager()) == null) || (!sessionManager.isSessionAvailable())))
    {
      if (this.m_wrappedHook != null)
        return this.m_wrappedHook.onSetComponentNested(component, componentId, startPage, args, context, listener);
      return false;
    }
    // The previous tracker is cleaned up before being replaced, so only one is live.
    if (this.m_returnFromNestListener != null)
      this.m_returnFromNestListener.cleanup();
    this.m_returnFromNestListener = new UcfSessionTracker(component, sessionManager, listener);
    // The wrapped hook receives the tracker in place of the caller's listener.
    if (this.m_wrappedHook != null)
      return this.m_wrappedHook.onSetComponentNested(component, componentId, startPage, args, context, this.m_returnFromNestListener);
    // With no wrapped hook, this hook performs the nesting itself and returns true.
    component.setComponentNested(componentId, startPage, args, context, this.m_returnFromNestListener);
    return true;
  }

  public boolean onSetComponentPage(Component component, String page)
  {
    if (this.m_wrappedHook != null)
      return this.m_wrappedHook.onSetComponentPage(component, page);
    return false;
  }

  public boolean onSetComponentJump(Component component, String componentId, String startPage, ArgumentList args, Context context)
  {
    if (this.m_wrappedHook != null)
      return this.m_wrappedHook.onSetComponentJump(component, componentId, startPage, args, context);
    return false;
  }

  public boolean onSetComponentReturn(Component component)
  {
    if (this.m_wrappedHook != null)
      return this.m_wrappedHook.onSetComponentReturn(component);
    return false;
  }

  public boolean onSetComponentReturnJump(Component component, String componentId, String startPage, ArgumentList args, Context context)
  {
    if (this.m_wrappedHook != null)
      return this.m_wrappedHook.onSetComponentReturnJump(component, componentId, startPage, args, context);
    return false;
  }

  /**
   * Calling this again is a no-op because the field is cleared.
   */
  public void cleanup()
  {
    if (this.m_returnFromNestListener != null)
    {
      this.m_returnFromNestListener.cleanup();
      this.m_returnFromNestListener = null;
    }
  }
}
