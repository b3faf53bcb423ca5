package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.util.VM;

import java.applet.Applet;

public class FileSelectorApplet extends Applet {
    
	public FileSelectorApplet() {
        try {
            Class c;
            // Picks a delegate for the running VM; Java 2 VMs use the Java 2 delegate except Java
            // 1.3 on Mac OS X Panther. The other delegates load by name so this class links
            // without them.
            if (VM.isJava2Compatible() && 
                    !(VM.isMacOSXPanther() && System.getProperty("java.version").startsWith("1.3")))
                c = Class.forName("com.seldevia.web.applet.fileselector.Java2FileSelectorDelegate");
            else if (VM.isMicrosoft())
                c = Class.forName("com.seldevia.web.applet.fileselector.MsJavaFileSelectorDelegate");
            else
                c = FileSelectorDelegate.class;
            m_delegate = (FileSelectorDelegate)c.newInstance();
            m_delegate.setParent(this);
        }
        catch(ClassNotFoundException e) {
            // Any load failure aborts construction with only the message kept, so the applet never
            // exists without a delegate.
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

	private FileSelectorDelegate m_delegate;
}
