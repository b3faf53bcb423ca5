// Stand-in for the forms service library: reads form templates and the template of a form instance.
package com.seldevia.services.xforms;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayInputStream;

public interface IWebFormTemplateService extends IDfService
{
    IDfId getFormTemplateIdFromInstance(IDfId instanceId, String docbase) throws DfException;

    ByteArrayInputStream getDefaultInstanceContentFromTemplate(IDfId templateId, String docbase) throws DfException;
}
