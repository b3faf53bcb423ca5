package com.seldevia.web.formext.config;

import com.seldevia.web.formext.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.xml.sax.SAXException;

/**
 * Creates the config reader that reads the configuration files of a web application through its
 * ServletContext.
 * <p>
 * Every application layer is a folder under the web application root. A layer holds
 * <code>app.xml</code> and a <code>config</code> folder whose XML files (at any depth) hold the
 * component, action and other definitions. The application element of app.xml names the parent
 * layer in its <code>extends</code> attribute, e.g.
 * <code>&lt;application extends="webcomponent/app.xml"&gt;</code>. The running layer is named by
 * the context parameter <code>AppFolderName</code> (default "webtop").
 */
public class HttpConfigReaderFactory
{
    public static final String APP_FOLDER_PARAM = "AppFolderName";
    private static final String DEFAULT_APP_FOLDER = "webtop";
    private static final String APP_XML = "app.xml";
    private static final String CONFIG_FOLDER = "config";
    private static final String XML_SUFFIX = ".xml";

    private HttpConfigReaderFactory()
    {
    }

    /**
     * @param context the servlet context of the web application
     * @param strAppName the running application layer; null reads it from the context parameter
     * @return the config reader
     */
    public static IConfigReader getConfigReader(ServletContext context, String strAppName)
    {
        String appName = strAppName;
        // An empty name counts as absent, the same as null.
        if (appName == null || appName.length() == 0)
        {
            appName = context.getInitParameter(APP_FOLDER_PARAM);
        }
        if (appName == null || appName.trim().length() == 0)
        {
            appName = DEFAULT_APP_FOLDER;
        }
        // The name is trimmed, e.g. " webtop " gives "webtop".
        return new ServletContextConfigReader(context, appName.trim());
    }

    /**
     * Reads the files from the expanded web application (real paths) when the container gives
     * real paths, and as resources otherwise.
     */
    private static final class ServletContextConfigReader implements IConfigReader
    {
        private final ServletContext m_context;
        private final String m_strAppName;

        ServletContextConfigReader(ServletContext context, String strAppName)
        {
            m_context = context;
            m_strAppName = strAppName;
        }

        public String getAppName()
        {
            return m_strAppName;
        }

        public String getParentAppName(String strAppName)
        {
            ConfigFile appXml = readFile("/" + strAppName + "/" + APP_XML, strAppName);
            if (appXml == null)
            {
                return null;
            }
            String strExtends = null;
            // The application element is read from the top level of app.xml or from inside a scope
            // element there; the first one found decides.
            for (Iterator it = appXml.getChildElements(); strExtends == null && it.hasNext();)
            {
                IConfigElement element = (IConfigElement)it.next();
                if (ConfigTree.SCOPE.equals(element.getName()))
                {
                    element = element.getChildElement(ConfigTree.APPLICATION);
                }
                if (element != null && ConfigTree.APPLICATION.equals(element.getName()))
                {
                    strExtends = element.getAttributeValue(ConfigTree.EXTENDS);
                }
            }
            if (strExtends == null)
            {
                return null;
            }
            // Backslashes and leading slashes are ignored and the first path segment is the parent
            // layer, e.g. "\webcomponent\app.xml" or "/webcomponent/app.xml" gives "webcomponent".
            String path = strExtends.trim().replace('\\', '/');
            while (path.startsWith("/"))
            {
                path = path.substring(1);
            }
            int idx = path.indexOf('/');
            String parent = (idx == -1) ? path : path.substring(0, idx);
            // An empty name or a layer naming itself yields no parent, which stops the walk up the
            // layer chain.
            return (parent.length() == 0 || parent.equals(strAppName)) ? null : parent;
        }

        public List readConfigFiles(String strAppName)
        {
            List files = new ArrayList();
            ConfigFile appXml = readFile("/" + strAppName + "/" + APP_XML, strAppName);
            if (appXml != null)
            {
                // app.xml always comes before the config files.
                files.add(appXml);
            }
            List paths = new ArrayList();
            collectXmlPaths("/" + strAppName + "/" + CONFIG_FOLDER + "/", paths);
            // The order of the files is sorted by path, so it does not depend on the order in
            // which the container lists the folders.
            Collections.sort(paths);
            for (Iterator it = paths.iterator(); it.hasNext();)
            {
                ConfigFile file = readFile((String)it.next(), strAppName);
                if (file != null)
                {
                    files.add(file);
                }
            }
            return files;
        }

        /**
         * Collects the resource paths of the XML files below a folder.
         */
        private void collectXmlPaths(String strFolder, List paths)
        {
            String realFolder = m_context.getRealPath(strFolder);
            // When the container gives a real path, the file system alone decides; a missing
            // folder adds nothing and does not fall back to resources.
            if (realFolder != null)
            {
                File folder = new File(realFolder);
                if (folder.isDirectory())
                {
                    String[] names = folder.list();
                    Arrays.sort(names);
                    for (int i = 0; i < names.length; i++)
                    {
                        File file = new File(folder, names[i]);
                        if (file.isDirectory())
                        {
                            collectXmlPaths(strFolder + names[i] + "/", paths);
                        }
                        else if (names[i].toLowerCase().endsWith(XML_SUFFIX))
                        {
                            paths.add(strFolder + names[i]);
                        }
                    }
                }
                return;
            }
            Set resources = m_context.getResourcePaths(strFolder);
            if (resources != null)
            {
                for (Iterator it = resources.iterator(); it.hasNext();)
                {
                    String path = (String)it.next();
                    // A resource path ending in "/" is a folder and is searched recursively.
                    if (path.endsWith("/"))
                    {
                        collectXmlPaths(path, paths);
                    }
                    else if (path.toLowerCase().endsWith(XML_SUFFIX))
                    {
                        paths.add(path);
                    }
                }
            }
        }

        /**
         * @return the parsed file, or null when it does not exist or cannot be read
         */
        private ConfigFile readFile(String strResourcePath, String strAppName)
        {
            // pathName is also the name used in error messages: the real path when there is one,
            // the resource path otherwise.
            String pathName = m_context.getRealPath(strResourcePath);
            InputStream in = null;
            try
            {
                if (pathName != null)
                {
                    File file = new File(pathName);
                    if (!file.isFile())
                    {
                        return null;
                    }
                    in = new FileInputStream(file);
                }
                else
                {
                    pathName = strResourcePath;
                    in = m_context.getResourceAsStream(strResourcePath);
                    if (in == null)
                    {
                        return null;
                    }
                }
                return ConfigFile.read(in, pathName, strResourcePath, strAppName);
            }
            catch (IOException e)
            {
                // A file that cannot be read or parsed is logged and left out, so the other files
                // still load.
                Trace.error("ConfigService: cannot read configuration file " + pathName, e);
            }
            catch (SAXException e)
            {
                Trace.error("ConfigService: configuration file " + pathName + " is not well-formed XML", e);
            }
            return null;
        }
    }
}
