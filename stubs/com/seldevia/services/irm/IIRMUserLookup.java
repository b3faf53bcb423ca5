// Stand-in for the rights management (IRM) service library: a service looking up users for the rights management server.
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfService;

public interface IIRMUserLookup extends IDfService
{
}
