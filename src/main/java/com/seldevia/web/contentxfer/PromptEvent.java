/*
 * Carries one user prompt raised during a content transfer: either a notification with a code,
 * message, prompt type and choice values, or an operation error with a state. The two public
 * constructors cover these two forms and both delegate to the protected constructor, filling the
 * fields of the other form with null or -1. JobAdapter keeps the latest event while it waits for a
 * prompt value, and getters expose it to whoever answers.
 */
package com.seldevia.web.contentxfer;

import com.seldevia.operations.IDfOperationError;

import java.util.Arrays;
import java.util.EventObject;

public class PromptEvent extends EventObject {
	/**
	 * Event prompt types
	 */
	public static final int YES_NO=0;
	public static final int REPORT_ERROR=1;

    /**
     * Holds -1 for notification prompts; otherwise the state passed with the operation error.
     */
    private int m_nState;
	private String    m_strNotificationCode;
	private String    m_strNotificationMsg;
	private int m_promptType;
	private String[] m_listValues;
	private IDfOperationError m_iDfOperationError;

    /**
     * Both public constructors funnel here; the arguments are stored as given, without checks.
     */
    protected PromptEvent(IPromptEventProvider eventProvider,
		String notificationCode,
		String notificationMsg,
		int promptType,
		String [] listValues,
        IDfOperationError operationError,
        int nState)
	{
		super(eventProvider);

		this.m_strNotificationCode = notificationCode;
		this.m_strNotificationMsg = notificationMsg;
		this.m_promptType=promptType;
		this.m_listValues=listValues;
        this.m_iDfOperationError = operationError;
        this.m_nState = nState;
	}

	 /**
	 * Construct new instance for a notification prompt.
	 *
	 * @param eventProvider     the event source
	 * @param notificationCode  the notification code
	 * @param notificationMsg   the notification message
	 * @param promptType        the prompt type
	 * @param listValues        prompt values
	 */
	public PromptEvent(IPromptEventProvider eventProvider,
		String notificationCode,
		String notificationMsg,
		int promptType,
		String [] listValues) {
                // Notification form: no operation error and a state of -1.
                this(eventProvider,
                notificationCode,
                notificationMsg,
                promptType,
                listValues,
                null,
                -1);
	}

	/**
	 * Construct new instance for an operation error.
	 *
	 * @param eventProvider        the event source
	 * @param operationError       operation error input
     * @param nState               the state
	 */
	public PromptEvent(IPromptEventProvider eventProvider, IDfOperationError operationError, int nState)
	{
        // Error form: code, message and list values are null, and the prompt type is -1.
        this(eventProvider,
            null,
            null,
            -1,
            null,
            operationError,
            nState);
	}

	public String getNotificationCode()
	{
		return m_strNotificationCode;
	}

	public String getNotificationMsg()
	{
		return m_strNotificationMsg;
	}

	public int getPromptType()
	{
		return m_promptType;
	}

	public String[] getListValues() {
		// A clone is returned, so a caller that edits the array does not change the stored values;
		// null stays null.
		String [] rval=null;

		if( m_listValues!=null )
			rval=(String[])m_listValues.clone();

		return(rval);
	}

	 public IDfOperationError getOperationError()
	 {
		 return(m_iDfOperationError);
	 }

     public int getState()
     {
        return m_nState;
     }

	/**
	 * Returns a <code>String</code> representation of this instance.
	 *
     * @return a describing sting
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        buffer.append("notificationCode=");
        buffer.append(this.getNotificationCode());
        buffer.append(", ");
        buffer.append("notificationMsg=");
        buffer.append(this.getNotificationMsg());
        buffer.append(", ");
        buffer.append("promptType=");
        buffer.append(String.valueOf(this.getPromptType()));
        buffer.append(", ");
        buffer.append("listValues=");
        // A null array prints as the text "null".
        buffer.append((m_listValues != null) ? Arrays.asList(m_listValues).toString() : "null");
        buffer.append(", ");
        // For a notification prompt there is no operation error, so both error fields print
        // "null".
        IDfOperationError operationError = this.getOperationError();
        buffer.append("operationErrorCode=");
        buffer.append((operationError != null) ? String.valueOf(operationError.getErrorCode()) : "null");
        buffer.append(", ");
        buffer.append("operationErrorMessage=");
        buffer.append((operationError != null) ? operationError.getMessage() : "null");
        buffer.append(']');
        return buffer.toString();
    }
}
