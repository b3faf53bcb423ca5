// Stand-in for the rights management (IRM) service library: the rights management template set on an ACL.
package com.seldevia.services.irm;

import com.seldevia.fc.common.IDfId;

public interface IIRMTemplatePermit
{
    IDfId getServerId();

    String getTemplateName();
}
