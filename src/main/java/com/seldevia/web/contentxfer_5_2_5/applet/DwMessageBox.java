package com.seldevia.web.contentxfer_5_2_5.applet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * <B>This class contains the implementation of the MessageBox
 * which will show up as and when required </B>
 *
 *@nodoc
 */
public class DwMessageBox extends Dialog implements ActionListener, WindowListener
{
    /**
     * The Constructor takes in 4 arguments
     *
     * @param frame The Parent Frame with which dialog is associated.
     * @param strTitle The Title String.
     * @param strMessage The message to be displayed.
     * @param strokButton The OK Button Text on the default button.
     */
    public DwMessageBox(Frame frame, String strTitle,
                        String strMessage, String strokButton)
    {
        // Modal, so the constructor's caller waits until the dialog is closed before reading the
        // response.
        super(frame, strTitle, true);
        m_strMessage=strMessage;
        m_strOKButtonText=strokButton;

        initComponents();
	pack();
    }

    /**
     * This is used to see if user has confirmed to proceed
     * with operation or not.  In case no response has been specified (like
     * user clicks on panel close) then this defaults to true.
     *
     * @returns boolean Flag whether user wants to proceed or not.
     */
    public boolean getUserResponse()
    {
        return m_bProceedWithOperation;
    }

    /**
     * This is the action handler for this dialog.  This sets the user's response
     * after aforementioned user action and closes the dialog.
     */
    public void actionPerformed(ActionEvent event)
    {
	String actionCommand = event.getActionCommand();

	// Only the OK command means proceed; any other action source counts as a refusal.
	if (actionCommand.equals(OK_ACTION_COMMAND))
	{
	    m_bProceedWithOperation = true;
	}
	else
	{
	    m_bProceedWithOperation = false;
	}

        dispose();
    }

    public void windowClosing(WindowEvent event)
    {
       // Closing the window with the frame button counts as consent, just like pressing OK.
       m_bProceedWithOperation = true;
       dispose();
    }

    public void windowOpened(WindowEvent event)
    {
    }

    public void windowClosed(WindowEvent event)
    {
    }

    public void windowDeiconified(WindowEvent event)
    {
    }

    public void windowActivated(WindowEvent event)
    {
    }

    public void windowIconified(WindowEvent event)
    {
    }

    public void windowDeactivated(WindowEvent event)
    {
    }

    /**************************************************************************
     * PRIVATE METHODS                                                        *
     **************************************************************************/

    /**
     * This method initializes this message box with message strings
     * and more importantly the OK push button to get user confirmation
     * to proceed with operation.
     */
    private void initComponents()
    {
        setLayout(new BorderLayout());
        TextArea message = new TextArea(m_strMessage);
        message.setEditable(false);
	// Bottom panel
        FlowLayout flow= new FlowLayout(FlowLayout.CENTER);
        Panel bottomPanel = new Panel();
        bottomPanel.setLayout(flow);
        Button okButton = new Button(m_strOKButtonText);
        okButton.setActionCommand(OK_ACTION_COMMAND);
        okButton.addActionListener(this);
	bottomPanel.add(okButton);

	// OK to add message box and OK button to display
        add(message, BorderLayout.CENTER);
	// The message fills the centre and the single OK button sits below it; the listener is added
	// last, after the layout is built.
	add(bottomPanel,BorderLayout.SOUTH);
	addWindowListener(this);
    }

    /**************************************************************************
     * INSTANCE VARIABLES                                                     *
     **************************************************************************/
    // the MessageTosShow
    private String m_strMessage = null;
    // This indicates the OK Button Text on the default button
    private String m_strOKButtonText = null;
    // This flag indicates whether or not it is ok to proceed
    // with operation.
    private boolean m_bProceedWithOperation = false;

    // The action command associated with the "OK" button's action event.
    private static final String OK_ACTION_COMMAND = "ok";
}
