/*
 * Carries the progress data passed to service listeners: a description, a percentage, an operation
 * node and an operation, each set and read independently. toString returns the explicit
 * description when one is set; otherwise it asks the operation for its description.
 */
package com.seldevia.web.contentxfer.server;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationNode;

/**
 * This class stores the data associated with an event raised by an implementation
 *  of the com.seldevia.web.contentxfer.server.IContentXferServiceMgr interface.
 *
 */
public class ContentXferServiceEvent {
    /**
     * Default constructor. Initialises the event persistent data.
     */
    public ContentXferServiceEvent() {
    }

    public void setDescription(String strDesc) {
        this.m_strDesc = strDesc;
    }

    public String toString() {
        String strDesc = this.m_strDesc;
        // If the operation's description lookup throws, the empty string is returned; with neither
        // a description nor an operation set, the result is null.
        if (this.m_strDesc == null && this.m_operation != null) {
            try {
                strDesc = this.m_operation.getDescription();
            } catch (DfException e) {
                strDesc = "";
            }
        }
        return strDesc;
    }

    /**
     * The value is stored as given with no range check.
     */
    public void setPercentComplete(int percent) {
        this.m_percentComplete = percent;
    }

    public int getPercentComplete() {
        return this.m_percentComplete;
    }

    public void setOperationNode(IDfOperationNode node) {
        this.m_operationNode = node;
    }

    public IDfOperationNode getOperationNode() {
        return this.m_operationNode;
    }

    public IDfOperation getOperation() {
        return this.m_operation;
    }

    public void setOperation(IDfOperation operation) {
        this.m_operation = operation;
    }

    private String m_strDesc = null;
    private int m_percentComplete = 0;
    private IDfOperationNode m_operationNode = null;
    private IDfOperation m_operation = null;
}
