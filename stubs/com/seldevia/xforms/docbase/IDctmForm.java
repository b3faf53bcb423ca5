// Stand-in for the forms engine: a form template (dm_xfm_form sysobject): definition state (2 = installed), the
// schema of its data and its default instance.
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDctmForm extends IDfSysObject
{
    int getDctmFormDefinitionState() throws DfException;

    IDfId getSchemaId() throws DfException;

    IDfId getDefaultInstanceId() throws DfException;
}
