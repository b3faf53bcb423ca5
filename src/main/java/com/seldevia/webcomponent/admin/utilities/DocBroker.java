/*
 * Serializable holder for a docbroker host and port, both kept as the strings given; setters
 * replace them with no checks.
 */
package com.seldevia.webcomponent.admin.utilities;

import java.io.Serializable;

public class DocBroker implements Serializable
{
 
  /** Docbroker host */
  private String m_strDocbrokerHost;
  
  /** Docbroker port */
  private String m_strDocbrokerPort;
  
  public DocBroker(String strDocbrokerHost, String strDocbrokerPort)
  {
    m_strDocbrokerHost = strDocbrokerHost;
    m_strDocbrokerPort = strDocbrokerPort;
  }

public String getDocbrokerHost()
{
	return m_strDocbrokerHost;
}

public void setDocbrokerHost(String host)
{
	m_strDocbrokerHost = host;
}

public String getDocbrokerPort()
{
	return m_strDocbrokerPort;
}

public void setDocbrokerPort(String port)
{
	m_strDocbrokerPort = port;
}

}
