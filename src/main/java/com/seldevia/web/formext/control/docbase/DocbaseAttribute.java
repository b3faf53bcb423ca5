/*
 * Form control for one attribute of a DocbaseObject control, which it finds on the form by the
 * name held in object. The required, read-only, hidden and ignore-immutable flags are Booleans
 * where null means not yet known; the first getter call reads them from the attribute's typed
 * object in DocbaseAttributeCache and stores them through the setters, so a setter called earlier
 * overrides the repository value. Values are not kept here: they are read and written through the
 * DocbaseAttributeValue control registered under this control's element name. Repository errors
 * are rethrown as WrapperRuntimeException.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;

import java.util.Vector;

/**
 * A Docbase attribute (e.g. Object name)
 */
public class DocbaseAttribute extends Control {

	/**
	 * Initial values for the pre, col1, col2 and post strings; each starts empty.
	 */
	private static final String DEFAULT_PRE = "";
	private static final String DEFAULT_COL1 = "";
	private static final String DEFAULT_COL2 = "";
	private static final String DEFAULT_POST = "";

	private String m_strObject = null;
	private String m_strAttribute = null;
    private String m_strLines = null;
	private String m_strSize = null;
	/**
	 * Null in any of these four flags means the value has not been read yet, and the matching
	 * getter loads it on first use.
	 */
	private Boolean m_bIgnoreImmutable = null;
	private Boolean m_bIsHidden = null;
	private Boolean m_bReadonly = null;
	private Boolean m_bRequired = null;

	private String m_strPre = DEFAULT_PRE;
	private String m_strCol1 = DEFAULT_COL1;
	private String m_strCol2 = DEFAULT_COL2;
	private String m_strPost = DEFAULT_POST;

	/**
	 * Only stored and returned by the docbaseattributevalueassistance getter and setter.
	 */
	private String m_strAttributeVA = null;

	/**
	 * Stays null until setValidate is called; isValidate treats null as true.
	 */
	private Boolean m_bValidate = null;
	private boolean m_bShowObjectIdAsName = true;		//Whether to display a more 'readable' name that is based on the value of the ObjectId type attribue

	public DocbaseAttribute() {
	}

	public String getObject() {
		return m_strObject;
	}

	public void setObject(String strObject) {
		m_strObject = strObject;
	}

	public String getDocbaseattributevalueassistance() {
		return m_strAttributeVA;
	}

	public void setDocbaseattributevalueassistance(String strAttributeVA) {

		m_strAttributeVA = strAttributeVA;
	}

	public String getAttribute() {
		return m_strAttribute;
	}

	public void setAttribute(String strAttribute) {
		m_strAttribute = strAttribute;
		
	}

    public String getLines() {
        return m_strLines;
    }

    public void setLines(String strLines) {
		m_strLines = strLines;
	}

	public String getSize() {
		return m_strSize;
	}

	public void setSize(String strSize) {
		m_strSize = strSize;
	}

	public String getCol1() {
		return m_strCol1;
	}

	public void setCol1(String strCol1) {
		m_strCol1 = strCol1;
	}

	public String getCol2() {
		return m_strCol2;
	}

	public void setCol2(String strCol2) {
		m_strCol2 = strCol2;
	}

	public String getPre() {
		return m_strPre;
	}
	public void setPre(String pre) {
		m_strPre = pre;
	}

	public String getPost() {
		return m_strPost;
	}
	public void setPost(String post) {
  		m_strPost = post;
	}

    /**
     * The loaded flag is true when either is_required or not_null is set on the attribute
     * definition, e.g. is_required false with not_null true gives true.
     */
    public boolean isRequired() {
        if (m_bRequired == null) {
            try {
                setRequired(getDfTypedObject().getBoolean("is_required") || getDfTypedObject().getBoolean("not_null"));
            } catch (DfException e) {
                throw new WrapperRuntimeException("Failed to get is_required or not_null attribute", e);
            }
		}

		return m_bRequired.booleanValue();
	}

	public void setRequired(boolean string) {
		m_bRequired = new Boolean(string);
	}

	/**
	 * A cached true is returned unchanged, a cached false is re-evaluated on every call, and a
	 * null flag is computed in full.
	 */
	public boolean isReadonly() {
		boolean bModifiable = true;
		// The handler lookup runs before the cache is checked, so the attached DocbaseObject
		// control must be on the form on every call, even once the flag is known.
		DocbaseObject attached_obj = (DocbaseObject)getForm().getControl(getObject());
		IDocbaseAttributeSetValueHandler valuehandler = attached_obj.getAttributeSetValueHandlerInstance(getAttribute());
		
		// Full computation: a custom value handler for this attribute decides if one is
		// registered; otherwise the attribute is read-only when its definition says read_only,
		// when the object is not modifiable, or, for owner_name only, when the owner may not be
		// changed.
		if (m_bReadonly == null) {
			try {
				if (valuehandler != null) {
					//Call the valuehandler instance if there is a customized one
					setReadonly(valuehandler.isAttributeReadOnly(getAttribute(), attached_obj));					
				}
				else {
					//If the attribute is owner_name, comptue the isAttributeModifiable status and pass it to setReadonly()
					if(this.m_strAttribute.equalsIgnoreCase("owner_name"))
						bModifiable = isOwnerAttributeModifiable();
					//Also make sure it is 'modifiable' under Documentum/Webtop definition (i.e. not frozen, not immutable)
					setReadonly(getDfTypedObject().getBoolean("read_only") || !isObjModifiable() || !bModifiable);
				}
			} catch (DfException e) {
				throw new WrapperRuntimeException("Failed to get read_only attribute", e);
			}
		}
		else if (!m_bReadonly.booleanValue()) {
			// A cached false is checked again, but only against the handler or the read_only
			// definition; the object's permit, lock and frozen state are not rechecked here.
			if (valuehandler != null) {
				//Call the valuehandler instance if there is a customized one
				setReadonly(valuehandler.isAttributeReadOnly(getAttribute(), attached_obj));
				
			}
			else {
				//For this case we just use the default definition from docbase
				try {
					setReadonly(getDfTypedObject().getBoolean("read_only"));
				} catch (DfException e) {
					throw new WrapperRuntimeException("Failed to get read_only attribute", e);
				}
			}
		}
		return m_bReadonly.booleanValue();
	}

	public void setReadonly(boolean string) {
		m_bReadonly = new Boolean(string);
	}

	public boolean isHidden() {
		if (m_bIsHidden == null)
			try {
				setIsHidden(getDfTypedObject().getBoolean("is_hidden"));
			} catch (DfException e) {
				throw new WrapperRuntimeException("Failed to get is_hidden attribute", e);
			}

		return m_bIsHidden.booleanValue();
	}

	public void setIsHidden(boolean string) {
		m_bIsHidden = new Boolean(string);
	}

    public boolean isIgnoreImmutable() {
		if (m_bIgnoreImmutable == null)
			try {
				setIgnoreImmutable(getDfTypedObject().getBoolean("ignore_immutable"));
			} catch (DfException e) {
				throw new WrapperRuntimeException("Failed to get ignore_immutable attribute", e);
			}

		return m_bIgnoreImmutable.booleanValue();
	}

	public void setIgnoreImmutable(boolean string) {
		m_bIgnoreImmutable = new Boolean(string);
	}

	public boolean isValidate() {
		boolean validate = true;
		if (m_bValidate != null)
			validate = m_bValidate.booleanValue();

		return validate;
	}

	public void setValidate(boolean validate) {
		m_bValidate = new Boolean(validate);
	}

	public boolean getShowObjectIdAsName()
	{
		return m_bShowObjectIdAsName;
	}
	
	public void setShowObjectIdAsName(boolean bShowObjectIdAsName)
	{
		m_bShowObjectIdAsName = bShowObjectIdAsName;
	}

	/**
	 * Delegates to the attached DocbaseObject control, which must be present on the form.
	 */
	public boolean isAttributeExists() {
		DocbaseObject attached_obj = (DocbaseObject)getForm().getControl(getObject());
		return attached_obj.isAttributeExists(getAttribute());
	}

	/**
	 * Reads through the value control under this element name, requested as DocbaseAttributeValue.
	 */
	public Vector getValues() {
		DocbaseAttributeValue value = (DocbaseAttributeValue)getForm().getControl(getElementName(), DocbaseAttributeValue.class);
		return value.getValues();
	}

	public void setValues(Vector vecValues) {
		DocbaseAttributeValue value = (DocbaseAttributeValue)getForm().getControl(getElementName(), DocbaseAttributeValue.class);
		value.setValues(vecValues);
	}

	public String getValue() {
		DocbaseAttributeValue docbaseattrvalue = null;
		String value = null;

		docbaseattrvalue = (DocbaseAttributeValue)getForm().getControl(getElementName(), DocbaseAttributeValue.class);
		value = docbaseattrvalue.getValue();

		return value;
	}

    /**
     * Unlike getValue, the value control is requested with the control class of any custom value
     * tag the DocbaseObject has for this attribute, falling back to DocbaseAttributeValue; a null
     * control is skipped without error.
     */
    public void setValue(String value) {
    	DocbaseAttributeValue docbaseattrvalue = null;
    	DocbaseObject attached_obj = (DocbaseObject)getForm().getControl(getObject());
    	DocbaseAttributeValueTag docbaseattrvalue_tag = attached_obj.getAttributeValueTagInstance(getAttribute());

    	if (docbaseattrvalue_tag == null)
    		docbaseattrvalue = (DocbaseAttributeValue)getForm().getControl(getElementName(), DocbaseAttributeValue.class);
    	else
			docbaseattrvalue = (DocbaseAttributeValue)getForm().getControl(getElementName(), docbaseattrvalue_tag.getControlClass());

    	if(docbaseattrvalue != null)
				docbaseattrvalue.setValue(value);
    }

	/**
	 * Returns false when no control exists under the element name or it is not a
	 * DocbaseAttributeValue; otherwise asks that control.
	 */
	public boolean hasChanged() {
		Control control = getForm().getControl(this.getElementName());
		boolean hasChanged = false;

		if (control != null && control instanceof DocbaseAttributeValue)
			hasChanged = control.hasChanged();

		return hasChanged;
	}

    /**
     * Typed object describing this attribute's definition for the attached object, fetched through
     * DocbaseAttributeCache; every lazy flag getter reads from here.
     */
    protected IDfTypedObject getDfTypedObject() {
    	DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
		return DocbaseAttributeCache.getDfTypedObject(this.getAttribute(), docbaseObject);
	}

    /**
     * Used by isReadonly for owner_name only. Returns the object's _allow_change_owner when it is
     * an IDfSysObject; for any other object, or when the read-only flag is already set, it returns
     * false, which makes owner_name read-only.
     */
    private boolean isOwnerAttributeModifiable()
    {
    	boolean bModifiable = false;
        if (m_bReadonly == null) {
            DocbaseObject attached_obj = (DocbaseObject) getForm().getControl(getObject());
            try {
				IDfPersistentObject pObj = attached_obj.getDfObject();
				//The following code implements Webtop behavior of "owner_name" attribute
				if (pObj instanceof IDfSysObject) {
					bModifiable = ((IDfPersistentObject) pObj).getBoolean("_allow_change_owner");
				}

            } catch (DfException e) {
                throw new WrapperRuntimeException("Failed to get _allow_change_owner computed attribute", e);
            }
        }

        return bModifiable;
	}

    /**
     * Decides from the sysobject's state whether it can be edited. A permit below 5, an immutable
     * object whose attribute does not ignore immutability, or a frozen object gives false; a
     * permit above 5 on an unlocked object or one locked by the login user gives true, e.g. permit
     * 6 locked by another user gives false. Objects that are not sysobjects count as modifiable.
     */
    private boolean isObjModifiable()
	{
		boolean bModifiable = false;

        if (m_bReadonly == null) {
            DocbaseObject attached_obj = (DocbaseObject)getForm().getControl(getObject());
            try {
                IDfPersistentObject pObj = attached_obj.getDfObject();
                boolean bImmutable, bFrozen;
                int nPermit;

				// Compute the objects permits
				if (pObj instanceof IDfSysObject) {
					bImmutable = ((IDfSysObject)pObj).isImmutable();
                    bFrozen = ((IDfSysObject)pObj).isFrozen();
					nPermit = ((IDfSysObject)pObj).getPermit();

					if (nPermit < 5 || (bImmutable && !getDfTypedObject().getBoolean("ignore_immutable")) || bFrozen) {
						bModifiable = false;
					}
					else {
						String sLockOwner = null;
						sLockOwner = ((IDfSysObject)pObj).getLockOwner();
						String sLoginName = attached_obj.getDfSession().getLoginUserName();

						// An empty lock owner counts as unlocked.
						if ((sLockOwner == null || sLockOwner.equals("") || sLockOwner.equals(sLoginName)) && nPermit > 5) {
							bModifiable =  true;
						}
						else if (sLockOwner != null && sLockOwner.equals(sLoginName)) {
							boolean bIsVersionPolicyEnabled = false;

							if (attached_obj.isModifyOnVersion()) {
								bIsVersionPolicyEnabled = true;
							}

							if (bIsVersionPolicyEnabled) {
								bModifiable = true;
							}
						}
					}
				}
				else {
					bModifiable = true;
				}
            }
            catch(DfException e) {
                throw new WrapperRuntimeException("Error in isObjModifiable(): ", e);
            }
        }
        else {
            // With the flag already known, modifiability is simply its negation.
            bModifiable = !m_bReadonly.booleanValue();
        }

		return bModifiable;
	}
}
