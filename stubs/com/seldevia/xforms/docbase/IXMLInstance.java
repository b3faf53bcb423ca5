// Stand-in for the forms engine: a form instance (dm_xfm_instance sysobject): the data of a filled-in form.
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IXMLInstance extends IDfSysObject
{
    IDfId getFormTemplateId() throws DfException;
}
