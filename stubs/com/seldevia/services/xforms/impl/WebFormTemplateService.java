// Stand-in for the forms service library: reads form templates (their default data) and the template of an instance.
package com.seldevia.services.xforms.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.xforms.IWebFormTemplateService;

import java.io.ByteArrayInputStream;

public class WebFormTemplateService extends AbstractService implements IWebFormTemplateService
{
    /** The template related to the instance (dm_xfm_instance_form), or null. */
    public IDfId getFormTemplateIdFromInstance(IDfId instanceId, String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            return FormInstances.templateOf(session, instanceId);
        }
        finally
        {
            release(session);
        }
    }

    public ByteArrayInputStream getDefaultInstanceContentFromTemplate(IDfId templateId, String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            return new ByteArrayInputStream(FormInstances.defaultInstance(session, templateId));
        }
        finally
        {
            release(session);
        }
    }
}
