/*
 * Keeps one Observable per browser client in session state, under a key made from a fixed prefix
 * and the client id of the form request. It returns that Observable already marked as changed, so
 * notifyObservers reaches its observers.
 */
package com.seldevia.webcomponent.navigation;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Form;

import java.io.Serializable;
import java.util.Observable;

public class NavigationObservable extends Observable
    implements Serializable
{
    private static final String ATTR_NAVIGATION_OBSERVER = "dmfNavigationObserver";

    public static NavigationObservable getObservable(Form parent)
    {
        NavigationObservable observable = null;

        // Without a form request there is no client id to build the key from.
        if(parent.getFormRequest() == null)
        {
            return null;
        }
        String searchKey = "dmfNavigationObserver-" + parent.getFormRequest().getRequestId().getClientId();
                    
        Object storedValue = SessionState.getAttribute(searchKey);
        // A value of any other type under the key is overwritten by a new observable.
        if(storedValue != null && (storedValue instanceof NavigationObservable))
        {
            observable = (NavigationObservable)storedValue;
        } else
        {
            observable = new NavigationObservable();
            SessionState.setAttribute(searchKey, observable);
        }

        // notifyObservers does nothing unless the changed flag is set, and it clears that flag
        // afterwards, so the flag is set again on every lookup.
        observable.ensureChanged();
        return observable;
    }

    private void ensureChanged()
    {
        if(!hasChanged())
        {
            setChanged();
        }
    }
}
