// Stand-in for the content-transfer framework: an entry of the client's content registry (a file it keeps for an
// object).
package com.seldevia.ucf.common.contentregistry;

public interface IRegistryItem
{
    String getFilePath();
}
