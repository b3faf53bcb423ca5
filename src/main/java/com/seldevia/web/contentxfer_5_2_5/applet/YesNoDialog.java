package com.seldevia.web.contentxfer_5_2_5.applet;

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

/**
 * Pops up a dialog with the specified message and question and the
 * text for the accept button and text for the cancel button.  Allows
 * the user to choose between the specified routes.
 *
 */
public class YesNoDialog extends Dialog
                         implements  ActionListener,
                                     WindowListener 

{
    public YesNoDialog(Frame frame, String strTitle, String strMessage, String strQuestion, String strYesButtonText, String strNoButtonText)  {
        // Modal, so the caller blocks in show() until the dialog is disposed and can then read the
        // response.
        super (frame, strTitle, true);

        m_strMessage = strMessage;
        m_strQuestion = strQuestion;
        m_strYesButtonText = strYesButtonText;
        m_strNoButtonText = strNoButtonText;
        initComponents();

        this.pack();
    }

    /**
     * Returns true if the user wants to continue the operation,
     * else return false.
     * @return boolean
     */
    public boolean getUserResponse()
    {
        // Returns false until Yes is pressed.
        return m_bProceeithOperation;
    }

    // Inherited from ActionListener
    public void actionPerformed (ActionEvent event)  {
        // Any command other than yes counts as a refusal.
        if (event.getActionCommand().equals(YES_ACTION_COMMAND))  {
            m_bProceeithOperation = true;
        } else  {
            m_bProceeithOperation = false;
        }

        dispose();
    }

    // Inherited from WindowListener
    public void windowClosing(WindowEvent e)  {
        // Closing the window is treated as No.
        m_bProceeithOperation = false;
        dispose();
    }

    // Empty methods required by WindowListerner
    public void windowOpened(WindowEvent e)  { }
    public void windowClosed(WindowEvent e)  { }
    public void windowDeiconified(WindowEvent e)  { }
    public void windowActivated(WindowEvent e)  { }
    public void windowIconified(WindowEvent e)  { }
    public void windowDeactivated(WindowEvent e)  { }

    private void initComponents()  {
        GridLayout topGrid = new GridLayout(2, 1);
        Panel topPanel = new Panel();
        topPanel.setLayout(topGrid);

        Label messageLabel = new Label(m_strMessage);
        Label questionLabel = new Label(m_strQuestion);

        topPanel.add(messageLabel);
        topPanel.add(questionLabel);

        FlowLayout flow = new FlowLayout(FlowLayout.RIGHT);
        Panel bottomPanel = new Panel();
        bottomPanel.setLayout(flow);

        Button yesButton = new Button(m_strYesButtonText);
        yesButton.setActionCommand(YES_ACTION_COMMAND);
        yesButton.addActionListener(this);

        Button noButton = new Button(m_strNoButtonText);
        noButton.setActionCommand(NO_ACTION_COMMAND);
        noButton.addActionListener(this);

        bottomPanel.add(yesButton);
        bottomPanel.add(noButton);

        // Add the topPanel and bottomPanel to ourself
        this.add(topPanel, BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);

        // Last step: Set ourself up as the listener for WindowClosing (WindowListener)
        this.addWindowListener(this);
    }

    // Private Data Members
    private String m_strMessage = null;
    private String m_strQuestion = null;
    private String m_strYesButtonText = null;
    private String m_strNoButtonText = null;
    private boolean m_bProceeithOperation = false;

    // Private Constants
    private static final String YES_ACTION_COMMAND = "yes";
    private static final String NO_ACTION_COMMAND = "no";

}
