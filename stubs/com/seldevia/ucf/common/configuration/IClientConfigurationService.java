// Stand-in for the content-transfer framework: the configurations kept by the client runtime.
package com.seldevia.ucf.common.configuration;

import com.seldevia.ucf.common.UCFException;

public interface IClientConfigurationService
{
    IConfiguration getConfiguration(String name) throws UCFException;

    void saveUpdates() throws UCFException;
}
