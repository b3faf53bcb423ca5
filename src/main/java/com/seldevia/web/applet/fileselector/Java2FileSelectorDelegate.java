/*
 * Drives the file selector through Swing. It installs the system look and feel and builds a
 * FileSelectorPanel as its main panel. Each public action wraps the superclass action in a
 * PrivilegedAction that queues a Runnable with SwingUtilities.invokeLater. The caller therefore
 * returns at once, and the action runs later on the event thread. setLF runs again before every
 * queued action.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.swing.FileSelectorPanel;

import java.awt.Container;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Java2FileSelectorDelegate extends FileSelectorDelegate
{

    public Java2FileSelectorDelegate()
    {
        setLF();
    }

    /**
     * The four checked look-and-feel exceptions are ignored, which leaves the current look and
     * feel in place; any other exception propagates.
     */
    private void setLF()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(ClassNotFoundException _ex) { }
        catch(InstantiationException _ex) { }
        catch(IllegalAccessException _ex) { }
        catch(UnsupportedLookAndFeelException _ex) { }
    }

    /**
     * Passes languageDirection unchanged to the panel.
     */
    protected Container createMainPanel(String languageDirection)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        return new FileSelectorPanel(languageDirection);
    }

    /**
     * Returns before the add-files dialog opens, because the real work is queued on the event
     * thread.
     */
    public void openAddFiles()
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        setLF();
                        // The qualified super call reaches the superclass method. A plain call to
                        // openAddFiles would run this override again and queue itself without end.
                        Java2FileSelectorDelegate.super.openAddFiles();
                    }

                });
                return null;
            }
        });
    }

    public void openAddFolders()
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        setLF();
                        Java2FileSelectorDelegate.super.openAddFolders();
                    }

                });
                return null;
            }
        });
    }

    /**
     * The array is captured as is, not copied, so changes the caller makes before the Runnable
     * runs are seen.
     */
    public void selectFilesFolders(final File selectFiles[])
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        setLF();
                        Java2FileSelectorDelegate.super.selectFilesFolders(selectFiles);
                    }

                });
                return null;
            }
        });
    }

    /**
     * Queued like the other actions, so the removal happens after this method has returned.
     */
    public void removeSelected()
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        setLF();
                        Java2FileSelectorDelegate.super.removeSelected();
                    }

                });
                return null;
            }
        });
    }

    public void clickFileChooserCancelButton()
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        setLF();
                        Java2FileSelectorDelegate.super.clickFileChooserCancelButton();
                    }

                });
                return null;
            }
        });
    }

    /**
     * Queued like the other actions; the superclass handles the OK click on the event thread.
     */
    public void clickFileChooserOkButton()
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        setLF();
                        Java2FileSelectorDelegate.super.clickFileChooserOkButton();
                    }

                });
                return null;
            }
        });
    }

    /**
     * As in selectFilesFolders, the captured array is read only when the queued Runnable runs.
     */
    public void setFileChooserFileName(final File selectFiles[])
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        setLF();
                        Java2FileSelectorDelegate.super.setFileChooserFileName(selectFiles);
                    }

                });
                return null;
            }
        });
    }

}
