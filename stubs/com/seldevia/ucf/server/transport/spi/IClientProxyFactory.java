// Stand-in for the content-transfer framework: services of the client machine, reached through the runtime.
package com.seldevia.ucf.server.transport.spi;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.configuration.IClientConfigurationService;
import com.seldevia.ucf.common.contentregistry.IRegistryService;
import com.seldevia.ucf.common.os.IOSInfoService;

public interface IClientProxyFactory
{
    IClientConfigurationService getClientConfigurationService() throws UCFException;

    IRegistryService getRegistryService() throws UCFException;

    void deinitRegistryService() throws UCFException;

    IOSInfoService getOSInfoService() throws UCFException;
}
