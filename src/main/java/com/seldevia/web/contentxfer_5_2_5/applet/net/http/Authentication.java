/*
 * Describes one server or proxy authentication and keeps instances in a static Hashtable shared by
 * all of them. Keys are built from the type char, the lower-cased host, the port and, optionally,
 * the realm. Subclasses supply the header name and value, and setHeaders passes them to the
 * connection. addToCache stores an entry under its realm key, and also under a realm-less key when
 * preemptive authorization is supported. The lookup methods rebuild these same key formats, and
 * server lookups also check that the entry's path is a prefix of the request path.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.net.http;

import java.net.URL;
import java.util.Hashtable;

import sun.net.www.HeaderParser;

public abstract class Authentication {
    // The type of authentication this represents
    char m_type;

    // The connection info of this authentication
    String m_host;
    int m_port;
    String m_realm;
    // The URL path that this authentication is good for
    String m_path;

    // constants for type
    static final char SERVER_AUTHENTICATION = 's';
    static final char PROXY_AUTHENTICATION = 'p';

    public Authentication(char type, String host, int port,String realm) {
        m_type = type;
        m_host = host.toLowerCase();
        m_port = port;
        m_realm = realm;
        m_path = null;
    }

    /**
     * The path kept is the directory of the URL. For "/a/b/page.html" the last '/' is at 4 and the
     * last '.' is at 9, so m_path becomes "/a/b/". "/a/b" has no dot after its last slash, so it
     * is kept whole. An empty path stays "", which every path starts with.
     */
    public Authentication(char type, URL url, String realm) {
        m_type = type;
        m_host = url.getHost().toLowerCase();
        m_port = url.getPort();
        // An implicit port becomes the default port, as in getServerAuth, so that keys built with
        // and without an explicit port match.
        if(m_port == -1) {
            m_port = getDefaultPort(url);
        }
        m_realm = realm;
        String urlPath = url.getPath();
        if (urlPath.length() == 0) {
            m_path = urlPath;
        } else {
            int sepIndex = urlPath.lastIndexOf('/');
            int targetSuffixIndex = urlPath.lastIndexOf('.');
            if (sepIndex != -1) {
                if (sepIndex < targetSuffixIndex) {
                    m_path = urlPath.substring(0, sepIndex+1);
                } else {
                    m_path = urlPath;
                }
            } else {
                m_path = null;
            }
        }
    }

    public static int getDefaultPort(URL url) {
        if (url.getProtocol().toLowerCase().equals("http")) {
            return 80;
        } else if (url.getProtocol().toLowerCase().equals("https")) {
            return 443;
        } else {
            // Protocols other than http and https give -1, which then appears in the cache key as
            // ":-1".
            return -1;
        }
    }

    public static Authentication getProxyAuth(String host, int port, String realm) {
        // Matches the cacheKey(true) format, with 'p' as PROXY_AUTHENTICATION; the port and realm
        // must equal the stored ones exactly.
        String key = "p:" + host.toLowerCase() + ":" + port + ":" + realm;
        Authentication result = (Authentication)s_cache.get(key);
        return result;
    }

    public static Authentication getProxyAuth(String host, int port) {
        String key = "p:" + host.toLowerCase() + ":" + port;
        Authentication result = (Authentication)s_cache.get(key);
        return result;
    }

    public static Authentication getServerAuth(URL url) {
        int port = url.getPort();
        if (port == -1) {
            port = getDefaultPort(url);
        }
        // The host is lower-cased here, as stored keys use a lower-cased host, so a
        // mixed-case host matches.
        String key = "s:" + url.getHost().toLowerCase() + ":" + port;
        return getAuth(key, url);
    }

    public static Authentication getServerAuth(URL url, String realm) {
        int port = url.getPort();
        if (port == -1) {
            port = getDefaultPort(url);
        }
        String key = "s:" + url.getHost().toLowerCase() + ":" + port + ":"
                     + realm;
        return getAuth(key, url);
    }

    public abstract String getHeaderName();

    public abstract String getHeaderValue();

    public boolean setHeaders(AbstractHttpURLConnection conn, HeaderParser p) {
        conn.setAuthenticationProperty(getHeaderName(),
                                       getHeaderValue());
        return true;
    }

    public void addToCache() {
        s_cache.put(cacheKey(true), this);
        // Lookups that carry no realm can only find entries that support preemptive authorization.
        if (supportsPreemptiveAuthorization()) {
            s_cache.put(cacheKey(false), this);
        }
    }

    public String cacheKey(boolean includeRealm) {
        if (includeRealm) {
            return m_type+":"+m_host+":"+m_port+":"+m_realm;
        } else {
            return m_type+":"+m_host+":"+m_port;
        }
    }

    public void removeFromCache() {
        s_cache.remove(cacheKey(true));
        if (supportsPreemptiveAuthorization()) {
            s_cache.remove(cacheKey(false));
        }
    }

    public abstract boolean supportsPreemptiveAuthorization();

    private static Authentication getAuth(String key, URL url) {
        Authentication result = (Authentication)s_cache.get(key);
        if (result != null) {
            String path = url.getPath();
            // A null m_path comes from a non-empty path with no '/', and such an entry is returned
            // for every request path.
            if (result.m_path != null
                && !path.startsWith(result.m_path)) {
                result = null;
            }
        }
        return result;
    }

    /**
     * One table for the whole class; Hashtable synchronizes each single get, put or remove.
     */
    private static Hashtable s_cache = new Hashtable();
}
