// Stand-in for the rights management (IRM) service library: a policy template of a rights management server.
package com.seldevia.services.irm;

public interface IRMServerPolicyTemplate
{
    String getName();
}
