// Stand-in for the clustering (smart navigation) service library: groups search results into clusters by the values of their attributes.
package com.seldevia.services.cluster;

import com.seldevia.fc.client.IDfService;

public interface IClusterManager extends IDfService
{
    IClusterManipulatorConfig createClusterManipulatorConfig();

    IClusterManipulator createClusterManipulator(IClusterManipulatorConfig config);

    ITokenizerFactory getTokenizerFactory();
}
