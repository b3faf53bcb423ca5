package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * A class to read and cache portions of the client registry into memory
 * for fast acess.
 *
 *
 */
public class RegistryCache
{
	/**
	 * Specify that the cache should initialize from checked out files
	 */
	public static final int WORKING_FILES 		= 1;
	
	/**
	 * Specify that the cache should initialize from locally cached files
	 */
	public static final int LOCAL_FILES 		= 2;
	
	/**
	 * Specify that the cache should initialize from viewed files
	 */
	public static final int VIEWED_FILES 		= 4;
	
	/**
	 * Specify that the cache should initialize from inline descendants.
	 */
	public static final int INLINE_DESCENDANTS 	= 8;

	/**
	 * Creates an instance of the RegistryCache with entrys for all entrys
	 * in the client registry.
	 * 
	 * @throws RegKeyException
	 */
	public RegistryCache() throws RegKeyException
	{
		// A value of -1 has every bit set, so all four branches below are read.
		this(-1);
	}

	/**
	 * Creates an instance of the RegistryCache based on the filtering flags passed in as parameters.
	 * These flags determine what entrys from the registry will be cached.  They can be OR'ed together
	 * to read more then one branch in the tree at a single time
	 * 
	 * @param filteringFlags
	 * @throws RegKeyException
	 */
	public RegistryCache(int filteringFlags) throws RegKeyException
	{
		// Each flag bit selects one registry branch; the branch Hashtable is created even when the
		// registry returns no ids, so keysForPath later finds it empty rather than missing.
		ClientRegistry whole = ClientRegistry.getClientRegistry();

		if ((filteringFlags & WORKING_FILES) != 0)
		{
			// The path strings here must match the ones RegistryCacheWithFileMap passes to
			// keysForPath, or the subclass will see no ids.
			Hashtable checkedOutObjects	= getPathKeys("Common\\WorkingFiles", true);

			Enumeration ids = whole.enumCheckedOutObjectIds();
			while(ids.hasMoreElements())
			{
				String strObjectId = (String) ids.nextElement();
				Properties properties = whole.getCheckedOutObjectProperties(strObjectId);
				checkedOutObjects.put(strObjectId, properties);
			}
		}

		if ((filteringFlags & LOCAL_FILES) != 0)
		{
			Hashtable localFiles 		= getPathKeys("Common\\LocalFiles", true);

			Enumeration ids = whole.enumLocalFileIds();
			while(ids.hasMoreElements())
			{
				String strObjectId = (String) ids.nextElement();
				Properties properties = whole.getLocalFileProperties(strObjectId);
				localFiles.put(strObjectId, properties);
			}
		}

		if ((filteringFlags & VIEWED_FILES) != 0)
		{
			Hashtable viewedFiles 		= getPathKeys("Common\\ViewFiles", true);

			Enumeration ids = whole.enumViewedFileIds();
			while(ids.hasMoreElements())
			{
				String strObjectId = (String) ids.nextElement();
				Properties properties = whole.getViewedFileProperties(strObjectId);
				viewedFiles.put(strObjectId, properties);
			}
		}

		if ((filteringFlags & INLINE_DESCENDANTS) != 0)
		{
			Hashtable inlineDesc 		= getPathKeys("Common\\InlineDescendents", true);

			Enumeration ids = whole.enumInlineDescendantIds();
			while(ids.hasMoreElements())
			{
				String strObjectId = (String) ids.nextElement();
				Properties properties = whole.getInlindeDescendantProperties(strObjectId);
				inlineDesc.put(strObjectId, properties);
			}
		}
	}

	/**
	 * Returns the Properties object for a given branch in the client registry
	 * 
	 * @param strRegPath
	 * @param strKeyName
	 * @return a java.util.Properties containing the properties for the specified registry key 
	 */
	public Properties getKeyValues(String strRegPath, String strKeyName)
	{
		Properties values = null;

		// Passing false keeps a lookup from adding an empty branch; an unknown path or key yields
		// null.
		Hashtable pathKeys = getPathKeys(strRegPath, false);

		if (pathKeys != null)
		{
			values = (Properties) pathKeys.get(strKeyName);
		}

		return values;
	}
	
	/**
	 * Creates a key with specified values for the specified registry name 
	 * 
	 * @param strRegPath
	 * @param strKeyName
	 * @param values
	 */
	public void setKeyValues(String strRegPath, String strKeyName, Properties values)
	{
		// Unlike the readers, this creates the branch on first use; an existing entry for the same
		// key is replaced.
		Hashtable pathKeys = getPathKeys(strRegPath, true);
		pathKeys.put(strKeyName, values);

	}
	
	/**
	 * Returns null for an unknown path, whereas keysForPath returns an empty enumeration; callers
	 * must pick the one whose empty case they handle.
	 */
	public Enumeration enumKeys(String strRegPath)
	{
		Hashtable pathKeys = getPathKeys(strRegPath, false);
		if (pathKeys != null)
		{
			return pathKeys.keys();
		}

		return null;
	}
	
	public Enumeration keysForPath(String strRegPath)
	{
		Hashtable pathKeys = getPathKeys(strRegPath, false);
		if (pathKeys != null)
		{
			return pathKeys.keys();
		}
		else
		{
			return EMPTY_ENUMERATION;
		}
	}

	private Hashtable getPathKeys(String strRegPath, boolean bDoInitIfNeeded)
	{
		 // Lookups use the exact path string, so "Common\\ViewFiles" and "common\\viewfiles" are
		 // different branches here.
		 Hashtable pathKeys = (Hashtable)m_regPaths.get(strRegPath);
		 
		 if (bDoInitIfNeeded && pathKeys == null)
		 {
			 // Load factor 1.0 lets the table fill to its capacity of 10 before it grows.
			 pathKeys = new Hashtable(10, 1.0f);
			 m_regPaths.put(strRegPath, pathKeys);
		 }
		 
		 return pathKeys;
	}
	
	// Maps a registry path to the Hashtable of its keys
	private final Hashtable m_regPaths = new Hashtable(2);
	
	private static final Enumeration EMPTY_ENUMERATION = new Enumeration()
	{
		public boolean hasMoreElements()
		{
			return false;
		}
		
		public Object nextElement()
		{
			throw new NoSuchElementException();
		}
	};

}
