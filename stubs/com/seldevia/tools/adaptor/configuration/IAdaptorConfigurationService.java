// Stand-in for the forms-engine tool library: the data adaptors configured for forms, by id.
package com.seldevia.tools.adaptor.configuration;

public interface IAdaptorConfigurationService
{
    IAdaptorConfiguration getAdaptorConfiguration(String id);
}
