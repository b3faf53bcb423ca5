package com.seldevia.web.applet.util;

import java.applet.Applet;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Gives an applet the script object of the browser window that holds it.
 *
 * <p>
 * The browser's Java plug-in offers this as the static method
 * <code>JSObject.getWindow(Applet)</code>; the JSObject class of current
 * Java runtimes no longer declares it, so it is looked up at run time.
 * </p>
 */
public class BrowserWindow
{
    private BrowserWindow()
    {
    }

    /**
     * @return the window script object of the applet's page
     * @exception JSException if the runtime gives no access to the browser window
     */
    public static JSObject getWindow(Applet applet) throws JSException
    {
        try
        {
            // Looked up at run time so the class loads even where JSObject lacks getWindow; the
            // method is static, so invoke() gets a null target.
            Method getWindow = JSObject.class.getMethod("getWindow", new Class[] {Applet.class});
            return (JSObject) getWindow.invoke(null, new Object[] {applet});
        }
        catch (NoSuchMethodException e)
        {
            // A missing method surfaces as JSException, so callers handle one exception type.
            throw new JSException("This Java runtime gives applets no access to the browser window");
        }
        catch (IllegalAccessException e)
        {
            throw new JSException(e.toString());
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getTargetException();
            // Unchecked exceptions from getWindow, JSException among them, pass through unchanged;
            // checked ones are wrapped, keeping only their text.
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            throw new JSException(cause.toString());
        }
    }
}
