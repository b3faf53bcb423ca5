/*
 * Keeps one class-wide key-to-value map that every caller shares; initEnv swaps in a fresh empty
 * map, and the getter and setter methods read and write the current map directly.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.env;

import java.util.HashMap;

public abstract class DashboardEnv
{
	private static HashMap dEnv = new HashMap(2);
	
	public static void initEnv()
	{
		dEnv = new HashMap(2);
	}
	
	public static Object getKeyValue(String key)
	{
		return dEnv.get(key);
	}
	
	public static String getKeyValueAsString(String key)
	{
		return (String)dEnv.get(key);
	}
	
	public static void setKeyValue(String key, Object value)
	{
		dEnv.put(key, value);
	}
}
