// Stand-in for the rights management (IRM) service library: a document whose content is protected by the rights management server.
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfSysObject;

public interface IIRMDocument extends IDfSysObject
{
}
