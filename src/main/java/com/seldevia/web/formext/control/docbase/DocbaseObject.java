/*
 * Binds a form to one repository object: either an existing instance, found by id, by a `src`
 * qualification or through an `IObjectAdapter`, or a type, found by type name or `src`. Public
 * calls go through `getDocbaseObject()`, which picks an `ObjectInstance` or `ObjectType` strategy
 * from `isADocbaseObjectInstance()` once, on first use. Both strategies read and write the outer
 * fields, so the setters must run before the first getter that makes the choice.
 * `ObjectInstance.save()` walks the form for attribute-value controls, turns their values into
 * attribute/value pairs, and writes them either through the adapter or straight onto the
 * persistent object. Persistent objects and validators are cached through `DocbaseObjectCache`,
 * while sessions obtained outside a component are held per thread until `notifyRequestFinish()`
 * releases them.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IRequestListener;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.control.richtext.VisibleTextFilter;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.preset.AutoAttributesPresetItem;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.RichTextService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Form control implementing both request-listener interfaces; of their callbacks only
 * `notifyRequestFinish` has a body, and it is the point where per-thread sessions from
 * `getDfSession` are given back.
 */
public class DocbaseObject extends Control
    implements IRequestListener, com.seldevia.web.form.IRequestListener
{
    /**
     * Type names that `getTypeForAttribute` returns for the six data-type codes it maps; they feed
     * the per-attribute configuration lookup.
     */
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_ID = "id";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_DOUBLE = "double";
    /**
     * Object id given by a setter or resolved by `ObjectInstance.getObjectId`; the setters keep it
     * and `m_strType` from being set together.
     */
    private String m_strObjectId;
    private String m_strType;
    private String m_strLifecycleId;
    private String m_strLifecycleState;
    /**
     * Mode marker: type mode needs this to be non-null and not "false", with no object id and no
     * adapter; `setType` sets it to "true".
     */
    private String m_strIsType;
    private String m_strSrc;
    /**
     * Null means validation was never configured, and `isValidate` then reports true.
     */
    private Boolean m_bValidate;
    private boolean m_bModifyOnVersion;
    private String m_strConfigId;
    /**
     * Set by `setObjectId`/`setType` only when a non-null value replaces a different non-null
     * value; every call to either setter overwrites it.
     */
    private boolean m_bHasChanged;
    /**
     * Cached answer of `isADocbaseObjectInstance`; null until first asked, and reset only by
     * `setObjectInstance`.
     */
    private Boolean m_bIsADocbaseObjectInstance;
    /**
     * Attribute name to the last list of dependent values cached for it; transient, so after
     * deserialization `getDepAttrTable` starts it again empty.
     */
    private transient Hashtable m_depAttrTable;
    private IObjectAdapter m_objectAdapter;
    /**
     * Strategy chosen lazily by `getDocbaseObject`; once built it stays until `setObjectInstance`
     * replaces it.
     */
    private IDocbaseObject m_docbaseObject;
    /**
     * Attribute name to `PseudoAttribute`, created on the first `addPseudoDocbaseAttribute`; null
     * means no pseudo attributes exist.
     */
    private Hashtable m_pseudoAttributeTable;
    private boolean m_bReferenceDataDictionaryFromSource;
    private ITypedObjectDefaultValues m_typedObjectDefaultValues;
    /**
     * Lookup key and tag names for the per-attribute configuration; the calls below pass the same
     * strings as literals.
     */
    private static final String LOOKUP_KEY = "docbaseobjectconfiguration";
    private static final String TAG_SET_VALUE_HANDLER = "valuehandler";
    private static final String TAG_VALUE_FORMATTER = "valueformatter";
    private static final String TAG_TAG_CLASS = "tagclass";
    private static final String TAG_LABEL_TAG_CLASS = "labeltagclass";
    private static final String TAG_VALUE_TAG_CLASS = "valuetagclass";
    /**
     * Per-thread map from session id to session, shared by every instance running on the thread
     * and emptied in `notifyRequestFinish`.
     */
    private static ThreadLocal s_threadMapStore = new ThreadLocal();
    private AutoAttributesPresetItem m_autoAttributesPresetItem;

    /**
     * Sets every field except `m_depAttrTable` and `m_typedObjectDefaultValues` to null or false,
     * which puts the control in instance mode until a type is set.
     */
    public DocbaseObject()
    {
        m_strObjectId = null;
        m_strType = null;
        m_strLifecycleId = null;
        m_strLifecycleState = null;
        m_strIsType = null;
        m_strSrc = null;
        m_bValidate = null;
        m_bModifyOnVersion = false;
        m_strConfigId = null;
        m_bHasChanged = false;
        m_bIsADocbaseObjectInstance = null;
        m_objectAdapter = null;
        m_docbaseObject = null;
        m_pseudoAttributeTable = null;
        m_bReferenceDataDictionaryFromSource = false;
        m_autoAttributesPresetItem = null;
    }

    /**
     * In type mode this reaches `ObjectType.getObjectId`, which throws
     * `UnsupportedOperationException`.
     */
    public String getObjectId()
    {
        return getDocbaseObject().getObjectId();
    }

    public void setObjectId(final String strObjectId)
    {
        // Type and id exclude each other; once a type is set, any id, even null, is rejected.
        if(m_strType != null)
            throw new IllegalArgumentException("type and objectId cannot be used together!");
        // Example: "a" then "b" sets the flag; null then "a", or "a" then "a", clears it.
        if(strObjectId != null && m_strObjectId != null && !strObjectId.equals(m_strObjectId))
            m_bHasChanged = true;
        else
            m_bHasChanged = false;
        m_strObjectId = strObjectId;
    }

    /**
     * Switches to instance mode: clears the type fields, installs a fresh `ObjectInstance`, and
     * takes only the object's id from the argument.
     */
    public void setObjectInstance(IDfTypedObject dfTypedObject)
        throws DfException
    {
        m_strIsType = null;
        m_strType = null;
        m_docbaseObject = new ObjectInstance();
        // Assigned directly rather than through `setObjectId`, so neither the exclusivity check
        // nor the change flag is touched.
        m_strObjectId = dfTypedObject.getObjectId().toString();
        // Cleared so the mode is recomputed; with an id now present it comes out as instance mode.
        m_bIsADocbaseObjectInstance = null;
    }

    public String getType()
    {
        return getDocbaseObject().getType();
    }

    /**
     * Must run before the mode is first computed, because `isADocbaseObjectInstance` caches its
     * answer and this method does not clear it.
     */
    public void setType(final String strType)
    {
        if(m_strObjectId != null)
            throw new IllegalArgumentException("type and objectId cannot be used together!");
        if(strType != null && m_strType != null && !strType.equals(m_strType))
            m_bHasChanged = true;
        else
            m_bHasChanged = false;
        m_strType = strType;
        setIsType("true");
    }

    /**
     * Instance mode reads the lifecycle from the stored object; the value from `setLifecycleId` is
     * used only by `ObjectType`.
     */
    public String getLifecycleId()
    {
        return getDocbaseObject().getLifecycleId();
    }

    public void setLifecycleId(String strLifecycleId)
    {
        m_strLifecycleId = strLifecycleId;
    }

    public String getLifecycleState()
    {
        return getDocbaseObject().getLifecycleState();
    }

    public void setLifecycleState(String strLifecycleState)
    {
        m_strLifecycleState = strLifecycleState;
    }

    public String getIsType()
    {
        return m_strIsType;
    }

    public void setIsType(final String strIsType)
    {
        m_strIsType = strIsType;
    }

    public String getSource()
    {
        return m_strSrc;
    }

    public void setSource(String source)
    {
        m_strSrc = source;
    }

    public boolean isValidate()
    {
        boolean validate = true;
        if(m_bValidate != null)
            validate = m_bValidate.booleanValue();
        return validate;
    }

    public void setValidate(boolean validate)
    {
        m_bValidate = Boolean.valueOf(validate);
    }

    public boolean isModifyOnVersion()
    {
        return m_bModifyOnVersion;
    }

    public void setModifyOnVersion(final boolean modifyOnVersion)
    {
        m_bModifyOnVersion = modifyOnVersion;
    }

    public String getConfigId()
    {
        return m_strConfigId;
    }

    public void setConfigId(final String strConfigId)
    {
        m_strConfigId = strConfigId;
    }

    /**
     * A null name is ignored; the stored list is replaced when none exists or `isStrListEqual`
     * reports a difference, so non-string lists are replaced on every call.
     */
    public void cacheDepAttrValues(String attributeName, IDfList values)
    {
        if(attributeName != null)
        {
            Hashtable depAttrTable = getDepAttrTable();
            IDfList list = (IDfList)depAttrTable.get(attributeName);
            if(list == null || !isStrListEqual(list, values))
            {
                if(Trace.DOCBASEATTR)
                    Trace.println("new values will be put into the depAttrTable now...");
                depAttrTable.put(attributeName, values);
            }
        }
    }

    public boolean hasObjectChanged()
    {
        return m_bHasChanged;
    }

    /**
     * Reports true as soon as any list has been cached for the name, whether or not its contents
     * ever differed.
     */
    public boolean hasValueChanged(String attributeName)
    {
        boolean valueChanged = false;
        Hashtable depAttrTable = getDepAttrTable();
        if(depAttrTable.get(attributeName) != null)
            valueChanged = true;
        return valueChanged;
    }

    /**
     * Uses the cache first; on a miss it asks the strategy, optionally wraps the result with the
     * preset item, and stores what it gets.
     */
    public IDfValidator getDfValidator()
    {
        IDfValidator validator = DocbaseObjectCache.getDfValidator(this);
        if(validator == null)
        {
            validator = getDocbaseObject().getDfValidator();
            if(m_autoAttributesPresetItem != null)
                try
                {
                    // If the strategy gave no validator, the preset item is instead built from the
                    // type fetched by `getTypeName()` in the current session.
                    if(validator != null)
                        validator = m_autoAttributesPresetItem.asRuntimeValidator(validator);
                    else
                        validator = m_autoAttributesPresetItem.asRuntimeValidator(getDfSession().getType(getTypeName()));
                }
                catch(DfException dfe)
                {
                    // DFC failures while building the preset validator surface unchecked as
                    // `WrapperRuntimeException`.
                    throw new WrapperRuntimeException(dfe);
                }
            DocbaseObjectCache.updateDfValidatorList(this, validator);
        }
        return validator;
    }

    /**
     * Returns an empty string when the session call throws `DfException`, instead of propagating
     * the error.
     */
    public String getDocbaseId()
    {
        String docbaseId = "";
        try
        {
            docbaseId = getDfSession().getDocbaseId();
        } catch (DfException ignore)
        {
        }
        return docbaseId;
    }

    public IObjectAdapter getObjectAdapter()
    {
        return m_objectAdapter;
    }

    public void setObjectAdapter(IObjectAdapter objectAdapter)
    {
        m_objectAdapter = objectAdapter;
    }

    public ITypedObjectDefaultValues getPrepopulatedValues()
    {
        return m_typedObjectDefaultValues;
    }
    
    public void setPrepopulateValue(ITypedObjectDefaultValues typedObjectDefaultValues)
    {
        m_typedObjectDefaultValues = typedObjectDefaultValues;
    }

    /**
     * Builds a properties set holding, for each property name in the argument, the values cached
     * by `cacheDepAttrValues`; names with nothing cached are left out.
     */
    public IDfProperties getDepAttrsValues(IDfProperties dfProperties)
    {
        IDfProperties result = null;
        IDfList values;
        try
        {
            // Null input, or a `DfException` while reading, gives a null result rather than an
            // empty set.
            if (dfProperties != null)
            {
                IDfList depAttrs = dfProperties.getProperties();
                int numAttrs = depAttrs.getCount();
                result = new DfProperties();
                for(int i=0; i < numAttrs; i++)
                {
                    String attrName = depAttrs.getString(i);
                    values = (IDfList)getDepAttrTable().get(attrName);
                    if (values != null)
                    {
                        result.putList(attrName, values);
                    }
                    else
                    {
                        // Type mode has no cached `r_object_type` values, so a one-element list
                        // with the type name is supplied; for example type "doc" yields ["doc"].
                        if (!isADocbaseObjectInstance() && attrName.equalsIgnoreCase("r_object_type"))
                        {
                            IDfList newVals = new DfList(2);
                            newVals.appendString(getType());
                            result.putList(attrName, newVals);
                        }
                    }

                }           
            }
        }
        catch (DfException e)
        {
            result = null;
        }

        return result;
    }
    
    public boolean isAttributeExists(String attrName)
    {
        return getDocbaseObject().isAttributeExists(attrName);
    }

    public boolean isAttributeRepeating(String attrName)
    {
        return getDocbaseObject().isAttributeRepeating(attrName);
    }

    /**
     * Type mode always reports false; instances fetch their persistent object through the
     * strategy, not through `DocbaseObjectCache`.
     */
    public boolean isNewObject()
    {
        boolean result = false;
        try
        {
            if(isADocbaseObjectInstance())
            {
                IDfPersistentObject dfObject = getDocbaseObject().getPersistentObject();
                if(dfObject instanceof IDfSysObject)
                {
                    IDfSysObject sysObject = (IDfSysObject)dfObject;
                    int numVersionLabels = sysObject.getVersionLabelCount();
                    for(int i = 0; i < numVersionLabels; i++)
                    {
                        // Sysobjects count as new when any version label equals "_NEW_"; other
                        // objects use `isNew()`.
                        String newObjectVersionLabel = "_NEW_";
                        String vlabel = sysObject.getVersionLabel(i);
                        if(vlabel.equals(newObjectVersionLabel))
                        {
                            result = true;
                            break;
                        }
                    }

                } else
                {
                    result = dfObject.isNew();
                }
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Error in isNewObject()", dfe);
        }
        return result;
    }

    public void setReferenceDataDictionaryFromSource(boolean referenceFromSource)
    {
        m_bReferenceDataDictionaryFromSource = referenceFromSource;
    }

    public boolean getReferenceDataDictionaryFromSource()
    {
        return m_bReferenceDataDictionaryFromSource;
    }

    /**
     * Both operations go through the strategy; in type mode `ObjectType` throws
     * `UnsupportedOperationException`.
     */
    public void save()
    {
        getDocbaseObject().save();
    }

    public void revert()
    {
        getDocbaseObject().revert();
    }

    public void notifyStart(PageContext pagecontext)
    {
    }

    public void notifyFinish(PageContext pagecontext)
    {
    }

    public IDfSession getDfSession()
    {
        if(getForm().getTopForm() instanceof Component)
            return ((Component)getForm().getTopForm()).getDfSession();
        // Outside a component, sessions are cached per thread and released in notifyRequestFinish()
        IDfSession dfSession = null;
        IDfSession dfSessionImpl = null;
        // A session is fetched from the HTTP-bound manager on every call, even when the thread map
        // already holds one for the same id.
        IDfSessionManager dfSessionManager = SessionManagerHttpBinding.getSessionManager();
        try
        {
            dfSessionImpl = dfSessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            String strSessionId = dfSessionImpl.getSessionId();
            HashMap threadMap = (HashMap)s_threadMapStore.get();
            if(threadMap == null)
            {
                threadMap = new HashMap(3);
                s_threadMapStore.set(threadMap);
            } else
            {
                dfSession = (IDfSession)threadMap.get(strSessionId);
            }
            // The first session seen for an id is kept in the map; a later duplicate fetch is
            // released at once, so the thread holds one open handle per session id.
            if(dfSession == null)
            {
                dfSession = dfSessionImpl;
                threadMap.put(strSessionId, dfSession);
            } else
            {
                dfSessionManager.release(dfSessionImpl);
            }
        }
        catch(DfException dfe)
        {
            // Any `DfException` from the manager becomes an unchecked `WrapperRuntimeException`.
            throw new WrapperRuntimeException("Failed to get DFC session", dfe);
        }
        return dfSession;
    }

    /**
     * Reads the cache keyed on this control and fills it from the strategy on a miss; in type mode
     * the object returned is the `IDfType`.
     */
    public IDfPersistentObject getDfObject()
        throws DfException
    {
        IDfPersistentObject dfPersistentObject = DocbaseObjectCache.getDfObject(this);
        if(dfPersistentObject == null)
        {
            dfPersistentObject = getDocbaseObject().getPersistentObject();
            DocbaseObjectCache.updateDfObjectList(this, dfPersistentObject);
        }
        // A null result is not returned; it throws a runtime exception naming this control.
        if(dfPersistentObject == null)
            throw new WrapperRuntimeException("Error in DocbaseObject::getDfObject() -- DocbaseObject '" + getName() + "' is invalid!");
        else
            return dfPersistentObject;
    }

    /**
     * Computed once. Example: nothing set leaves `m_strIsType` null, which gives true; after
     * `setType("x")` it is "true" with no id or adapter, which gives false.
     */
    public boolean isADocbaseObjectInstance()
    {
        if(m_bIsADocbaseObjectInstance == null)
            if(m_strObjectId != null || m_objectAdapter != null || m_strIsType == null || m_strIsType != null && m_strIsType.equals("false"))
                m_bIsADocbaseObjectInstance = Boolean.TRUE;
            else
                m_bIsADocbaseObjectInstance = Boolean.FALSE;
        return m_bIsADocbaseObjectInstance.booleanValue();
    }

    public void notifyRequestStart(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
    }

    /**
     * For each session the loop header releases it through its own manager after the body reads
     * it, then the map is cleared and the thread starts clean.
     */
    public void notifyRequestFinish(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
        HashMap threadMap = (HashMap)s_threadMapStore.get();
        if(threadMap != null)
        {
            IDfSession dfSession;
            for(Iterator iter = threadMap.values().iterator(); iter.hasNext(); dfSession.getSessionManager().release(dfSession))
                dfSession = (IDfSession)iter.next();

            threadMap.clear();
        }
    }

    /**
     * A second call with the same attribute name replaces the earlier definition.
     */
    public void addPseudoDocbaseAttribute(String attribute, String typeName, boolean isRepeating, String label)
    {
        if(m_pseudoAttributeTable == null)
            m_pseudoAttributeTable = new Hashtable();
        PseudoAttribute pseudoAttribute = new PseudoAttribute(attribute, typeName, isRepeating, label);
        m_pseudoAttributeTable.put(attribute, pseudoAttribute);
    }

    /**
     * Pseudo attributes answer from their own table and real ones from the repository; the type
     * and repeating flag then select the matching configuration element.
     */
    public IConfigElement getConfigForAttribute(String attribute, String tagName)
    {
        boolean isRepeatingParam = false;
        if(isPseudoAttribute(attribute))
            isRepeatingParam = isPseudoAttributeRepeating(attribute);
        else
            isRepeatingParam = isAttributeRepeating(attribute);
        String attributeType = getTypeForAttribute(attribute);
        IConfigElement configTag = DocbaseObjectUtility.getConfigForAttribute(getContext(), "docbaseobjectconfiguration", getConfigId(), attribute, attributeType, isRepeatingParam, tagName);
        return configTag;
    }

    /**
     * A pseudo attribute's declared type wins; when that type is null the lookup falls through to
     * the repository as for real attributes.
     */
    private String getTypeForAttribute(String attribute)
    {
        String attributeType = null;
        if(isPseudoAttribute(attribute))
            attributeType = getPseudoAttributeType(attribute);
        if(attributeType == null)
            try
            {
                int dataType = 0;
                IDfPersistentObject dfObject = getDfObject();
                if(isADocbaseObjectInstance())
                {
                    // In instance mode `r_object_id` is forced to code 3, which maps to "id",
                    // without asking the object.
                    if(attribute.equals("r_object_id"))
                        dataType = 3;
                    else
                        dataType = dfObject.getAttrDataType(attribute);
                } else
                {
                    // In type mode the cached persistent object is the `IDfType`, so the
                    // type-level attribute lookup is used.
                    dataType = ((IDfType)dfObject).getTypeAttrDataType(attribute);
                }
                // Codes outside 0 to 5 match no case and leave the result null.
                switch(dataType)
                {
                case 2:
                    attributeType = "string";
                    break;

                case 0:
                    attributeType = "boolean";
                    break;

                case 1:
                    attributeType = "integer";
                    break;

                case 3:
                    attributeType = "id";
                    break;

                case 4:
                    attributeType = "time";
                    break;

                case 5:
                    attributeType = "double";
                    break;
                }
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException("Failed to get attribute type", dfe);
            }
        return attributeType;
    }

    public boolean isPseudoAttribute(String attribute)
    {
        boolean result = false;
        if(m_pseudoAttributeTable != null)
            result = m_pseudoAttributeTable.containsKey(attribute);
        return result;
    }

    /**
     * Callers must check `isPseudoAttribute` first, because this method and the next two throw for
     * any non-pseudo name.
     */
    public String getPseudoAttributeType(String attribute)
    {
        String attributeType = null;
        if(m_pseudoAttributeTable != null && m_pseudoAttributeTable.containsKey(attribute))
        {
            PseudoAttribute pseudoAttr = (PseudoAttribute)m_pseudoAttributeTable.get(attribute);
            attributeType = pseudoAttr.getTypeName();
        } else
        {
            throw new WrapperRuntimeException("getPseudoAttributeType called for non-pseudo attributee");
        }
        return attributeType;
    }

    public String getPseudoAttributeLabel(String attribute)
    {
        String attributeLabel = null;
        if(m_pseudoAttributeTable != null && m_pseudoAttributeTable.containsKey(attribute))
        {
            PseudoAttribute pseudoAttr = (PseudoAttribute)m_pseudoAttributeTable.get(attribute);
            attributeLabel = pseudoAttr.getLabel();
        } else
        {
            throw new WrapperRuntimeException("getPseudoAttributeLabel called for non-pseudo attribute");
        }
        return attributeLabel;
    }

    public boolean isPseudoAttributeRepeating(String attribute)
    {
        boolean isRepeating = false;
        if(m_pseudoAttributeTable != null && m_pseudoAttributeTable.containsKey(attribute))
        {
            PseudoAttribute pseudoAttr = (PseudoAttribute)m_pseudoAttributeTable.get(attribute);
            isRepeating = pseudoAttr.isRepeating();
        } else
        {
            throw new WrapperRuntimeException("isPseudoAttributeRepeating called for non-pseudo attributee");
        }
        return isRepeating;
    }

    /**
     * Same inputs as `getConfigForAttribute`, but it asks the utility for an instance of the class
     * configured under `tagName`; the typed getters below cast that result.
     */
    private Object getObjectInstance(String attribute, String tagName)
    {
        boolean isRepeatingParam = false;
        if(isPseudoAttribute(attribute))
            isRepeatingParam = isPseudoAttributeRepeating(attribute);
        else
            isRepeatingParam = isAttributeRepeating(attribute);
        String attributeType = getTypeForAttribute(attribute);
        return DocbaseObjectUtility.getObjectInstance(getContext(), "docbaseobjectconfiguration", getConfigId(), attribute, attributeType, isRepeatingParam, tagName);
    }

    public DocbaseAttributeTag getAttributeTagInstance(String attribute)
    {
        return (DocbaseAttributeTag)getObjectInstance(attribute, "tagclass");
    }

    public DocbaseAttributeLabelTag getAttributeLabelTagInstance(String attribute)
    {
        return (DocbaseAttributeLabelTag)getObjectInstance(attribute, "labeltagclass");
    }

    public DocbaseAttributeValueTag getAttributeValueTagInstance(String attribute)
    {
        return (DocbaseAttributeValueTag)getObjectInstance(attribute, "valuetagclass");
    }

    public IDocbaseAttributeValueFormatter getAttributeValueFormatterInstance(String attribute)
    {
        return (IDocbaseAttributeValueFormatter)getObjectInstance(attribute, "valueformatter");
    }

    public IDocbaseAttributeSetValueHandler getAttributeSetValueHandlerInstance(String attribute)
    {
        return (IDocbaseAttributeSetValueHandler)getObjectInstance(attribute, "valuehandler");
    }

    /**
     * Starts from the owning component's context when the form is a `Component`, otherwise from an
     * empty one, and always sets "type".
     */
    private Context getContext()
    {
        Context context = null;
        Form form = getForm();
        if(form instanceof Component)
        {
            Component component = (Component)form;
            context = new Context(component.getContext());
        }
        if(context == null)
            context = new Context();
        // In type mode `getType()` may resolve `src` here, and that can throw.
        context.set("type", getType());
        return context;
    }

    private Hashtable getDepAttrTable()
    {
        if(m_depAttrTable == null)
            m_depAttrTable = new Hashtable();
        return m_depAttrTable;
    }

    /**
     * The first call fixes the strategy from the current mode, so setters that affect the mode
     * have to run before it.
     */
    private IDocbaseObject getDocbaseObject()
    {
        if(m_docbaseObject == null)
            if(isADocbaseObjectInstance())
                m_docbaseObject = new ObjectInstance();
            else
                m_docbaseObject = new ObjectType();
        return m_docbaseObject;
    }

    /**
     * Does nothing without an adapter; otherwise it sends each pair as a list of strings and calls
     * `save()` once at the end.
     */
    private void setObjectAdapterValues(String attrs[], Object values[])
    {
        if(m_objectAdapter != null)
        {
            // An empty attribute array, or arrays of different lengths, are rejected before
            // anything is written.
            if(attrs.length < 1)
                throw new IllegalArgumentException("setObjectAdapterValues(): Invalid attribute list");
            if(attrs.length != values.length)
                throw new IllegalArgumentException("setObjectAdapterValues(): Invalid values list");
            for(int i = 0; i < attrs.length; i++)
            {
                String attr = attrs[i];
                Object attrValue = values[i];
                List values2 = null;
                // Lists pass through unchanged; Boolean becomes "true" or "false", a `Date` goes
                // through `convertToClientTime`, and any other value must be a String for the cast
                // to succeed.
                if(attrValue instanceof List)
                    values2 = (List)attrValue;
                else
                {
                    String attrStringValue = null;
                    if(attrValue instanceof Boolean)
                        attrStringValue = attrValue.toString();
                    else
                    if(attrValue instanceof Date)
                        attrStringValue = DocbaseAttributeValue.convertToClientTime((Date)attrValue);
                    else
                        attrStringValue = (String)attrValue;
                    values2 = new ArrayList(1);
                    values2.add(attrStringValue);
                }
                m_objectAdapter.setAttributeValue(attr, values2);
            }
            m_objectAdapter.save();
        }
    }

    /**
     * True only when both lists are non-null, hold strings, have the same count and match element
     * by element; for example ["a","b"] against ["a","c"] is false.
     */
    private boolean isStrListEqual(IDfList list1, IDfList list2)
    {
        boolean result = false;
        try
        {
            if(list1 != null && list2 != null && list1.getElementType() == IDfType.DF_STRING && list2.getElementType() == IDfType.DF_STRING && list1.getCount() == list2.getCount())
            {
                result = true;
                int cnt = list1.getCount();
                for(int i = 0; i < cnt; i++)
                    if(!list1.getString(i).equals(list2.getString(i)))
                    {
                        result = false;
                        break;
                    }

            }
        }
        catch(DfException dfe) { }
        return result;
    }

    public void setAutoAttributesPresetItem(AutoAttributesPresetItem autoAttributesPresetItem)
    {
        m_autoAttributesPresetItem = autoAttributesPresetItem;
    }

    protected AutoAttributesPresetItem getAutoAttributesPresetItem()
    {
        return m_autoAttributesPresetItem;
    }

    /**
     * Strategy for the two modes; every method reads or writes the outer control's fields.
     */
    private interface IDocbaseObject
        extends Serializable
    {

        public abstract IDfPersistentObject getPersistentObject()
            throws DfException;

        public abstract IDfValidator getDfValidator();

        public abstract String getObjectId();

        public abstract String getLifecycleId();

        public abstract String getLifecycleState();

        public abstract String getType();

        public abstract boolean isAttributeExists(String attributeName);

        public abstract boolean isAttributeRepeating(String attributeName);

        public abstract void revert();

        public abstract void save();
    }


    /**
     * Type-mode strategy: answers come from the `IDfType`, and object-only operations throw.
     */
    private class ObjectType
        implements IDocbaseObject
    {

        public String getObjectId()
        {
            throw new UnsupportedOperationException("getObjectId() not supported!");
        }

        public void revert()
        {
            throw new UnsupportedOperationException("revert() not supported!");
        }

        public void save()
        {
            throw new UnsupportedOperationException("save() not supported!");
        }

        /**
         * The validator comes from the type for the configured lifecycle id and state, which
         * default through the getters below.
         */
        public IDfValidator getDfValidator()
        {
            IDfValidator dfValidator = null;
            try
            {
                IDfType dfType = getDfType();
                if(dfType != null)
                    dfValidator = dfType.getTypeValidator(new DfId(getLifecycleId()), getLifecycleState());
                return dfValidator;
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException("Failed to get validator", dfe);
            }
        }

        public IDfPersistentObject getPersistentObject()
            throws DfException
        {
            return getDfType();
        }

        public String getType()
        {
            // Resolves the type only when none is set and the marker is "true"; with no `src` it
            // returns null.
            if(m_strType == null && getIsType() != null && getIsType().equals("true"))
                try
                {
                    String src = getSource();
                    if(src != null)
                    {
                        // The `src` qualification must find an `IDfType`, and the name taken is
                        // that of `dfType.getType()`, not of the fetched object itself.
                        IDfPersistentObject dfPersistentObject = getDfSession().getObjectByQualification(src);
                        if(dfPersistentObject instanceof IDfType)
                        {
                            IDfType dfType = (IDfType)dfPersistentObject;
                            IDfType typedObject = dfType.getType();
                            String typeName = typedObject.getName();
                            // Going through `setType` also leaves the change flag false, because
                            // no earlier type was set.
                            setType(typeName);
                        } else
                        {
                            throw new WrapperRuntimeException("Object retrieved from src attribute is not an instance of an IDfType object");
                        }
                    }
                }
                catch(DfException dfe)
                {
                    throw new WrapperRuntimeException("Failed to get object type", dfe);
                }
            return m_strType;
        }

        /**
         * Stores the default id on first call, so later calls return it even if `setLifecycleId`
         * is never used.
         */
        public String getLifecycleId()
        {
            String dmAnyID = "0000000000000000";
            if(m_strLifecycleId == null)
                m_strLifecycleId = dmAnyID;
            return m_strLifecycleId;
        }

        public String getLifecycleState()
        {
            if(m_strLifecycleState == null)
                m_strLifecycleState = "";
            return m_strLifecycleState;
        }

        /**
         * A `DfException` or an index of -1 both mean the attribute does not exist.
         */
        public boolean isAttributeExists(String attribute)
        {
            int attrIndex = -1;
            boolean result = true;
            try
            {
                IDfType dfType = (IDfType)getDfObject();
                attrIndex = dfType.findTypeAttrIndex(attribute);
            }
            catch(DfException dfe)
            {
                result = false;
            }
            if(attrIndex == -1)
                result = false;
            return result;
        }

        public boolean isAttributeRepeating(String attribute)
        {
            boolean result = false;
            try
            {
                IDfType dfType = (IDfType)getDfObject();
                result = dfType.isTypeAttrRepeating(attribute);
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException("Error in isAttributeRepeating()", dfe);
            }
            return result;
        }

        /**
         * Fetches the type through the session each time; callers reach it through `getDfObject`,
         * which caches it.
         */
        private IDfType getDfType()
            throws DfException
        {
            IDfSession session = getDfSession();
            IDfType dfType = session.getType(getType());
            return dfType;
        }

        private ObjectType()
        {
        }
    }


    /**
     * Instance-mode strategy, working on one persistent object and caching its type and lifecycle
     * values in its own fields.
     */
    private class ObjectInstance
        implements IDocbaseObject
    {

        public String getObjectId()
        {
            // The id is resolved once: first through the `src` qualification, else from the
            // adapter; when neither exists it stays null.
            if(m_strObjectId == null)
                try
                {
                    String src = getSource();
                    if(src != null)
                    {
                        IDfPersistentObject dfPersistentObject = getDfSession().getObjectByQualification(src);
                        String id = dfPersistentObject.getObjectId().getId();
                        // Through `setObjectId`, with no previous id, the change flag ends up
                        // false.
                        setObjectId(id);
                    } else
                    if(m_objectAdapter != null)
                        setObjectId(m_objectAdapter.getObjectId());
                }
                catch(DfException dfe)
                {
                    throw new WrapperRuntimeException("Failed to get object id", dfe);
                }
            return m_strObjectId;
        }

        public void save()
        {
            if(Trace.DOCBASEATTR)
                Trace.println("Inside DocbaseObject::save()");
            try
            {
                // The visitor is built with this control's name, and its collected
                // `DocbaseAttributeValue` entries drive both passes below.
                FindDirtyAttributeValue dirtyAttrVis = new FindDirtyAttributeValue(getName());
                getForm().visitDepthFirst(dirtyAttrVis);
                Iterator attrValueIter = dirtyAttrVis.getAttributeValues();
                boolean hasDirtyAttrs = false;
                ArrayList attrs = new ArrayList(10);
                ArrayList values = new ArrayList(10);
                while(attrValueIter.hasNext())
                {
                    DocbaseAttributeValue attrValue = (DocbaseAttributeValue)attrValueIter.next();
                    // Each entry's value control is looked up under its "value" element name; the
                    // control's class decides how its value is read.
                    String valueId = attrValue.getElementName("value");
                    Control dirtyControl = getForm().getControl(valueId);
                    String attrStringValue = null;
                    Vector values2 = null;
                    IDocbaseAttributeSetValueHandler valueHandler = getAttributeSetValueHandlerInstance(attrValue.getAttribute());
                    // Checkboxes are always recorded, true or false, whatever their previous
                    // value.
                    if(dirtyControl instanceof BooleanInputControl)
                    {
                        BooleanInputControl bicontrol = (BooleanInputControl)dirtyControl;
                        Boolean boolValue = null;
                        if(bicontrol.getValue())
                            boolValue = Boolean.TRUE;
                        else
                            boolValue = Boolean.FALSE;
                        attrs.add(attrValue.getAttribute());
                        values.add(boolValue);
                        hasDirtyAttrs = true;
                        continue;
                    }
                    // Drop-downs are skipped here and handled in the second pass.
                    if(dirtyControl instanceof DropDownList)
                        continue;
                    // A Label is written only when the attribute is not read-only, or when a
                    // set-value handler says it is writable for this control.
                    if(dirtyControl instanceof Label && (!attrValue.isReadonly() || valueHandler != null && !valueHandler.isAttributeReadOnly(attrValue.getAttribute(), DocbaseObject.this)))
                    {
                        Label label = (Label)dirtyControl;
                        String labelValue = label.getLabel();
                        // Repeating values come from the attribute-value entry, not from the label
                        // text, each converted by `getActualValue`; a null vector records an empty
                        // Vector.
                        if(attrValue.isRepeating())
                        {
                            Vector valuesVector = attrValue.getValues();
                            values2 = new Vector();
                            if(valuesVector != null)
                            {
                                for(int k = 0; k < valuesVector.size(); k++)
                                {
                                    attrStringValue = (String)valuesVector.get(k);
                                    values2.add(attrValue.getActualValue(attrStringValue));
                                }

                            }
                            attrs.add(attrValue.getAttribute());
                            values.add(values2);
                            hasDirtyAttrs = true;
                            continue;
                        }
                        // With no value assistance or a complete list, the label is written only
                        // when an edit component is configured; with an incomplete assistance list
                        // it is always written.
                        if(!attrValue.hasValueAssistance() || attrValue.hasCompleteList())
                        {
                            if(attrValue.getConfiguredEditComponent() != null)
                            {
                                attrs.add(attrValue.getAttribute());
                                values.add(attrValue.getActualValue(labelValue));
                                hasDirtyAttrs = true;
                            }
                        } else
                        {
                            attrs.add(attrValue.getAttribute());
                            values.add(attrValue.getActualValue(labelValue));
                            hasDirtyAttrs = true;
                        }
                        continue;
                    }
                    if(dirtyControl instanceof DateInput)
                    {
                        DateInput dateInput = (DateInput)dirtyControl;
                        Date dateValue = dateInput.toDate();
                        attrs.add(attrValue.getAttribute());
                        // A cleared date is recorded as an empty string, so it later takes the
                        // String branch.
                        values.add(dateValue != null ? dateValue : "");
                        hasDirtyAttrs = true;
                        continue;
                    }
                    // Rich text is written into its own rich-text object rather than the attribute
                    // list, creating that object on first use.
                    if(dirtyControl instanceof RichTextEditor)
                    {
                        RichTextEditor dirtyEditor = (RichTextEditor)dirtyControl;
                        IDfSysObject object = (IDfSysObject)getPersistentObject();
                        IRichTextManager richTextManager = RichTextService.getInstance().getRichTextManager();
                        IRichText richText = richTextManager.getRichText(attrValue.getAttribute(), object.getObjectId());
                        if(richText == null)
                            richText = richTextManager.createRichText(attrValue.getAttribute(), object);
                        dirtyEditor.getValue(richText);
                        VisibleTextFilter visibleTextFilter = new VisibleTextFilter(dirtyEditor.getValue(), RichTextEditor.usePlainTextEditor());
                        // When the editor holds no visible text, the stored content is reset to
                        // empty text.
                        if(!visibleTextFilter.getHasVisualText())
                            richText.setContentAsText("");
                        // Setting the dirty flag still makes the object itself get saved even when
                        // no other attribute changed.
                        hasDirtyAttrs = true;
                        continue;
                    }
                    if(dirtyControl instanceof StringInputControl)
                    {
                        StringInputControl sicontrol = (StringInputControl)dirtyControl;
                        String value = sicontrol.getValue();
                        attrs.add(attrValue.getAttribute());
                        values.add(attrValue.getActualValue(value));
                        hasDirtyAttrs = true;
                    }
                }

                // Second pass: a visible value-assistance drop-down overrides any value from the
                // first pass for the same attribute.
                Iterator attrValueIter2 = dirtyAttrVis.getAttributeValues();
                while(attrValueIter2.hasNext()) 
                {
                    DocbaseAttributeValue attrValue = (DocbaseAttributeValue)attrValueIter2.next();
                    Control dropDownList = null;
                    if(attrValue.hasValueAssistance())
                    {
                        String valueId = attrValue.getElementName("vavalue");
                        dropDownList = getForm().getControl(valueId);
                    }
                    if(dropDownList != null && (dropDownList instanceof DropDownList) && dropDownList.isVisible())
                    {
                        int pos;
                        // An existing entry is removed and re-added at the end; for example attrs
                        // [a, b] with a drop-down for a become [b, a].
                        if((pos = attrs.indexOf(attrValue.getAttribute())) == -1)
                        {
                            attrs.add(attrValue.getAttribute());
                            values.add(attrValue.getActualValue(((DropDownList)dropDownList).getValue()));
                        } else
                        {
                            attrs.remove(pos);
                            values.remove(pos);
                            attrs.add(attrValue.getAttribute());
                            values.add(attrValue.getActualValue(((DropDownList)dropDownList).getValue()));
                        }
                        hasDirtyAttrs = true;
                    }
                }

                // A lock owner other than the login user blocks every write without an error;
                // objects that are not sysobjects have no owner and are always written.
                IDfPersistentObject dfObject = getDfObject();
                String lockOwner = null;
                if(dfObject instanceof IDfSysObject)
                    lockOwner = ((IDfSysObject)dfObject).getLockOwner();
                IDfSession dfSession = getDfSession();
                if(hasDirtyAttrs && (lockOwner == null || lockOwner.length() == 0 || lockOwner.equals(dfSession.getLoginUserName())))
                    if(m_objectAdapter != null)
                        setObjectAdapterValues((String[])attrs.toArray(new String[0]), values.toArray());
                    else
                    {
                        for(int i = 0; i < attrs.size(); i++)
                        {
                            String attribute = (String)attrs.get(i);
                            Object value = values.get(i);
                            // A configured handler takes precedence, receiving the raw value
                            // wrapped in `AttributeValue`.
                            IDocbaseAttributeSetValueHandler valueHandler = getAttributeSetValueHandlerInstance(attribute);
                            if(valueHandler != null)
                                valueHandler.setAttributeValue(attribute, new AttributeValue(value), DocbaseObject.this);
                            else
                            if(dfObject.isAttrRepeating(attribute))
                            {
                                // Repeating attributes are cleared first; only a Vector value
                                // refills them, so any other value leaves the attribute empty.
                                dfObject.removeAll(attribute);
                                if(value instanceof Vector)
                                {
                                    Vector values2Vector = (Vector)value;
                                    int dfAttribType = dfObject.getAttrDataType(attribute);
                                    for(int k = 0; k < values2Vector.size(); k++)
                                    {
                                        String attrStringValue = (String)values2Vector.get(k);
                                        // Each string is parsed by `DateTime.toDate` for time
                                        // attributes and appended as a string otherwise.
                                        if(dfAttribType == IDfType.DF_TIME)
                                            dfObject.appendTime(attribute, new DfTime(DateTime.toDate(attrStringValue)));
                                        else
                                            dfObject.appendString(attribute, attrStringValue);
                                    }

                                }
                            } else
                            if(value instanceof Boolean)
                                dfObject.setBoolean(attribute, ((Boolean)value).booleanValue());
                            else
                            if(value instanceof Double)
                                dfObject.setDouble(attribute, ((Double)value).doubleValue());
                            else
                            if(value instanceof Integer)
                                dfObject.setInt(attribute, ((Integer)value).intValue());
                            else
                            if(value instanceof String)
                            {
                                if(dfObject.getAttrDataType(attribute) == IDfType.DF_TIME)
                                    dfObject.setTime(attribute, new DfTime(DateTime.toDate((String)value)));
                                else
                                    dfObject.setString(attribute, (String)value);
                            } else
                            if(value instanceof Date)
                                dfObject.setTime(attribute, new DfTime((Date)value));
                        }

                        // Sysobjects are stored with `saveLock()`, all other objects with
                        // `save()`.
                        if(dfObject instanceof IDfSysObject)
                            ((IDfSysObject)dfObject).saveLock();
                        else
                            dfObject.save();
                    }
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException("Failed to save object", dfe);
            }
        }

        /**
         * Same check as in type mode, except that `r_object_id` counts as existing even when
         * lookup fails or returns -1.
         */
        public boolean isAttributeExists(String attribute)
        {
            int attrIndex = -1;
            boolean result = true;
            try
            {
                IDfPersistentObject dfPersistent = getDfObject();
                attrIndex = dfPersistent.findAttrIndex(attribute);
            }
            catch(DfException dfe)
            {
                result = false;
            }
            if(attrIndex == -1)
                if(attribute.equals("r_object_id"))
                    result = true;
                else
                    result = false;
            return result;
        }

        public boolean isAttributeRepeating(String attribute)
        {
            boolean result = false;
            // `r_object_id` is reported single-valued without fetching the object.
            if(!attribute.equals("r_object_id"))
                try
                {
                    IDfPersistentObject dfPersistent = getDfObject();
                    result = dfPersistent.isAttrRepeating(attribute);
                }
                catch(DfException dfe)
                {
                    throw new WrapperRuntimeException("Error in isAttributeRepeating()", dfe);
                }
            return result;
        }

        public void revert()
        {
            if(Trace.DOCBASEATTR)
                Trace.println("Inside DocbaseObject::revert()");
            try
            {
                IDfPersistentObject dfObject = getDfObject();
                dfObject.revert();
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException("Failed to revert object", dfe);
            }
        }

        /**
         * A reference object takes its validator from its source object only when
         * `getReferenceDataDictionaryFromSource()` is true; otherwise, or when that gives null, it
         * uses the object's own validator.
         */
        public IDfValidator getDfValidator()
        {
            IDfValidator dfValidator = null;
            try
            {
                IDfPersistentObject dfObject = getDfObject();
                if (dfObject != null)
                {
                    if(dfObject instanceof IDfSysObject)
                    {
                        IDfSysObject sysObject = (IDfSysObject)dfObject;
                        if(sysObject.isReference() && getReferenceDataDictionaryFromSource())
                        {
                            dfValidator = getDfValidatorForRemoteObject(sysObject);
                        }
                    }
                    if(dfValidator == null)
                    {
                        dfValidator = dfObject.getValidator();
                    }
                }

            }
            catch(DfException dfe)
            {
                // Only when the message carries all three markers is the failure tolerated and a
                // null validator returned, so callers must handle null; any other DfException is
                // rethrown.
                if(!(dfe.getMessage().indexOf(STR_POLICY_PERMIT_ERROR) != -1 && dfe.getMessage().indexOf(STR_CANNOT_FETCH_REMOTE_POLICY) != -1 && dfe.getMessage().indexOf(STR_CANNOT_ACCESS_REMOTE_DOCBASE) != -1))
                    throw new WrapperRuntimeException("Failed to get validator", dfe);
            }
            return dfValidator;
        }

        /**
         * Looks up the source object's validator through a session on the source docbase; the name
         * of that docbase is derived from the remote id.
         */
        private IDfValidator getDfValidatorForRemoteObject(IDfSysObject sysObject)
            throws DfException
        {
            IDfValidator dfValidator = null;
            IDfSession srcSession = null;
            IDfSessionManager srcSessionManager = null;
            IDfSessionManager originalSessionManager = null;
            try
            {
                IDfId idSrc = sysObject.getRemoteId();
                String strSrcDocbase = DocbaseUtils.getDocbaseNameFromId(idSrc);
                originalSessionManager = SessionManagerHttpBinding.getSessionManager();
                // The current manager is reused when it already has an identity for the source
                // docbase.
                if(originalSessionManager.hasIdentity(strSrcDocbase))
                {
                    srcSessionManager = SessionManagerHttpBinding.getSessionManager();
                } else
                {
                    // reuse the identity of the current docbase for the source docbase
                    srcSessionManager = DfcUtils.getClientX().getLocalClient().newSessionManager();
                    String activeDocbase = SessionManagerHttpBinding.getCurrentDocbase();
                    srcSessionManager.setIdentity(strSrcDocbase, SessionManagerHttpBinding.getSessionManager().getIdentity(activeDocbase));
                }
                srcSession = srcSessionManager.getSession(strSrcDocbase);
                IDfPersistentObject srcObject = srcSession.getObject(idSrc);
                dfValidator = srcObject.getValidator();
            }
            finally
            {
                // Only the source session is released; exceptions still propagate to
                // `getDfValidator`.
                if(srcSessionManager != null)
                {
                    if(srcSession != null)
                        srcSessionManager.release(srcSession);
                }
            }
            return dfValidator;
        }

        /**
         * Fetched from the session by id on each call; `getDfObject` is where the result gets
         * cached.
         */
        public IDfPersistentObject getPersistentObject()
            throws DfException
        {
            return getDfSession().getObject(new DfId(getObjectId()));
        }

        public String getType()
        {
            try
            {
                // The type name is read once from the cached object and kept for later calls.
                if(getObjectInstanceType() == null)
                    setObjectInstanceType(getDfObject().getType().getName());
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException("Failed to get object type", dfe);
            }
            return getObjectInstanceType();
        }

        public String getLifecycleId()
        {
            try
            {
                // Sysobjects report their policy id; other objects, and any `DfException`, fall
                // back to the fixed default id.
                if(getObjectInstanceLifecycleId() == null)
                    if(getDfObject() instanceof IDfSysObject)
                    {
                        IDfSysObject sysObject = (IDfSysObject)getDfObject();
                        // a policy that cannot be fetched falls back to the null id below
                        getDfSession().getObject(sysObject.getPolicyId());
                        setObjectInstanceLifecycleId(sysObject.getPolicyId().toString());
                    } else
                    {
                        setObjectInstanceLifecycleId("0000000000000000");
                    }
            }
            catch(DfException dfe)
            {
                setObjectInstanceLifecycleId("0000000000000000");
            }
            return getObjectInstanceLifecycleId();
        }

        public String getLifecycleState()
        {
            try
            {
                // Sysobjects report their current state name; other objects, and any
                // `DfException`, get an empty string.
                if(getObjectInstanceLifecycleState() == null)
                    if(getDfObject() instanceof IDfSysObject)
                        setObjectInstanceLifecycleState(((IDfSysObject)getDfObject()).getCurrentStateName());
                    else
                        setObjectInstanceLifecycleState("");
            }
            catch(DfException e)
            {
                setObjectInstanceLifecycleState("");
            }
            return getObjectInstanceLifecycleState();
        }

        private String getObjectInstanceType()
        {
            return m_strObjectInstanceType;
        }

        private void setObjectInstanceType(String objectInstanceType)
        {
            m_strObjectInstanceType = objectInstanceType;
        }

        private String getObjectInstanceLifecycleId()
        {
            return m_strObjectInstanceLifecycleId;
        }

        private void setObjectInstanceLifecycleId(String objectInstanceLifecycleId)
        {
            // A null or empty id is normalized to the default id, so this getter returns null only
            // before the first set.
            if(objectInstanceLifecycleId == null || objectInstanceLifecycleId.length() == 0)
                m_strObjectInstanceLifecycleId = "0000000000000000";
            else
                m_strObjectInstanceLifecycleId = objectInstanceLifecycleId;
        }

        private String getObjectInstanceLifecycleState()
        {
            return m_strObjectInstanceLifecycleState;
        }

        private void setObjectInstanceLifecycleState(String objectInstanceLifecycleState)
        {
            // A null state is stored as an empty string.
            if(objectInstanceLifecycleState == null)
                m_strObjectInstanceLifecycleState = "";
            else
                m_strObjectInstanceLifecycleState = objectInstanceLifecycleState;
        }

        /**
         * Error markers matched in `getDfValidator`; a failure is tolerated only when the message
         * contains all three.
         */
        private static final String STR_POLICY_PERMIT_ERROR = "[DM_API_E_CANNOT_FETCH_POLICY]";
        private static final String STR_CANNOT_FETCH_REMOTE_POLICY = "[DM_API_E_CANNOT_FETCH_REMOTE_POLICY]";
        private static final String STR_CANNOT_ACCESS_REMOTE_DOCBASE = "[DM_API_E_ACCESS]";
        private String m_strObjectInstanceType;
        private String m_strObjectInstanceLifecycleId;
        private String m_strObjectInstanceLifecycleState;

        private ObjectInstance()
        {
            m_strObjectInstanceType = null;
            m_strObjectInstanceLifecycleId = null;
            m_strObjectInstanceLifecycleState = null;
        }
    }


    /**
     * Holds the name, declared type name, repeating flag and label of an attribute the repository
     * does not define.
     */
    private class PseudoAttribute
        implements Serializable
    {

        public String getAttribute()
        {
            return m_attribute;
        }

        public String getTypeName()
        {
            return m_typeName;
        }

        public boolean isRepeating()
        {
            return m_isRepeating;
        }

        public String getLabel()
        {
            return m_label;
        }

        private String m_attribute;
        private String m_typeName;
        private boolean m_isRepeating;
        private String m_label;

        public PseudoAttribute(String attribute, String typeName, boolean isRepeating, String label)
        {
            m_attribute = null;
            m_typeName = null;
            m_isRepeating = false;
            m_label = null;
            m_attribute = attribute;
            m_typeName = typeName;
            m_isRepeating = isRepeating;
            m_label = label;
        }
    }


    /**
     * Carries one value to a set-value handler: exactly one typed field is filled, and `getType()`
     * tells which.
     */
    private class AttributeValue
        implements IDocbaseAttributeSetValueHandler.IValue
    {

        public String[] getStringArray()
        {
            return m_stringArray;
        }

        public Boolean getBoolean()
        {
            return m_boolean;
        }

        public String getString()
        {
            return m_string;
        }

        public Integer getInteger()
        {
            return m_integer;
        }

        public Double getDouble()
        {
            return m_double;
        }

        public Date getDate()
        {
            return m_date;
        }

        public int getType()
        {
            return m_dataType;
        }

        private String m_stringArray[];
        private Boolean m_boolean;
        private String m_string;
        private Integer m_integer;
        private Double m_double;
        private Date m_date;
        private int m_dataType;

        public AttributeValue(Object value)
        {
            m_stringArray = null;
            m_boolean = null;
            m_string = null;
            m_integer = null;
            m_double = null;
            m_date = null;
            // Defaults to code 2, so null or an unsupported value type reports as a string with
            // every getter returning null.
            m_dataType = 2;
            // Codes are Vector 0, Boolean 1, String 2, Integer 3, Double 4, Date 5; Vector
            // elements must be Strings for the copy into the array.
            if(value instanceof Vector)
            {
                Vector vector = (Vector)value;
                int size = vector.size();
                m_stringArray = new String[size];
                for(int i = 0; i < size; i++)
                    m_stringArray[i] = (String)vector.get(i);

                m_dataType = 0;
            } else
            if(value instanceof Boolean)
            {
                m_boolean = (Boolean)value;
                m_dataType = 1;
            } else
            if(value instanceof Double)
            {
                m_double = (Double)value;
                m_dataType = 4;
            } else
            if(value instanceof Integer)
            {
                m_integer = (Integer)value;
                m_dataType = 3;
            } else
            if(value instanceof String)
            {
                m_string = (String)value;
                m_dataType = 2;
            } else
            if(value instanceof Date)
            {
                m_date = (Date)value;
                m_dataType = 5;
            }
        }
    }

}
