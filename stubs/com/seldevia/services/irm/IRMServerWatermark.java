// Stand-in for the rights management (IRM) service library: a watermark of a rights management server.
package com.seldevia.services.irm;

public interface IRMServerWatermark
{
    String getName();
}
