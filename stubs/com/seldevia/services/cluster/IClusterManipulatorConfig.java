// Stand-in for the clustering (smart navigation) service library: the settings a cluster manipulator starts with.
package com.seldevia.services.cluster;

public interface IClusterManipulatorConfig
{
    void setClusterRange(int range);

    void setClusterThreshold(int threshold);

    void setSubClusterThreshold(int threshold);
}
