/*
 * Serves the format list of the current docbase (names, descriptions, hidden flags, DOS
 * extensions) and maps file extensions to format names. Each public lookup reads the rows through
 * getFormats, which queries every dm_format row once per docbase and caches them as string maps
 * until a timer empties the cache. Extension lookups combine custom extensions, read from
 * configuration once at construction, with each format's own dos_extension.
 * guessFormatFromFileExtension first asks a pluggable matcher map, by default ExtensionFormatMap,
 * which picks per-client-platform or default mappings and keeps only formats that exist. A single
 * shared instance comes from getInstance, whose class may be replaced through the resource bundle.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.TimerService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimerTask;

import org.apache.commons.collections.list.SetUniqueList;

public class FormatService
{
    /**
     * Created lazily by getInstance under the class lock and kept for the life of the class.
     */
    private static FormatService s_instance;

    /**
     * Extension to format name pairs from the custom-file-extensions configuration; unmodifiable
     * once the constructor ends.
     */
    private Map m_customExtensions;
    /**
     * Only get is ever called on this map: it takes an extension and returns a format name or
     * null.
     */
    private Map m_extensionFormatMatcher;

    /**
     * Docbase name to that docbase's array of format rows; a Hashtable, so the timer's clear and
     * request threads can use it together, while fills are serialized per docbase in getFormats.
     */
    final Map m_formats = new Hashtable();
    private final int CACHE_LIFESPAN = 900;

    /**
     * Reads configuration and the resource bundle once; a matcher class that cannot be loaded,
     * instantiated or cast to Map ends construction with a WrapperRuntimeException.
     */
    protected FormatService()
    {
        Map customExtensions = new HashMap();
        IConfigLookup lookup = ConfigService.getConfigLookup();

        // read the custom file extensions defined in the application configuration
        IConfigElement fileExtElem = lookup.lookupElement("application.formats.custom-file-extensions", new Context());
        if (fileExtElem != null)
            readFormatDefs(customExtensions, fileExtElem);
        m_customExtensions = Collections.unmodifiableMap(customExtensions);

        // The cacheLifetime setting of the resource bundle determines how often the cached list
        // of formats loaded from the server is cleared. A value <= 0 means the cache is never cleared.
        ResourceBundle configBundle = ResourceBundle.getBundle(FormatService.class.getName());
        // A missing key makes getString throw MissingResourceException and a non-numeric value
        // makes parseLong throw NumberFormatException; either aborts construction.
        long interval = Long.parseLong(configBundle.getString("cacheLifetime")); // Time is in seconds.

        if (interval > 0)
        {
            // For example 900 seconds becomes 900000 ms; the task first runs one interval after
            // scheduling and then repeats at that period.
            interval = interval * 1000; // Convert to milliseconds.
            // Clearing drops the rows of every docbase at once, so the next lookup for each
            // docbase queries the server again.
            TimerService.getTimer().schedule(new TimerTask() { public void run() { m_formats.clear(); } },
                                             interval, interval);
        }

        Class matcherClass = null;

        // read the extension-to-format matcher defined in the application configuration
        IConfigElement extMatchElem = lookup.lookupElement("application.formats.extension-format-detection", new Context());
        try
        {
            if (extMatchElem != null)
            {
                String className = extMatchElem.getChildValue("class");
                // An absent or empty class child leaves matcherClass null, and the default matcher
                // is used below.
                if (className != null && className.length() > 0)
                    matcherClass = Class.forName(className);
            }

            if (matcherClass == null)
                matcherClass = ExtensionFormatMap.class;

            m_extensionFormatMatcher = (Map)matcherClass.newInstance();
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(e);
        }
    }


    /**
     * Copies each format child's extension and name attributes into the given map and returns that
     * same map; children lacking either attribute are skipped, and a later child with the same
     * extension replaces an earlier one. Static so ExtensionFormatMap can reuse it.
     */
    private static Map readFormatDefs(Map customExtensions, IConfigElement fileExtElem)
    {
        Iterator iter = fileExtElem.getChildElements("format");
        while (iter.hasNext())
        {
            IConfigElement elemFormat = (IConfigElement) iter.next();
            String ext = elemFormat.getAttributeValue("extension");
            String formatName = elemFormat.getAttributeValue("name");
            if (ext != null && formatName != null)
            customExtensions.put(ext, formatName);
        }
        return customExtensions;
    }

    public static synchronized FormatService getInstance()
    {
        if (s_instance == null)
        {
            ResourceBundle configBundle = ResourceBundle.getBundle(FormatService.class.getName());
            String clName;
            try
            {
                // A missing key is treated like an empty value and falls through to the base
                // class.
                clName = configBundle.getString("serviceClass");
            }
            catch (MissingResourceException e)
            {
                clName = null;
            }
            if (clName != null && clName.length() > 0)
            {
                try
                {
                    Class cl = Class.forName(clName);
                    // The named class needs a public no-argument constructor and must extend
                    // FormatService, or the cast fails and is wrapped.
                    s_instance = (FormatService)cl.newInstance();
                }
                catch (Exception e)
                {
                    throw new WrapperRuntimeException("Failed to initialize FormatService", e);
                }
            }
            else
                s_instance = new FormatService();
        }
        return s_instance;
    }

    /**
     * Builds one row per format, each cell being the format's value for the column at the same
     * index; a column that is not a dm_format attribute gives null cells. Hidden formats are left
     * out unless hidden is true.
     */
    public ScrollableResultSet getResultSet(String[] columns, boolean hidden) throws DfException
    {
        TableResultSet resultSet = new TableResultSet(columns);
        Map[] formats = getFormats(SessionManagerHttpBinding.getCurrentDocbase());
        for (int i = 0; i < formats.length; i++)
        {
            Map format = formats[i];
            // is_hidden holds the string form of the attribute, so DfUtil.toBoolean turns it into
            // a flag before testing.
            if (hidden || !DfUtil.toBoolean((String)format.get("is_hidden")))
            {
                String[] row = new String[columns.length];
                for (int j = 0; j < columns.length; j++)
                    row[j] = (String)format.get(columns[j]);
                resultSet.add(row);
            }
        }
        return resultSet;
    }

    /**
     * Returns the formats of the current docbase as FormatItems, without the hidden ones unless
     * they are asked for.
     */
    public List getFormats(boolean hidden) throws DfException
    {
        List items = new ArrayList();
        Map[] formats = getFormats(SessionManagerHttpBinding.getCurrentDocbase());
        for (int i = 0; i < formats.length; i++)
        {
            Map format = formats[i];
            if (hidden || !DfUtil.toBoolean((String)format.get("is_hidden")))
                items.add(new FormatItem((String)format.get("name"), (String)format.get("description")));
        }
        return items;
    }

    /**
     * Returns the description of the format in the current docbase, or null if there is no such
     * format.
     */
    public String getFormatDescription(String formatName) throws DfException
    {
        if (formatName == null)
            return null;
        Map[] formats = getFormats(SessionManagerHttpBinding.getCurrentDocbase());
        for (int i = 0; i < formats.length; i++)
        {
            if (formatName.equals(formats[i].get("name")))
                return (String)formats[i].get("description");
        }
        return null;
    }

    /**
     * Returns the configured custom format for the extension first, kept only if it exists in the
     * docbase, then the first docbase format whose dos_extension equals the extension; the array
     * holds at most two names, or null when neither source matches.
     */
    public String[] getFormatsByFileExtension(String extension) throws DfException
    {
        if (extension == null || extension.length() == 0)
            return null;

        LinkedList foundFormats = null;

        String strFormat = (String)m_customExtensions.get(extension);
        // formatExists loads the format list itself, so a custom mapping to a format absent from
        // the docbase is dropped here.
        if (strFormat != null && formatExists(strFormat))
        {
            foundFormats = new LinkedList();
            foundFormats.add(strFormat);
        }

        Map[] formats = getFormats(SessionManagerHttpBinding.getCurrentDocbase());
        int i = 0;

        for (; i < formats.length; i++)
        {
            Map format = formats[i];
            String dos_extension = (String)format.get("dos_extension");
            if (dos_extension == null || !dos_extension.equals(extension))
                continue;

            strFormat = (String)format.get("name");
            if (foundFormats == null)
                foundFormats = new LinkedList();
            foundFormats.add(strFormat);
            // Only the first matching row, in query order, is taken.
            break;
        }

        if (foundFormats == null)
            return null;
        // Removes a repeated name, keeping the first: custom "doc" mapped to "msw8" plus a docbase
        // row msw8 with dos_extension doc gives ["msw8"], not two entries.
        List uniqueFormats = SetUniqueList.decorate(foundFormats);
        String[] formatArr = new String[uniqueFormats.size()];
        uniqueFormats.toArray(formatArr);

        return formatArr;
    }

    public String guessFormatFromFileExtension(String extension) throws DfException
    {
        String format = (String)m_extensionFormatMatcher.get(extension);
        // A null from the matcher falls back to the custom and docbase lookup below.
        if (format != null)
            return format;
        
        String[] formats = getFormatsByFileExtension(extension);
        // Element 0 is the custom mapping whenever that mapping's format exists.
        return formats != null && formats.length > 0? formats[0] : null;
    }

    /**
     * Returns null unless the format exists; otherwise gathers every configured extension mapped
     * to it plus the dos_extension of the first docbase row with that name. Using the extensions
     * as HashMap keys merges repeats, so custom "htm" and docbase "htm" give one entry, and the
     * array follows HashMap order rather than insertion order.
     */
    public String[] getFileExtensionsByFormat(String formatName) throws DfException
    {
        if (formatName == null || formatName.length() == 0 || !formatExists(formatName))
            return null;

        Map extensions = new HashMap();

        // first, see if the specified format is referenced by any custom file
        // extensions in the configuration and get all of these extensions if it is.
        for (Iterator i = m_customExtensions.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry)i.next();
            if (e.getValue().equals(formatName))
            {
                Object ext = e.getKey();
                extensions.put(ext, ext);
            }
        }

        // next look for the format in docbase and get the file extension
        // referenced by it if found (there should be only one extension
        // associated with each format in the docbase)
        Map[] formats = getFormats(SessionManagerHttpBinding.getCurrentDocbase());
        for (int formatIdx = 0; formatIdx < formats.length; formatIdx++)
        {
            Map format = formats[formatIdx];
            if (format.get("name").equals(formatName))
            {
                Object ext = format.get("dos_extension");
                extensions.put(ext, ext);
                break;
            }
        }

        // if we have at least one extension, get all extensions
        // as an array and return it
        if (extensions.size() > 0)
        {
            String[] extArr = new String[extensions.size()];
            extensions.keySet().toArray(extArr);
            return extArr;
        }

        return null;
    }

    /**
     * Linear, case-sensitive scan over the cached rows of the current docbase.
     */
    public boolean formatExists(String formatName) throws DfException
    {
        if (formatName == null || formatName.length() == 0)
            return false;

        Map formats[] = getFormats(SessionManagerHttpBinding.getCurrentDocbase());
        for (int i = 0; i < formats.length; i++)
        {
            Map format = formats[i];
            String strFormat = (String)format.get("name");
            if (strFormat != null && strFormat.equals(formatName))
                return true;
        }

        return false;
    }

    public boolean extensionExists(String extension) throws DfException
    {
        if (extension == null || extension.length() == 0)
            return false;

        // A configured custom extension counts even when its format is absent from the docbase,
        // unlike in getFormatsByFileExtension.
        if (m_customExtensions.containsKey(extension))
            return true;

        Map formats[] = getFormats(SessionManagerHttpBinding.getCurrentDocbase());
        for (int i = 0; i < formats.length; i++)
        {
            Map format = formats[i];
            String strFormat = (String)format.get("dos_extension");
            if (strFormat != null && strFormat.equals(extension))
                return true;
        }

        return false;
    }

    /**
     * Runs the query as a read query in a session of the current docbase and turns each result row
     * into a map from attribute name to string value.
     */
    private Map[] queryFormats() throws DfException
    {
        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL("SELECT * FROM dm_format");

        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        IDfCollection coll = null;

        List formats = new LinkedList();
        try
        {
            coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
            while (coll.next())
            {
                int count = coll.getAttrCount();
                // Capacity of count + 1 with load factor 1.0 lets the map hold all count
                // attributes without rehashing.
                Map format = new HashMap(count + 1, 1.0f);
                for (int i = 0; i < count; i++)
                {
                    String column = coll.getAttr(i).getName();
                    // getString gives every value in string form, which is why callers cast the
                    // values to String.
                    Object value = coll.getString(column);
                    format.put(column, value);
                }
                formats.add(format);
            }
        }
        finally
        {
            // The nested finally releases the session even when closing the collection throws.
            try
            {
                if (coll != null)
                    coll.close();
            }
            finally
            {
                if (dfSession != null)
                    sessionManager.release(dfSession);
            }
        }
        // Array order follows the order in which the query returned the rows.
        Map[] retval = new Map[formats.size()];
        formats.toArray(retval);
        return retval;
    }

    private Map[] getFormats(String docbase) throws DfException
    {
        Map[] formats = null;

        // The interned string is one shared lock object per docbase name, so concurrent first
        // requests for the same docbase run a single query while other docbases are not blocked;
        // for docbase "dev" the key is the class name followed by "dev".
        String strKey = (new StringBuffer()).append(FormatService.class.getName()).append(docbase).toString().intern();
        synchronized (strKey)
        {
            formats = (Map[])m_formats.get(docbase);
            // Null on the first request for a docbase and after each timer clear, which triggers a
            // fresh query.
            if (formats == null)
            {
                formats = queryFormats();
                m_formats.put(docbase, formats);
            }
        }

        return formats;
    }

    /**
     * A format: its name and description.
     */
    static public class FormatItem
    {
        private final String m_strName;
        private final String m_strDescription;

        public FormatItem(String strName, String strDescription)
        {
            m_strName = strName;
            m_strDescription = strDescription;
        }

        public String getName()
        {
            return m_strName;
        }

        public String getDescription()
        {
            return m_strDescription;
        }
    }

    /**
     * Matcher map built from the extension-format-detection configuration, with client children
     * per platform and one default child. Only get works: entrySet throws, so size, iteration and
     * containsKey, which AbstractMap builds on entrySet, throw as well.
     */
    static public class ExtensionFormatMap extends AbstractMap
    {
        /**
         * Two-element arrays of platform and its extension-to-format map, kept in configuration
         * order.
         */
        private List platformDefs;
        private Map defaultDefs;
        
        public ExtensionFormatMap()
        {
            init();
        }
        
        /**
         * Called from the constructor; protected so a subclass can build its tables differently.
         */
        protected void init()
        {
            Map defaults = new HashMap();
            List platforms = new ArrayList();
            IConfigLookup lookup = ConfigService.getConfigLookup();
            IConfigElement extMatchElem = lookup.lookupElement("application.formats.extension-format-detection", new Context());
            if (extMatchElem != null)
            {
                Iterator iter = extMatchElem.getChildElements("client");
                while (iter.hasNext())
                {
                    IConfigElement elemClient = (IConfigElement)iter.next();
                    String platformName = elemClient.getAttributeValue("platform");
                    // Client entries without a platform attribute are ignored.
                    if (platformName == null || platformName.length() <= 0)
                        continue;
                    
                    try
                    {
                        ClientInfo.Platform platform = ClientInfoService.toPlatform(platformName);
                        Map formatDefs = readFormatDefs(new HashMap(), elemClient);
                        platforms.add(new Object[] {platform,  formatDefs});
                    }
                    catch (Exception e)
                    {
                        // Any failure converting the platform name or reading its formats aborts
                        // construction of the matcher.
                        throw new WrapperRuntimeException(e);
                    }
                }
                IConfigElement defaultElem = extMatchElem.getChildElement("default");
                if (defaultElem != null)
                    readFormatDefs(defaults, defaultElem);
            }
           
            this.platformDefs = platforms;
            this.defaultDefs = defaults;
        }
        
        /**
         * Checks each platform entry that matches the current client in configuration order and
         * returns its format if it exists in the docbase; otherwise the default mapping, again
         * only if it exists. An extension missing from a map yields null, and formatExists(null)
         * is false, so the search moves on.
         */
        public Object get(Object extension)
        {
            try
            {
                if (!platformDefs.isEmpty())
                {
                    ClientInfo clientInfo = ClientInfoService.getInfo();
                    
                    for (int i = 0; i < platformDefs.size(); i++)
                    {
                        Object[] arr = (Object[])platformDefs.get(i);
                        if (clientInfo.isPlatform((ClientInfo.Platform)arr[0]))
                        {
                            String formatName = (String)((Map)arr[1]).get(extension);
                            // Existence is checked against the current docbase through the shared
                            // instance, so a mapping to an absent format lets later platforms and
                            // the default be tried.
                            if (FormatService.getInstance().formatExists(formatName))
                                return formatName;
                        }
                    }
                }
                String formatName = (String)defaultDefs.get(extension);
                if (!FormatService.getInstance().formatExists(formatName))
                    return null;
                return formatName;
            }
            catch (DfException e)
            {
                // Map.get cannot declare checked exceptions, so the DfException is rethrown
                // unchecked.
                throw new WrapperRuntimeException(e);
            }
        }

        public Set entrySet()
        {
            throw new UnsupportedOperationException();
        }
    }

}
