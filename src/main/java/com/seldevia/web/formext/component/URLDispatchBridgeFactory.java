/*
 * Builds a URLDispatchBridge reflectively: create takes the class name from getBridgeClassName,
 * checks that the class is URLDispatchBridge or a subclass, then calls its public constructor
 * taking a ComponentDef and a DispatchContext. Subclasses change which bridge is built by
 * overriding getBridgeClassName. The static Class fields are filled lazily through classForName on
 * first use.
 */
package com.seldevia.web.formext.component;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class URLDispatchBridgeFactory {
    public final URLDispatchBridge create(ComponentDef componentDef, DispatchContext dispatchContext) {
        String strBridgeClassName = getBridgeClassName();
        Class bridgeClass = null;

        try {
            bridgeClass = Class.forName(strBridgeClassName);

            // isAssignableFrom accepts URLDispatchBridge itself or any subclass; any other
            // loadable class ends here with an IllegalStateException.
            if (!(urlDispatchBridgeClass == null ? (urlDispatchBridgeClass = classForName("com.seldevia.web.formext.component.URLDispatchBridge")) : urlDispatchBridgeClass).isAssignableFrom(bridgeClass)) {
                throw new IllegalStateException("The class " + strBridgeClassName + " is not an implementation of " + (urlDispatchBridgeClass == null ? (urlDispatchBridgeClass = classForName("com.seldevia.web.formext.component.URLDispatchBridge")) : urlDispatchBridgeClass).getName());
            }
        } catch (ClassNotFoundException err) {
            // An unknown class name surfaces as an unchecked IllegalStateException carrying the
            // exception text.
            throw new IllegalStateException(err.toString());
        }

        URLDispatchBridge bridge = null;

        try {
            Class[] bridgeArgTypes = {componentDefClass == null ? (componentDefClass = classForName("com.seldevia.web.formext.component.ComponentDef")) : componentDefClass, dispatchContextClass == null ? (dispatchContextClass = classForName("com.seldevia.web.formext.component.DispatchContext")) : dispatchContextClass};
            // getConstructor finds only a public constructor whose parameters are exactly these
            // two types.
            Constructor bridgeConstructor = bridgeClass.getConstructor(bridgeArgTypes);
            Object bridgeArgs[] = {componentDef, dispatchContext};
            bridge = (URLDispatchBridge) bridgeConstructor.newInstance(bridgeArgs);
        } catch (InstantiationException err) {
        } catch (InvocationTargetException err) {
        } catch (NoSuchMethodException err) {
        } catch (IllegalAccessException err) {
        } catch (SecurityException err) {
        }

        // Each caught reflection failure leaves bridge null, so it is reported here. For example,
        // a null componentDef makes the bridge constructor throw IllegalArgumentException, which
        // arrives wrapped in InvocationTargetException.
        if (bridge == null) {
            throw new IllegalStateException("Failed to construct Bridge " + bridgeClass.getName());
        }

        return bridge;
    }

    /**
     * By default the base bridge class is named, so the plain factory builds plain
     * URLDispatchBridge instances.
     */
    protected String getBridgeClassName() {
        return (urlDispatchBridgeClass == null ? (urlDispatchBridgeClass = classForName("com.seldevia.web.formext.component.URLDispatchBridge")) : urlDispatchBridgeClass).getName();
    }

    static Class urlDispatchBridgeClass;
    static Class componentDefClass;
    static Class dispatchContextClass;

    /**
     * A missing class becomes NoClassDefFoundError, an Error, so callers need no checked exception
     * handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
