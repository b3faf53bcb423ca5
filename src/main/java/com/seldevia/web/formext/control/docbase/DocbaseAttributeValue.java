package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.form.control.validator.IValidator;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.InputMaskUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is an alternative hidden control. The remove method should be called, else
 * any hidden control would never get commited.
 */

public class DocbaseAttributeValue extends StringInputControl
    implements IReturnListener
{
    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_VA_VALUE = "vavalue";

    // configuration tags looked up for the attribute
    private static final String TAG_EDIT_COMPONENT = "editcomponent";
    private static final String TAG_MODAL_POPUP = "invocation.modalpopup";
    private static final String TAG_MODAL_POPUP_WINDOW_SIZE = "invocation.modalpopup.windowsize";
    private static final String TAG_REFRESH_PARENT_WINDOW = "invocation.modalpopup.refreshparentwindow";

    private static final String COMMA_SEPARATOR = ",";
    private static final String DEFAULT_TIME_SIZE = "400";
    private static final String DEFAULT_SIZE = "32";

    // control rendering types
    private static final int UNINITIALIZED           = -1;
    private static final int DROPDOWN                = 1;
    private static final int LABEL                   = 2;

    // following variables stores value used for retrieve and render
    // it may be only a portion of whose value can be edited
    // and used for interacting between getValue, setValue, hasChanged
    private String  m_strValue = null;
    // this is the formatted value of the dfcobject attribute
    private String  m_strFormattedValue = null;
    // this is the formatted va values of the dfcobject attribute
    private Vector  m_formattedVAValues = null;
    private boolean m_bHandleChangedValues = false;
    private boolean m_bHasChanged = false;
    private boolean m_hasValueFromAutoCommit = false;
    // these store attribute values used for rendering
    private String  m_strObject = null;
    private String  m_strAttributeVA = null;
    private String  m_strAttribute = null;
    private String  m_strAttributeLabel = null;
    private String  m_strFormatPattern = null;
    private String  m_strLines = null;
    private String  m_strMask = null;
    private String  m_strSize = null;
    private Boolean m_bValidate = null;
    private Boolean m_bIsHidden = null;
    private Boolean m_bReadonly = null;
    private Boolean m_bRepeating = null;
    private Boolean m_bRequired = null;
    private Boolean m_bHasAttributeVA = null;
    private boolean m_bDirty = false;
    // whether the value assistance is currently cached
    private boolean m_cacheValueAssistance = false;

    private transient IDfValueAssistance m_valueAssistance = null;
    // cache attribute values
    private Vector              m_vecValues = null;
	private Map                 m_mapDocbaseAttributeVA = null;
    private int                 m_nDataType = -1;
    private int                 m_nControlState = -1;
    private transient IDfProperties         m_attrDeps = null;
    private Boolean             m_bHasValueAssistance = null;
    private Boolean             m_bHasCompleteList = null;
    private boolean             m_bShowObjectIdAsName = true;
    // boolean indicating whether this attribute was modified
    // by one of its related attributes via the product specific
    // IDocbaseAttributeSetValueHandler implementation
    private boolean             m_bModifiedByRelatedAttribute = false;
    // cache the boolean, integer and string data type attr
    // & T, F, 0, or 1 value, and the actual displayed
    // values,i.e. Yes or No, On Approval, etc
    private static Hashtable m_gValueMapTable = new Hashtable();

    /**
     * Constructor.
     */
    public DocbaseAttributeValue()
    {
        super();
        setEnabled(true);
        setIsRemovable(false);
    }

    /**
     * Gets the name of the object control which contains this
     * @return String
     */
    public String getObject()
    {
        return m_strObject;
    }

    /**
     * Sets the name of the object control which contains this
     * @param object
     */
    public void setObject(String object)
    {
        m_strObject = object;
    }

    /**
     * Get the DocbaseAttributeValueAssistance control's name
     * of the object control which contains this
     * @return String
     */
    public String getDocbaseattributevalueassistance()
    {
        return m_strAttributeVA;
    }

    /**
     * Sets the DocbaseAttributeValueAssistance control's name
     * of the object control which contains this
	 * @param strAttributeVA
     */
    public void setDocbaseattributevalueassistance(String strAttributeVA)
    {
        m_strAttributeVA = strAttributeVA;
    }

    /**
     * Gets the attribute.
     * @return String
     */
    public String getAttribute()
    {
        return m_strAttribute;
    }

    /**
     * Sets the attribute.
     * @param attribute
     */
    public void setAttribute(String attribute)
    {
        m_strAttribute = attribute;
    }

    /**
     * Get the attribute's format pattern
     * @return String
     */
    public String getFormatPattern()
    {
        // Lazily read from the attribute's type description on first call. setMask fills both the
        // pattern and the mask, so after one call neither field is null again. A missing pattern
        // turns into "" for both.
        if (m_strFormatPattern == null)
        {
            try
            {
                setMask(getDfTypedObject().getString("format_pattern"));
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get format pattern", e);
            }
        }
        return m_strFormatPattern;
    }

    /**
     * Get the attribute's mask
     * @return String
     */
    public String getMask()
    {
        // This shares its lazy load with getFormatPattern. Whichever getter runs first fills both
        // fields, and a DfException is rethrown unchecked.
        if (m_strMask == null)
        {
            try
            {
                setMask(getDfTypedObject().getString("format_pattern"));
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get format pattern", e);
            }
        }
        return m_strMask;
    }

    /**
     * Get the IDfProperties object that is used to find out
     * if this attribute has another attributes (in its dependency list)
     * that provides value assistance
     * @return IDfProperties
     */
    public IDfProperties getVaDependenciesProperties()
    {
        if (Trace.DOCBASEATTR)
            Trace.println("Inside DocbaseAttrValue::getVaDependenciesProperties() for " + this.getAttribute());
        // The dependency list is cached after the first lookup that returns something. If there
        // are no dependencies it stays null and is looked up again on the next call. The field is
        // transient, so it is also fetched again after deserialization.
        if (m_attrDeps == null)
        {
            DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
            try
            {
                if (docbaseObject.getDfValidator() != null)
                {
                    try
                    {
                        // A DfException here means the attribute has no value-assistance
                        // dependencies. It is swallowed so that callers just get null.
                        m_attrDeps = docbaseObject.getDfValidator().getValueAssistanceDependencies(getAttribute());
                    }
                    catch (DfException dfe)
                    {
                        // no value assistance dependencies, m_attrDeps stays null
                    }
                    if (Trace.DOCBASEATTR && m_attrDeps != null)
                    {
                        // trace the attribute dependencies
                        IDfList ids = m_attrDeps.getProperties();
                        for (int i = 0; i < m_attrDeps.getCount(); i++)
                        {
                            Trace.println("\t" + ids.getString(i));
                        }
                    }
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        return m_attrDeps;
    }

    /**
     * Sets the format pattern and creates a mask string from the format pattern
     * then set the mask string
     * @param formatPattern
     */
    public void setMask(String formatPattern)
    {
        // A null pattern is stored as "" and not as null. This stops the lazy getters from
        // querying the type description again on every call.
        if (formatPattern != null)
        {
            m_strFormatPattern = formatPattern;
            m_strMask = InputMaskUtil.parseMaskString(formatPattern);
        }
        else
        {
            m_strFormatPattern = "";
            m_strMask = "";
        }
    }

    /**
     * Gets the isHidden.
     * @return boolean
     */
    public boolean isHidden()
    {
        // Lazily read "is_hidden" from the type description. An explicit setIsHidden call
        // overrides it and stops the lookup.
        if (m_bIsHidden == null)
        {
            try
            {
                setIsHidden(getDfTypedObject().getBoolean("is_hidden"));
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get is_hidden attribute", e);
            }
        }
        return m_bIsHidden.booleanValue();
    }

    /**
     * Sets the isHidden.
     * @param isHidden
     */
    public void setIsHidden(boolean isHidden)
    {
        m_bIsHidden = Boolean.valueOf(isHidden);
    }

    /**
     * Gets the lines.
     * @return String
     */
    public String getLines()
    {
        return m_strLines;
    }

    /**
     * Sets the lines.
     * @param lines
     */
    public void setLines(String lines)
    {
        m_strLines = lines;
    }

    /**
     * Gets the size.
     * @return String
     */
    public String getSize()
    {
        String sSize = null;
        if (m_strSize == null)
        {
            try
            {
                // The data type codes are compared as plain numbers here. Type 2 sizes the field
                // to the attribute's domain_length. Type 4 gets DEFAULT_TIME_SIZE ("400"), and
                // everything else gets DEFAULT_SIZE ("32").
                if (getDataType() == 2)
                {
                    sSize = Integer.toString(getDfTypedObject().getInt("domain_length"));
                }
                else if (getDataType() == 4)
                    sSize = DEFAULT_TIME_SIZE;
                else
                    sSize = DEFAULT_SIZE;
                setSize(sSize);
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get domain_length attribute", e);
            }
        }
        else
        {
            try
            {
                // A configured size for type 4 is raised to at least 400. For example, a
                // configured "100" becomes "400", while "500" is kept.
                if (getDataType() == 4 &&
                    (Integer.parseInt(m_strSize) < Integer.parseInt(DEFAULT_TIME_SIZE)))
                {
                    setSize(DEFAULT_TIME_SIZE);
                }
            }
            catch (NumberFormatException nfe)
            {
                // size value is not a number
                setSize(DEFAULT_TIME_SIZE);
            }
        }
        return m_strSize;
    }

    /**
     * Sets the size.
     * @param size
     */
    public void setSize(String size)
    {
        m_strSize = size;
    }

    /**
     * Gets the repeating flag
     * @return boolean
     */
    public boolean isRepeating()
    {
        if (m_bRepeating == null)
        {
            // This assumes the owning DocbaseObject control is on the form. If getObject() names
            // no control, docbaseObject is null and the call throws.
            DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
            setRepeating(docbaseObject.isAttributeRepeating(getAttribute()));
        }
        return m_bRepeating.booleanValue();
    }

    /**
     * Sets the repeating value
     * @param repeating
     */
    public void setRepeating(boolean repeating)
    {
        m_bRepeating = Boolean.valueOf(repeating);
    }

    /**
     * Gets the required flag
     * @return boolean
     */
    public boolean isRequired()
    {
        if (m_bRequired == null)
        {
            try
            {
                // The attribute counts as required when either is_required or not_null is set in
                // its type description.
                setRequired(
                    getDfTypedObject().getBoolean("is_required") ||
                    getDfTypedObject().getBoolean("not_null"));
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get is_requred or not_null attribute", e);
            }
        }
        return m_bRequired.booleanValue();
    }

    /**
     * Sets the required flag
     * @param required
     */
    public void setRequired(boolean required)
    {
        m_bRequired = Boolean.valueOf(required);
    }

    /**
     * Gets the readonly flag
     * @return boolean
     */
    public boolean isReadonly()
    {
        if (m_bReadonly == null)
        {
            DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
            // A product-specific set-value handler, when there is one, fully decides whether the
            // attribute is read-only. The type and permission checks below are then skipped.
            IDocbaseAttributeSetValueHandler valHandler = docbaseObject.getAttributeSetValueHandlerInstance(getAttribute());
            if (valHandler != null)
            {
                setReadonly(valHandler.isAttributeReadOnly(getAttribute(), docbaseObject));
            }
            else
            {
                try
                {
                    // the owner_name attribute needs the permission to change the owner
                    boolean isOwnerModifiable = true;
                    // owner_name also needs the computed _allow_change_owner right. Every other
                    // attribute skips that check.
                    if (getAttribute().equalsIgnoreCase("owner_name"))
                        isOwnerModifiable = isOwnerAttributeModifiable();
                    // Both helper checks only evaluate while m_bReadonly is still null, and this
                    // call runs in that state. Their results therefore come from the repository
                    // and not from the cache.
                    setReadonly(getDfTypedObject().getBoolean("read_only") || !(isObjModifiable()) || !isOwnerModifiable);
                }
                catch (DfException e)
                {
                    throw new WrapperRuntimeException("Failed to get read_only attribute", e);
                }
            }
        }
        return m_bReadonly.booleanValue();
    }

    /**
     * Sets the readonly flag
     * @param readonly
     */
    public void setReadonly(boolean readonly)
    {
        m_bReadonly = Boolean.valueOf(readonly);
    }

    /**
     * Gets the validate flag
     * @return boolean
     */
    public boolean isValidate()
    {
        // Validation defaults to on until setValidate is called.
        boolean bValidate = true;
        if (m_bValidate != null)
            bValidate = m_bValidate.booleanValue();
        return bValidate;
    }

    /**
     * Sets the validate flag
     * @param validate
     */
    public void setValidate(boolean validate)
    {
        m_bValidate = Boolean.valueOf(validate);
    }

    /**
     * Gets the dirty flag
     * @return boolean
     */
    public boolean isDirty()
    {
        return m_bDirty;
    }

    /**
     * Sets the dirty flag
     */
    public void setDirty()
    {
        m_bDirty = true;
    }

    /**
     * Clears the dirty flag
     */
    public void clearDirty()
    {
        m_bDirty = false;
    }

    /**
     * Caches the value assistance if it has complete list
     */
    public void setCacheValueAssistance()
    {
        // While caching is on, a value-assistance object set through setValueAssistance is kept. A
        // VA learned earlier from getObjectValueAssistance is kept too, because
        // m_bHasValueAssistance is then non-null.
        m_cacheValueAssistance = true;
        if (m_bHasValueAssistance == null)
            m_valueAssistance = null;
    }

    /**
     * Clears the cached copy of value assistance if no complete list
     */
    public void clearCacheValueAssistance()
    {
        // Clearing only applies when getObjectValueAssistance has not settled whether this
        // attribute has value assistance. A remembered result keeps the cached VA alive across
        // requests.
        if (m_bHasValueAssistance == null)
        {
            m_cacheValueAssistance = false;
            m_valueAssistance = null;
        }
    }

    /**
     * Caches the given value assistance when caching is switched on
     * or this attribute is known to have value assistance.
     * @param valueAssistance
     */
    public void setValueAssistance(IDfValueAssistance valueAssistance)
    {
        // The VA is stored only when caching is switched on or the attribute is known to have
        // value assistance. In every other case the argument is dropped.
        if (m_cacheValueAssistance || (m_bHasValueAssistance != null && m_bHasValueAssistance.booleanValue()))
            m_valueAssistance = valueAssistance;
    }

    /**
     * The IDfValueAssistance associated to this instance of dmc_attribute_value
     * @return IDfValueAssistance
     */
    public IDfValueAssistance getValueAssistance()
    {
        return m_valueAssistance;
    }

    /**
     * Gets whether object ids are shown as object names in a multiselect control.
     * @return boolean
     */
    public boolean getShowObjectIdAsName()
    {
        return m_bShowObjectIdAsName;
    }

    /**
     * Sets whether object ids are shown as object names in a multiselect control.
     * @param bShowObjectIdAsName
     */
    public void setShowObjectIdAsName(boolean bShowObjectIdAsName)
    {
        m_bShowObjectIdAsName = bShowObjectIdAsName;
    }

    /**
     * Checks if the current value has changed
     * @return boolean
     */
    public boolean hasChanged()
    {
    	
        // Caching is bracketed around the whole check. Repeated VA lookups from hasValueChanged,
        // hasValueAssistance and the control lookups then reuse one IDfValueAssistance, and
        // clearCacheValueAssistance at the end releases it.
        setCacheValueAssistance();
        boolean changed = false;
        // An unknown read-only state (m_bReadonly still null) is treated as read-only. In that
        // case only the control-based checks below apply.
        boolean readonly = true;
        if (m_bReadonly != null)
            readonly = m_bReadonly.booleanValue();

        // Repeating, partial-VA or edit-component attributes take their changed state from
        // m_bHasChanged, which onReturn sets. A true result skips the control checks.
        if (!readonly && hasValueChanged())
        {
            changed = true;
        }
        else
        {
	        Control textFieldValueControl = getForm().getControl(getElementName(PROPERTY_VALUE));
	        boolean hasChanged = false;
	        if (textFieldValueControl != null)
	            hasChanged = textFieldValueControl.hasChanged() || super.hasChanged();
	        else
	            hasChanged = super.hasChanged();
	            
	        // A changed free-text value is pushed into the dependency cache. Dependent attributes'
	        // value assistance then sees the new value before commit.
	        if ((textFieldValueControl instanceof Text ||
                textFieldValueControl instanceof TextArea) &&
                hasChanged)
            {
                StringInputControl strControl = (StringInputControl) textFieldValueControl;
                cacheChangedValue(strControl.getValue());
            }
	
	        // A checkbox or dropdown event that went through handleChangedValues marks the
	        // attribute changed even if the control reports no change.
	        changed = hasChanged || m_bHandleChangedValues;
	        // flag modifiedByRelatedAttribute also in case an attribute has changed due to
	        // its related attribute modifications via the 
	        // IDocbaseAttributeSetValueHandler implementation
	        changed = changed || m_bModifiedByRelatedAttribute;
	        // multi-select control, dd, radio box, etc have
	        // their own related value assistance control
	        if (!readonly && hasValueAssistance())
	        {
	            Control vaControl =
	                getForm().getControl(getElementName(PROPERTY_VA_VALUE));
	            if (vaControl != null)
	                changed = vaControl.hasChanged() ||
	                          super.hasChanged() ||
	                          changed;
	            else
	                changed = super.hasChanged() ||
	                          changed;
	        }
	
	        if (Trace.DOCBASEATTR)
	        {
	            Trace.println("Inside DocbaseAttrValue::hasChanged() for " + this.getAttribute());
	            Trace.println("\t" + changed);
	        }
        }
        // The dirty flag is sticky. It is only reset by clearDirty, never when a later check
        // returns false.
        if (changed)
            m_bDirty = true;
        clearCacheValueAssistance();
        return changed;
    }

    protected void addRepeatingAttrValue(String value)
    {
        // The vector is created lazily, so getValues returns null until the first value is added
        // or setValues is called.
        if (m_vecValues == null)
            m_vecValues = new Vector();
        m_vecValues.addElement(value);
    }

    /**
     * Method that place the new value of the changed DocbaseAttributeControl
     * into the cache applicable to all attributes that might be dependent
     * on this attribute. Specifically, if a change in this attribute will result
     * in a change in value of another attribute, this method will find all those
     * attributes that might be dependent on this one, loop through them and place
     * the new value into a dependant attribute cache.
     * @param newValue new value of the attribute
     *
     * @see #cacheDepValue(String, boolean)
     */
    protected void cacheChangedValue(String newValue)
    {
        // The value is taken as a display value and converted through getActualValue before it is
        // cached. For a repeating attribute all of m_vecValues is cached instead of this value.
        cacheDepValue(newValue,false,false);
    }

    /**
     * Method that place the value of this DocbaseAttributeControl
     * into the cache applicable to all attributes that might be dependent
     * on this attribute. Specifically, if a change in this attribute will result
     * in a change in value of another attribute, this method will find all those
     * attributes that might be dependent on this one, loop through them and place
     * the new value into a dependant attribute cache. The value is taken as
     * the actual value.
     *
     *
     * @see #cacheChangedValue(String)
     */
    protected void cacheDepValue(String value)
    {
        // The value is cached as given, with no display-to-actual conversion.
        cacheDepValue(value,false,true);
    }

    /**
     * Method that gets a DfTypedObject of the object of type DocbaseObject that contains the attribute
     * represented by this Documentum Attribute Control
     * @return IDfTypedObject
     */
    protected IDfTypedObject getDfTypedObject()
    {
        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        // The type description is looked up through DocbaseAttributeCache, keyed by attribute name
        // and owning object.
        IDfTypedObject dfTypedObj = DocbaseAttributeCache.getDfTypedObject(getAttribute(), docbaseObject);
        return dfTypedObj;
    }

    protected IDfValidator getDfValidator()
    {
        DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
        return docbaseObject.getDfValidator();
    }

    /**
     * Returns all values in a repeating Control as a list of strings containing
     * the actual values.
     * @return IDfList
     */
    protected IDfList getIDfListActualRepeatingValues()
    {
        IDfList values = new DfList(IDfType.DF_STRING);
        try
        {
            if (m_vecValues != null)
            {
                Enumeration attrValues = m_vecValues.elements();
                while (attrValues.hasMoreElements())
                {
                    // Each cached entry holds a display value and is mapped back to its stored
                    // value. A null vector gives an empty list.
                    values.appendString(getActualValue((String)attrValues.nextElement()));

                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return values;
    }

    protected void removeRepeatingAttrValue()
    {
        if (m_vecValues != null)
            m_vecValues.removeAllElements();
    }

    // Resets the super.value in the StringInputControl
    protected void resetSuperValue()
    {
        super.setValue(null);
    }

    /**
     * Strip off literal characters from formatted string based on mask.
     * @param strVal	formatted string value
     * @return			new string value
     */
    protected String stripOffLiteralChar(String strVal)
    {
        String strRet = strVal;
        // Without a mask the string is returned unchanged. Data type 5 is stripped with the double
        // rules and all other types with the non-double rules.
        if (m_strMask != null && m_strMask.length() > 0)
        {
            if(getDataType() == 5) {
                return stripOffLiteralCharAsDouble(strVal);
            }
            strRet = InputMaskUtil.stripOffLiteralCharAsNonDouble(m_strMask, strVal);
        }
        return strRet;
    }

    protected String stripOffLiteralCharAsDouble(String strVal)
    {
        String strRet = strVal;
        if (m_strMask != null && m_strMask.length() > 0)
        {
            strRet = InputMaskUtil.stripOffLiteralCharAsDouble(m_strMask, strVal);
        }
        return strRet;
    }

    /**
     * Determines whether to use internal attribute value assistance or
     * the customized DocbaseValueAssistance.
     *
     * The DocbaseValueAssistance takes priority and the internal attribute
     * value assistance will be used only when the DocbaseValueAssistance
     * is not available.
     *
     * If this method returns true then the DocbaseAttributeValueAssistance
     * control will be used. If it returns false then the internal DmObject
	 * attribute value assistance will be used.
     */
    protected boolean useDocbaseAttributeValueAssistance()
    {
        boolean bUseDocbaseAttributeValueAssistance = false;
        boolean bUseDocbaseValueAssistance = false;

        // A VA cached during this request counts as object value assistance. Otherwise the
        // validator is asked, and any VA it returns is cached for the rest of the request.
        if (m_cacheValueAssistance && m_valueAssistance != null)
            bUseDocbaseValueAssistance = true;
        else
        {
            IDfValueAssistance va = getObjectValueAssistance();
            if (va != null)
            {
                // there is a DocbaseObject value assistance
                // so use the same instance of the VA
                bUseDocbaseValueAssistance = true;
                setValueAssistance(va);
            }
        }
        // Use DocbaseAttributeValueAssistance only when there is no
        // DocbaseObject value assistance
        if (!bUseDocbaseValueAssistance && hasDocbaseAttributeValueAssistance())
            bUseDocbaseAttributeValueAssistance = true;
        return bUseDocbaseAttributeValueAssistance;
    }

    /**
     * Gets the value.
     * @return String
     */
    public String getValue()
    {
        //If the autocommit value is set, return it instead
        //And if the control is just being initialized, display the autocommit
        //value, but do not overwrite our current replacment value (the
        //autocommit may be obsolete, or intentional)
        String superVal = super.getValue();
        // A non-null super value means a value arrived before the child controls existed, either
        // from an autocommit or from setValue during initial load.
        if(superVal != null) {
            // The child controls do not exist yet, so the raw value is returned. It is marked so
            // that it can be moved into the controls once they are created.
            if(!isControlInitialized()) {
                //first time control is being constructed, autocommitted value
                //may not be in control menu, so we will mark a reference to
                //the value to flush it later (in setValue())
                setHasValueFromAutoCommit(true);
                // forceSingle is true because m_vecValues may not be filled yet. isActualValue
                // stays false, so the value goes through getActualValue first.
                cacheDepValue(superVal, true);
                return superVal;
            }
            // The controls now exist, so the deferred value is written into them once. setValue
            // also clears the super value, which stops it from being applied again.
            if(hasValueFromAutoCommit()) {
                //The control has been created, and simply needs the
                //autocommited value, which was conveniently swapped out
                setValue(superVal);
                setHasValueFromAutoCommit(false);
            }
        }
        String strValue = superVal;
        Control control = null;
        boolean bRefreshList = false;
        // A complete, single-valued VA list is rendered through the "vavalue" dropdown. Everything
        // else is read from the "value" control.
        if (hasCompleteList() && !isRepeating())
        {
            control = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
            bRefreshList = true;
        }
        else
            control = getForm().getControl(getElementName(PROPERTY_VALUE));

        if (control != null)
        {
            if (control instanceof BooleanInputControl)
            {
                boolean value = ((BooleanInputControl)control).getValue();
                // Booleans come back as "true"/"false" and not as "T"/"F". setValue accepts both
                // forms.
                strValue = (value?"true":"false");
            }
            else if (control instanceof Label)
            {
                // A Label holds the display text, which is mapped back to the stored value. In the
                // DROPDOWN state the value is read from the VA dropdown instead.
                if (m_nControlState == LABEL)
                {
                    // get displayed value from label control
                    strValue = ((Label)control).getLabel();
                    // get corresponding real valaue from value assistance or value map.
                    strValue = getActualValue(strValue);
                }
                else if (m_nControlState == DROPDOWN)
                {
                    control = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
                    if (control instanceof DropDownList)
                        strValue = getActualValue(((DropDownList)control).getValue());
                }
            }
            else if (control instanceof DateInput)
            {
                Date date = ((DateInput)control).toDate();
                strValue = DateTime.toValue(date);
                // An empty date comes back as "" and not as null, so a cleared date is not
                // replaced by the super value below.
                if (strValue == null)
                    strValue = "";
            }
            else if (control instanceof StringInputControl)
            {
                // With a complete list in the LABEL state (read-only or repeating), the "vavalue"
                // control is not the one shown. The label on "value" is read instead.
                if (bRefreshList && m_nControlState == LABEL)
                {
                    control = getForm().getControl(getElementName(PROPERTY_VALUE));
                    if (control instanceof Label)
                    {
                        strValue = ((Label)control).getLabel();
                        strValue = getActualValue(strValue);
                    }
                }
                else
                    strValue = getActualValue(((StringInputControl)control).getValue());
            }
        }

        // This falls back to the raw super value when no child control produced a value.
        if (strValue == null)
            strValue = super.getValue();

        if (Trace.DOCBASEATTR)
        {
            Trace.println("Inside DocbaseAttrValue::getValue() for " + this.getAttribute());
            Trace.println("\t" + strValue);
        }
        return strValue;
    }

    /**
     * Sets the value.
     * @param value
     */
    public void setValue(String value)
    {
        DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
        // Before the owning DocbaseObject control exists, the value is parked in the super value
        // and marked dirty. getValue later moves it into the child controls.
        if (docbaseObject == null)
        {
            // initial load
            setDirty();
            // must be set in order to commit the value to server
            super.setValue(value);
            return;
        }
        // clear super value
        super.setValue(null);

        Control control = null;
        boolean bRefreshList = false;
        if (hasCompleteList() && !isRepeating())
        {
            control = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
            bRefreshList = true;
        }
        else
            control = getForm().getControl(getElementName(PROPERTY_VALUE));


        if (control != null)
        {
            if (control instanceof BooleanInputControl)
            {
                // Only "true" or "T" check the box. Anything else clears it, and a null value
                // throws here.
                if ((value.equals("true")) || (value.equals("T")))
                    ((BooleanInputControl)control).setValue(true);
                else
                    ((BooleanInputControl)control).setValue(false);
            }
            else if (control instanceof Label)
            {
                if (m_nControlState == LABEL)
                {
                    ((Label)control).setLabel(value);
                }
                else if (m_nControlState == DROPDOWN)
                {
                    control = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
                    if (control instanceof DropDownList)
                        ((DropDownList)control).setValue(value);

                }
            }
            else if (control instanceof DateInput)
            {
                // A null, empty or "nulldate" value clears the date input.
                if ((value == null) ||
                    (value.length() == 0) ||
                    value.equals("nulldate"))
                {
                    ((DateInput)control).clear();
                }
                else
                {
                    ((DateInput)control).setValue(value);
                }
            }
            else if (control instanceof StringInputControl)
            {
                if (bRefreshList && m_nControlState == LABEL)
                {
                    control = getForm().getControl(getElementName(PROPERTY_VALUE));
                    if (control instanceof Label)
                        ((Label)control).setLabel(value);
                }
                else
                    ((StringInputControl)control).setValue(value);
            }
        }
        else // initial load
            super.setValue(value);

        if (Trace.DOCBASEATTR)
        {
            Trace.println("Inside DocbaseAttrValue::setValue() for " + this.getAttribute());
            Trace.println("\t" + value);
        }
    }

    /**
     * Gets the cached repeating values.
     * @return Vector
     */
    public Vector getValues()
    {
        return m_vecValues;
    }

    /**
     * Replaces the cached repeating values with a copy of the given ones.
     * @param values
     */
    public void setValues(Vector values)
    {
        // The given vector is copied element by element, so later changes to it do not affect the
        // cache. A null argument drops the cache. A non-String element throws ClassCastException.
        if (values != null)
        {
            if (m_vecValues == null)
                m_vecValues = new Vector();
            else
                m_vecValues.clear();
            Enumeration valueEnum = values.elements();
            while (valueEnum.hasMoreElements())
            {
                m_vecValues.addElement((String)valueEnum.nextElement());
            }
        }
        else
            m_vecValues = null;
    }

    /**
     * Set the value of the currently formatted value to a model.
     * This API is used to store the formatted value of the referenced
     * dfcobject attribute
     * @param formattedValue
     */
     void setFormattedValue(String formattedValue)
     {
        m_strFormattedValue = formattedValue;
     }

    /**
     * Get the value of the currently formatted value from a model.
     * This API is used to get the formatted value of the referenced
     * dfcobject attribute. return null if there's no valid value.
     * @return String
     */
     String getFormattedValue()
     {
        return m_strFormattedValue;
     }

    /**
     * Set the value of the currently formatted VA values of the dfcobject attribute
     * @param formattedVAValues
     */
     void setFormattedVAValues(Vector formattedVAValues)
     {
        m_formattedVAValues = formattedVAValues;
     }

    /**
     * Get the value of the currently formatted VA values of the dfcobject attribute.
     * return null if there's no valid value.
     * @return Vector
     */
     Vector getFormattedVAValues()
     {
        return m_formattedVAValues;
     }

	/**
	 * Converts date to client's time.
	 * @param date A Date object
	 * @return String The date formatted as a string
	 */
	public static String convertToClientTime(Date date)
	{
		return DocbaseAttributeValueUtility.convertToClientTime(date);
	}

    /**
     * Converts a time string to server time.
     * @param serverTime
     * @return String
     */
    public static String convertToServerTime(String serverTime)
    {
        return DocbaseAttributeValueUtility.convertToServerTime(serverTime);
    }

    /**
     * Evaluate mask on string value
     * @param str
     * @return String
     */
    public String evalMask(String str)
    {
        String strRet = str;
        // Without a mask the string is returned unchanged. Doubles use the double mask rules.
        if (m_strMask != null && m_strMask.length() > 0)
        {
            if (getDataType() == IDfAttr.DM_DOUBLE)
                strRet = evalMaskAsDouble(str);
            else
                strRet = InputMaskUtil.evaluateMaskAsNonDouble(m_strMask, str);
        }
        return strRet;
    }

    /**
     * Evaluate mask on string value
     * @param str
     * @return String
     */
    public String evalMaskAsDouble(String str)
    {
        String strRet = str;
        if (m_strMask != null && m_strMask.length() > 0)
        {
            strRet = InputMaskUtil.evaluateMaskAsDouble(m_strMask, str);
        }
        return strRet;
    }

    /**
     * Convert value from valuemap, if necessary.
     * This should be used this only when the value
     * is taken from the UI.
     * @param strValue
     * @return String
     */
    public String getActualValue(String strValue)
    {
        String strRet = strValue;
        // Null is returned unchanged. Time values skip every conversion.
        if (strValue != null)
        {
            if (getDataType() != IDfAttr.DM_TIME)
            {
                if (useDocbaseAttributeValueAssistance())
                {
                    Map map = getDocbaseAttributeValueAssistanceMap();
                    if (map != null)
                    {
                        // A label that is not found in the VA map is kept as it is.
                        strRet = (String)map.get(strValue);
                        if (strRet == null)
                            strRet = strValue;
                    }
                }
                // The value-map lookup and literal stripping also run after the VA-map lookup, so
                // a VA value that is also in the value map is mapped twice.
                strRet = getActualValueFromValueMap(strRet);

                // remove literal chars again in case of repeating value
                // like 0**2**3****
                strRet = stripOffLiteralChar(strRet);
            }
        }
        return strRet;
    }

    /**
     * Gets data type for this current attribute
     * @return int
     */
    public int getDataType()
    {
        // -1 marks "not loaded". If the load fails, the field is set to DM_UNDEFINED before the
        // exception is thrown, so later calls return that and do not query again.
        if (m_nDataType == -1)
        {
            try
            {
                m_nDataType = getDfTypedObject().getInt("domain_type");
            }
            catch (DfException e)
            {
                m_nDataType = IDfAttr.DM_UNDEFINED;
                throw new WrapperRuntimeException("Failed to get domain_type attribute", e);
            }
        }
        return m_nDataType;
    }

    /**
     * Gets the maximum length of a value of the current attribute
     * @return the length as a string, or null when the attribute has no length limit
     */
    public String getMaxLength()
    {
        try
        {
            int nLength = getDfTypedObject().getInt("domain_length");
            return nLength > 0 ? String.valueOf(nLength) : null;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Failed to get domain_length attribute", e);
        }
    }

    /**
     * Convert value to from valuemap to display value, if possible.
     * @param strValue
     * @return String
     */
    public String getDisplayValue(String strValue)
    {
        String strDisplayValue = strValue;

        if (useDocbaseAttributeValueAssistance())
        {
            String vaProperty = getDocbaseattributevalueassistance();
            DocbaseAttributeValueAssistance controlDAVA = (DocbaseAttributeValueAssistance)getForm().getControl(vaProperty);
            // This assumes the configured VA control exists on the form. A missing control makes
            // this line throw a NullPointerException.
            List listVA = ((DocbaseAttributeValueAssistance)controlDAVA).getValues();

            if(listVA != null)
            {
                for (int i = 0; i < listVA.size(); i++)
                {
                    DocbaseAttributeValueAssistanceValue df = (DocbaseAttributeValueAssistanceValue) listVA.get(i);
                    String vaValue = (String) df.getValue();

                    if (strValue != null && strValue.equals(vaValue))
                    {
                        // A matching VA label replaces strValue itself, so the value-map lookup
                        // below is done with the label and not the stored value.
                        strValue = (String) df.getLabel();
                        strDisplayValue = strValue;
                        break;
                    }
                }
            }
        }

        Hashtable attrValueInfoTable = getValueMapTable(buildAttrKey(getAttribute()));
        if (attrValueInfoTable != null)
        {
            String key = strValue;
            if (getDataType() == IDfAttr.DM_BOOLEAN)
            {
                // For boolean attributes, T/1/TRUE and F/0/FALSE are turned into the "1"/"0" keys
                // that the value map is stored under. A null strValue throws here.
                if (strValue.equalsIgnoreCase("T")   ||
                    strValue.equalsIgnoreCase("1")   ||
                    strValue.equalsIgnoreCase("TRUE"))
                {
                    key = "1";
                }
                else if (strValue.equalsIgnoreCase("F")  ||
                    strValue.equalsIgnoreCase("0")  ||
                    strValue.equalsIgnoreCase("FALSE"))
                {
                    key = "0";
                }
            }
            // When a value map exists, a key that is missing gives null, and the raw value is then
            // used through the check below.
            strDisplayValue = (String) attrValueInfoTable.get(key);
        }
        if (strDisplayValue == null)
            strDisplayValue = strValue;

        // failed to get value from valuemap, so get value from mask
        if (m_strMask == null)
            getFormatPattern();
        return evalMask(strDisplayValue);
    }

    /**
     * Checks if the attribute's multi value/repeating value has changed.
     * @return boolean
     */
    public boolean hasValueChanged()
    {
        boolean changed = false;

        Control control = null;
        // Only repeating, partial-VA or edit-component attributes are checked here. For all others
        // this returns false and the caller checks the child controls.
        if (isRepeating() ||
            (hasValueAssistance() && !hasCompleteList()) ||
            getConfiguredEditComponent() != null)
        {
            if (m_nControlState == LABEL)
            {
                control = getForm().getControl(getElementName(PROPERTY_VALUE));
                if (control != null && control instanceof Label)
                {
                    m_strValue = ((Label)control).getLabel();

                }
            }
            else if (m_nControlState == DROPDOWN)
            {
                control = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
                if (control != null && control instanceof DropDownList)
                    m_strValue = (((DropDownList)control).getValue());
            }
            else
                m_strValue = "";

            changed = m_bHasChanged;
        }
        return changed;
    }

    /**
     * Checks if there are a complete list of value assistance for the current attribute
     * @return boolean
     */
    public boolean hasCompleteList()
    {
        boolean bHasCompleteList = false;
        // A result remembered by getObjectValueAssistance comes first, then the VA cached for this
        // request, and only then a new lookup.
        if (m_bHasCompleteList != null)
            return m_bHasCompleteList.booleanValue();
        else if (m_cacheValueAssistance && m_valueAssistance != null)
            return m_valueAssistance.isListComplete();

        IDfValueAssistance valueAssistance = getObjectValueAssistance();

        if (valueAssistance != null)
        {
            bHasCompleteList = valueAssistance.isListComplete();
            setValueAssistance(valueAssistance);
        }
        else if (hasDocbaseAttributeValueAssistance())
        {
            DocbaseAttributeValueAssistance va =
                (DocbaseAttributeValueAssistance)getForm().getControl(getDocbaseattributevalueassistance());
            String islistcomplete = va.getIslistcomplete();
            // The VA control's flag must be exactly the string "true".
            if (islistcomplete != null && islistcomplete.equals("true"))
                bHasCompleteList = true;
        }
        return bHasCompleteList;
    }

    /**
     * Checks whether there is a reference to the DocbaseAttributeValueAssistance
     * control from this attribute.
     * @return boolean
     */
    public boolean hasDocbaseAttributeValueAssistance()
    {
        if (m_bHasAttributeVA == null)
        {
            // A null or empty VA control name means there is none. The answer is cached, so a name
            // set later through setDocbaseattributevalueassistance is not seen.
            if (m_strAttributeVA != null && m_strAttributeVA.length() > 0)
                m_bHasAttributeVA = Boolean.TRUE;
            else
                m_bHasAttributeVA = Boolean.FALSE;
        }
        return m_bHasAttributeVA.booleanValue();
    }

    /**
     * Checks whether this current object has value assistance server config table and for the current attribute
     * @return boolean
     */
    public boolean hasValueAssistance()
    {
        boolean bHasValueAssistance = false;
        if (m_bHasValueAssistance != null)
            bHasValueAssistance = m_bHasValueAssistance.booleanValue();
        else if (m_cacheValueAssistance && m_valueAssistance != null)
            bHasValueAssistance = true;
        else
        {
            IDfValueAssistance vas = getObjectValueAssistance();
            if (vas != null)
            {
                bHasValueAssistance = true;
                // Force to cache the value assistance here
                // as this method could be called first
                // before hasChanged(), and the value assistance
                // cache will be cleared as a result.
                setValueAssistance(vas);
            }
        }
        // If there is no value assistance available, check
        // if the docbase attribute va control could possibly be used
        if (!bHasValueAssistance && hasDocbaseAttributeValueAssistance())
            bHasValueAssistance = true;
        return bHasValueAssistance;
    }

    /**
     * Checks if the attribute exists for the current object
     * @return boolean
     */
    public boolean isAttributeExists()
    {
        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        return docbaseObject.isAttributeExists(getAttribute());
    }

    /**
     * Get the value of the attribute's label text.
     * @return String
     */
    public String getAttributeLabel()
    {
        if (m_strAttributeLabel == null)
        {
            try
            {
                m_strAttributeLabel = getDfTypedObject().getString("label_text");
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get label_text", e);
            }
        }
        return m_strAttributeLabel;
    }

    /**
     * Get the value of the attribute in this current instance.
     * @return String
     */
    public String getAttributeValue()
    {
        return m_strValue;
    }

    /**
     * Get the object Id from the parent object control.
     * @return String
     */
    public String getObjectId()
    {
        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        return docbaseObject.getObjectId();
    }

    /**
     *	Get the object Type from the parent object control.
     * @return String
     */
    public String getObjectType()
    {
        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        try
        {
            return docbaseObject.getDfObject().getType().getName();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Failed to get object type", e);
        }
    }

    /*
     * Get The Attribute value from the form.
     */
    protected String getAttributeValueFromPageContext()
    {
        return getAttributeValue();
    }

    /**
     * Determines whether the value is rendered as a label or a dropdown.
     */
    public void setControlState()
    {
        // Read-only and repeating attributes are always shown as a label. A partial list for type
        // 4 or an attribute with an edit component also becomes a label. Any other VA becomes a
        // dropdown. With no VA and no edit component, the state is left unchanged.
        if (isReadonly())
            m_nControlState = LABEL;
        else if (isRepeating())
            m_nControlState = LABEL;
         else
        {
            if (hasValueAssistance())
            {
                // a partial list for time values or an edit component is shown as label
                if (!hasCompleteList() &&
                    (getDataType() == 4 || getConfiguredEditComponent() != null))
                        m_nControlState = LABEL;
                else
                    m_nControlState = DROPDOWN;
            }
            else if (getConfiguredEditComponent() != null)
                m_nControlState = LABEL;
        }
    }

    /**
     * Remove the appropriate control with the given element name.
     */
    public void remove()
    {
        Control control = getForm().getControl(getElementName(PROPERTY_VALUE));
        if (control != null)
        {
            // The constructor marks controls as not removable, so the child must be made removable
            // before remove() takes it out.
            control.setIsRemovable(true);
            remove(control);
        }
    }

    protected String getConfiguredEditComponent()
    {
        String strValue = null;
        IConfigElement configChildElement = ((DocbaseObject) getForm().getControl(getObject())).getConfigForAttribute(getAttribute(), TAG_EDIT_COMPONENT);
        if (configChildElement != null)
            strValue = configChildElement.getValue();

        return strValue;
    }

    /**
     * Returns the arguments of the edit component: "control", the element name of the value
     * control, under which the values are put in the page context.
     */
    protected ArgumentList getEditComponentArgs()
    {
        ArgumentList args = new ArgumentList();
        args.add("control", getElementName(PROPERTY_VALUE));
        return args;
    }

    /**
     * An onclick event handler for the edit link.
     */
    public void onClickEdit(Link conrol, ArgumentList arguments)
    {
        Form parentForm = (Form) getForm();
        if (parentForm instanceof Component)
        {
            // setup page context attributes
            setupPageContextAttributes(getFormattedValue(),
                                       getFormattedVAValues());
            String componentName = null;
            Component parentComponent = (Component) parentForm;
            ArgumentList componentArgs = getEditComponentArgs();
            componentName = getConfiguredEditComponent();
            // Without a configured edit component, repeating attributes use
            // "docbaserepeatingattribute" and single ones use "docbasesingleattribute".
            if (componentName == null)
            {
                if (isRepeating())
                    componentName = "docbaserepeatingattribute";
                else
                    componentName = "docbasesingleattribute";
            }
            parentComponent.setComponentNested(
                componentName,
                componentArgs,
                parentComponent.getContext(),
                this);
        }
    }

    /**
     * Handles the state of the controls between a changed hidden control to be
     * changed only when the checkbox is clicked.
     * @param box
     * @param argument
     */
    public void onHandleChangedValues(Checkbox box, ArgumentList argument)
    {
        handleChangedValues();
    }

    public void onHandleChangedValues(DropDownList list, ArgumentList arguments)
    {
        handleChangedValues();
    }

    /**
     * onReturn callback function for a nested component.
     * @param form The form that handles the currently returned form
     * @param arguments Map of returned arguments (can be null)
     */
    public void onReturn(Form form, Map arguments)
    {
        if (arguments != null)
        {
            DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
            boolean isObjInstance = docbaseObject.isADocbaseObjectInstance();
            // Returned values are ignored when the edited object no longer exists in the
            // repository.
            if (!isObjInstance ||
                (isObjInstance && DocbaseUtils.doesDocbaseObjectExist(docbaseObject.getObjectId())))
            {
                String strValue = null;
                if(isRepeating())
                {
                    List repeatingValues = (List) arguments.get("updateAttributeValues");
                    if (repeatingValues != null)
                    {
                        removeRepeatingAttrValue();

                        // join the returned repeating values and add their
                        // display values to the vector
                        StringBuffer strbuffer = new StringBuffer(128);
						// The values are joined with ", ". For example, ["a","b"] becomes "a, b".
						// The cache gets each value's display form, which
						// getIDfListActualRepeatingValues maps back later.
						for (int i = 0; i < repeatingValues.size(); i++)
						{
							if(i != 0){
								strbuffer.append(',');
								strbuffer.append(' ');
							}
							strbuffer.append((String)repeatingValues.get(i));
                            addRepeatingAttrValue(getDisplayValue((String)repeatingValues.get(i)));
						}
						strValue = strbuffer.toString();
                    }
                }
                else
                   strValue = (String) arguments.get("updateAttributeValue");

                if (strValue != null)
                {
                    updateChangedValue(strValue);
                    // cacheChangedValue converts the value through getActualValue. For repeating
                    // attributes it caches the rebuilt vector and not the joined string.
                    cacheChangedValue(strValue);
                }

                // reset validators so they are applied again to the new value
                resetValidators();
            }
        }
    }

    public boolean getModifiedByRelatedAttribute()
    {
        return m_bModifiedByRelatedAttribute;
    }

    public void setModifiedByRelatedAttribute(boolean bModifiedByRelatedAttribute)
    {
        m_bModifiedByRelatedAttribute = bModifiedByRelatedAttribute;
    }

    // build string for caching
    private String buildAttrKey(String attrName)
    {
        StringBuffer sb = new StringBuffer(256);
        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        // The key is "attr,type", plus ",lifecycleId,state" when the object has a lifecycle. That
        // gives 2 or 4 comma-separated parts, which is what getValueMapTable accepts.
        sb.append(attrName).append(',').append(docbaseObject.getType());
        if (!docbaseObject.getLifecycleId().equals("0000000000000000"))
            sb.append(',').append(docbaseObject.getLifecycleId()).append(',').append(docbaseObject.getLifecycleState());
        return sb.toString();
    }

    /*
     * Stores a value returned from the edit component and shows it
     * in the control of the current state.
     */
    private void updateChangedValue(String newValue)
    {
        // Only a value that differs from the current one marks the control changed. A repeat of
        // the same value is ignored.
        if (newValue != null && !newValue.equals(m_strValue))
        {
            m_bHasChanged = true;
            m_strValue = newValue;
            Control control = null;
            if (m_nControlState == LABEL)
            {
                control = getForm().getControl(getElementName(PROPERTY_VALUE));
                if (control != null && control instanceof Label)
                    ((Label)control).setLabel(m_strValue);
            }
            else if (m_nControlState == DROPDOWN)
            {
                control = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
                if (control != null && control instanceof DropDownList)
                    ((DropDownList)control).setValue(m_strValue);
            }
            else
                m_strValue = "";
        }
    }

    /**
     * Method that place the value of this DocbaseAttributeControl
     * into the cache applicable to all attributes that might be dependent
     * on this attribute. Specifically, if a change in this attribute will result
     * in a change in value of another attribute, this method will find all those
     * attributes that might be dependent on this one, loop through them and place
     * the new value into a dependant attribute cache.
     * <strong>Note:</strong> if this is a multiRepeating attribute, and the forceSingle
     * parameter is false, then all repeating values are applied. If that param is
     * true, then only value is applied.
     * @param value new value to be appended.
     * @param forceSingle boolean flag indicating whether to force a single value
     * into cache.
     *
     * @see #cacheDepValue(String)
     * @see #cacheChangedValue(String)
     */
    private void cacheDepValue(String value, boolean forceSingle)
    {
        cacheDepValue(value,forceSingle,false);
    }

    private void cacheDepValue(String value, boolean forceSingle, boolean isActualValue)
    {
        String actualValue;
        if(isActualValue)
            actualValue = value;
        else
            actualValue = getActualValue(value);

        IDfList values = null;
        try
        {
            if (!isRepeating() || forceSingle)
            {
                values = new DfList(IDfType.DF_STRING);
                values.appendString(actualValue);
            }
            else
            {
                values = getIDfListActualRepeatingValues();
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }

        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        docbaseObject.cacheDepAttrValues(getAttribute(), values);
    }

    private String getActualValueFromValueMap(String val)
    {
        Hashtable attrValueInfoTable;
        String strAttr = getAttribute();
        String actualVal = val;

        attrValueInfoTable = getValueMapTable(buildAttrKey(strAttr));

        if (attrValueInfoTable != null)
        {
            // Hashtable.contains checks values and not keys, so only a display value that is in
            // the map is reversed. Any other value passes through unchanged.
            if(attrValueInfoTable.contains(val))
            {
                //Looping through the table to find key by value
                Enumeration keyEnum = attrValueInfoTable.keys();
                // This do/while assumes the table is not empty, which contains() returning true
                // guarantees.
                do
                {
                    String key = (String) keyEnum.nextElement();
                    String compValue = (String) attrValueInfoTable.get(key);
                    if(compValue.equals(val))
                    {
                        actualVal = key;
                        break;
                    }
                }
                while(keyEnum.hasMoreElements());

                // Boolean value maps are keyed by "1"/"0", but the stored value must be "T"/"F".
                if (getDataType() == IDfAttr.DM_BOOLEAN)
                {
                    if (actualVal.equals("1"))
                        actualVal = "T";
                    else if (actualVal.equals("0"))
                        actualVal = "F";
                }
            }
        }

        return actualVal;
    }

    private void handleChangedValues()
    {
        // This flag makes hasChanged report a change for the rest of the control's life.
        m_bHandleChangedValues = true;
        IDfList newValues = new DfList(IDfType.DF_STRING);
        Control control = null;
        Control muliRepeatingControl = null;
        control = getForm().getControl(getElementName(PROPERTY_VALUE));

        if (hasValueAssistance())
        {
            muliRepeatingControl = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
        }

        String newValue = null;
        String muliRepeatingValue = null;
        try
        {
            if (control instanceof BooleanInputControl)
            {
                boolean value = ((BooleanInputControl)control).getValue();
                if(value)
                {
                    newValue = "T";
                }
                else
                {
                    newValue = "F";
                }
                // A boolean control appends its value here, and the shared block below appends it
                // again. The list then holds two entries, for example ["T","T"].
                newValues.appendString(newValue);
            }
            else if (control instanceof DropDownList)
            {
                newValue = getActualValue(((DropDownList)control).getValue());
            }
            else if (control instanceof StringInputControl)
            {
                newValue = getActualValue(((StringInputControl)control).getValue());
            }

            if(muliRepeatingControl != null &&
               muliRepeatingControl instanceof DropDownList)
            {
                muliRepeatingValue =
                    getActualValue(((DropDownList)muliRepeatingControl).getValue());
            }

            // The main control wins over the VA dropdown. If both are empty, a single "" is cached
            // so that dependents see the cleared value.
            if(newValue != null && newValue.length()>0)
            {
                newValues.appendString(newValue);

            }
            else if(muliRepeatingValue != null && muliRepeatingValue.length()>0)
            {
                newValues.appendString(muliRepeatingValue);

                //In order to display label text
                if(control instanceof Label)
                {
                    Label labelControl  = (Label) control;
                    labelControl.setLabel(muliRepeatingValue);
                }
            }
            else
            {
                newValues.appendString("");
                if(control instanceof Label)
                {
                    Label labelControl  = (Label) control;
                    labelControl.setLabel("");
                }
            }

            // Validators are reset so they validate again against the changed value.
            resetValidators();

            DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
            if(Trace.DOCBASEATTR)
            {
                Trace.println("Calling obj.cacheDepAttrValues() in DocbaseAttributeValue::handleChangedValues()");
                Trace.println("attribute is: " + getAttribute());
                int n = newValues.getCount(); // newValue maybe is "T" value not "1", or "F" value not "0"
                Trace.println("new values are(" + n + "):");
                for(int i=0; i<n; i++)
                {
                    Trace.println("\t" + newValues.getString(i) + ", ");
                }
            }
            docbaseObject.cacheDepAttrValues(getAttribute(), newValues);
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Whether the control holds a value received from an autocommit,
     * which is applied once the control has been created.
     */
    private boolean hasValueFromAutoCommit()
    {
        return m_hasValueFromAutoCommit;
    }

    private boolean isControlInitialized()
    {
        boolean isInitialized = false;
        Control control = null;
        DocbaseObject docbaseObject =
            (DocbaseObject)getForm().getControl(getObject());
        if(docbaseObject != null)
        {
            if(hasCompleteList())
            {
                control = getForm().getControl(getElementName(PROPERTY_VA_VALUE));
            }
            else
            {
                control = getForm().getControl(getElementName(PROPERTY_VALUE));
            }
            if(control != null)
            {
                isInitialized = true;
            }
        }
        return isInitialized;
    }

    private boolean isOwnerAttributeModifiable()
    {
        boolean bModifiable = false;
        // This only consults the repository while read-only is still undecided. Otherwise it
        // returns false.
        if (m_bReadonly == null)
        {
            DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
            try
            {
                IDfPersistentObject dfObj = docbaseObject.getDfObject();
                if (dfObj instanceof IDfSysObject)
                {
                    // check if the current user is allowed to change the owner
                    bModifiable = dfObj.getBoolean("_allow_change_owner");
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get _allow_change_owner computed attribute", e);
            }
        }
        return bModifiable;
    }

    private boolean isObjModifiable()
    {
        boolean bModifiable = false;
        // This is only computed while m_bReadonly is null. isReadonly only calls it in that state,
        // so the else branch below is not reached from there.
        if (m_bReadonly == null)
        {
            DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
            try
            {
                // check if the object is modifiable by the current user
                IDfPersistentObject dfObj = docbaseObject.getDfObject();
                if (dfObj instanceof IDfSysObject)
                {
                    int nPermit = ((IDfSysObject)dfObj).getPermit();
                    // Version permission or higher is needed before any other check is made.
                    if (nPermit >= IDfACL.DF_PERMIT_VERSION)
                    {
                        boolean isImmutable =
                            ((IDfSysObject)dfObj).isImmutable() &&
                            !getDfTypedObject().getBoolean("ignore_immutable");
                        if (!isImmutable)
                        {
                            boolean isFrozen = ((IDfSysObject)dfObj).isFrozen();
                            if (!isFrozen)
                            {
                                // not locked or locked by the current user needs write permission,
                                // locked by the current user is also enough when modify on version is set
                                String strLockUser = ((IDfSysObject)dfObj).getLockOwner();
                                String strCurUser = docbaseObject.getDfSession().getLoginUserName();
                                // Write permission or above lets the user edit when the object is
                                // unlocked or locked by that user. Version permission alone is
                                // enough only when the lock is the user's own and
                                // modify-on-version is set.
                                if ((strLockUser == null ||
                                    strLockUser.equals("") ||
                                    strLockUser.equals(strCurUser)) &&
                                    nPermit > IDfACL.DF_PERMIT_VERSION)
                                {
                                    bModifiable = true;
                                }
                                else if (strLockUser != null && strLockUser.equals(strCurUser) &&
                                    docbaseObject.isModifyOnVersion())
                                {
                                    bModifiable = true;
                                }
                            }
                        }
                    }
                }
                // objects which are not sysobjects are always modifiable
                else
                    bModifiable = true;
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get ignore_immutable attribute", e);
            }
        }
        else
            bModifiable = m_bReadonly.booleanValue();
        return bModifiable;
    }

    private IDfList parseList(String nextTokens, String delim)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(nextTokens, delim);
        String token = null;
        IDfList list = new DfList(IDfType.DF_STRING);
        try
        {
            while(stringtokenizer.hasMoreTokens())
            {
                // Tokens are trimmed. Empty tokens are skipped by StringTokenizer, so "a,,b" gives
                // two entries.
                token = (stringtokenizer.nextToken()).trim();
                list.appendString(token);
            }
        }
        catch (DfException dfe)
        {
            // ignored, the tokens parsed so far are returned
        }
        return list;
    }

    /**
     * Marks whether the control holds a value received from an autocommit.
     */
    private void setHasValueFromAutoCommit(boolean hasValueFromAutoCommit)
    {
        m_hasValueFromAutoCommit = hasValueFromAutoCommit;
    }

    private static Hashtable getGlobalValueMapTable()
    {
        // This static table is shared by every instance and is never cleared, so value maps stay
        // in memory for the life of the JVM.
        return m_gValueMapTable;
    }

    protected void addDocbaseAttributeValueAssistanceToMap(String strKey, String strValue)
    {
        Map map = getDocbaseAttributeValueAssistanceMap();
        map.put(strKey, strValue);
    }

    protected void clearDocbaseAttributeValueAssistanceMap()
    {
        Map map = getDocbaseAttributeValueAssistanceMap();
        map.clear();
    }

    protected Map getDocbaseAttributeValueAssistanceMap()
    {
        if (m_mapDocbaseAttributeVA == null)
            m_mapDocbaseAttributeVA = new HashMap(41, 1.0f);
        return m_mapDocbaseAttributeVA;
    }

    protected IDfValueAssistance getObjectValueAssistance()
    {
        IDfValueAssistance valueAssistance = null;

        try
        {
        // A remembered "no VA" answer is returned without a lookup. A remembered "has VA" answer
        // only skips the lookup while the VA object is still held.
        if (m_bHasValueAssistance != null)
        {
            if (m_bHasValueAssistance.booleanValue() && m_valueAssistance != null)
            {
                return m_valueAssistance;
            }
            else if (!m_bHasValueAssistance.booleanValue())
            {
                return null;
            }
        }

        DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
        IDfValidator valid = docbaseObject.getDfValidator();
        if (valid != null)
        {
            IDfProperties attrDeps = null;
            // Dependent attributes' current values are passed in, so the VA reflects values the
            // user has not saved yet.
            attrDeps = docbaseObject.getDepAttrsValues(getVaDependenciesProperties());

            try
            {
                // A lookup failure is treated the same as having no value assistance.
                valueAssistance = valid.getValueAssistance(getAttribute(), attrDeps);
            }
            catch (DfException dfe)
            {
            }

            // only value assistance without dependencies is remembered
            if (attrDeps == null)
            {
                if (valueAssistance != null)
                {
                    m_bHasValueAssistance = true;
                    m_bHasCompleteList = valueAssistance.isListComplete();
                    setValueAssistance(valueAssistance);
                }
                else
                {
                    m_bHasValueAssistance = false;
                }
            }
        }
        return valueAssistance;
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Cache attribute's value from registry table
     * First retrieve it from global Hashtable, but if not found,
     * the get the value from registry table.
     * The value will be then cached.
     */
    private Hashtable getValueMapTable(String attrName)
    {
        Hashtable attrValueInfoTable;

        // Retrieving of value info may be affected by locale setting.
        // Affected only the value info because at this point it doesn't know
        // the type of attribute. So for this method, we should always include
        // the current locale into the key.

        Locale locale = LocaleService.getLocale();
        // The locale is added to the key because display strings are localized. For example,
        // "title,dm_document" becomes "title,dm_document,en_US".
        String key = attrName + (locale != null ? COMMA_SEPARATOR + locale.toString() : "");

        attrValueInfoTable = (Hashtable) getGlobalValueMapTable().get(key);
        if (attrValueInfoTable == null)
        {
            attrValueInfoTable = new Hashtable();
            IDfList attrList;
            int tokens;

            attrList = parseList(attrName, COMMA_SEPARATOR);
            tokens = attrList.getCount();

            IDfTypedObject defObj = null;
            DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(getObject());
            try
            {
                IDfSession sess = docbaseObject.getDfSession();

                // Only 2- or 4-part keys are valid. A key with 3 parts or with 5 or more throws
                // IllegalArgumentException.
                if (tokens < 2 || tokens >= 4)
                {
                    if (tokens != 4)  // just to be safe
                    {
                        throw new IllegalArgumentException("Invalid attribute key: " + attrName);
                    }

                    String attr = attrList.getString(0);
                    String type = attrList.getString(1);
                    String lifecycleId = attrList.getString(2);
                    String lifecycleState = attrList.getString(3);

                    // The key matches this control's own attribute and lifecycle state, so the
                    // cached type description is used and no server call is made.
                    if (type.equals(docbaseObject.getType()) &&
                        attr.equals(getAttribute()) &&
                        lifecycleId.equals(docbaseObject.getLifecycleId()) &&
                        lifecycleState.equals(docbaseObject.getLifecycleState()))
                    {
                        defObj = getDfTypedObject();
                    }
                    else
                    {
                        defObj = sess.getTypeDescription(type, attr,
                            new DfId(lifecycleId), lifecycleState);
                    }
                }
                else
                {
                    String attr = attrList.getString(0);
                    String type = attrList.getString(1);
                    if (type.equals(docbaseObject.getType()) && attr.equals(getAttribute()))
                        defObj = getDfTypedObject();
                    else
                        defObj = sess.getTypeDescription(type, attr, DfId.DF_NULLID, "");
                }

                int count;
                String value, displayValue;
                count = defObj.getValueCount("map_data_string");
                // The value map pairs map_data_string with map_display_string by index.
                for(int i=0; i<count; i++)
                {
                    value = defObj.getRepeatingString("map_data_string", i);
                    displayValue = defObj.getRepeatingString("map_display_string", i);
                    attrValueInfoTable.put(value, displayValue);
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Error in getValueMapTable(): ", e);
            }
            // Two threads can both miss and build the same table. The last put wins, and both
            // tables hold the same data.
            getGlobalValueMapTable().put(key, attrValueInfoTable);
        }
        return attrValueInfoTable;
    }

    /**
     *	<p>This method sets all the old page context attributes
     *	that are used for the JSPs to access the values to the Docbase Attribute Controls</p>
     *	In format values, the dates are converted to medium date format.
     */
    private void setupPageContextAttributes(String strFormattedValue, Vector vecFormattedVAValues)
    {
        String strValueControlElementName = getElementName(PROPERTY_VALUE);
        String strParentControlElementName = getElementName();
        String docbaseAttrValueListName = "string_" + getElementName(PROPERTY_VALUE);
        Object docbaseAttrValueListValue = null;
        if (isRepeating())
        {
            // pass a clone of the values, so the page
            // can not change the cached vector
            Vector vecValues = getValues();
            if (vecValues != null)
                docbaseAttrValueListValue = vecValues.clone();
        }
        else
            docbaseAttrValueListValue = strFormattedValue;

        String docbaseAttrVAListName = "va_" + getElementName(PROPERTY_VALUE);
        Object docbaseAttrVAListValue = null;
        // VA that depends on other attributes is recomputed with their current values, and the
        // passed-in formatted values are ignored.
        if (hasValueAssistance() && getVaDependenciesProperties() != null)
        {
            vecFormattedVAValues = DocbaseAttributeValueUtility.getValueAssistanceDisplayValues(this);
        }
        // Time VA values are stored in medium date format for the page, but the unconverted vector
        // is still the one published below.
        if (getDataType() == IDfAttr.DM_TIME && vecFormattedVAValues != null)
        {
            // time values are stored in medium date format
            Vector convertedDateValues =
                DocbaseAttributeValueUtility.convertValuesToMediumDateFormat(vecFormattedVAValues);
            setFormattedValue(strFormattedValue);
            setFormattedVAValues(convertedDateValues);
        }
        else
        {
            setFormattedValue(strFormattedValue);
            setFormattedVAValues(vecFormattedVAValues);
        }

        if (vecFormattedVAValues != null)
            docbaseAttrVAListValue = vecFormattedVAValues.clone();

        DocbaseAttributeValueUtility.setupPageContextAttribute(getPageContext(),
                                     strValueControlElementName,
                                     strParentControlElementName,
                                     docbaseAttrValueListName,
                                     docbaseAttrValueListValue,
                                     docbaseAttrVAListName,
                                     docbaseAttrVAListValue);
    }

    /**
     * Searches all children controls and returns the first control where
     * a match is found for elementName.
     *
     * @param parent the control whose children are searched
     * @param elementName the element name to search for
     * @return the first matching control
     */
    static DocbaseAttributeValue findControlByElementName(Control parent, String elementName) {
        Control controlResponse =
            DocbaseAttributeValueUtility.findControlByElementName(parent, elementName);
        DocbaseAttributeValue attrVal = null;
        if (controlResponse instanceof DocbaseAttributeValue)
            attrVal = (DocbaseAttributeValue) controlResponse;
        return attrVal;
    }

    /**
     *	<p>Resets all base validators of the form.</p>
     *
     */
    protected void resetValidators()
    {
        Iterator validatorsIter = getForm().getValidators();
        IValidator valClass = null;
        BaseValidator validator = null;
        if (validatorsIter != null)
        {
            while (validatorsIter.hasNext())
            {
                valClass = (IValidator)validatorsIter.next();
                if (valClass instanceof BaseValidator)
                {
                    validator = (BaseValidator)valClass;
                    validator.reset();
                }
            }
        }
    }

    /*
     * Returns "true" if modal popups are allowed and the
     * invocation.modalpopup element is configured for the attribute,
     * otherwise "false".
     */
    protected String getUseModalPopup()
    {
        String strValue="false";
        // A popup is only used when the service allows modal popups and the attribute configures
        // invocation.modalpopup.
        boolean bFound = ModalPopupService.isModalPopupAllowed();
        IConfigElement configChildElement =
            ((DocbaseObject)getForm().getControl(getObject())).getConfigForAttribute(getAttribute(),
                TAG_MODAL_POPUP);

        if (bFound && configChildElement != null)
            strValue = "true";

        return strValue;
    }

    protected String getModalPopupWindowSize()
    {
        // Unlike the two methods around it, the window size does not check whether modal popups
        // are allowed.
        String strValue = "small";
        IConfigElement configChildElement =
            ((DocbaseObject)getForm().getControl(getObject())).getConfigForAttribute(getAttribute(),
                TAG_MODAL_POPUP_WINDOW_SIZE);

        if (configChildElement != null)
            strValue = configChildElement.getValue();

        return strValue;
    }

    /*
     * Returns the configured refreshparentwindow value when modal popups
     * are allowed, otherwise "always".
     */
    protected String getRefreshParentWindow()
    {
        String strValue = "always";
        boolean bFound = ModalPopupService.isModalPopupAllowed();
        IConfigElement configChildElement =
            ((DocbaseObject)getForm().getControl(getObject())).getConfigForAttribute(getAttribute(),
                TAG_REFRESH_PARENT_WINDOW);

        if (bFound && configChildElement != null)
            strValue = configChildElement.getValue();
        return strValue;
    }
}
