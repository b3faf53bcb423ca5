/*
 * Builds, on top of the registry cache, a lookup from a file's path to the object id that owns it.
 * The constructor walks the ids cached for working, local and viewed files, in that order, and
 * reads each id's "FileName" property again from the client registry. An id already mapped from an
 * earlier group is skipped, so a working-file entry wins over a local or viewed one. Inline
 * descendants may be cached by the superclass, but they are never mapped here.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class RegistryCacheWithFileMap extends RegistryCache
{

	public RegistryCacheWithFileMap() throws RegKeyException
	{
		// -1 has every bit set, so every group is cached and mapped.
		this(-1);
	}
	public RegistryCacheWithFileMap(int filterFlags) throws RegKeyException
	{
		super(filterFlags);

		ClientRegistry clientRegistry 		= ClientRegistry.getClientRegistry();
		// Holds the ids mapped so far. Only its keys are used, to skip an id seen in an earlier
		// group.
		Hashtable addedIds = new Hashtable();
		
		if ((filterFlags & RegistryCache.WORKING_FILES) != 0)
		{	
			Enumeration ids = keysForPath("Common\\WorkingFiles");
			while(ids.hasMoreElements())
			{
				String strObjectId = (String) ids.nextElement();
				Properties properties = clientRegistry.getCheckedOutObjectProperties(strObjectId);
				String strFilePath = (String)properties.get("FileName");
				addedIds.put(strObjectId, strObjectId);
				// If two ids share one file path, the later put replaces the earlier id. A null
				// "FileName" makes Hashtable.put throw NullPointerException.
				m_hashMappings.put(strFilePath, strObjectId);
				
			}	
		}

		if ((filterFlags & RegistryCache.LOCAL_FILES) != 0)
		{	
			Enumeration ids = keysForPath("Common\\LocalFiles");
			while(ids.hasMoreElements())
			{
				String strObjectId = (String) ids.nextElement();
				if (!addedIds.containsKey(strObjectId))
				{
					Properties properties = clientRegistry.getLocalFileProperties(strObjectId);
					String strFilePath = (String)properties.get("FileName");
					addedIds.put(strObjectId, strObjectId);
					m_hashMappings.put(strFilePath, strObjectId);
				}
				
			}
		}

		if ((filterFlags & RegistryCache.VIEWED_FILES) != 0)
		{
			Enumeration ids = keysForPath("Common\\ViewFiles");
			while(ids.hasMoreElements())
			{
				String strObjectId = (String) ids.nextElement();
				if (!addedIds.containsKey(strObjectId))
				{
					Properties properties = clientRegistry.getViewedFileProperties(strObjectId);
					String strFilePath = (String)properties.get("FileName");
					addedIds.put(strObjectId, strObjectId);
					m_hashMappings.put(strFilePath, strObjectId);
				}
				
			}
		}
		
	}
	
	public String getObjectForFile(String strFilePath)
	{
		// Returns null for a path that no cached entry names. The lookup is exact string equality,
		// so a path that differs in case or separators misses.
		String strId = (String)m_hashMappings.get(strFilePath);
		return strId;
	}
	
	private Hashtable m_hashMappings = new Hashtable();
}
