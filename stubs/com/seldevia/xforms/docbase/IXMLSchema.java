// Stand-in for the forms engine: the XML schema of a form's data (dm_xfm_schema sysobject); its storage option
// says how instances are stored (content or attributes).
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IXMLSchema extends IDfSysObject
{
    int getStorageOption() throws DfException;
}
