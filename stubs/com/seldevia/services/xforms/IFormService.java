// Stand-in for the forms service library: makes form instances from form templates and keeps their content in the repository.
package com.seldevia.services.xforms;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public interface IFormService extends IDfService
{
    IDfId createFormInstance(IDfId templateId, String objectName, String folderPath, String docbase) throws DfException;

    ByteArrayInputStream getInstanceContent(IDfId instanceId, IDfId templateId, boolean validate, String docbase) throws DfException;

    IDfId saveAsXMLFormInstance(IDfId instanceId, String docbase, String objectName) throws DfException;

    void updateFormInstanceContent(IDfId instanceId, IDfId templateId, ByteArrayOutputStream content, String docbase) throws DfException;
}
