/*
 * Keeps the client-side record of one checked-out item under the registry key
 * Common\WorkingFiles\<object ID> and converts it to and from properties. updateRegistry writes
 * every field as a string value under that key, then makes the Attrs subkey match modifiedAttrs.
 * loadFromRegistry reads the same value names back; missing strings become null and missing flags
 * false. getAsProperties, getAsPropStringBuffer and setFromProperties carry the same data as
 * properties. Setters raise the inherited dirty flag, and a write or load clears it.
 */
package com.seldevia.web.contentxfer.applet.registry;

import com.seldevia.web.contentxfer.common.NLSContentXfer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

//
// This class implements a ClientRegistryObject.
// The object's properties are kept in the WorkingFiles list, keyed by object ID.
//
public class 
CheckedOutObject extends ClientRegistryObject implements ICheckedOutObject
{
	/**
	 * Relative key under which each item gets its own subkey named by its object ID;
	 * updateRegistry and loadFromRegistry both build their paths from it, so the two must agree.
	 */
	protected static final String WORKING_FILES = "Common\\WorkingFiles";
	/**
	 * Name of the subkey, below the item's key, that holds one string value per entry in
	 * modifiedAttrs.
	 */
	protected static final String ATTRS = "Attrs";

	protected boolean	createdAsLocalCopy;
	protected boolean	keepLocalFile;
	protected String	masterObjectId;
	protected String	modified;
	protected String	userName;
	protected String	version;

	/**
	 * Attribute name to value pairs changed on the checked-out item; updateRegistry mirrors them
	 * exactly into the Attrs subkey, and loadFromRegistry rebuilds them from it.
	 */
	protected Properties	modifiedAttrs;

	/**
	 * Value names used in the registry key, in getAsProperties, in the property string and in
	 * setFromProperties, so a value written by one path is found by the others.
	 */
	public static final String STR_CREATEDASLOCALCOPY		= "CreatedAsLocalCopy";
	public static final String STR_KEEPLOCALFILE			= "KeepLocalFile";
	public static final String STR_MASTEROBJECTID			= "MasterObjectId";
	public static final String STR_MODIFIED				= "Modified";
	public static final String STR_USERNAME				= "UserName";
	public static final String STR_VERSION				= "Version";

	/**
	 * Leaves objId unset, so setObjectId or loadFromRegistry must run before updateRegistry;
	 * otherwise the key path is built by string concatenation as Common\WorkingFiles\null.
	 */
	public 
	CheckedOutObject(IRegistry registry)
	{
		this.registry		= registry;
		modifiedAttrs		= new Properties();
	}

	//*****************************************************************
	// Overridden from ClientRegistryObject
	//*****************************************************************
	public void 
	setObjectName(String objName)
	{
		this.objName = objName;
		try
		{
			// Goes through setModifiedAttr so the change is also written under Attrs; that call
			// stores the converted string back into objName, replacing the raw value just
			// assigned.
			setModifiedAttr("object_name", convertString(objName));
		}
		catch (RegKeyException e)
		{
			// On failure the field keeps the raw name and the object is still marked dirty, but no
			// object_name attribute is recorded.
			System.out.println("[CheckedOutObject.setObjectName()] - Logging the otherwise unhandled exception: " + e.toString());
		}
		dirty = true;
	}

	public void 
	setTitle(String title)
	{
		this.title = title;
		try
		{
			setModifiedAttr("title", convertString(title));
		}
		catch (RegKeyException e)
		{
			System.out.println("[CheckedOutObject.setTitle()] - Logging the otherwise unhandled exception: " + e.toString());
		}
		dirty = true;
	}

	//*****************************************************************
	// Extensions
	//*****************************************************************
	public void 
	setKeepLocalFile(boolean keepLocalFile)
	{
		// Every extension setter below only stores the value and marks the object dirty; nothing
		// reaches the registry until updateRegistry.
		this.keepLocalFile	= keepLocalFile;
		dirty = true;
	}

	public boolean 
	getKeepLocalFile()
	{
		return keepLocalFile;
	}

	public void 
	setCreatedAsLocalCopy(boolean createdAsLocalCopy)
	{
		this.createdAsLocalCopy	= createdAsLocalCopy;
		dirty = true;
	}

	public boolean 
	getCreatedAsLocalCopy()
	{
		return createdAsLocalCopy;
	}

	public void 
	setUserName(String userName)
	{
		this.userName	= userName;
		dirty = true;
	}

	public String 
	getUserName()
	{
		return userName;
	}

	public void 
	setModified(String modified)
	{
		this.modified	= modified;
		dirty = true;
	}

	public String 
	getModified()
	{
		return modified;
	}

	public void 
	setVersion(String version)
	{
		this.version	= version;
		dirty = true;
	}

	public String 
	getVersion()
	{
		return version;
	}

	/**
	 * @return	the set of modified SysObject attributes for the item
	 */
	public Enumeration 
	getModifiedAttrs()
	throws RegKeyException
	{
		// Keys only; values are fetched one at a time with getModifiedAttr.
		return modifiedAttrs.keys();
	}

	public String 
	getModifiedAttr(String attr)
	throws RegKeyException
	{
		// Returns null for an attribute that was never set or was cleared.
		return modifiedAttrs.getProperty(attr);
	}

	public void 
	setModifiedAttr(String attr, String value)
	throws RegKeyException
	{
		// Properties is a Hashtable, so a null name or value throws NullPointerException here.
		// Unlike the other setters, this one does not mark the object dirty.
		modifiedAttrs.put(attr, value);
		// object_name and title are mirrored into the objName and title fields, so getters and the
		// ObjName and Title values written by updateRegistry agree with the attribute.
		if (attr.equals("object_name"))
		{
			objName = value;
		}
		else if (attr.equals("title"))
		{
			title = value;
		}
	}

	public void 
	clearModifiedAttrs()
	{
		// Does not mark the object dirty. The next updateRegistry deletes the values already
		// written under the Attrs subkey.
		modifiedAttrs.clear();
	}

	public void 
	setMasterObjectId(String masterId)
	{
		masterObjectId	= masterId;
		dirty = true;
	}

	public String 
	getMasterObjectId()
	{
		// Callers never see null: an unset master ID comes back as an empty string, while
		// getAsProperties and the registry write use the raw field.
		return (masterObjectId != null) ? masterObjectId : "";
	}

	public void 
	updateRegistry()
	throws RegKeyException
	{
		//*****************************************************************
		// write all of the descendants
		//*****************************************************************
		registry.openKey(WORKING_FILES + "\\" + objId);

		// The two flags are stored as strings; loadFromRegistry parses them with Boolean.valueOf,
		// so only a stored string equal to "true", ignoring case, reads back as true.
		registry.setStringValue(STR_CREATEDASLOCALCOPY,convertString(createdAsLocalCopy));
		registry.setStringValue("DocbaseID",			convertString(docbaseId));
		registry.setStringValue("DocbaseName",		convertString(docbaseName));
		registry.setStringValue("DocbrokerName",		convertString(docbroker));
		registry.setStringValue("DomainName",		convertString(domainName));
		registry.setStringValue("FileName",			convertString(filePath));
		registry.setStringValue("FolderPath",		convertString(folderPath));
		registry.setStringValue("Format",			convertString(format));
		registry.setStringValue("FormatDescription",	convertString(formatDesc));
		registry.setStringValue(STR_KEEPLOCALFILE,		convertString(keepLocalFile));
		registry.setStringValue(STR_MODIFIED,			convertString(modified));
		registry.setStringValue("ObjName",			convertString(objName));
		registry.setStringValue("Title",				convertString(title));
		registry.setStringValue("Type",				convertString(type));
		registry.setStringValue("User",				convertString(user));
		registry.setStringValue(STR_USERNAME,			convertString(userName));
		registry.setStringValue(STR_VERSION,			convertString(version));
		registry.setStringValue(STR_MASTEROBJECTID,	convertString(masterObjectId));

		// Opening the Attrs subkey makes it the target of the following calls. Attributes
		// removed from modifiedAttrs since the last write are deleted first, so they do not come
		// back on the next load.
		registry.openKey(WORKING_FILES + "\\" + objId + "\\" + ATTRS);
		// Example: Attrs holds title and subject while modifiedAttrs holds only title; subject is
		// deleted here and title is rewritten by the loop below.
		Enumeration vals = registry.enumValues();
		while (vals.hasMoreElements())
		{
			String attr = ((EnumValue)vals.nextElement()).getValueName();
			// Only names missing from the map are deleted; entries still present are overwritten
			// next, so no deletion is needed for them.
			if (!modifiedAttrs.containsKey(attr))
				registry.deleteValue(attr);
		}

		//*****************************************************************
		// Write the modified attributes stored in the properties
		// list.
		//*****************************************************************
		Enumeration keys = modifiedAttrs.keys();
		while (keys.hasMoreElements())
		{
			String attr  = (String)keys.nextElement();
			String value = (String)modifiedAttrs.getProperty(attr);
			registry.setStringValue(attr, value);
		}

		// write done
		registry.closeKey();
		// A single closeKey follows the two openKey calls; the object counts as saved only if
		// every write above returned without an exception.
		dirty = false;
	}

	public void
	loadFromRegistry(String objId)
	throws RegKeyException
	{
		//*****************************************************************
		// Get all the permanent descendants
		//*****************************************************************
		registry.openKey(WORKING_FILES + "\\" + objId);

		// One lookup table of value name to ValueInfo for the item's key. Every field below is
		// assigned on both branches, so nothing from an earlier state of this object survives a
		// load.
		Hashtable values = registry.hashValues();
		ValueInfo valInfo;

		// setCreatedAsLocalCopy()
		if ((valInfo = (ValueInfo)values.get(STR_CREATEDASLOCALCOPY)) != null)
		{
			createdAsLocalCopy = (Boolean.valueOf(valInfo.asString())).booleanValue();
		}
		else
		{
			createdAsLocalCopy = false;
		}

		// setDocbaseId()
		if ((valInfo = (ValueInfo)values.get("DocbaseID")) != null)
		{
			docbaseId = valInfo.asString();
		}
		else
		{
			docbaseId = null;
		}

		// setDocbaseName()
		if ((valInfo = (ValueInfo)values.get("DocbaseName")) != null)
		{
			docbaseName = valInfo.asString();
		}
		else
		{
			docbaseName = null;
		}

		// setDocbroker()
		if ((valInfo = (ValueInfo)values.get("DocbrokerName")) != null)
		{
			docbroker = valInfo.asString();
		}
		else
		{
			docbroker = null;
		}

		// setDomainName()
		if ((valInfo = (ValueInfo)values.get("DomainName")) != null)
		{
			domainName = valInfo.asString();
		}
		else
		{
			domainName = null;
		}

		// setFilePath()
		if ((valInfo = (ValueInfo)values.get("FileName")) != null)
		{
			filePath = valInfo.asString();
		}
		else
		{
			filePath = null;
		}

		// setFolderPath()
		if ((valInfo = (ValueInfo)values.get("FolderPath")) != null)
		{
			folderPath = valInfo.asString();
		}
		else
		{
			folderPath = null;
		}

		// setFormat(), setFormatDescription()
		ValueInfo valInfoDesc;
		// Format and its description are loaded as a pair. Example: Format present but
		// FormatDescription missing leaves both null.
		if (((valInfo = (ValueInfo)values.get("Format"))					!= null) &&
			((valInfoDesc = (ValueInfo)values.get("FormatDescription"))	!= null))
		{
			format		= valInfo.asString();
			formatDesc	= valInfoDesc.asString();
		}
		else
		{
			format		= null;
			formatDesc	= null;
		}

		// setKeepLocalFile()
		if ((valInfo = (ValueInfo)values.get(STR_KEEPLOCALFILE)) != null)
		{
			keepLocalFile = (Boolean.valueOf(valInfo.asString())).booleanValue();
		}
		else
		{
			keepLocalFile = false;
		}

		// setModified()
		if ((valInfo = (ValueInfo)values.get(STR_MODIFIED)) != null)
		{
			modified = valInfo.asString();
		}
		else
		{
			modified = null;
		}

		// setObjectId()
		this.objId = objId;

		// setObjectName()
		if ((valInfo = (ValueInfo)values.get("ObjName")) != null)
		{
			objName = valInfo.asString();
		}
		else
		{
			objName = null;
		}

		// setTitle()
		if ((valInfo = (ValueInfo)values.get("Title")) != null)
		{
			title = valInfo.asString();
		}
		else
		{
			title = null;
		}

		// setType()
		if ((valInfo = (ValueInfo)values.get("Type")) != null)
		{
			type = valInfo.asString();
		}
		else
		{
			type = null;
		}

		// setUser()
		if ((valInfo = (ValueInfo)values.get("User")) != null)
		{
			user = valInfo.asString();
		}
		else
		{
			user = null;
		}

		// setUserName()
		if ((valInfo = (ValueInfo)values.get(STR_USERNAME)) != null)
		{
			userName = valInfo.asString();
		}
		else
		{
			userName = null;
		}

		// setVersion()
		if ((valInfo = (ValueInfo)values.get(STR_VERSION)) != null)
		{
			version = valInfo.asString();
		}
		else
		{
			version = null;
		}

		// setMasterObjectId()
		if ((valInfo = (ValueInfo)values.get(STR_MASTEROBJECTID)) != null)
		{
			masterObjectId = valInfo.asString();
		}
		else
		{
			masterObjectId = null;
		}

		// setModifiedAttr()
		modifiedAttrs.clear();
		registry.openKey(WORKING_FILES + "\\" + objId + "\\" + ATTRS);
		Enumeration enumVals = registry.enumValues();
		while (enumVals.hasMoreElements())
		{
			EnumValue enumVal = (EnumValue)enumVals.nextElement();
			// Stored directly rather than through setModifiedAttr, so objName and title keep the
			// values read from ObjName and Title even if Attrs holds object_name or title.
			modifiedAttrs.put(enumVal.getValueName(), enumVal.asString());
		}

		// done
		registry.closeKey();
		// The loaded state matches the registry, so the object starts clean.
		dirty = false;
	}

	public Properties 
	getAsProperties()
	{
		// Uses the same value names as updateRegistry, so the result mirrors the item's key; the
		// object ID and the modified attributes are not included.
		Properties properties = new Properties();

		properties.put(STR_CREATEDASLOCALCOPY,		convertString(createdAsLocalCopy));
		properties.put("DocbaseID",				convertString(docbaseId));
		properties.put("DocbaseName",				convertString(docbaseName));
		properties.put("DocbrokerName",			convertString(docbroker));
		properties.put("DomainName",				convertString(domainName));
		properties.put("FileName",				convertString(filePath));
		properties.put("FolderPath",				convertString(folderPath));
		properties.put("Format",					convertString(format));
		properties.put("FormatDescription",		convertString(formatDesc));
		properties.put(STR_KEEPLOCALFILE,			convertString(keepLocalFile));
		properties.put(STR_MODIFIED,				convertString(modified));
		properties.put("ObjName",					convertString(objName));
		properties.put("Title",					convertString(title));
		properties.put("Type",					convertString(type));
		properties.put("User",					convertString(user));
		properties.put(STR_USERNAME,				convertString(userName));
		properties.put(STR_VERSION,				convertString(version));
		properties.put(STR_MASTEROBJECTID,			convertString(masterObjectId));

		return properties;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// This is the current method used for property passing
	//
	public StringBuffer
	getAsPropStringBuffer()
	{
		// The base class's fields come first, then the six fields this class adds; the modified
		// attributes are not part of this string.
		StringBuffer	sbProps;

		//*****************************************************************
		// First get the base class
		//*****************************************************************
		sbProps = super.getAsPropStringBuffer();

		//*****************************************************************
		// Append this object's own fields
		//*****************************************************************
		sbProps.append(convertToPropString(STR_CREATEDASLOCALCOPY, createdAsLocalCopy));
		sbProps.append(convertToPropString(STR_KEEPLOCALFILE, keepLocalFile));
		sbProps.append(convertToPropString(STR_MASTEROBJECTID, masterObjectId));
		sbProps.append(convertToPropString(STR_MODIFIED, modified));
		sbProps.append(convertToPropString(STR_USERNAME, userName));
		sbProps.append(convertToPropString(STR_VERSION, version));

		return sbProps;
	}

	@Override
	public void 
	setFromProperties(Properties props)
	throws RegKeyException
	{
		// Only keys present in props overwrite a field; absent keys keep the current value. Flags
		// use a case-insensitive match, so "TRUE" sets true and "yes" sets false. This method
		// itself does not change the dirty flag.
		String strValue;

		//*****************************************************************
		// We must always set up the base class
		//*****************************************************************
		super.setFromProperties(props);

		//*****************************************************************
		// boolean:
		//		createdAsLocalCopy
		//		keepLocalFile
		//*****************************************************************
		if ((strValue = props.getProperty(STR_CREATEDASLOCALCOPY)) != null)
		{
			createdAsLocalCopy = (strValue.toLowerCase().equals("true"));
		}
		if ((strValue = props.getProperty(STR_KEEPLOCALFILE)) != null)
		{
			keepLocalFile = (strValue.toLowerCase().equals("true"));
		}

		//*****************************************************************
		// String
		//		masterObjectId
		//		modified
		//		userName
		//		version
		//*****************************************************************
		if ((strValue = props.getProperty(STR_MASTEROBJECTID)) != null)
		{
			masterObjectId = strValue;
		}
		if ((strValue = props.getProperty(STR_MODIFIED)) != null)
		{
			modified = strValue;
		}
		if ((strValue = props.getProperty(STR_USERNAME)) != null)
		{
			userName = strValue;
		}
		if ((strValue = props.getProperty(STR_VERSION)) != null)
		{
			version = strValue;
		}
	}

	// --------------------------------------------------------------
	// Class data
	// --------------------------------------------------------------
	private static NLSContentXfer s_lookup = new NLSContentXfer();

}
