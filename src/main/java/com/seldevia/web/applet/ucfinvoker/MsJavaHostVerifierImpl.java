package com.seldevia.web.applet.ucfinvoker;

import com.seldevia.ucf.client.install.installer.IHostVerifier;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;

/**
 * Host verifier for the Microsoft VM, which lacks the Swing dialogs the
 * installer uses on Java 2 VMs: asks the user, in a modal AWT dialog, whether
 * the client runtime may be installed from and connect to a host that is not
 * known to be trusted.
 *
 * <p>
 * The texts are taken from the applet parameters HOST_VERIFIER_TITLE,
 * HOST_VERIFIER_QUESTION (where {0} stands for the host name),
 * HOST_VERIFIER_YES and HOST_VERIFIER_NO, with English defaults.
 * </p>
 */
public class MsJavaHostVerifierImpl implements IHostVerifier
{
    private final LaunchRuntime m_parent;

    public MsJavaHostVerifierImpl(LaunchRuntime parent)
    {
        m_parent = parent;
    }

    /**
     * @param hostName the host to verify
     * @return true if the user accepts the host
     */
    public boolean verify(String hostName)
    {
        String question = getText("HOST_VERIFIER_QUESTION",
                "The host {0} is not known to be trusted. Do you want to continue?");
        // Only the first "{0}" is replaced, as plain text, so quotes and other braces in the
        // parameter stay as written.
        int i = question.indexOf("{0}");
        if (i != -1)
            question = question.substring(0, i) + hostName + question.substring(i + 3);

        MsJavaHostVerifierDialog dialog = new MsJavaHostVerifierDialog(getFrame(),
                getText("HOST_VERIFIER_TITLE", "Security Warning"), question,
                getText("HOST_VERIFIER_YES", "Yes"), getText("HOST_VERIFIER_NO", "No"));
        // getLocationOnScreen() throws when the applet is not showing, hence the top-left corner
        // as fallback.
        Point location = m_parent.isShowing() ? m_parent.getLocationOnScreen() : new Point(0, 0);
        dialog.setLocation(location);
        // modal: returns when the user has answered
        dialog.setVisible(true);
        return dialog.getUserResponse();
    }

    private String getText(String parameterName, String defaultText)
    {
        String text = m_parent.getParameter(parameterName);
        // An empty parameter counts as absent and gets the English default.
        return (text != null && text.length() > 0) ? text : defaultText;
    }

    /**
     * @return the frame holding the applet, or a new one if it has none
     */
    private Frame getFrame()
    {
        // Walks up the containers until it meets a Frame, which becomes the dialog's owner.
        for (Component c = m_parent; c != null; c = c.getParent())
        {
            if (c instanceof Frame)
                return (Frame) c;
        }
        // With no enclosing frame, a new frame that is never shown serves as owner.
        return new Frame();
    }
}
