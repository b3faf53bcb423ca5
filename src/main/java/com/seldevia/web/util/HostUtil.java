/*
 * Splits a server string into host and port by trying delimiters in a fixed order and using only
 * the first one found. Bracketed addresses keep their brackets in the host. An unbracketed string
 * with several colons counts as a whole address with no port.
 */
package com.seldevia.web.util;

import java.io.Serializable;

public class HostUtil implements Serializable
{
	
	private static String getHost(String serverURL)
	{
		String serverName="";
		// Example: "[::1]:8080" matches "]:" at index 4, giving host "[::1]", while "host:80"
		// falls through to ":" and gives "host".
		String arrayDelimiter[]={"]:", "]", ":"};
		int i=0;
		int pos=0;		
		for(i=0;i<arrayDelimiter.length;i++)
		{
			pos=serverURL.indexOf(arrayDelimiter[i]);
			// if delimiter is found
			if(pos>-1)
			{
				switch(i)
				{
				case 0:
				case 1:
					serverName=serverURL.substring(0,pos+1);
					break;
				case 2:
				{
					// if colon is present two or more times
					if(HostUtil.getCount(serverURL,":")>1)
					{
						// Example: "fe80::1" has more than one colon, so it is bracketed whole as
						// "[fe80::1]".
						serverName="[" + serverURL + "]"; 
					}
					else
					{
						serverName=serverURL.substring(0,pos);
					}							
				}
				break;
				}
			break;
			}
		}

		// none of the delimiters found
		if(i==arrayDelimiter.length && serverURL!=null
			&& serverURL.length()>0)
		{
				serverName = serverURL;
		}
		return serverName;
	}
	
	private static String getPort(String serverURL)
	{
		String serverPort="";
		String arrayDelimiter[]={"]:", ":"};
		int i=0;
		int pos=0;		
		for(i=0;i<arrayDelimiter.length;i++)
		{
			pos=serverURL.indexOf(arrayDelimiter[i]);
			// if delimiter is found
			if(pos>-1)
			{
				switch(i)
				{
				case 0:
					// Everything after "]:" is the port, so "[::1]:8080" gives "8080".
					serverPort=serverURL.substring(pos + arrayDelimiter[i].length(), serverURL.length());
					break;
				case 1:
					// Only a single colon splits host and port; with more colons the port stays
					// empty.
					if( HostUtil.getCount(serverURL,":")==1 )
					{
						serverPort=serverURL.substring(pos+1, serverURL.length());
					}							
				break;
				}
			break;
			}
		}
		return serverPort;
	}	
	
	public static String getHostName(String serverURL)
	{
		return HostUtil.getHost(serverURL);
	}

	public static String getPortNumber(String serverURL)
	{
		return HostUtil.getPort(serverURL);
	}
	
	private static int getCount(String stringWhole, String stringPart)
	{
		int count=0;
		String  split = stringWhole;
		int pos =  split.indexOf(stringPart);
		while ( pos >= 0 ) {
			count ++;
			// The search moves one character past each match, so overlapping occurrences are
			// counted too.
			split = split.substring(pos + 1);
			pos =  split.indexOf(stringPart);
		}
		return count;
	}

}
