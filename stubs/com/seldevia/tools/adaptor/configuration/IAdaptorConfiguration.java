// Stand-in for the forms-engine tool library: the configuration of one data adaptor (its class and properties).
package com.seldevia.tools.adaptor.configuration;

import java.util.Properties;

public interface IAdaptorConfiguration
{
    String getId();

    String getAdaptorClassName();

    Properties getProperties();
}
