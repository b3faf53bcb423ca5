// Stand-in for the clustering (smart navigation) service library: groups documents by the phrases of their attributes.
package com.seldevia.services.cluster.impl;

import com.seldevia.services.cluster.IClusterManager;
import com.seldevia.services.cluster.IClusterManipulator;
import com.seldevia.services.cluster.IClusterManipulatorConfig;
import com.seldevia.services.cluster.ITokenizerFactory;
import com.seldevia.services.impl.AbstractService;

public class ClusterManager extends AbstractService implements IClusterManager
{
    public IClusterManipulatorConfig createClusterManipulatorConfig()
    {
        return new Manipulator.Config();
    }

    public IClusterManipulator createClusterManipulator(IClusterManipulatorConfig config)
    {
        return new Manipulator((Manipulator.Config) config);
    }

    public ITokenizerFactory getTokenizerFactory()
    {
        return new Tokenizers();
    }
}
