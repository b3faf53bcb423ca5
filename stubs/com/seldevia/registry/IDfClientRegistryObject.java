// Stand-in for the client-registry library: an object the client registry keeps a local file for.
package com.seldevia.registry;

import com.seldevia.fc.common.IDfId;

public interface IDfClientRegistryObject
{
    IDfId getObjectId();

    String getFilePath();
}
