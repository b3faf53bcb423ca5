// Stand-in for the rights management (IRM) service library: the rights management actions (and watermark) an application permit grants.
package com.seldevia.services.irm;

public interface IIRMActionPermit
{
    int[] getActions();

    String getWatermark();
}
