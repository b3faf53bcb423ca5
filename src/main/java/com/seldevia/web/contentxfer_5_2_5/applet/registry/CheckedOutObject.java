/*
 * Keeps the stored record of one checked-out object, held as fields plus a map of modified
 * attribute values. Setters change fields and mark the object dirty, and updateRegistry writes
 * every field as a string value under Common\WorkingFiles\<objId>. It then syncs the map with that
 * key's Attrs subkey and clears the dirty flag. loadFromRegistry reads the same values back,
 * resetting any that are missing, and also clears the flag. getAsProperties, getAsPropStringBuffer
 * and setFromProperties turn the same state into property form and back without touching the
 * registry, and objId must hold the object's id before updateRegistry runs because it names the
 * key.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.Properties;

/**
 * Implementation of ICheckedOutObject.
 */
public class CheckedOutObject extends com.seldevia.web.contentxfer_5_2_5.applet.registry.ClientRegistryObject
	implements com.seldevia.web.contentxfer_5_2_5.applet.registry.ICheckedOutObject
{
	// keys
	protected static final String WORKING_FILES = "Common\\WorkingFiles";
	/**
	 * Subkey under each object's key that holds only the modified attributes; for an objId of X
	 * the full path is Common\WorkingFiles\X\Attrs.
	 */
	protected static final String ATTRS = "Attrs";

	// modifiable attributes
	protected boolean createdAsLocalCopy, keepLocalFile;
	protected String masterObjectId, modified, userName, version;
	/**
	 * Maps attribute name to value and is mirrored one-to-one into the Attrs subkey by
	 * updateRegistry; since Properties is a Hashtable, neither names nor values may be null.
	 */
	protected Properties modifiedAttrs;

	/** index constants */
	public final static String STR_CREATEDASLOCALCOPY = "CreatedAsLocalCopy",
		STR_KEEPLOCALFILE = "KeepLocalFile",
	        STR_MASTEROBJECTID = "MasterObjectId",
		STR_MODIFIED = "Modified",
		STR_USERNAME = "UserName",
		STR_VERSION = "Version";

	/** Get a default instance of a checked out object. */
	public CheckedOutObject(com.seldevia.web.contentxfer_5_2_5.applet.registry.IRegistry registry)
	{
		this.registry = registry;
		// Created here so the modified-attribute methods work before any loadFromRegistry call.
		modifiedAttrs = new Properties();
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setObjectName(String objName)
	{
		this.objName = objName;
		try
		{
			// Also records the name as a modified attribute, and setModifiedAttr then overwrites
			// objName with the converted value, so objName ends up as convertString's result
			// rather than the raw argument.
			setModifiedAttr("object_name", convertString(objName));
		}
		catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException e)
		{
			// A failure is only printed; the field is still set and the object still marked dirty
			// below.
			System.out.println("[CheckedOutObject.setObjectName()] - Logging the otherwise unhandled exception: " + e.toString());
		}
		dirty = true;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setTitle(String title)
	{
		this.title = title; 
		try
		{
			// Same pattern as setObjectName: the title is stored both in the field and as the
			// modified attribute "title", and setModifiedAttr replaces the field with the
			// converted value.
			setModifiedAttr("title", convertString(title));
		}
		catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException e)
		{
			System.out.println("[CheckedOutObject.setTitle()] - Logging the otherwise unhandled exception: " + e.toString());
		}
		dirty = true;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setKeepLocalFile(boolean keepLocalFile)
	{
		this.keepLocalFile = keepLocalFile;
		dirty = true;
	}

	/** 
	 * {@inheritDoc}
	 */
	public boolean getKeepLocalFile()
	{
		return keepLocalFile;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void setCreatedAsLocalCopy(boolean createdAsLocalCopy)
	{
		this.createdAsLocalCopy = createdAsLocalCopy;
		dirty = true;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public boolean getCreatedAsLocalCopy()
	{
		return createdAsLocalCopy;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
		dirty = true;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String getUserName()
	{
		return userName;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void setModified(String modified)
	{
		this.modified = modified;
		dirty = true;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String getModified()
	{
		return modified;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void setVersion(String version)
	{
		this.version = version;
		dirty = true;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String getVersion()
	{
		return version;
	}

	/** 
	 * {@inheritDoc}
	 */
	public java.util.Enumeration getModifiedAttrs() throws com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException
	{
		// Returns names only; each value is fetched with getModifiedAttr.
		return modifiedAttrs.keys();
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String getModifiedAttr(String attr) throws com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException
	{
		// Yields null for a name that is not in the map.
		return modifiedAttrs.getProperty(attr);
	}
	
	/**
	 * Set the modified attribute in the attribute hashtable
	 */
	public void setModifiedAttr(String attr, String value) throws com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException
	{
		// Does not mark the object dirty, so a caller that only sets attributes must still call
		// updateRegistry itself for them to be written.
		modifiedAttrs.put( attr, value);

		// make sure object name and title variables get set
		if ( attr.equals("object_name") ) 
		{ 
			// Keeps the fields in step with the attributes, so objName and title are saved under
			// both ObjName/Title and the Attrs subkey.
			objName = value;
		}
		else if ( attr.equals("title") ) 
		{ 
			title = value; 
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void clearModifiedAttrs()
	{
		// Clearing does not mark the object dirty. The next updateRegistry deletes the cleared
		// values from the registry.
		modifiedAttrs.clear();
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void setMasterObjectId(String masterId)
	{
		masterObjectId = masterId;
		dirty = true;
	}

	/** 
	 * {@inheritDoc}
	 */
	public String getMasterObjectId()
	{
		// A null id is reported as an empty string; the field itself stays null until set.
		if ( masterObjectId != null ) return masterObjectId;
		else return "";
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateRegistry() throws com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException
	{
		// The key name is built from objId, so a different objId writes a separate record rather
		// than replacing this one.
		registry.openKey(WORKING_FILES + "\\" + objId);
		registry.setStringValue(STR_CREATEDASLOCALCOPY, convertString(createdAsLocalCopy));
		// These names must match the ones loadFromRegistry looks up and getAsProperties emits;
		// renaming one here alone would make that value reset on the next load.
		registry.setStringValue("DocbaseID", convertString(docbaseId));
		registry.setStringValue("DocbaseName", convertString(docbaseName));
		registry.setStringValue("DocbrokerName", convertString(docbroker));
		registry.setStringValue("DomainName", convertString(domainName));
		registry.setStringValue("FileName", convertString(filePath));
		registry.setStringValue("FolderPath", convertString(folderPath));
		registry.setStringValue("Format", convertString(format));
		registry.setStringValue("FormatDescription", convertString(formatDesc));
		registry.setStringValue(STR_KEEPLOCALFILE, convertString(keepLocalFile));
		registry.setStringValue(STR_MODIFIED, convertString(modified));
		registry.setStringValue("ObjName", convertString(objName));
		registry.setStringValue("Title", convertString(title));
		registry.setStringValue("Type", convertString(type));
		registry.setStringValue("User", convertString(user));
		registry.setStringValue(STR_USERNAME, convertString(userName));
		registry.setStringValue(STR_VERSION, convertString(version));
		registry.setStringValue(STR_MASTEROBJECTID, convertString(masterObjectId));

		// update the modified attributes
		registry.openKey(WORKING_FILES + "\\" + objId + "\\" + ATTRS);
		// Opening the Attrs subkey makes the enumeration, deletes and writes below apply to it
		// rather than to the object key.
		String attr, value;
		// values no longer among the modified attributes (cleared or dropped) are deleted, so
		// they do not come back on the next load
		for (java.util.Enumeration vals = registry.enumValues(); vals.hasMoreElements();)
		{
			attr = ((com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue)vals.nextElement()).getValueName();
			// Removal runs before the writes, so the subkey ends up exactly equal to the map: with
			// stored a and b and a map of b and c, a is deleted, then b and c are written.
			if (!modifiedAttrs.containsKey(attr)) registry.deleteValue(attr);
		}
		for (java.util.Enumeration keys = modifiedAttrs.keys(); keys.hasMoreElements();)
		{
			attr = (String)keys.nextElement();
			value = modifiedAttrs.getProperty( attr);
			registry.setStringValue( attr, value);
		}
		registry.closeKey();
		
		// Reached only if no call above threw, so a failed save leaves the object dirty.
		dirty = false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void loadFromRegistry(String objId) throws com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException
	{
		// open the files key
		registry.openKey(WORKING_FILES + "\\" + objId);

		com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo valInfo;
		// Reads all values of the object key at once, so each field below is a lookup by name.
		java.util.Hashtable values = registry.hashValues();
		// Each missing value resets its field to null or false, so no value from earlier state
		// survives a load; Boolean.valueOf accepts "true" in any letter case and treats anything
		// else as false.
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get(STR_CREATEDASLOCALCOPY)) != null) createdAsLocalCopy = Boolean.valueOf(valInfo.asString()).booleanValue();
		else createdAsLocalCopy = false;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("DocbaseID")) != null) docbaseId = valInfo.asString();
		else docbaseId = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("DocbaseName")) != null) docbaseName = valInfo.asString();
		else docbaseName = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("DocbrokerName")) != null) docbroker = valInfo.asString();
		else docbroker = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("DomainName")) != null) domainName = valInfo.asString();
		else domainName = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("FileName")) != null) filePath = valInfo.asString();
		else filePath = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("FolderPath")) != null) folderPath = valInfo.asString();
		else folderPath = null;
		com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo valInfo1;
		// Format and its description are loaded only as a pair: if either value is missing, both
		// fields become null.
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("Format")) != null && (valInfo1 = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("FormatDescription")) != null)
		{
			format = valInfo.asString();
			formatDesc = valInfo1.asString();
		}
		else
		{
			format = null;
			formatDesc = null;
		}
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get(STR_KEEPLOCALFILE)) != null) keepLocalFile = Boolean.valueOf(valInfo.asString()).booleanValue();
		else keepLocalFile = false;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get(STR_MODIFIED)) != null) modified = valInfo.asString();
		else modified = null;
		// Set here so a following updateRegistry writes back to the same key that was just read.
		this.objId = objId;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("ObjName")) != null) objName = valInfo.asString();
		else objName = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("Title")) != null) title = valInfo.asString();
		else title = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("Type")) != null) type = valInfo.asString();
		else type = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get("User")) != null) user = valInfo.asString();
		else user = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get(STR_USERNAME)) != null) userName = valInfo.asString();
		else userName = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get(STR_VERSION)) != null) version = valInfo.asString();
		else version = null;
		if ((valInfo = (com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo)values.get(STR_MASTEROBJECTID)) != null) masterObjectId = valInfo.asString();
		else masterObjectId = null;

		// get the modified attributes
		registry.openKey(WORKING_FILES + "\\" + objId + "\\" + ATTRS);
		// The modified attributes come from the Attrs subkey, not from the object key read above.
		java.util.Enumeration enumVals = registry.enumValues();
		modifiedAttrs.clear();
		while (enumVals.hasMoreElements()) 
		{
			com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue enumVal = (com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue)enumVals.nextElement(); 
			// The map is cleared before the loop, so only the entries read here remain.
			modifiedAttrs.put( enumVal.getValueName(), enumVal.asString() );
		}
		registry.closeKey();

		// A fresh load matches the registry, so there is nothing to save.
		dirty = false;
	}
	
	/**
	 * Builds a new Properties with the same 18 names that updateRegistry writes to the object key;
	 * modified attributes are not included.
	 */
	public java.util.Properties getAsProperties()
	{
		java.util.Properties properties = new java.util.Properties();
		properties.put(STR_CREATEDASLOCALCOPY, convertString(createdAsLocalCopy));
		properties.put("DocbaseID", convertString(docbaseId));
		properties.put("DocbaseName", convertString(docbaseName));
		properties.put("DocbrokerName", convertString(docbroker));
		properties.put("DomainName", convertString(domainName));
		properties.put("FileName", convertString(filePath));
		properties.put("FolderPath", convertString(folderPath));
		properties.put("Format", convertString(format));
		properties.put("FormatDescription", convertString(formatDesc));
		properties.put(STR_KEEPLOCALFILE, convertString(keepLocalFile));
		properties.put(STR_MODIFIED, convertString(modified));
		properties.put("ObjName", convertString(objName));
		properties.put("Title", convertString(title));
		properties.put("Type", convertString(type));
		properties.put("User", convertString(user));
		properties.put(STR_USERNAME, convertString(userName));
		properties.put(STR_VERSION, convertString(version));
		properties.put(STR_MASTEROBJECTID, convertString(masterObjectId));
		return properties;
	}
	/**
	 * Returns the object properties in a StringBuffer.
	 * @return the stringified object.
	 */
	public StringBuffer getAsPropStringBuffer() 
	{
		// Starts from the superclass's buffer and appends only this class's six fields, each under
		// its STR_ name, which are the names setFromProperties reads back.
		StringBuffer sbProps = super.getAsPropStringBuffer();
		sbProps.append(convertToPropString(STR_CREATEDASLOCALCOPY, createdAsLocalCopy));
    
		sbProps.append(convertToPropString(STR_KEEPLOCALFILE, keepLocalFile));
		sbProps.append(convertToPropString(STR_MASTEROBJECTID, masterObjectId));
		sbProps.append(convertToPropString(STR_MODIFIED, modified));
		sbProps.append(convertToPropString(STR_USERNAME, userName));
		sbProps.append(convertToPropString(STR_VERSION, version));

		return sbProps;
	}

	/**
	 * Allow setting the properties of this object from a Properties object.
	 * @param props the object's properties
	 */
	public void setFromProperties(java.util.Properties props) throws com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException
	{
		// Only names present in props overwrite a field, so an absent name keeps the current
		// value; nothing here marks the object dirty or touches the modified attributes.
		super.setFromProperties(props);
		String strValue;
		// Parsing is case-insensitive: "TRUE" and "True" give true, and any other text, such as
		// "yes", gives false.
		if ((strValue = props.getProperty(STR_CREATEDASLOCALCOPY)) != null) this.createdAsLocalCopy = (strValue.toLowerCase().equals("true")) ? true : false;
		if ((strValue = props.getProperty(STR_KEEPLOCALFILE)) != null) this.keepLocalFile = (strValue.toLowerCase().equals("true")) ? true : false;
		if ((strValue = props.getProperty(STR_MASTEROBJECTID)) != null) this.masterObjectId = strValue;
		if ((strValue = props.getProperty(STR_MODIFIED)) != null) this.modified = strValue;
		if ((strValue = props.getProperty(STR_USERNAME)) != null) this.userName = strValue;
		if ((strValue = props.getProperty(STR_VERSION)) != null) this.version = strValue;
	}

	private static NLSContentXfer s_lookup = new com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer();
}
