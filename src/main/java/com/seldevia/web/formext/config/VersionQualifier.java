package com.seldevia.web.formext.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 configuration qualifier for 'VERSION' scope that is used
 to select settings for application components depending on some
 version/level applied to the application

 The list of supported Versions is specified using application.xml
 configuration file in the following format:
<application>
    <supported_versions>
        <version>4.50</version>
        <version>5.30</version>
        ...
    </supported_versions>
</application>
 order in the list specifies traversing path for
 looking up child application and component settings, the first one
 has highest precedence
 */

public final class VersionQualifier implements IQualifier, IConfigRefreshListener {

    public static final String PREFERRED_VERSION = "preferredVersion";

    public String[] getContextNames() {
        return new String[] {PREFERRED_VERSION};
    }

    public String getScopeName() {
        return VersionQualifier.VERSION_ELEMENT;
    }

    public String getScopeValue(QualifierContext context) {
        String preferredVersion = context.get(PREFERRED_VERSION);
        // An empty value and an explicit "latest" both select the most recent version; any other
        // value becomes "fixed_" plus the value, e.g. "5.30" gives "fixed_5.30".
        if (preferredVersion != null && preferredVersion.length() > 0 && !VersionQualifier.MOST_RECENT_VERSION.equals(preferredVersion)) {
            //fixed version
            preferredVersion = VersionQualifier.FIXED_VERSION_PREFIX + preferredVersion;
        } else {
            //most recent version
            preferredVersion = VersionQualifier.MOST_RECENT_VERSION;
        }
        return preferredVersion;
    }

    public String getParentScopeValue(String strScopeItemValue) {
        // Every fixed scope has "latest" as its parent, so a fixed version falls back to the most
        // recent chain and not to its neighbour in the list.
        if (strScopeItemValue.startsWith(VersionQualifier.FIXED_VERSION_PREFIX)) {
            //fixed version definitions have common parent
            return VersionQualifier.MOST_RECENT_VERSION;
        }
        // Non-fixed values walk the older-version chain; the last listed version has no entry, so
        // null ends the walk.
        return getOlderVersion(strScopeItemValue);
    }

    public String[] getAliasScopeValues(String strScopeValue) {
        return null;
    }

    private String getOlderVersion(String newerVersion) {
        // The map is built lazily on first use and dropped on config refresh, so it is rebuilt
        // from the refreshed app.xml.
        if (s_olderVersionMap == null) {
            boolean isCircularCall = initVersionMap();
            // Looking up app.xml can itself resolve qualifiers and re-enter here while the map is
            // being built; null stops that re-entry instead of recursing.
            if (isCircularCall) {
                return null;
            }
        }
        return (String) s_olderVersionMap.get(newerVersion);
    }
    
    /**
     * @see com.seldevia.web.formext.config.IConfigRefreshListener#onPostRefresh()
     */
    public synchronized void onPostRefresh() {
        // The listener is registered again only when the map is rebuilt, which avoids adding it
        // twice.
        ConfigService.removeRefreshListener(this);
        s_olderVersionMap = null;
    }

    /**
     * 
     * @return true if the method is called form recursive context, false otherwise.
     */
    private synchronized boolean initVersionMap() {
        // Same thread re-entering during the lookup below; synchronized is reentrant, so this flag
        // is the only guard.
        if (s_fIsInitilizing) {
            return true;
        }
        // Checked again under the lock because another thread may have built the map while this
        // one waited.
        if (s_olderVersionMap == null) {
            s_fIsInitilizing = true;
            try {
                IConfigLookup lookup = ConfigService.getConfigLookup();
                IConfigElement supportedVersions =
                    lookup.lookupElement(VersionQualifier.SUPPORTED_VERSIONS_CONFIG_PATH, new Context());
                if (supportedVersions != null) {
                    Iterator iterVersions = supportedVersions.getChildElements(VersionQualifier.VERSION_ELEMENT);
                    Map versionMap = new Hashtable();
                    // Chains each version to the one listed after it, starting from "latest": for
                    // 4.50, 5.30 this gives latest->4.50, 4.50->5.30.
                    String newerVersion = VersionQualifier.MOST_RECENT_VERSION;
                    while (iterVersions.hasNext()) {
                        IConfigElement versionDef = (IConfigElement) iterVersions.next();
                        String olderVersion = versionDef.getValue();
                        versionMap.put(newerVersion, olderVersion);
                        newerVersion = olderVersion;
                    }
                    // An element with no version children leaves the map null and falls through to
                    // the exception below.
                    if (!versionMap.isEmpty()) {
                        s_olderVersionMap = versionMap;
                        ConfigService.addRefreshListener(this);
                    }
                }

                // Missing or empty configuration is fatal rather than silently returning no
                // parent.
                if (s_olderVersionMap == null) {
                    throw new IllegalStateException("Missing " + VersionQualifier.SUPPORTED_VERSIONS_CONFIG_PATH +
                        " or " + VersionQualifier.SUPPORTED_VERSIONS_CONFIG_PATH + "." +
                            VersionQualifier.VERSION_ELEMENT + " element in app.xml");
                }
            } finally {
                // Always cleared, even when the lookup or the exception below fails, so a later
                // call can retry.
                s_fIsInitilizing = false;
            }
        }
        return false;
    }

    private static final String SUPPORTED_VERSIONS_CONFIG_PATH = "application.supported_versions";
    private static final String VERSION_ELEMENT = "version";
    private static final String MOST_RECENT_VERSION = "latest";
    private static final String FIXED_VERSION_PREFIX = "fixed_";
    private static Map s_olderVersionMap = null;
    private static boolean s_fIsInitilizing = false;
}
