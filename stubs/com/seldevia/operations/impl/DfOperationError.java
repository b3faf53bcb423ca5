// Stand-in for the repository client library (operations): an error met by an operation on a node.
package com.seldevia.operations.impl;

import com.seldevia.fc.common.IDfException;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationNode;

public class DfOperationError implements IDfOperationError
{
    /** Any other error. */
    public static final int GENERAL_ERROR = 1;
    /** The object is locked by another user. */
    public static final int LOCKED_BY_OTHER = 1000;
    /** The object could not be locked. */
    public static final int CANT_LOCK = 1001;
    /** The object is not checked out (cannot be unlocked or checked in). */
    public static final int NOT_CHECKED_OUT = 1013;
    /** The object has no content that can be read. */
    public static final int CONTENT_UNAVAILABLE = 1089;
    /** The local file to import or check in is missing. */
    public static final int FILE_NOT_FOUND = 1090;
    /** A folder to delete is not empty. */
    public static final int FOLDER_NOT_EMPTY = 1100;
    /** XML content is not well formed. */
    public static final int INVALID_XML = 1200;

    private final IDfOperation m_operation;
    private final IDfOperationNode m_node;
    private final int m_errorCode;
    private final String m_message;
    private final Throwable m_cause;

    public DfOperationError(IDfOperation operation, IDfOperationNode node, int errorCode, String message, Throwable cause)
    {
        m_operation = operation;
        m_node = node;
        m_errorCode = errorCode;
        m_message = message != null ? message : (cause != null ? String.valueOf(cause.getMessage()) : "");
        m_cause = cause;
    }

    public IDfOperation getOperation()
    {
        return m_operation;
    }

    public IDfOperationNode getNode()
    {
        return m_node;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public String getMessage()
    {
        return m_message;
    }

    /** The repository exception behind the error, or null when there is none. */
    public IDfException getException()
    {
        Object cause = m_cause;
        return (cause instanceof IDfException) ? (IDfException) cause : null;
    }

    public String toString()
    {
        return "[" + m_errorCode + "] " + m_message;
    }
}
