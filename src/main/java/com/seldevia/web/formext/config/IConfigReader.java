package com.seldevia.web.formext.config;

import java.util.List;

/**
 * Reads the configuration files of the web application for the configuration service.
 */
public interface IConfigReader
{
    /**
     * @return the name of the running application layer (its folder under the web application
     *         root)
     */
    public String getAppName();

    /**
     * @return the application layer the given one extends, as named by its app.xml, or null
     */
    public String getParentAppName(String strAppName);

    /**
     * @return the configuration files (ConfigFile) of one application layer: its app.xml and
     *         the files under its config folder
     */
    public List readConfigFiles(String strAppName);
}
