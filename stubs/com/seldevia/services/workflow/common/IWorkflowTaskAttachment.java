// Stand-in for the workflow service library: a package of a workflow task (its documents and notes) kept in the repository.
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

public interface IWorkflowTaskAttachment
{
    String getPackageName() throws DfException;

    String getRequiredType() throws DfException;

    IDfList getRequiredLabel() throws DfException;

    int getStatus() throws DfException;

    boolean isOptional() throws DfException;

    boolean isVisible() throws DfException;

    IDfId getFormTemplateId() throws DfException;

    String getFormTemplateName() throws DfException;

    boolean isFormForProperties() throws DfException;

    int getDocumentCount() throws DfException;

    IDfId getDocumentId(int index) throws DfException;

    IDfList getDocumentsEx(IDfSessionManager sessionManager, String attributes) throws DfException;

    void addDocuments(IDfList documentIds) throws DfException;

    void removeDocuments() throws DfException;

    int getNoteCount() throws DfException;

    String getNoteText(int index) throws DfException;

    String getNoteWriter(int index) throws DfException;

    IDfTime getNoteCreationDate(int index) throws DfException;

    int getNoteFlag(int index) throws DfException;

    boolean getNotePersistence(int index) throws DfException;

    boolean isNoteNew(int index) throws DfException;

    void addNote(String text, boolean persistent) throws DfException;

    void removeNote(int index) throws DfException;
}
