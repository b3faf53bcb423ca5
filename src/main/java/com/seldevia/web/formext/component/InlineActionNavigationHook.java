/*
 * Implements the component navigation hook so that every navigation request (jump, nested call,
 * page change, return and return-jump) fails with an IllegalStateException saying the request is
 * inline. None of its five methods ever returns a value.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.config.Context;

class InlineActionNavigationHook implements IComponentNavigationHook {
    public boolean onSetComponentJump(Component caller, String componentName, String contentName, ArgumentList args, Context config) {
        throw new IllegalStateException("InlineActionNavigationHook: This is an illegal navigation because the request is inline.");
    }

    /**
     * The return listener is never registered or invoked, because the method throws before it uses
     * any argument.
     */
    public boolean onSetComponentNested(Component caller, String componentName, String contentName, ArgumentList args, Context config, IReturnListener listener) {
        throw new IllegalStateException("InlineActionNavigationHook: This is an illegal navigation because the request is inline.");
    }

    public boolean onSetComponentPage(Component caller, String pageName) {
        throw new IllegalStateException("InlineActionNavigationHook: This is an illegal navigation because the request is inline.");
    }

    /**
     * Even returning to the caller is refused, so an inline request has no way to navigate out
     * through this hook.
     */
    public boolean onSetComponentReturn(Component caller) {
        throw new IllegalStateException("InlineActionNavigationHook: This is an illegal navigation because the request is inline.");
    }

    public boolean onSetComponentReturnJump(Component caller, String componentName, String contentName, ArgumentList args, Context config) {
        throw new IllegalStateException("InlineActionNavigationHook: This is an illegal navigation because the request is inline.");
    }
}
