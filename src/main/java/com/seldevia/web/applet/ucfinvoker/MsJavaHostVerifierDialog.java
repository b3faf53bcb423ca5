/*
 * A modal AWT dialog that shows one question with a yes button and a no button and records which
 * one ends it. Each button and the window close event set a single boolean and dispose the dialog.
 * Because the dialog is modal, a caller that shows it blocks until that dispose, then reads the
 * answer through getUserResponse.
 */
package com.seldevia.web.applet.ucfinvoker;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class MsJavaHostVerifierDialog extends Dialog
        implements ActionListener, WindowListener
{

    private String m_strQuestion = null;

    private String m_strYesButtonText = null;

    private String m_strNoButtonText = null;

    /**
     * Starts false, so any dismissal other than the yes button leaves the answer as no.
     */
    private boolean m_bProceeithOperation = false;

    private static final String YES_ACTION_COMMAND = "yes";

    private static final String NO_ACTION_COMMAND = "no";

    public MsJavaHostVerifierDialog(Frame parentFrame, String dialogTitle,
            String strQuestion, String strYesButtonText, String strNoButtonText)
    {

        // The final true makes the dialog modal.
        super(parentFrame, dialogTitle, true);
        this.m_strQuestion = strQuestion;
        this.m_strYesButtonText = strYesButtonText;
        this.m_strNoButtonText = strNoButtonText;

        initComponents();
        // Must run after initComponents so the window is sized to the components just added.
        pack();
    }

    public boolean getUserResponse()
    {
        return this.m_bProceeithOperation;
    }

    /**
     * Handle the buttonClick events
     */
    public void actionPerformed(ActionEvent e)
    {
        // Matches on the action command, not the button label, so the caller-supplied button texts
        // can be anything; every command other than "yes" counts as no.
        if (e.getActionCommand().equals(YES_ACTION_COMMAND))
        {
            this.m_bProceeithOperation = true;
        }
        else
        {
            this.m_bProceeithOperation = false;
        }
        // Disposing releases a caller blocked on the modal dialog.
        this.dispose();
    }

    /**
     * Closing the dialog counts as a "no" answer
     */
    public void windowClosing(WindowEvent e)
    {
        this.m_bProceeithOperation = false;
        this.dispose();
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    private void initComponents()
    {

        // Place the label and buttons in the object
        GridLayout gridLayout = new GridLayout(2, 1);
        Panel topPane = new Panel();
        topPane.setLayout(gridLayout);
        topPane.add(new Label(m_strQuestion));
        FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER);
        Panel bottomPane = new Panel();
        bottomPane.setLayout(flowLayout);
        Button yesButton = new Button(m_strYesButtonText);
        // These command strings are what actionPerformed compares against.
        yesButton.setActionCommand(YES_ACTION_COMMAND);
        yesButton.addActionListener(this);
        Button noButton = new Button(m_strNoButtonText);
        noButton.setActionCommand(NO_ACTION_COMMAND);
        noButton.addActionListener(this);
        bottomPane.add(yesButton);
        bottomPane.add(noButton);
        add(topPane, BorderLayout.CENTER);
        add(bottomPane, BorderLayout.SOUTH);

        // Handle the action need to close the window
        addWindowListener(this);
    }

}
