// Stand-in for the message archive service library: where an exported message is written.
package com.seldevia.services.message;

public interface IMessageExportConfig
{
    void setOutputDirectory(String directory);

    String getOutputDirectory();
}
