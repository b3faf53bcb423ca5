/*
 * Applet that picks a FileSelectorDelegate implementation by reflection when it is constructed,
 * based on VM checks, and forwards its lifecycle calls and file actions to that delegate.
 * executeAppletMethod finds a public method by name and argument count and runs it on a new
 * thread.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.util.VM;

import java.applet.Applet;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileSelectorApplet extends Applet {
    
	public FileSelectorApplet() {
        try {
            Class c;
            // Java 2 VMs get the Java2 delegate unless the VM is Mac OS X Panther on a 1.3 Java
            // version; otherwise Microsoft VMs get their own delegate, and any other VM uses the
            // base class.
            if (VM.isJava2Compatible() && 
                    !(VM.isMacOSXPanther() && System.getProperty("java.version").startsWith("1.3")))
                c = Class.forName("com.seldevia.web.applet.fileselector.Java2FileSelectorDelegate");
            else if (VM.isMicrosoft())
                c = Class.forName("com.seldevia.web.applet.fileselector.MsJavaFileSelectorDelegate");
            else
                c = FileSelectorDelegate.class;
            // The chosen class needs an accessible no-argument constructor; setParent links the
            // delegate back to this applet before init can run.
            m_delegate = (FileSelectorDelegate)c.newInstance();
            m_delegate.setParent(this);
        }
        catch(ClassNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        }
        catch(IllegalAccessException e) {
            throw new RuntimeException(e.getMessage());
        }
        catch(InstantiationException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void init() {
        m_delegate.init();
    }

    public void start() {
        m_delegate.start();
    }

    public void destroy() {
        m_delegate.destroy();
    }

    public void openAddFolders() {
        m_delegate.openAddFolders();
    }

    public void openAddFiles() {
        m_delegate.openAddFiles();
    }

    public void removeSelected() {
        m_delegate.removeSelected();
    }

    /**
     * Runs a public method of this applet on a thread of its own, so that the caller (the applet's
     * start, or the page during test playback) is not held while the method shows a dialog.
     *
     * @param methodName the name of the method
     * @param args the arguments, or null for none
     */
    public void executeAppletMethod(String methodName, final Object[] args) {
        final Object[] arguments = (args != null) ? args : new Object[0];
        Method[] methods = getClass().getMethods();
        Method found = null;
        // The first public method, inherited ones included, whose name and parameter count match
        // is taken; parameter types are not compared, so overloads of equal arity cannot be told
        // apart.
        for (int i = 0; i < methods.length && found == null; i++) {
            if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == arguments.length)
                found = methods[i];
        }
        if (found == null)
            throw new IllegalArgumentException("No applet method " + methodName + " taking " + arguments.length + " arguments");

        final Method method = found;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Failures are only printed, not rethrown, since the caller has already
                    // returned; for an InvocationTargetException the invoked method's own
                    // exception is printed.
                    method.invoke(FileSelectorApplet.this, arguments);
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                    e.getTargetException().printStackTrace();
                }
            }
        }, "FileSelectorApplet." + methodName);
        thread.start();
    }

	private FileSelectorDelegate m_delegate;
}
