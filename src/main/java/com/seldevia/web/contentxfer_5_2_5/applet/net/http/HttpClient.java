package com.seldevia.web.contentxfer_5_2_5.applet.net.http;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import sun.plugin.protocol.PluginProxyHandler;
import sun.plugin.protocol.ProxyHandler;
import sun.plugin.protocol.ProxyInfo;
import sun.plugin.protocol.http.SocksSocket;

/**
 * HTTP client.
 *
 * Connects through a SOCKS proxy when the plug-in's proxy settings ask for one.
 */
class HttpClient extends BaseHttpClient 
{
    public HttpClient(URL url, String proxyHost, int proxyPort) throws IOException
    {
	    super(url, proxyHost, proxyPort);
    }
    
    /**
     * Returns the cached HttpClient for the URL, or a new one if none is cached.
     */

    public static HttpClient New(URL url, String proxyHost, int proxyPort)
    throws IOException
    {
        // Cached clients are keyed by URL; a reused client keeps its original proxy settings and
        // only takes the new URL.
        HttpClient httpclient = (HttpClient) s_kac.get(url);
        if (httpclient == null)
        {
            // New clients are not put into the cache here.
            httpclient = new HttpClient(url, proxyHost, proxyPort);
        }
        else
        {
            httpclient.url = url;
        }

        return httpclient;
    }
    
    protected Socket doConnect (String host, int port) throws IOException, UnknownHostException {
        // use the plug-in's SOCKS proxy if one is configured, otherwise connect normally
        ProxyHandler proxyHandler = PluginProxyHandler.getDefaultProxyHandler();
        if (proxyHandler != null) {
            // Proxy choice is based on the client's current URL, which New may have replaced on a
            // reused client.
            ProxyInfo proxyInfo = proxyHandler.getProxyInfo(super.url);
            if (proxyInfo != null) {
                if (proxyInfo.isSocksUsed()) {
                    return new SocksSocket(host, port, 
                                           proxyInfo.getSocksProxy(), 
                                           proxyInfo.getSocksPort());
                }
            }
        }
        // Falls back to the base connection when there is no handler, no proxy info, or no SOCKS
        // proxy.
        return super.doConnect(host, port);
    }
}
