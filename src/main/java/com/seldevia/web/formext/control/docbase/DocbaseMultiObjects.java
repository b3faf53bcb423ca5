/*
 * Presents several repository objects, named by one comma-separated id string, as a single form
 * control and answers per-attribute questions across all of them: visibility, editability,
 * requirement, type, label, values, value assistance and configured helpers. Ids are split lazily,
 * and each object is read through DocbaseObjectCache or fetched from the session on a miss.
 * Attribute metadata comes from DocbaseAttributeCache or the session's type description, keyed by
 * object type, lifecycle id and lifecycle state. Flags combine the per-object answers; type,
 * length, label, mask and mapping come from the first object only. Sessions opened outside a
 * Component are held in a per-thread map until notifyRequestFinish releases them.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IRequestListener;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements IRequestListener so that the end of each request releases the sessions that
 * getDfSession cached for the current thread.
 */
public class DocbaseMultiObjects extends Control implements IRequestListener
{
	/**
	 * Separator used to split m_objectIds; StringTokenizer skips empty tokens, so "a,,b" yields
	 * only "a" and "b".
	 */
	static public final String OBJECT_IDS_DELIMITER = ",";

	/**
	 * Raw id string; every derived list is built from it, and setObjectIds resets those lists.
	 */
	private String m_objectIds = null;
	private String m_configId = null;
	private boolean m_validate = true;
	/**
	 * Lazily filled by getObjectIdsList in the order the ids appear; duplicate ids are kept.
	 */
	private List<String> m_objectIdsList = null;
	/**
	 * Holds the r_object_type of each object, at the same index as the object list, and is cached
	 * until the ids change.
	 */
	private List<String> m_objectTypesList = null;
	/**
	 * Computed once by the multi-objects service from the type list; getContext uses it as the
	 * configuration "type".
	 */
	private String m_commonSuperType = null;
	private IMultiObjectsService m_multiObjectsService = null;
	/**
	 * Values of attributes that other attributes' value assistance depends on, keyed by attribute
	 * name; transient, so it is recreated lazily by getDepAttrTable.
	 */
	transient private Map<String,IDfList> m_depAttrTable = null;

	/**
	 * Per-thread HashMap from session id to session, shared by every instance on that thread;
	 * getDfSession fills it and notifyRequestFinish empties it.
	 */
	private static ThreadLocal s_threadMapStore = new ThreadLocal();

	/**
	 * Configuration lookup key passed with the config id to every DocbaseObjectUtility lookup.
	 */
	private final static String LOOKUP_KEY = "docbasemultiobjectsconfiguration";
	private final static String TAG_VALUE_FORMATTER = "valueformatter";
	private final static String TAG_VALUE_TAG_CLASS = "valuetagclass";
	private final static String TAG_SET_VALUE_HANDLER = "valuehandler";
	private final static String TAG_EDIT_COMPONENT = "editcomponent";
	private final static String TAG_MODAL_POPUP = "invocation.modalpopup";
	private final static String TAG_MODAL_POPUP_WINDOW_SIZE = "invocation.modalpopup.windowsize";
	private final static String TAG_REFRESH_PARENT_WINDOW = "invocation.modalpopup.refreshparentwindow";
	private final static String SPACE = " ";

	private NlsResourceBundle m_nlsResourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseMultiObjectsNlsProp");

	public DocbaseMultiObjects()
	{
	}

	/**
	 * Clears the cached id, type and supertype lists so they are rebuilt from the new ids; the
	 * dependent-value table is kept.
	 */
	public void setObjectIds(String objectIds)
	{
		m_objectIds = objectIds;
		cleanup();
	}

	public String getObjectIds()
	{
		return m_objectIds;
	}

	public void setConfigId(String configId)
	{
		m_configId = configId;
	}

	public String getConfigId()
	{
		return m_configId;
	}

	public void setValidate(boolean validate)
	{
		m_validate = validate;
	}

	public boolean getValidate()
	{
		return m_validate;
	}

	public void setMultiObjectsService(IMultiObjectsService multiObjectsService)
	{
		m_multiObjectsService = multiObjectsService;
	}

	public IMultiObjectsService getMultiObjectsService()
	{
		return m_multiObjectsService;
	}

	/**
	 * Requires a service to have been set; the supertype is computed on the first call and reused
	 * until setObjectIds is called again.
	 */
	public String getCommonSuperType()
	{
		if (m_commonSuperType == null)
		{
			m_commonSuperType = getMultiObjectsService().getCommonSuperType(getObjectTypesList());
		}

		return m_commonSuperType;
	}

	/**
	 * Returns the cached list itself, so callers share one instance; a null m_objectIds makes the
	 * StringTokenizer constructor throw NullPointerException.
	 */
	public List<String> getObjectIdsList()
	{
		if (m_objectIdsList == null)
		{
			m_objectIdsList = new ArrayList<String>();

			StringTokenizer st = new StringTokenizer(m_objectIds, OBJECT_IDS_DELIMITER);
			while (st.hasMoreTokens())
			{
				m_objectIdsList.add(st.nextToken());
			}
		}

		return m_objectIdsList;
	}

	/**
	 * Builds a new list on every call, one object per id in id order; a cache hit skips the fetch,
	 * and a miss fetches through the session and records the object in the cache. Any DfException
	 * aborts the whole call.
	 */
	public List<IDfPersistentObject> getDfPersistentObjectsList()
	{
		List objectIdsList = getObjectIdsList();

		List<IDfPersistentObject> persistentObjectsList = new ArrayList<IDfPersistentObject>();

		try
		{
			IDfSession dfSession = getDfSession();

			IDfClientX clientX = DfcUtils.getClientX();

			for (int i = 0; i < objectIdsList.size(); i++)
			{
				String objectId = (String) objectIdsList.get(i);
				IDfPersistentObject dfPersistentObject = DocbaseObjectCache.getDfObject(this, objectId);
				if (null == dfPersistentObject)
				{
					dfPersistentObject = dfSession.getObject(clientX.getId(objectId));
					DocbaseObjectCache.updateDfObjectList(this, dfPersistentObject);
				}
				persistentObjectsList.add(dfPersistentObject);
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the persistent objects.", ex);
		}

		return persistentObjectsList;
	}

	/**
	 * Index i of this list pairs with index i of getDfPersistentObjectsList; the hidden,
	 * read-only, required and modifiable checks rely on that pairing when they look up metadata.
	 */
	public List<String> getObjectTypesList()
	{
		if (m_objectTypesList == null)
		{
			m_objectTypesList = new ArrayList<String>();

			try
			{
				List<IDfPersistentObject> dfPersistentObjects = getDfPersistentObjectsList();
				for (int i = 0; i < dfPersistentObjects.size(); i++)
				{
					IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjects.get(i);
					m_objectTypesList.add(dfPersistentObject.getString("r_object_type"));
				}
			}
			catch (DfException ex)
			{
				throw new WrapperRuntimeException("Cannot get the lifecycle ids .", ex);
			}

		}

		return m_objectTypesList;
	}

	/**
	 * Hidden when any object's metadata for its own type, lifecycle and state sets is_hidden; the
	 * loop stops at the first such object, and an empty id list gives false.
	 */
	public boolean isAttrHidden(String attrName)
	{
		boolean attrHidden = false;

		try
		{
			List objectTypesList = getObjectTypesList();
			List dfPersistentObjectsList = getDfPersistentObjectsList();

			for (int i = 0; i < dfPersistentObjectsList.size() && !attrHidden; i++)
			{
				IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
				String lifecycleId = getLifecycleId(dfPersistentObject);
				String lifecycleState = getLifecycleState(dfPersistentObject);
				IDfTypedObject attrInfoObject = getAttrInfoObject((String) objectTypesList.get(i), lifecycleId, lifecycleState, attrName);
				attrHidden = attrHidden || attrInfoObject.getBoolean("is_hidden");
			}

		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot determine if attribute " + attrName + " is hidden.", ex);
		}

		return attrHidden;
	}

	/**
	 * Read-only when owner_name cannot be changed on some object, when no object is modifiable, or
	 * when any object's metadata sets read_only. For example, with two objects where only one is
	 * locked by another user, the attribute stays editable unless read_only applies.
	 */
	public boolean isAttrReadonly(String attrName)
	{
		boolean attrReadonly = false;

		try
		{
			// Defaults to true so the owner check only affects owner_name.
			boolean isOwnerModifiable = true;
			if ("owner_name".equals(attrName))
			{
				isOwnerModifiable = isOwnerModifiable();
			}

			if (isOwnerModifiable)
			{
				// At least one object must be modifiable before the per-object read_only flags are
				// consulted.
				if (areObjectsModifiable(attrName))
				{
					List objectTypesList = getObjectTypesList();
					List dfPersistentObjectsList = getDfPersistentObjectsList();

					for (int i = 0; i < dfPersistentObjectsList.size() && !attrReadonly; i++)
					{
						IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
						String lifecycleId = getLifecycleId(dfPersistentObject);
						String lifecycleState = getLifecycleState(dfPersistentObject);
						IDfTypedObject attrInfoObject = getAttrInfoObject((String) objectTypesList.get(i), lifecycleId, lifecycleState, attrName);
						attrReadonly = attrReadonly
								|| attrInfoObject.getBoolean("read_only");
					}
				}
				else
				{
					attrReadonly = true;
				}
			}
			else
			{
				attrReadonly = true;
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot determine if attribute " + attrName + " is readonly.", ex);
		}

		return attrReadonly;
	}

	/**
	 * Required when any object's metadata sets is_required or not_null; the scan stops at the
	 * first hit.
	 */
	public boolean isAttrRequired(String attrName)
	{
		boolean attrRequired = false;

		try
		{
			List objectTypesList = getObjectTypesList();
			List dfPersistentObjectsList = getDfPersistentObjectsList();

			for (int i = 0; i < dfPersistentObjectsList.size() && !attrRequired; i++)
			{
				IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
				String lifecycleId = getLifecycleId(dfPersistentObject);
				String lifecycleState = getLifecycleState(dfPersistentObject);
				IDfTypedObject attrInfoObject = getAttrInfoObject((String) objectTypesList.get(i), lifecycleId, lifecycleState, attrName);
				attrRequired = attrRequired
						|| attrInfoObject.getBoolean("is_required")
						|| attrInfoObject.getBoolean("not_null");
			}

		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot determine if attribute " + attrName + " is readonly.", ex);
		}

		return attrRequired;
	}

	/**
	 * Decided from the first object alone; an empty id list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public boolean isAttrRepeating(String attrName)
	{
		boolean attrRepeating = false;

		try
		{
			attrRepeating = getFirstDfPersistentObject().isAttrRepeating(attrName);
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot determine if attribute " + attrName + " is readonly.", ex);
		}

		return attrRepeating;
	}

	/**
	 * Non-sysobjects are ignored, and the method returns false at the first sysobject whose
	 * _allow_change_owner is false; with no sysobjects it returns true.
	 */
	public boolean isOwnerModifiable()
	{
		boolean ownerModifiable = true;
		try
		{
			List dfPersistentObjectsList = getDfPersistentObjectsList();
			for (int i = 0; i < dfPersistentObjectsList.size(); i++)
			{
				IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
				if (dfPersistentObject instanceof IDfSysObject)
				{
					if (!dfPersistentObject.getBoolean("_allow_change_owner"))
					{
						return false;
					}
				}
			}

		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot determine if the current user can modify the onwer.", ex);
		}
		return ownerModifiable;
	}

	/**
	 * Reads domain_type from the first object's metadata; getTypeForAttribute and the value
	 * readers interpret this number.
	 */
	public int getAttrType(String attrName)
	{
		int attrType = -1;

		try
		{
			String objectType = (String) getObjectTypesList().get(0);
			IDfPersistentObject firstDfPersistentObject = getFirstDfPersistentObject();

			IDfTypedObject attrInfoObject = getAttrInfoObject(objectType, getLifecycleId(firstDfPersistentObject),
					getLifecycleState(firstDfPersistentObject), attrName);
			attrType = attrInfoObject.getInt("domain_type");
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the type for attribute " + attrName + " .", ex);
		}

		return attrType;
	}

	/**
	 * Returns the maximum length of a value of the attribute, or 0 when it has no limit.
	 */
	public int getAttrMaxLength(String attrName)
	{
		try
		{
			String objectType = (String) getObjectTypesList().get(0);
			IDfPersistentObject firstDfPersistentObject = getFirstDfPersistentObject();

			IDfTypedObject attrInfoObject = getAttrInfoObject(objectType, getLifecycleId(firstDfPersistentObject),
					getLifecycleState(firstDfPersistentObject), attrName);
			return attrInfoObject.getInt("domain_length");
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the length for attribute " + attrName + " .", ex);
		}
	}

	/**
	 * Label comes from the first object's type, lifecycle and state metadata only.
	 */
	public String getAttrLabel(String attrName)
	{
		String labelText = "";

		try
		{
			String objectType = (String) getObjectTypesList().get(0);
			IDfPersistentObject firstDfPersistentObject = getFirstDfPersistentObject();
			IDfTypedObject attrInfoObject = getAttrInfoObject(objectType, getLifecycleId(firstDfPersistentObject),
					getLifecycleState(firstDfPersistentObject), attrName);

			labelText = attrInfoObject.getString("label_text");
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the label text for attribute " + attrName + " .", ex);
		}

		return labelText;
	}

	/**
	 * The input mask is the format_pattern of the first object's attribute metadata.
	 */
	public String getAttrInputMask(String attrName)
	{
		String inputMask = "";

		try
		{
			String objectType = (String) getObjectTypesList().get(0);
			IDfPersistentObject firstDfPersistentObject = getFirstDfPersistentObject();
			IDfTypedObject attrInfoObject = getAttrInfoObject(objectType, getLifecycleId(firstDfPersistentObject),
					getLifecycleState(firstDfPersistentObject), attrName);

			inputMask = attrInfoObject.getString("format_pattern");
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the input mask for attribute " + attrName + " .", ex);
		}

		return inputMask;
	}

	/**
	 * The shape depends on repeating: single-valued gives one value per object, repeating gives
	 * one list per object. For example, two objects whose keywords hold three and zero values give
	 * [[k1,k2,k3],[]].
	 */
	public List getAttrValues(String attrName)
	{
		List attrValuesList = null;

		if (isAttrRepeating(attrName))
		{
			attrValuesList = getRepeatingValues(attrName);
		}
		else
		{
			attrValuesList = getSingleValues(attrName);
		}

		return attrValuesList;
	}

	/**
	 * True when at least one object's validator supplies value assistance for the attribute.
	 */
	public boolean hasAttrValueAssistance(String attrName)
	{
		List valueAssistancesList = getAttrValueAsssistance(attrName);
		boolean hasAttrValueAssistance = false;

		if (valueAssistancesList.size() > 0)
		{
			hasAttrValueAssistance = true;
		}

		return hasAttrValueAssistance;
	}

	/**
	 * Every later entry is compared with the first one, never with its neighbour, because
	 * prevVAActualValues and prevVAListComplete are set only at index 0. Any difference in
	 * completeness or actual values gives true; zero or one entry gives false.
	 */
	public boolean hasMultiAttrValueAssistance(String attrName)
	{
		boolean hasMultiVA = false;

		List valueAssistancesList = getAttrValueAsssistance(attrName);
		IDfList prevVAActualValues = null;
		boolean prevVAListComplete = false;

		for (int i = 0; i < valueAssistancesList.size(); i += 1)
		{
			IDfValueAssistance valueAsssistance = (IDfValueAssistance) valueAssistancesList.get(i);
			IDfList actualValues;

			if (0 == i)
			{
				actualValues = valueAsssistance.getActualValues();
				prevVAActualValues = actualValues;
				prevVAListComplete = valueAsssistance.isListComplete();
				continue;
			}
			else
			{
				actualValues = valueAsssistance.getActualValues();
			}

			if ((prevVAListComplete != valueAsssistance.isListComplete()) || !areDfListsEqual(prevVAActualValues, actualValues))
			{
				hasMultiVA = true;
				break;
			}
		}

		return hasMultiVA;
	}

	/**
	 * True when any one object's value assistance is a complete list.
	 */
	public boolean isAttrValueAssistanceComplete(String attrName)
	{
		boolean isVAComplete = false;

		List valueAssistanceList = getAttrValueAsssistance(attrName);
		for (int i = 0; i < valueAssistanceList.size(); i += 1)
		{
			IDfValueAssistance valueAsssistance = (IDfValueAssistance) valueAssistanceList.get(i);
			if (valueAsssistance.isListComplete())
			{
				isVAComplete = true;
				break;
			}
		}

		return isVAComplete;
	}

	/**
	 * Holds one entry per object that has both a validator and non-null value assistance, so
	 * indexes need not match object indexes. Dependent attribute values cached by
	 * updateDepAttrValuesCache are passed to each validator.
	 */
	public List<IDfValueAssistance> getAttrValueAsssistance(String attrName)
	{
		List<IDfValueAssistance> valueAssitances = new ArrayList<IDfValueAssistance>();
		try
		{
			List dfPersistentObjectsList = getDfPersistentObjectsList();
			for (int i = 0; i < dfPersistentObjectsList.size(); i++)
			{
				IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
				IDfValidator dfValidator = getValidator(dfPersistentObject);
				if (dfValidator != null)
				{
					IDfValueAssistance valueAssistance = dfValidator.getValueAssistance(attrName, getDepAttrsValues(
							getVaDependenciesProperties(dfPersistentObject, attrName)));
					if (valueAssistance != null)
					{
						valueAssitances.add(valueAssistance);
					}
				}
			}

		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the value assistance for attribute " + attrName + ".", ex);
		}

		return valueAssitances;
	}

	/**
	 * One entry per object, in object order; an entry is null when that object has no validator.
	 */
	public List<IDfProperties> getAttrValueAssistanceDependencies(String attrName)
	{
		List<IDfProperties> allAttributeDependencies = new ArrayList<IDfProperties>();
		List dfPersistentObjectsList = getDfPersistentObjectsList();

		for (int i = 0; i < dfPersistentObjectsList.size(); i++)
		{
			IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
			allAttributeDependencies.add(getVaDependenciesProperties(dfPersistentObject, attrName));
		}

		return allAttributeDependencies;
	}

	/**
	 * Maps each map_data_string to the map_display_string at the same index, taken from the first
	 * object's metadata; a repeated data string keeps the last display string.
	 */
	public Map<String, String> getAttrValueMappingTable(String attrName)
	{
		Map<String, String> attrValueMappingTable = new Hashtable<String, String>();

		try
		{
			String objectType = (String) getObjectTypesList().get(0);
			IDfPersistentObject firstDfPersistentObject = getFirstDfPersistentObject();
			IDfTypedObject attrInfoObject = getAttrInfoObject(objectType, getLifecycleId(firstDfPersistentObject),
					getLifecycleState(firstDfPersistentObject), attrName);

			int valueCount = attrInfoObject.getValueCount("map_data_string");
			for (int i = 0; i < valueCount; i++)
			{
				attrValueMappingTable.put(attrInfoObject.getRepeatingString("map_data_string", i),
						attrInfoObject.getRepeatingString("map_display_string", i));
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the label text for attribute " + attrName + " .", ex);
		}

		return attrValueMappingTable;
	}

	/**
	 * Replaces any earlier values for the attribute; later value-assistance lookups pass these
	 * values to the validators.
	 */
	public void updateDepAttrValuesCache(String depAttrName, IDfList depAttrValues)
	{
		getDepAttrTable().put(depAttrName, depAttrValues);
	}

	/**
	 * Walks the form depth-first for dirty attribute-value controls bound to this control's name
	 * and appends each attribute and its values to the caller's lists at matching indexes. When a
	 * list argument is null a local list is used instead, so the caller sees only the returned
	 * flag.
	 */
	public boolean getAttrsChanges(List<String> listOfAttributes, List<List> listOfValue)
	{
		boolean anythingChanged = false;

		if (listOfAttributes == null)
		{
			listOfAttributes = new ArrayList<String>();
		}
		if (listOfValue == null)
		{
			listOfValue = new ArrayList<List>();
		}

		FindDirtyAttributeValue findVisitor = new FindDirtyAttributeValue(getName());
		getForm().visitDepthFirst(findVisitor);
		Iterator iter = findVisitor.getAttributeValues();
		while (iter.hasNext())
		{
			MultiObjectsDocbaseAttributeValue objValue = (MultiObjectsDocbaseAttributeValue) iter.next();
			List actualValues = objValue.getActualValuesFromControl();
			listOfAttributes.add(objValue.getAttribute());
			listOfValue.add(actualValues);
			anythingChanged = true;
		}

		return anythingChanged;
	}

	/**
	 * Builds one list of the non-null values and runs it through the attribute rules of each
	 * object that has a validator; the first DfException stops the loop and reaches the caller. A
	 * null values list validates nothing.
	 */
	public void validateAttrRules(String attrName, List<String> values) throws DfException
	{
		if (values != null)
		{
			IDfList valuesDfList = DfcUtils.getClientX().getList();
			// string element type
			valuesDfList.setElementType(2);
			for (int i = 0; i < values.size(); i += 1)
			{
				if (values.get(i) != null)
				{
					valuesDfList.appendString(values.get(i));
				}
			}

			List<IDfPersistentObject> dfPersistentObjectsList = getDfPersistentObjectsList();
			for (int i = 0; i < dfPersistentObjectsList.size(); i += 1)
			{
				IDfValidator dfValidator = getValidator(dfPersistentObjectsList.get(i));
				if (dfValidator != null)
				{
					dfValidator.validateAttrRules(attrName, valuesDfList, null);
				}
			}
		}
	}

	/**
	 * Only dirty controls with validation on and no value formatter are checked. Returns null when
	 * no control qualifies; otherwise returns the collected exceptions, which may be an empty
	 * list.
	 */
	public List<IDfException> validateAll()
	{
		List<IDfException> listOfExceptions = null;

		boolean anythingChanged = false;

		List<String> listOfAttributes = new ArrayList<String>();
		List<List> listOfValue = new ArrayList<List>();

		FindDirtyAttributeValue findVisitor = new FindDirtyAttributeValue(getName());
		getForm().visitDepthFirst(findVisitor);
		Iterator iter = findVisitor.getAttributeValues();
		while (iter.hasNext())
		{
			MultiObjectsDocbaseAttributeValue objValue = (MultiObjectsDocbaseAttributeValue) iter.next();

			if (objValue.getValidate() && (objValue.getValueformatter() == null))
			{
				List actualValues = objValue.getActualValuesFromControl();
				listOfAttributes.add(objValue.getAttribute());
				listOfValue.add(actualValues);
				anythingChanged = true;
			}
		}

		if (anythingChanged)
		{
			listOfExceptions = validateAttrChangesOnObjects(listOfAttributes, listOfValue);
		}

		return listOfExceptions;
	}

	/**
	 * Null when nothing is configured for the attribute or the configured instance is not a
	 * formatter.
	 */
	public IMultiObjectsDocbaseAttributeValueFormatter getAttrValueFormatter(String attrName)
	{
		IMultiObjectsDocbaseAttributeValueFormatter attrValueFormatter = null;
		Object objInst = getObjectInstance(attrName, TAG_VALUE_FORMATTER);
		if (objInst instanceof IMultiObjectsDocbaseAttributeValueFormatter)
		{
			attrValueFormatter = (IMultiObjectsDocbaseAttributeValueFormatter)objInst;
		}

		return attrValueFormatter;
	}

	/**
	 * Cast without a type check, so a configured instance of another class makes this throw
	 * ClassCastException.
	 */
	public MultiObjectsDocbaseAttributeValueTag getAttributeValueTagInstance(String attrName)
	{
		return (MultiObjectsDocbaseAttributeValueTag) getObjectInstance(attrName, TAG_VALUE_TAG_CLASS);
	}

	public IMultiObjectsDocbaseAttributeSetValueHandler getAttrSetValueHandler(String attrName)
	{
		IMultiObjectsDocbaseAttributeSetValueHandler attrSetValueHandler = null;
		Object objInst = getObjectInstance(attrName, TAG_SET_VALUE_HANDLER);
		if (objInst instanceof IMultiObjectsDocbaseAttributeSetValueHandler)
		{
			attrSetValueHandler = (IMultiObjectsDocbaseAttributeSetValueHandler)objInst;
		}

		return attrSetValueHandler;
	}

	/**
	 * Only attributes that have a configured handler appear in the table; a null list gives an
	 * empty table.
	 */
	public Map<String, IMultiObjectsDocbaseAttributeSetValueHandler> getAttrSetValueHandlers(List<String> attributes)
	{
		Map<String, IMultiObjectsDocbaseAttributeSetValueHandler> attributeSetValueHandlersTable = new Hashtable<String, IMultiObjectsDocbaseAttributeSetValueHandler>();

		if (null != attributes)
		{
			for (int i = 0; i < attributes.size(); i += 1)
			{
				String attrName = attributes.get(i);
				IMultiObjectsDocbaseAttributeSetValueHandler attrSetValueHandler = getAttrSetValueHandler(attrName);
				if (null != attrSetValueHandler)
				{
					attributeSetValueHandlersTable.put(attrName, attrSetValueHandler);
				}
			}
		}

		return attributeSetValueHandlersTable;
	}

	/**
	 * Null when the element is absent or its value is null or empty.
	 */
	public String getAttrEditComponentName(String attrName)
	{
		String editComponentName = null;
		IConfigElement configElement = getConfigElement(attrName, TAG_EDIT_COMPONENT);

		if (configElement != null)
		{
			String elementValue = configElement.getValue();

			if (elementValue != null && elementValue.length() > 0)
			{
				editComponentName = elementValue;
			}
		}

		return editComponentName;
	}

	/**
	 * Returned as a string; "true" only when modal popups are allowed and the attribute has a
	 * modal popup element.
	 */
	public String getUseModalPopup(String attrName)
	{
		String useModalPopup = "false";

		boolean isAllowed = ModalPopupService.isModalPopupAllowed();
		IConfigElement configElement = getConfigElement(attrName, TAG_MODAL_POPUP);

		if (isAllowed && configElement != null)
		{
			useModalPopup = "true";
		}

		return useModalPopup;
	}

	/**
	 * A present element replaces the default with its value, even when that value is null.
	 */
	public String getModalPopupWindowSize(String attrName)
	{
		String popupWindowSize = "small";// default to small popup window size

		IConfigElement configElement = getConfigElement(attrName, TAG_MODAL_POPUP_WINDOW_SIZE);

		if (configElement != null)
		{
			popupWindowSize = configElement.getValue();
		}

		return popupWindowSize;
	}

	/**
	 * Keeps "always" unless popups are allowed and the element is present.
	 */
	public String getRefreshParentWindow(String attrName)
	{
		String refreshParent = "always";

		IConfigElement configElement = getConfigElement(attrName, TAG_REFRESH_PARENT_WINDOW);

		if (ModalPopupService.isModalPopupAllowed() && configElement != null)
		{
			refreshParent = configElement.getValue();
		}

		return refreshParent;
	}

	/**
	 * The lookup is keyed by the context (carrying the common supertype), config id, attribute,
	 * type name and repeating flag; resolving the repeating flag and the type reads the first
	 * object's data on every call.
	 */
	private IConfigElement getConfigElement(String attribute, String key)
	{
		IConfigElement configElement = null;

		boolean isRepeating = isAttrRepeating(attribute);
		String attrType = getTypeForAttribute(attribute);

		configElement = DocbaseObjectUtility.getConfigForAttribute(getContext(), LOOKUP_KEY, getConfigId(), attribute, attrType, isRepeating, key);

		return configElement;
	}

	/**
	 * True when any object can be modified; stops at the first such object, and an empty id list
	 * gives false.
	 */
	public boolean areObjectsModifiable(String attrName)
	{
		List<IDfPersistentObject> dfPersistentObjectsList = getDfPersistentObjectsList();
		List objectTypesList = getObjectTypesList();

		boolean someObjectModifiable = false;

		for (int i = 0; i < dfPersistentObjectsList.size() && !someObjectModifiable; i += 1)
		{
			IDfPersistentObject dfPersistentObject = dfPersistentObjectsList.get(i);

			String lifecycleId = getLifecycleId(dfPersistentObject);
			String lifecycleState = getLifecycleState(dfPersistentObject);
			IDfTypedObject attrInfoObject = getAttrInfoObject((String) objectTypesList.get(i), lifecycleId, lifecycleState, attrName);

			someObjectModifiable = someObjectModifiable || isObjModifiable(dfPersistentObject, attrInfoObject);
		}

		return someObjectModifiable;
	}

	public void notifyRequestStart(HttpServletRequest req, HttpServletResponse resp)
	{
	}

	/**
	 * Releases every session cached for this thread, including those fetched by other instances,
	 * then clears the map so the next request on the thread starts fresh.
	 */
	public void notifyRequestFinish(HttpServletRequest req, HttpServletResponse resp)
	{
		// release all the session that these component had per request
		HashMap map = (HashMap) s_threadMapStore.get();
		if (map != null)
		{
			Collection sessions = map.values();
			Iterator iter = sessions.iterator();
			while (iter.hasNext())
			{
				IDfSession session = (IDfSession) iter.next();
				session.getSessionManager().release(session);
			}
			map.clear();
		}
	}

	/**
	 * When the top form is a Component, its session is used and nothing is cached here. Otherwise
	 * each call acquires a session for the current docbase and keeps one per session id in the
	 * thread's map.
	 */
	public IDfSession getDfSession()
	{
		if (getForm().getTopForm() instanceof Component)
		{
			return ((Component) getForm().getTopForm()).getDfSession();
		}

		IDfSession session = null;
		IDfSession currSession = null;
		IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();

		try
		{
			currSession = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			String sessionKey = currSession.getSessionId();

			// check if session was cached
			HashMap map = (HashMap) s_threadMapStore.get();
			// The first call on a thread creates and attaches the map; later calls look up the
			// session id in it.
			if (map == null)
			{
				map = new HashMap(3);
				s_threadMapStore.set(map);
			}
			else
			{
				session = (IDfSession) map.get(sessionKey);
			}

			// if session not cached, save session into hashmap (release later),
			// then return the session
			if (session == null)
			{
				// The first acquisition is kept so that notifyRequestFinish can release it.
				session = currSession;
				map.put(sessionKey, session);
			}
			else
			// if session was cached, we can release the session now
			{
				// A cached session already holds the acquisition, so the extra one taken above is
				// released at once, leaving one hold per session until the request ends.
				sessMgr.release(currSession);
			}

		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Failed to get DFC session", ex);
		}

		return session;
	}

	protected NlsResourceBundle getNlsResourceBundle()
	{
		return m_nlsResourceBundle;
	}

	/**
	 * Resets only the values derived from the ids; entries in DocbaseObjectCache are left alone.
	 */
	private void cleanup()
	{
		m_objectIdsList = null;
		m_objectTypesList = null;
		m_commonSuperType = null;
	}

	/**
	 * Same cache-then-fetch path as getDfPersistentObjectsList, limited to the first id.
	 */
	private IDfPersistentObject getFirstDfPersistentObject()
	{
		List objectIdsList = getObjectIdsList();
		IDfPersistentObject firstDfPersistentObject = null;

		try
		{
			IDfSession dfSession = getDfSession();
			String objId = (String) objectIdsList.get(0);
			firstDfPersistentObject = DocbaseObjectCache.getDfObject(this, objId);
			if (null == firstDfPersistentObject)
			{
				firstDfPersistentObject = dfSession.getObject(DfcUtils.getClientX().getId(objId));
				DocbaseObjectCache.updateDfObjectList(this, firstDfPersistentObject);
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the persistent objects.", ex);
		}

		return firstDfPersistentObject;
	}

	/**
	 * A null result is treated as a miss, so objects without a validator are asked again on each
	 * call.
	 */
	private IDfValidator getValidator(IDfPersistentObject dfPersistentObject)
	{
		IDfValidator dfValidator = DocbaseObjectCache.getDfValidator(this, dfPersistentObject);
		try
		{
			if (null == dfValidator)
			{
				dfValidator = dfPersistentObject.getValidator();
				DocbaseObjectCache.updateDfValidatorList(this, dfPersistentObject, dfValidator);
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the validator for persistent object.", ex);
		}

		return dfValidator;
	}

	/**
	 * Non-sysobjects and null get the fixed default string; the result is part of the metadata
	 * cache key and is turned into an id for the type description.
	 */
	private String getLifecycleId(IDfPersistentObject dfPersistentObject)
	{
		String lifecycleId = "0000000000000000";

		try
		{
			if ((dfPersistentObject != null) && (dfPersistentObject instanceof IDfSysObject))
			{
				lifecycleId = ((IDfSysObject) dfPersistentObject).getPolicyId().toString();
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the lifecycle ids .", ex);
		}

		return lifecycleId;
	}

	/**
	 * A single space is the default state for non-sysobjects; like the lifecycle id, it is part of
	 * the metadata cache key.
	 */
	private String getLifecycleState(IDfPersistentObject dfPersistentObject)
	{
		String lifecycleState = " ";

		try
		{
			if ((dfPersistentObject != null) && (dfPersistentObject instanceof IDfSysObject))
			{
				lifecycleState = ((IDfSysObject) dfPersistentObject).getCurrentStateName();
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the lifecycle states .", ex);
		}

		return lifecycleState;
	}

	/**
	 * Looks up the cache by attribute, type, lifecycle id and state first; a miss asks the session
	 * for the type description and stores it under the same key.
	 */
	private IDfTypedObject getAttrInfoObject(String objectType, String lifecycleId, String lifecycleState, String attrName)
	{
		IDfTypedObject attrInfoObject = null;

		try
		{
			attrInfoObject = DocbaseAttributeCache.getDfTypedObject(attrName, objectType, lifecycleId, lifecycleState, this);

			if (null == attrInfoObject)
			{
				attrInfoObject = getDfSession().getTypeDescription(objectType, attrName, DfcUtils.getClientX().getId(lifecycleId), lifecycleState);
				DocbaseAttributeCache.updateDfTypedObjectList(attrInfoObject, attrName, objectType, lifecycleId, lifecycleState, this);
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the attribute info object.", ex);
		}

		return attrInfoObject;
	}

	/**
	 * getAttrType is evaluated for every object but always reflects the first object's metadata;
	 * domain type 4 reads IDfTime values and every other type reads strings.
	 */
	private List getSingleValues(String attrName)
	{
		List ObjValuesList = new ArrayList();
		try
		{
			List dfPersistentObjectsList = getDfPersistentObjectsList();
			for (int i = 0; i < dfPersistentObjectsList.size(); i++)
			{
				IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);

				// time attribute
				if (getAttrType(attrName) == 4)
				{
					ObjValuesList.add(dfPersistentObject.getTime(attrName));
				}
				else
				{
					ObjValuesList.add(dfPersistentObject.getString(attrName));
				}
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the label text for attribute " + attrName + " .", ex);
		}

		return ObjValuesList;
	}

	/**
	 * The inner loop re-reads the value count and the attribute type on each pass; an object with
	 * no values contributes an empty list.
	 */
	private List<List> getRepeatingValues(String attrName)
	{
		List ObjValuesList = new ArrayList();
		try
		{
			List dfPersistentObjectsList = getDfPersistentObjectsList();
			for (int i = 0; i < dfPersistentObjectsList.size(); i++)
			{
				IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
				List objValues = new ArrayList();
				for (int j = 0; j < dfPersistentObject.getValueCount(attrName); j++)
				{
					// time attribute
					if (getAttrType(attrName) == 4)
					{
						objValues.add(dfPersistentObject.getRepeatingTime(attrName, j));
					}
					else
					{
						objValues.add(dfPersistentObject.getRepeatingString(attrName, j));
					}
				}
				ObjValuesList.add(objValues);
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the label text for attribute " + attrName + " .", ex);
		}

		return ObjValuesList;
	}

	/**
	 * Null when the object has no validator.
	 */
	private IDfProperties getVaDependenciesProperties(IDfPersistentObject dfPersistentObject, String attrName)
	{
		IDfProperties vaDependenciesProperties = null;

		try
		{
			IDfValidator dfValidator = getValidator(dfPersistentObject);
			if (dfValidator != null)
			{
				vaDependenciesProperties = dfValidator.getValueAssistanceDependencies(attrName);
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Cannot get the value assistance dependencies properties for attribute " + attrName + " .", ex);
		}

		return vaDependenciesProperties;
	}

	/**
	 * Copies only the dependency names that have cached values; names not yet cached are omitted.
	 * A null input gives null, and any DfException also gives null.
	 */
	private IDfProperties getDepAttrsValues(IDfProperties vaDependenciesProperties)
	{
		IDfProperties newDepProperty = null;
		try
		{
			if (vaDependenciesProperties != null)
			{
				IDfList depPropertiesList = vaDependenciesProperties.getProperties();
				int cntProp = depPropertiesList.getCount();
				newDepProperty = new DfProperties();
				for (int i = 0; i < cntProp; i++)
				{
					String name = depPropertiesList.getString(i);
					IDfList depVals = getDepAttrTable().get(name);
					if (depVals != null)
					{
						newDepProperty.putList(name, depVals);
					}
				}
			}
		}
		catch (DfException ex)
		{
			newDepProperty = null;
		}

		return newDepProperty;
	}

	/**
	 * Created lazily because the transient field is null after deserialization.
	 */
	private Map<String, IDfList> getDepAttrTable()
	{
		if (m_depAttrTable == null)
		{
			m_depAttrTable = new Hashtable<String, IDfList>();
		}
		return m_depAttrTable;
	}

	/**
	 * Equal when both lists are null, or when they have the same count, element type and pairwise
	 * equal elements, with null matching only null. For example, [a,null] equals [a,null] but not
	 * [a,b].
	 */
	private boolean areDfListsEqual(IDfList prevVAActualValues, IDfList actualValues)
	{
		boolean areEqual = true;

		// && binds tighter than ||, so this branch is taken when exactly one of the lists is null.
		if ((prevVAActualValues != null) && (actualValues == null) || (prevVAActualValues == null) && (actualValues != null))
		{
			areEqual = false;
		}
		else if ((prevVAActualValues != null) && (actualValues != null))
		{
			if ((prevVAActualValues.getCount() == actualValues.getCount()) && (prevVAActualValues.getElementType() == actualValues.getElementType()))
			{
				try
				{
					for (int j = 0; j < prevVAActualValues.getCount(); j++)
					{
						if ((prevVAActualValues.get(j) != null) || (actualValues.get(j) != null))
						{
							if ((prevVAActualValues.get(j) == null) || (actualValues.get(j) == null))
							{
								areEqual = false;
								break;
							}
							else if (!prevVAActualValues.get(j).equals(actualValues.get(j)))
							{
								areEqual = false;
								break;
							}
						}
					}
				}
				catch (DfException ex)
				{
					throw new WrapperRuntimeException("Cannot determine if the lists are equal.", ex);
				}
			}
			else
			{
				areEqual = false;
			}
		}

		return areEqual;
	}

	/**
	 * Converts every value to a string (IDfTime via toString, Boolean to "T" or "F", anything else
	 * via toString) and puts all attributes into one properties set. It then validates that set
	 * against every object. Failures are collected rather than thrown, so one failing object does
	 * not stop the rest.
	 */
	private List<IDfException> validateAttrChangesOnObjects(List<String> listOfAttributes, List<List> listOfValue)
	{
		List<IDfException> listOfExceptions = new ArrayList<IDfException>();
		IDfProperties properties = DfcUtils.getClientX().getProperties();

		for (int i = 0; i < listOfAttributes.size(); i++)
		{
			String attrName = (String) listOfAttributes.get(i);
			IDfList dfValuesList = DfcUtils.getClientX().getList();
			// string element type
			dfValuesList.setElementType(2);
			List objectValuesList = listOfValue.get(i);

			for (int j = 0; j < objectValuesList.size(); j++)
			{
				Object value = objectValuesList.get(j);

				String strValue = "";
				if (value instanceof IDfTime)
				{
					strValue = ((IDfTime) value).toString();
				}
				else if (value instanceof Boolean)
				{
					if (((Boolean) value).booleanValue() == true)
					{
						strValue = "T";
					}
					else
					{
						strValue = "F";
					}
				}
				else
				{
					strValue = value.toString();
				}
				try
				{
					// An append failure is recorded, and the remaining values of the attribute are
					// still added.
					dfValuesList.appendString(strValue);
				}
				catch (DfException ex)
				{
					listOfExceptions.add(ex);
				}
			}
			properties.putList(attrName, dfValuesList);
		}

		List dfPersistentObjectsList = getDfPersistentObjectsList();
		for (int i = 0; i < dfPersistentObjectsList.size(); i++)
		{
			try
			{
				IDfPersistentObject dfPersistentObject = (IDfPersistentObject) dfPersistentObjectsList.get(i);
				IDfValidator dfValidator = getValidator(dfPersistentObject);
				if (dfValidator != null)
				{
					// The second argument is false for objects that isObjectNew reports as new and
					// true for all others.
					if (isObjectNew(dfPersistentObject))
					{
						dfValidator.validateAll(properties, false);
					}
					else
					{
						dfValidator.validateAll(properties, true);
					}
				}
			}
			catch (DfException ex)
			{
				listOfExceptions.add(ex);
			}
		}

		return listOfExceptions;
	}

	/**
	 * A sysobject is modifiable only when its permit is above 5, it is not immutable (unless the
	 * metadata sets ignore_immutable), it is not frozen, and it is unlocked or locked by the login
	 * user. Non-sysobjects always count as modifiable.
	 */
	private boolean isObjModifiable(IDfPersistentObject dfObject, IDfTypedObject attrInfoObject)
	{
		boolean canModify = false;

		try
		{
			if (dfObject instanceof IDfSysObject)
			{
				IDfSysObject sysObj = (IDfSysObject) dfObject;

				if (sysObj.getPermit() > 5
						&& (!sysObj.isImmutable() || attrInfoObject.getBoolean("ignore_immutable") == true)
						&& !sysObj.isFrozen())
				{
					String lockOwner = sysObj.getLockOwner();
					String loginUserName = getDfSession().getLoginUserName();
					if ((lockOwner == null || lockOwner.equals("") || lockOwner.equals(loginUserName)))
					{
						canModify = true;
					}
				}
			}
			else
			{
				canModify = true;
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Failed to get ignore_immutable attribute", ex);
		}

		return canModify;
	}

	/**
	 * Sysobjects count as new when any version label equals "_NEW_"; other objects use isNew. A
	 * DfException leaves the result false.
	 */
	private boolean isObjectNew(IDfPersistentObject iDfPersistentObject)
	{
		boolean isNew = false;
		try
		{
			if (iDfPersistentObject instanceof IDfSysObject)
			{
				IDfSysObject sysobject = (IDfSysObject) iDfPersistentObject;
				int numVersionLabel = sysobject.getVersionLabelCount();
				for (int i = 0; i < numVersionLabel; i++)
				{
					if (sysobject.getVersionLabel(i).equals("_NEW_"))
					{
						isNew = true;
						break;
					}
				}
			}
			else
			{
				isNew = iDfPersistentObject.isNew();
			}
		}
		catch (DfException ex)
		{
		}
		return isNew;
	}

	/**
	 * Starts from the form's context when the form is a Component, otherwise from an empty
	 * context, then sets "type" to the common supertype so configuration is matched on that
	 * supertype.
	 */
	private Context getContext()
	{
		Context context = null;
		Form form = getForm();
		if (form instanceof Component)
		{
			Component primaryComp = (Component) form;
			context = new Context(primaryComp.getContext());
		}

		if (context == null)
		{
			context = new Context();
		}

		context.set("type", getCommonSuperType());

		return context;
	}

	/**
	 * Uses the same lookup key as getConfigElement but returns an instance built from the
	 * configuration for the given tag.
	 */
	private Object getObjectInstance(String attrName, String tag)
	{
		Object objectInstance = null;

		boolean isRepeating = isAttrRepeating(attrName);
		String attrType = getTypeForAttribute(attrName);

		objectInstance = DocbaseObjectUtility.getObjectInstance(getContext(), LOOKUP_KEY, getConfigId(), attrName, attrType, isRepeating, tag);

		return objectInstance;
	}

	/**
	 * Maps the domain type numbers 0 to 5 to configuration type names; for example, 4 becomes
	 * "time", and any other number gives an empty string.
	 */
	private String getTypeForAttribute(String attrName)
	{
		String typeForAttr = "";

		// maps the attribute domain type to its configuration type name
		switch (getAttrType(attrName))
		{
			case 0:
				typeForAttr = "boolean";
				break;

			case 1:
				typeForAttr = "integer";
				break;

			case 2:
				typeForAttr = "string";
				break;

			case 3:
				typeForAttr = "id";
				break;

			case 4:
				typeForAttr = "time";
				break;

			case 5:
				typeForAttr = "double";
				break;

			default:
				break;
		}// end of switch statement

		return typeForAttr;
	}

}
