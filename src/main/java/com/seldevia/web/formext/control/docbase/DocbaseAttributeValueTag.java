/*
 * Renders one attribute of the object held by a DocbaseObject control on the same form, as a
 * label, check box, date-time field, text box or area, value-assistance dropdown, or label with an
 * edit link. setControlProperties first copies the tag's attributes onto a DocbaseAttributeValue
 * control. renderEnd then finds the DocbaseObject by the control's object name and picks a value
 * from changed input, the control, an object adapter, a formatter, the stored object or defaults.
 * It passes that value to the render helpers, which all re-read the same control through
 * getControl(). The value getters also fill the control's repeating-value list as they build their
 * joined strings.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.control.validator.DocbaseAttributeValidatorTag;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.preset.AutoAttributeValue;
import com.seldevia.web.preset.AutoAttributesPresetItem;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseAttributeValueTag extends ControlTag
{

    /**
     * Same text that renderLink puts before the attribute name to build the edit link's id.
     */
    private static final String EDIT_ATTR_LINK_NAME_PREFIX = "editattributelink_";
    private static final String LINK_DEFAULT_CSS_CLASS = "miniButton";
    private static final String COMMA_SEPARATOR = ",";
    private static final String ONCLICK_EDIT = "onClickEdit";
    private static final String ON_HANDLE_CHANGED_VALUES = "onHandleChangedValues";
    private static final String PREPROCESS_EVENT = "preprocessEvent";
    private static final String DEFAULT_EXPR_VALUE = "default_expr_value";
    private static final String R_CONTENT_SIZE = "r_content_size";
    private static final String R_FULL_CONTENT_SIZE = "r_full_content_size";
    /**
     * Pixels per character; renderVAControls uses the same factor of 8 when it sizes an editable
     * dropdown.
     */
    private static final int CHAR_SIZE_IN_PIXELS = 8;
    private static final int DEFAULT_TEXT_WIDTH_IN_CHARS = 32;

    /**
     * Name of the DocbaseObject control whose object supplies the attribute; renderEnd and
     * getFormattedValue throw if the form has no control by this name.
     */
    private String m_strObject;
    private String m_strAttribute;
    private String m_strLines;
    private String m_strSize;
    private String m_strAttributeVA;
    /**
     * These Boolean fields stay null until their setter runs, and setControlProperties copies only
     * non-null ones, so an attribute left off the tag keeps the control's own default.
     */
    private Boolean m_bValidate;
    private Boolean m_bReadonly;
    private Boolean m_bRequired;
    private Boolean m_bShowObjectIdAsName;
    /**
     * Bundle for the edit link caption, built once in the constructor and not cleared by
     * release(), since it does not depend on any tag attribute.
     */
    private NlsResourceBundle m_nlsResourceClass;

    public DocbaseAttributeValueTag()
    {
        m_strObject = null;
        m_strAttribute = null;
        m_strLines = null;
        m_strSize = null;
        m_bReadonly = null;
        m_bRequired = null;
        m_strAttributeVA = null;
        m_bValidate = null;
        m_bShowObjectIdAsName = null;
        m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseAttributeValueNlsProp");
    }

    /**
     * Returns every attribute field to null, as the constructor leaves them, so a reused handler
     * carries no attribute from an earlier use.
     */
    public void release()
    {
        super.release();
        m_strObject = null;
        m_strAttribute = null;
        m_strLines = null;
        m_strSize = null;
        m_bReadonly = null;
        m_bRequired = null;
        m_strAttributeVA = null;
        m_bValidate = null;
        m_bShowObjectIdAsName = null;
    }

    public void setObject(String strValue)
    {
        m_strObject = strValue;
    }

    public void setDocbaseattributevalueassistance(String strValue)
    {
        m_strAttributeVA = strValue;
    }

    /**
     * When no name was given, the attribute name doubles as the control name: attribute "title"
     * gives name "title".
     */
    public void setAttribute(String strValue)
    {
        m_strAttribute = strValue;
        if(getName() == null)
            setName(strValue);
    }

    public void setLines(String strValue)
    {
        m_strLines = strValue;
    }

    public void setSize(String strValue)
    {
        m_strSize = strValue;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or null all give
     * false.
     */
    public void setReadonly(String strValue)
    {
        m_bReadonly = Boolean.valueOf(strValue);
    }

    public void setRequired(String strValue)
    {
        m_bRequired = Boolean.valueOf(strValue);
    }

    /**
     * Takes a primitive boolean, unlike the string setters, and wraps it so setControlProperties
     * can still tell set from unset.
     */
    public void setValidate(boolean bValidate)
    {
        m_bValidate = Boolean.valueOf(bValidate);
    }

    /**
     * Tells the base tag which control type to create for this tag; setControlProperties casts the
     * control back to DocbaseAttributeValue.
     */
    protected Class getControlClass()
    {
        return com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.class;
    }

    /**
     * As called from setControlProperties with this tag's own class, the check holds unless a
     * subclass overrides it.
     */
    protected boolean isDatafieldHandlerClass(Class controlClass)
    {
        return controlClass.equals(com.seldevia.web.formext.control.docbase.DocbaseAttributeValueTag.class);
    }

    public void setShowobjectidasname(String strValue)
    {
        m_bShowObjectIdAsName = Boolean.valueOf(strValue);
    }

    /**
     * Copies only the attributes that were set, so values already on the control are kept for any
     * attribute the tag omits.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)control;
        if(m_strObject != null)
            docbaseattributevalue.setObject(m_strObject);
        if(m_strLines != null)
            docbaseattributevalue.setLines(m_strLines);
        if(m_strSize != null)
            docbaseattributevalue.setSize(m_strSize);
        if(m_bReadonly != null)
            docbaseattributevalue.setReadonly(m_bReadonly.booleanValue());
        if(m_bRequired != null)
            docbaseattributevalue.setRequired(m_bRequired.booleanValue());
        if(m_strAttributeVA != null)
            docbaseattributevalue.setDocbaseattributevalueassistance(m_strAttributeVA);
        if(m_bValidate != null)
            docbaseattributevalue.setValidate(m_bValidate.booleanValue());
        // A datafield takes precedence over the attribute attribute; when both are set,
        // m_strAttribute is not copied.
        if(getDatafield() != null && isDatafieldHandlerClass(com.seldevia.web.formext.control.docbase.DocbaseAttributeValueTag.class))
        {
            // If the datafield cannot be resolved, the control's attribute becomes a warning text
            // naming the datafield.
            String strResolvedDatafield = resolveDatafield(getDatafield());
            if(strResolvedDatafield != null)
                docbaseattributevalue.setAttribute(strResolvedDatafield);
            else
                docbaseattributevalue.setAttribute("WARNING: Unable to bind field: " + getDatafield());
            // The control shows its row's attribute: the grid drops it with its row, so the next
            // page's row gets a control of its own attribute.
            docbaseattributevalue.setIsRemovable(true);
        } else
        if(m_strAttribute != null)
            docbaseattributevalue.setAttribute(m_strAttribute);
        if(m_bShowObjectIdAsName != null)
            docbaseattributevalue.setShowObjectIdAsName(m_bShowObjectIdAsName.booleanValue());
    }

    /**
     * Chooses the value to show, then picks repeating or single rendering; an attribute that does
     * not exist, or a control that is invisible or hidden, renders nothing but still reaches the
     * cleanup calls at the end.
     */
    protected void renderEnd(JspWriter jspwriter)
        throws IOException, JspTagException
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        // Turns on the control's value-assistance cache for this render; clearCacheValueAssistance
        // at the end turns it off again.
        docbaseattributevalue.setCacheValueAssistance();
        docbaseattributevalue.setToolTip(docbaseattributevalue.getAttributeLabel());
        // The object control is looked up by name on every render, so it must already be on the
        // form when this tag ends.
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
        if(docbaseobject == null)
            throw new WrapperRuntimeException("Failed to find associated docbaseobject control:" + docbaseattributevalue.getObject());
        // May rename r_content_size to r_full_content_size on both the tag and the control, so
        // every later use of the control's attribute sees the new name.
        String strAttributeToUse = substituteAttribute(docbaseattributevalue.getAttribute());
        IDocbaseAttributeValueFormatter idocbaseattributevalueformatter = docbaseobject.getAttributeValueFormatterInstance(strAttributeToUse);
        if(idocbaseattributevalueformatter != null && Trace.DOCBASEATTR)
            Trace.println("An IDocbaseAttributeValueFormatter instance is being used for the following attribute:  ", docbaseattributevalue.getAttribute());
        // A missing attribute is only traced; no markup is written for it.
        if(!docbaseattributevalue.isAttributeExists())
        {
            if(Trace.DOCBASEATTR)
                Trace.println("The following attribute doesn't exist: " + docbaseattributevalue.getAttribute());
        } else
        if(docbaseattributevalue.isVisible() && !docbaseattributevalue.isHidden())
        {
            renderPreprocessEventJavascript(jspwriter);
            boolean bReadOnly = docbaseattributevalue.isReadonly();
            boolean bRepeating = docbaseattributevalue.isRepeating();
            String strValue = null;
            boolean bTransientValue = false;
            // Editable input that has changed is shown as entered, run through the formatter when
            // one exists; the value counts as transient, so the repeating path below may re-ask
            // the formatter.
            if(!bReadOnly && docbaseattributevalue.hasValueChanged())
            {
                if(idocbaseattributevalueformatter != null)
                {
                    strValue = idocbaseattributevalueformatter.getAttributeDisplayValue(strAttributeToUse, docbaseobject);
                    if(strValue == null)
                    {
                        if(Trace.DOCBASEATTR)
                            Trace.println("IDocbaseAttributeValueFormatter.getAttributeDisplayValue() returned null, using default value for attribute ", docbaseattributevalue.getAttribute());
                        strValue = docbaseattributevalue.getAttributeValue();
                    }
                } else
                {
                    strValue = docbaseattributevalue.getAttributeValue();
                }
                bTransientValue = true;
            } else
            if(docbaseobject.isADocbaseObjectInstance())
            {
                // For a stored object, a value already held by the control wins; only a null value
                // triggers a lookup from the adapter, the formatter or the stored object.
                strValue = docbaseattributevalue.getValue();
                if(strValue == null)
                {
                    // An object adapter replaces the stored object as the value source; the
                    // formatter is used only when there is no adapter and the value assistance is
                    // not a complete list.
                    IObjectAdapter iobjectadapter = docbaseobject.getObjectAdapter();
                    if(iobjectadapter != null)
                        strValue = getValueFromObjectAdapter(iobjectadapter);
                    else
                    if(idocbaseattributevalueformatter != null && !docbaseattributevalue.hasCompleteList())
                    {
                        strValue = idocbaseattributevalueformatter.getAttributeDisplayValue(strAttributeToUse, docbaseobject);
                        if(strValue == null)
                        {
                            if(Trace.DOCBASEATTR)
                                Trace.println("IDocbaseAttributeValueFormatter.getAttributeDisplayValue() returned null, using default value for attribute ", docbaseattributevalue.getAttribute());
                            strValue = getValueFromDocbaseObject();
                        }
                    } else
                    {
                        strValue = getValueFromDocbaseObject();
                    }
                    // Saving the fetched value on the control means the next render takes the
                    // getValue() branch instead of fetching again.
                    docbaseattributevalue.setValue(strValue);
                    bTransientValue = true;
                }
            } else
            {
                // For a new object the control is marked dirty on each render, and a missing value
                // falls back to getDefaultValue().
                docbaseattributevalue.setDirty();
                strValue = docbaseattributevalue.getValue();
                if(strValue == null)
                    strValue = getDefaultValue();
            }
            // Editable repeating attributes are shown as one comma-joined string with an edit
            // link; read-only repeating attributes take the single-value path below.
            if(bRepeating && !bReadOnly)
            {
                // With a formatter, the formatter's text replaces the value, even when it returns
                // null; processValues then passes null through.
                if(bTransientValue && idocbaseattributevalueformatter != null && docbaseobject.isADocbaseObjectInstance())
                {
                    strValue = idocbaseattributevalueformatter.getAttributeDisplayValue(strAttributeToUse, docbaseobject);
                    if(strValue == null && Trace.DOCBASEATTR)
                        Trace.println("IDocbaseAttributeValueFormatter.getAttributeDisplayValue() returned null, using default value for attribute ", docbaseattributevalue.getAttribute());
                }
                // Splits on commas and maps each part through getDisplayValue: "a,b" becomes the
                // two display values joined by ", ".
                strValue = processValues(strValue, false);
                renderRepeatingAttribute(strValue, bReadOnly, jspwriter);
            } else
            {
                // hasCompleteList decides whether the dropdown is fixed or editable in
                // renderSingleAttribute, separately from hasValueAssistance.
                boolean bHasValueAssitance = docbaseattributevalue.hasCompleteList();
                String strDisplayValue = getFormattedValue(strValue, idocbaseattributevalueformatter);
                renderSingleAttribute(strDisplayValue, strValue, bReadOnly, bHasValueAssitance, jspwriter);
            }
        }
        // Runs after every branch above that does not throw, so each render starts without cached
        // value assistance.
        docbaseattributevalue.clearCacheValueAssistance();
        docbaseattributevalue.resetSuperValue();
    }

    /**
     * Builds the display text for a value: the formatter's text when it has one for a stored
     * object, else the control's getDisplayValue of the raw value.
     */
    protected String getFormattedValue(String strAttrValue, IDocbaseAttributeValueFormatter idocbaseattributevalueformatter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
        if(docbaseobject == null)
            throw new WrapperRuntimeException("Failed to find associated docbaseobject control:" + docbaseattributevalue.getObject());
        String strAttributeToUse = substituteAttribute(docbaseattributevalue.getAttribute());
        // For data type 3 the formatter is dropped unless the control is set to show object ids as
        // names, so those values go through getDisplayValue.
        if(idocbaseattributevalueformatter != null && docbaseattributevalue.getDataType() == 3 && !docbaseattributevalue.getShowObjectIdAsName())
            idocbaseattributevalueformatter = null;
        String strDisplayValue;
        if(idocbaseattributevalueformatter != null && docbaseobject.isADocbaseObjectInstance())
        {
            strDisplayValue = idocbaseattributevalueformatter.getAttributeDisplayValue(strAttributeToUse, docbaseobject);
            // A null from the formatter falls back to getDisplayValue, so the result is null only
            // if that also returns null.
            if(strDisplayValue == null)
            {
                if(Trace.DOCBASEATTR)
                    Trace.println("DocbaseAttributeValueTag.getFormattedValue() returned null, using default value for attribute ", docbaseattributevalue.getAttribute());
                strDisplayValue = docbaseattributevalue.getDisplayValue(strAttrValue);
            }
        } else
        {
            strDisplayValue = docbaseattributevalue.getDisplayValue(strAttrValue);
        }
        return strDisplayValue;
    }

    /**
     * Finds the form control registered under this control's "value" element name; renderLabel
     * hands it to the utility.
     */
    private Control getControlUnderneath()
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strName = docbaseattributevalue.getElementName("value");
        return getForm().getControl(strName);
    }

    /**
     * Builds the comma-joined default for a repeating attribute of a new object, and adds each
     * display value to the control's repeating list; the DocbaseObject control must exist on the
     * form.
     */
    private String getDefaultRepeatingValue()
    {
        String strAttributeValue = "";
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
        ITypedObjectDefaultValues itypedobjectdefaultvalues = docbaseobject.getPrepopulatedValues();
        String strAttribute = docbaseattributevalue.getAttribute();
        try
        {
            int iValueCount = 0;
            StringBuffer strbufValues = new StringBuffer(128);
            // Prepopulated values come first; with none, or no prepopulated object, the count
            // stays 0 and the preset and default expression are tried.
            if(itypedobjectdefaultvalues != null)
                iValueCount = itypedobjectdefaultvalues.getValueCount(strAttribute);
            if(iValueCount > 0)
            {
                for(int i = 0; i < iValueCount; i++)
                {
                    if(i > 0)
                        strbufValues.append(",").append(" ");
                    strAttributeValue = processValues(itypedobjectdefaultvalues.getRepeatingValue(strAttribute, i), true);
                    docbaseattributevalue.addRepeatingAttrValue(strAttributeValue);
                    strbufValues.append(strAttributeValue);
                }

            } else
            {
                // A preset counts only for an editable control and only when it holds exactly one
                // value; that value is appended raw, not through processValues, and not added to
                // the repeating list.
                AutoAttributesPresetItem autoattributespresetitem = docbaseobject.getAutoAttributesPresetItem();
                if(autoattributespresetitem != null && !docbaseattributevalue.isReadonly())
                {
                    AutoAttributeValue autoattributevalue = autoattributespresetitem.getAutoAttributeValue(strAttribute);
                    if(autoattributevalue != null && autoattributevalue.getAttributeValues().size() == 1)
                    {
                        strbufValues.append((String)autoattributevalue.getAttributeValues().get(0));
                        iValueCount = 1;
                    }
                }
                // The default expression is read only when neither source above produced text.
                if(strbufValues.length() == 0)
                {
                    IDfTypedObject idftypedobject = docbaseattributevalue.getDfTypedObject();
                    iValueCount = idftypedobject.getValueCount("default_expr_value");
                    for(int i = 0; i < iValueCount; i++)
                    {
                        if(i > 0)
                            strbufValues.append(",").append(" ");
                        strAttributeValue = processValues(idftypedobject.getRepeatingValue("default_expr_value", i).asString(), true);
                        docbaseattributevalue.addRepeatingAttrValue(strAttributeValue);
                        strbufValues.append(strAttributeValue);
                    }

                }
            }
            // With no values from any source, one entry made from the empty string is added, so
            // the repeating list is never left empty by this method.
            if(iValueCount == 0)
            {
                strAttributeValue = processValues(strAttributeValue, true);
                docbaseattributevalue.addRepeatingAttrValue(strAttributeValue);
                strbufValues.append(strAttributeValue);
            }
            strAttributeValue = strbufValues.toString();
        }
        catch(DfException dfexception)
        {
            // Server errors reach the page as an unchecked WrapperRuntimeException.
            throw new WrapperRuntimeException("Failed to get the default repeating attribute values", dfexception);
        }
        return strAttributeValue;
    }

    /**
     * Picks the default for a single-valued attribute of a new object: the first prepopulated
     * value, else a one-value preset on an editable control, else the first default expression
     * value.
     */
    protected String getDefaultSingleValue()
    {
        String strAttributeValue = "";
        try
        {
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
            DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
            ITypedObjectDefaultValues itypedobjectdefaultvalues = docbaseobject.getPrepopulatedValues();
            String strAttribute = docbaseattributevalue.getAttribute();
            if(itypedobjectdefaultvalues != null && itypedobjectdefaultvalues.getValueCount(strAttribute) > 0)
            {
                strAttributeValue = itypedobjectdefaultvalues.getRepeatingValue(strAttribute, 0);
            } else
            {
                AutoAttributesPresetItem autoattributespresetitem = docbaseobject.getAutoAttributesPresetItem();
                if(autoattributespresetitem != null && !docbaseattributevalue.isReadonly())
                {
                    AutoAttributeValue autoattributevalue = autoattributespresetitem.getAutoAttributeValue(strAttribute);
                    if(autoattributevalue != null && autoattributevalue.getAttributeValues().size() == 1)
                        strAttributeValue = (String)autoattributevalue.getAttributeValues().get(0);
                }
                // The default expression is also used when the preset yields an empty string, not
                // only when there is no preset.
                if(strAttributeValue == null || strAttributeValue.length() == 0)
                {
                    IDfTypedObject idftypedobject = docbaseattributevalue.getDfTypedObject();
                    strAttributeValue = idftypedobject.getRepeatingValue("default_expr_value", 0).asString();
                }
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to get the default single attribute value", dfexception);
        }
        return strAttributeValue;
    }

    /**
     * Returns "" for a stored object; defaults apply only to a new object.
     */
    private String getDefaultValue()
    {
        String strAttributeValue = "";
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
        if(!docbaseobject.isADocbaseObjectInstance())
            if(docbaseattributevalue.isRepeating())
            {
                strAttributeValue = getDefaultRepeatingValue();
                // The dependent-value cache gets the default before any time conversion, so for
                // data type 4 it holds the unconverted string.
                docbaseattributevalue.cacheDepValue(strAttributeValue);
            } else
            {
                strAttributeValue = getDefaultSingleValue();
                docbaseattributevalue.cacheDepValue(strAttributeValue);
                // For data type 4 the default string is parsed with the "mm/dd/yyyy hh:mi:ss"
                // pattern and shown in client time.
                if(docbaseattributevalue.getDataType() == 4)
                    strAttributeValue = com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.convertToClientTime((new DfTime(getDefaultSingleValue(), "mm/dd/yyyy hh:mi:ss")).getDate());
            }
        return strAttributeValue;
    }

    /**
     * Reads every value of the repeating attribute from the stored object, maps each through
     * getDisplayValue, adds it to the control's repeating list, and joins them with ", ".
     */
    private String getRepeatingValue(IDfPersistentObject idfpersistentobject)
    {
        String strAttributeValue = "";
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strAttribute = docbaseattributevalue.getAttribute();
        try
        {
            int iCount = idfpersistentobject.getValueCount(strAttribute);
            StringBuffer strbufValues = new StringBuffer(128);
            for(int j = 0; j < iCount; j++)
            {
                if(j > 0)
                {
                    strbufValues.append(",");
                    strbufValues.append(" ");
                }
                IDfValue idfvalue = idfpersistentobject.getRepeatingValue(strAttribute, j);
                // Values of data type 5 are read as doubles, so a stored 3 appears as "3.0".
                if(idfvalue.getDataType() == 5)
                    strAttributeValue = String.valueOf(idfvalue.asDouble());
                else
                    strAttributeValue = idfvalue.asString();
                strAttributeValue = processValues(strAttributeValue, true);
                docbaseattributevalue.addRepeatingAttrValue(strAttributeValue);
                strbufValues.append(strAttributeValue);
            }

            // Only a new object falls back to the default expression when the stored attribute
            // gave no text.
            if(strbufValues.length() == 0)
            {
                DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
                if(!docbaseobject.isADocbaseObjectInstance())
                {
                    IDfTypedObject idftypedobject = docbaseattributevalue.getDfTypedObject();
                    iCount = idftypedobject.getValueCount("default_expr_value");
                    for(int i = 0; i < iCount; i++)
                    {
                        strAttributeValue = processValues(idftypedobject.getRepeatingValue("default_expr_value", i).asString(), true);
                        docbaseattributevalue.addRepeatingAttrValue(strAttributeValue);
                        strbufValues.append(strAttributeValue);
                    }

                }
            }
            // Zero values from both sources adds one entry made from the empty string, keeping the
            // repeating list non-empty.
            if(iCount == 0)
            {
                strAttributeValue = processValues(strAttributeValue, true);
                docbaseattributevalue.addRepeatingAttrValue(strAttributeValue);
                strbufValues.append(strAttributeValue);
            }
            strAttributeValue = strbufValues.toString();
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to get the repeating value", dfexception);
        }
        return strAttributeValue;
    }

    /**
     * Reads one attribute value as text; r_full_content_size and data type 5 get numeric
     * formatting, and other types use getString.
     */
    private String getSingleValue(IDfPersistentObject idfpersistentobject, String strAttribute)
    {
        String strAttributeValue = "";
        try
        {
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
            if(R_FULL_CONTENT_SIZE.equalsIgnoreCase(strAttribute))
            {
                double dblValue = idfpersistentobject.getDouble(R_FULL_CONTENT_SIZE);
                // Above the double value of Long.MAX_VALUE, Math.round would clamp, so the size is
                // floored and printed as a double: 1.5E19 gives "1.5E19", while 2048.0 gives
                // "2048".
                if(dblValue > 9.2233720368547758E+018D)
                    strAttributeValue = Double.toString(Math.floor(dblValue));
                else
                    strAttributeValue = Long.toString(Math.round(dblValue));
            } else
            if(docbaseattributevalue.getDataType() == 5)
            {
                double dblValue = idfpersistentobject.getDouble(strAttribute);
                // The default-locale format, with grouping off and up to 10 decimals, prints
                // 1234567.25 as "1234567.25" in an English locale, with the locale's own decimal
                // mark elsewhere.
                NumberFormat numberformat = NumberFormat.getInstance();
                numberformat.setMaximumFractionDigits(10);
                numberformat.setGroupingUsed(false);
                strAttributeValue = numberformat.format(dblValue);
            } else
            {
                strAttributeValue = idfpersistentobject.getString(strAttribute);
            }
            // An empty value of a new object falls back to the first default expression value.
            if(strAttributeValue.length() == 0)
            {
                DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
                if(!docbaseobject.isADocbaseObjectInstance())
                {
                    IDfTypedObject idftypedobject = docbaseattributevalue.getDfTypedObject();
                    strAttributeValue = idftypedobject.getRepeatingString("default_expr_value", 0);
                }
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to get attribute value", dfexception);
        }
        return strAttributeValue;
    }

    /**
     * Reads every time value, converts each to client time and joins them with ", "; when bRpt is
     * true, each converted value also goes into the control's repeating list.
     */
    private String getTimeValue(IDfPersistentObject idfpersistentobject, String strAttribute, boolean bRpt)
    {
        String strAttributeValue = "";
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        try
        {
            int iCount = idfpersistentobject.getValueCount(strAttribute);
            StringBuffer strbufValues = new StringBuffer();
            for(int i = 0; i < iCount; i++)
            {
                if(i > 0)
                {
                    strbufValues.append(",");
                    strbufValues.append(" ");
                }
                IDfTime idftime = idfpersistentobject.getRepeatingTime(strAttribute, i);
                // A null time adds no text for that index.
                if(idftime != null)
                {
                    String strTime = com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.convertToClientTime(idftime.getDate());
                    // If client-time conversion gives nothing, the attribute's default string is
                    // parsed with the "mm/dd/yyyy hh:mi:ss" pattern and converted instead.
                    if(strTime == null || strTime.length() == 0)
                        strTime = com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.convertToClientTime((new DfTime(getDefaultSingleValue(), "mm/dd/yyyy hh:mi:ss")).getDate());
                    strbufValues.append(strTime);
                    if(bRpt)
                        docbaseattributevalue.addRepeatingAttrValue(strTime);
                }
            }

            // A new object with no stored times shows the default expression's times instead.
            if(strbufValues.length() == 0)
            {
                DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
                if(!docbaseobject.isADocbaseObjectInstance())
                {
                    IDfTypedObject idftypedobject = docbaseattributevalue.getDfTypedObject();
                    iCount = idftypedobject.getValueCount("default_expr_value");
                    IDfTime idftime = null;
                    for(int i = 0; i < iCount; i++)
                    {
                        idftime = idftypedobject.getRepeatingTime("default_expr_value", i);
                        if(idftime != null)
                        {
                            String strTime = com.seldevia.web.formext.control.docbase.DocbaseAttributeValue.convertToClientTime(idftime.getDate());
                            strbufValues.append(strTime);
                            if(bRpt)
                                docbaseattributevalue.addRepeatingAttrValue(strTime);
                        }
                    }

                }
            }
            strAttributeValue += strbufValues.toString();
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to get attribute value", dfexception);
        }
        return strAttributeValue;
    }

    /**
     * Dispatches on type: data type 4 goes to getTimeValue whether or not it repeats, other
     * repeating attributes to getRepeatingValue, and the rest to getSingleValue; the result is
     * never null.
     */
    protected String getValueFromDocbaseObject()
    {
        String strAttributeValue = null;
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strAttribute = docbaseattributevalue.getAttribute();
        boolean bRpt = docbaseattributevalue.isRepeating();
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
        IDfPersistentObject idfpersistentobject = null;
        try
        {
            idfpersistentobject = docbaseobject.getDfObject();
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to get attribute value", dfexception);
        }
        // A DocbaseObject with no persistent object yields "".
        if(idfpersistentobject != null)
        {
            if(docbaseattributevalue.getDataType() == 4)
                strAttributeValue = getTimeValue(idfpersistentobject, strAttribute, bRpt);
            else
            if(bRpt)
                strAttributeValue = getRepeatingValue(idfpersistentobject);
            else
                strAttributeValue = getSingleValue(idfpersistentobject, strAttribute);
        }
        if(strAttributeValue == null)
            strAttributeValue = "";
        return strAttributeValue;
    }

    /**
     * Localized text used both as the edit link's label and as the start of its image title.
     */
    protected String getLinkCaption()
    {
        return m_nlsResourceClass.getString("MSG_EDIT", com.seldevia.web.common.LocaleService.getLocale());
    }

    /**
     * Joins the adapter's values for the attribute with ", ", mapping each through getDisplayValue
     * and adding it to the repeating list; a null list gives "", and every element must be a
     * String.
     */
    private String getValueFromObjectAdapter(IObjectAdapter iobjectadapter)
    {
        String strAttributeValue = null;
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        List list = iobjectadapter.getAttributeValue(docbaseattributevalue.getAttribute());
        if(list == null)
        {
            strAttributeValue = "";
        } else
        {
            StringBuffer strbufValues = new StringBuffer(128);
            for(int i = 0; i < list.size(); i++)
            {
                if(i != 0)
                {
                    strbufValues.append(",");
                    strbufValues.append(" ");
                }
                String strValue = processValues((String)list.get(i), true);
                strbufValues.append(strValue);
                docbaseattributevalue.addRepeatingAttrValue(strValue);
            }

            strAttributeValue = strbufValues.toString();
        }
        return strAttributeValue;
    }

    /**
     * With bSingle false the value is split on commas, each part trimmed and mapped through
     * getDisplayValue, then rejoined with ", ": "a, b ,c" becomes three parts.
     */
    private String processValues(String strValue, boolean bSingle)
    {
        String strDisplayValue = null;
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        StringBuffer strbufValues = new StringBuffer(128);
        int i = 0;
        if(strValue != null)
            if(!bSingle)
            {
                // StringTokenizer skips empty parts, so "a,,b" gives only two display values.
                for(StringTokenizer stringtokenizer = new StringTokenizer(strValue, ","); stringtokenizer.hasMoreTokens();)
                {
                    if(i > 0)
                    {
                        strbufValues.append(",");
                        strbufValues.append(" ");
                    }
                    strbufValues.append(docbaseattributevalue.getDisplayValue(stringtokenizer.nextToken().trim()));
                    i++;
                }

                strDisplayValue = strbufValues.toString();
            } else
            {
                // With bSingle true the whole string is mapped as one value, commas included; a
                // null input returns null in both modes.
                strDisplayValue = docbaseattributevalue.getDisplayValue(strValue);
            }
        return strDisplayValue;
    }

    /**
     * Renders a check box whose unchecked value is "false", and wires the preprocessEvent and
     * onHandleChangedValues handlers that value-assistance dependencies use.
     */
    private void renderCheckBox(String strValue, JspWriter jspwriter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strName = docbaseattributevalue.getElementName("value");
        String strId = getId();
        String strTooltip = docbaseattributevalue.getToolTip();
        String strCssclass = docbaseattributevalue.getCssClass();
        String strStyle = docbaseattributevalue.getCssStyle();
        boolean enabled = docbaseattributevalue.isEnabled();
        String strDeselectValue = "false";
        String strAttribute = docbaseattributevalue.getAttribute();
        IDfProperties properties = docbaseattributevalue.getVaDependenciesProperties();
        DocbaseAttributeValueUtility.renderCheckBox(jspwriter, pageContext, this, strName, strId, strTooltip, strCssclass, strStyle, strValue, strDeselectValue, enabled, strAttribute, properties, "preprocessEvent", docbaseattributevalue, "onHandleChangedValues");
    }

    /**
     * Delegates to the utility with the control's name, styling, size and dependency properties.
     */
    private void renderDateTime(String strValue, JspWriter jspwriter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strName = docbaseattributevalue.getElementName("value");
        String strId = getId();
        String strTooltip = docbaseattributevalue.getToolTip();
        String strCssclass = docbaseattributevalue.getCssClass();
        String strSize = docbaseattributevalue.getSize();
        String strStyle = docbaseattributevalue.getCssStyle();
        boolean enabled = docbaseattributevalue.isEnabled();
        String strAttribute = docbaseattributevalue.getAttribute();
        IDfProperties properties = docbaseattributevalue.getVaDependenciesProperties();
        DocbaseAttributeValueUtility.renderDateTimeControl(jspwriter, pageContext, this, strName, strId, strTooltip, strCssclass, strStyle, strSize, strValue, enabled, strAttribute, properties);
    }

    /**
     * Creates and runs a DocbaseAttributeValidatorTag in place, only for an editable control with
     * validation on; read-only calls render nothing.
     */
    private void renderDocbaseAttributeValidator(boolean bReadOnly)
        throws JspTagException
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        DocbaseAttributeValidatorTag dasvTag = null;
        if(!bReadOnly && docbaseattributevalue.isValidate())
        {
            dasvTag = new DocbaseAttributeValidatorTag();
            dasvTag.setParent(this);
            // The validator takes this control's name and validates this control.
            dasvTag.setName(docbaseattributevalue.getName());
            dasvTag.setPageContext(pageContext);
            BaseValidator basevalidator = (BaseValidator)dasvTag.getControl();
            basevalidator.setControlToValidate(docbaseattributevalue);
            // With an id, the validator's id becomes the id plus "_validator": "title" gives
            // "title_validator".
            if(getId() != null)
            {
                StringBuffer strbufId = new StringBuffer(128);
                strbufId.append(getId()).append("_validator");
                dasvTag.setId(strbufId.toString());
            }
            // Running both tag phases here writes the validator's markup right after the field.
            dasvTag.doStartTag();
            dasvTag.doEndTag();
        }
    }

    /**
     * Renders a read-only label; bLink is passed through to the utility with the control found
     * under the "value" element name.
     */
    private void renderLabel(String strValue, boolean bLink)
    {
        Control control = getControlUnderneath();
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strName = docbaseattributevalue.getElementName("value");
        String strId = getId();
        String strCssclass = docbaseattributevalue.getCssClass();
        String strStyle = docbaseattributevalue.getCssStyle();
        String strSize = docbaseattributevalue.getSize();
        DocbaseAttributeValueUtility.renderLabel(pageContext, this, strName, strId, strCssclass, strStyle, strSize, strValue, bLink, control);
    }

    /**
     * With bAddSpacer false only a plain label is written; with true it writes the edit link, a
     * spacer, the label, the validator, and stores the formatted value and value-assistance list
     * on the control.
     */
    private void renderLabelAndLink(String strDisplayValue, boolean bHasValueAssistance, boolean bAddSpacer, JspWriter jspwriter)
    {
        if(!bAddSpacer)
            renderLabel(strDisplayValue, false);
        else
            try
            {
                renderLink(jspwriter);
                jspwriter.print("<span class='defaultcolumnspacer'>&nbsp;</span>");
                renderLabel(strDisplayValue, true);
                // Called with false, so the validator renders here whenever the control has
                // validation on.
                renderDocbaseAttributeValidator(false);
                Vector vAttrAssistanceValues = null;
                DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
                // The value-assistance display values are gathered only when the caller says the
                // attribute has value assistance; otherwise the stored list is null.
                if(bHasValueAssistance)
                    vAttrAssistanceValues = DocbaseAttributeValueUtility.getValueAssistanceDisplayValues(docbaseattributevalue);
                // For data type 4, each value-assistance entry is passed through formatDateTime
                // before being stored.
                if(docbaseattributevalue.getDataType() == 4 && vAttrAssistanceValues != null)
                {
                    Vector vConvertedValue = convertValuesToMediumDateFormat(vAttrAssistanceValues);
                    docbaseattributevalue.setFormattedValue(strDisplayValue);
                    docbaseattributevalue.setFormattedVAValues(vConvertedValue);
                } else
                {
                    docbaseattributevalue.setFormattedValue(strDisplayValue);
                    docbaseattributevalue.setFormattedVAValues(vAttrAssistanceValues);
                }
            }
            catch(JspTagException jspexception)
            {
                throw new WrapperRuntimeException(jspexception);
            }
            catch(IOException ioexception)
            {
                throw new WrapperRuntimeException(ioexception);
            }
    }

    /**
     * Writes the edit link, styled "miniButton", whose onClickEdit event carries the attribute,
     * its dependency properties and the modal popup settings.
     */
    private void renderLink(JspWriter jspwriter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        // The link id is the prefix plus the attribute name: attribute "title" gives
        // "editattributelink_title".
        String strId = "editattributelink_" + docbaseattributevalue.getAttribute();
        String strEditText = getLinkCaption();
        String strImageTitle = strEditText + " " + docbaseattributevalue.getAttributeLabel();
        String strAttribute = docbaseattributevalue.getAttribute();
        IDfProperties properties = docbaseattributevalue.getVaDependenciesProperties();
        String useModalPopup = docbaseattributevalue.getUseModalPopup();
        String modalPopupWinSize = docbaseattributevalue.getModalPopupWindowSize();
        String refeshParentWindow = docbaseattributevalue.getRefreshParentWindow();
        DocbaseAttributeValueUtility.renderLink(jspwriter, pageContext, this, strId, strImageTitle, "miniButton", null, strEditText, true, strAttribute, properties, docbaseattributevalue, "onClickEdit", useModalPopup, modalPopupWinSize, refeshParentWindow);
    }

    /**
     * Writes the script that ties the top form's element name to preprocessEvent and
     * onHandleChangedValues; renderEnd calls it before any field is rendered.
     */
    private void renderPreprocessEventJavascript(JspWriter jspwriter)
    {
        DocbaseAttributeValueUtility.renderPreprocessEventJavascript(jspwriter, getForm().getTopForm().getElementName(), "preprocessEvent", "onHandleChangedValues");
    }

    /**
     * Read-only repeating values render as a label only, since the validator call with true writes
     * nothing; editable ones get the edit link, label and validator. Control state is saved in
     * both cases.
     */
    protected void renderRepeatingAttribute(String strDisplayValue, boolean bReadOnly, JspWriter jspwriter)
    {
        try
        {
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
            if(bReadOnly)
            {
                renderLabel(strDisplayValue, true);
                renderDocbaseAttributeValidator(bReadOnly);
            } else
            {
                renderLabelAndLink(strDisplayValue, docbaseattributevalue.hasValueAssistance(), true, jspwriter);
            }
            docbaseattributevalue.setControlState();
        }
        catch(JspTagException jspexception)
        {
            throw new WrapperRuntimeException(jspexception);
        }
    }

    /**
     * Editable attributes without value assistance get a widget chosen by data type; those with
     * value assistance get a dropdown or an edit link. Control state is saved on each path except
     * plain widgets without value assistance.
     */
    protected void renderSingleAttribute(String strDisplayValue, String strAttrValue, boolean bReadOnly, boolean bHasValueAssitance, JspWriter jspwriter)
        throws IOException, JspTagException
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        int dataType = docbaseattributevalue.getDataType();
        if(bReadOnly)
        {
            renderLabel(strDisplayValue, true);
            docbaseattributevalue.setControlState();
        } else
        {
            // bHasValueAssistance is any value assistance, while the parameter bHasValueAssitance
            // means that assistance is a complete list; both are used below.
            boolean bHasValueAssistance = docbaseattributevalue.hasValueAssistance();
            if(!bHasValueAssistance)
            {
                // Data type 0 renders a check box and data type 4 a date-time field; any other
                // type uses the edit component's link when one is configured, else a text box or
                // area.
                if(dataType == 0)
                    renderCheckBox(strAttrValue, jspwriter);
                else
                if(dataType == 4)
                    renderDateTime(strAttrValue, jspwriter);
                else
                if(docbaseattributevalue.getConfiguredEditComponent() != null)
                {
                    docbaseattributevalue.setControlState();
                    renderLabelAndLink(strDisplayValue, bHasValueAssistance, true, jspwriter);
                } else
                {
                    renderTextBoxOrTextArea(strDisplayValue, jspwriter);
                }
                renderDocbaseAttributeValidator(bReadOnly);
            } else
            {
                StringBuffer strbufValues = new StringBuffer();
                // A complete list, or any type but 4 without an edit component, gets a visible
                // dropdown, editable only when the list is incomplete; otherwise an edit link is
                // shown.
                if(bHasValueAssitance || dataType != 4 && docbaseattributevalue.getConfiguredEditComponent() == null)
                {
                    renderVAControls(strAttrValue, strbufValues, !bHasValueAssitance, true, jspwriter);
                    String strValue = strbufValues.toString();
                    // If rendering changed the dropdown's value, such as clearing a required value
                    // not in the list, the label text is rebuilt from the new value.
                    if(!strValue.equals(strAttrValue))
                    {
                        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
                        if(docbaseobject == null)
                            throw new WrapperRuntimeException("Failed to find associated docbaseobject control:" + docbaseattributevalue.getObject());
                        strDisplayValue = getFormattedValue(strValue, docbaseobject.getAttributeValueFormatterInstance(substituteAttribute(docbaseattributevalue.getAttribute())));
                    }
                    // bAddSpacer false makes this a plain label under the dropdown, with no link.
                    renderLabelAndLink(strDisplayValue, bHasValueAssistance, false, jspwriter);
                    renderDocbaseAttributeValidator(bReadOnly);
                } else
                {
                    renderLabelAndLink(strDisplayValue, bHasValueAssistance, true, jspwriter);
                    // With bVisible false, the dropdown control is only marked invisible; no
                    // options or markup are written.
                    renderVAControls(strAttrValue, strbufValues, false, false, jspwriter);
                }
                docbaseattributevalue.setControlState();
            }
        }
    }

    /**
     * Writes the client-side events for the named element from the attribute's dependency
     * properties.
     */
    private void renderSetEvents(String strElementName, IDfProperties properties, JspWriter jspwriter)
    {
        DocbaseAttributeValueUtility.renderSetEvents(jspwriter, strElementName, ((DocbaseAttributeValue)getControl()).getAttribute(), properties, false);
    }

    /**
     * Renders a multi-line text area using the control's lines and size.
     */
    private void renderTextArea(String strDisplayValue, JspWriter jspwriter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strName = docbaseattributevalue.getElementName("value");
        String strId = getId();
        String strTooltip = docbaseattributevalue.getToolTip();
        String strCssclass = docbaseattributevalue.getCssClass();
        String strStyle = docbaseattributevalue.getCssStyle();
        String strLines = docbaseattributevalue.getLines();
        String strSize = docbaseattributevalue.getSize();
        boolean enabled = docbaseattributevalue.isEnabled();
        String strAttribute = docbaseattributevalue.getAttribute();
        IDfProperties properties = docbaseattributevalue.getVaDependenciesProperties();
        DocbaseAttributeValueUtility.renderTextArea(jspwriter, pageContext, this, strName, strId, strTooltip, strCssclass, strStyle, strLines, strSize, strDisplayValue, enabled, strAttribute, properties);
    }

    /**
     * Renders a single-line text box using the control's size.
     */
    private void renderTextBox(String strDisplayValue, JspWriter jspwriter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strId = getId();
        String strName = docbaseattributevalue.getElementName("value");
        String strTooltip = docbaseattributevalue.getToolTip();
        String strCssclass = docbaseattributevalue.getCssClass();
        String strStyle = docbaseattributevalue.getCssStyle();
        String strSize = docbaseattributevalue.getSize();
        boolean enabled = docbaseattributevalue.isEnabled();
        String strAttribute = docbaseattributevalue.getAttribute();
        IDfProperties properties = docbaseattributevalue.getVaDependenciesProperties();
        DocbaseAttributeValueUtility.renderTextBox(jspwriter, pageContext, this, strName, strId, strTooltip, strCssclass, strStyle, strSize, strDisplayValue, enabled, strAttribute, properties);
    }

    /**
     * Chooses a text area only when lines parses to a number above 1: "3" gives an area, while
     * "1", null or "abc" give a box.
     */
    private void renderTextBoxOrTextArea(String strDisplayValue, JspWriter jspwriter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strLines = docbaseattributevalue.getLines();
        boolean bIsSingleLine = true;
        try
        {
            if(strLines != null && Integer.parseInt(strLines) > 1)
                bIsSingleLine = false;
        }
        catch(NumberFormatException numberformatexception) { }
        if(bIsSingleLine)
            renderTextBox(strDisplayValue, jspwriter);
        else
            renderTextArea(strDisplayValue, jspwriter);
    }

    /**
     * Builds a DropDownListTag under the "vavalue" element name, renders it with its options, and
     * appends the dropdown's value after rendering to strbufValueToReturn.
     */
    private void renderVAControls(String strAttrValue, StringBuffer strbufValueToReturn, boolean bEditable, boolean bVisible, JspWriter jspwriter)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        String strCssClass = docbaseattributevalue.getCssClass();
        String strStyle = docbaseattributevalue.getCssStyle();
        DropDownListTag dropdownlisttag = new DropDownListTag();
        dropdownlisttag.setPageContext(pageContext);
        dropdownlisttag.setParent(this);
        if(strCssClass != null)
            dropdownlisttag.setCssclass(strCssClass);
        if(strStyle != null)
            dropdownlisttag.setStyle(strStyle);
        dropdownlisttag.setId(getId());
        dropdownlisttag.setTooltip(docbaseattributevalue.getToolTip());
        dropdownlisttag.setName(docbaseattributevalue.getElementName("vavalue"));
        try
        {
            com.seldevia.web.form.control.DropDownList dropdownlist = (com.seldevia.web.form.control.DropDownList)dropdownlisttag.getControl();
            if(docbaseattributevalue.isEnabled())
                dropdownlist.setEnabled(true);
            else
                dropdownlist.setEnabled(false);
            // An invisible dropdown is left unrendered, and strbufValueToReturn stays empty.
            if(!bVisible)
            {
                dropdownlist.setVisible(false);
            } else
            {
                if(bEditable)
                {
                    // An editable dropdown is 8 pixels per character, capped at 256: size 20 gives
                    // 160, and size 40 gives 256.
                    int hlSize = 256;
                    dropdownlist.setEditable(true);
                    // Clearing the size first makes getSize() supply whatever the control uses
                    // when no size is set, which must parse as an integer.
                    docbaseattributevalue.setSize(null);
                    int size = Integer.parseInt(docbaseattributevalue.getSize());
                    if(size * 8 > hlSize)
                        dropdownlist.setWidth(Integer.toString(hlSize));
                    else
                        dropdownlist.setWidth(Integer.toString(size * 8));
                    dropdownlist.setAutoCompleteId("DBAttr_" + docbaseattributevalue.getAttribute());
                }
                // The dropdown is reset on every render: its options and contained controls are
                // cleared and its value is set to the attribute value before the options are
                // added.
                dropdownlist.setIsRemovable(false);
                dropdownlist.setVisible(true);
                dropdownlist.setMutable(true);
                dropdownlist.clearOptions();
                dropdownlist.removeContainedControls();
                dropdownlist.setValue(strAttrValue);
                dropdownlist.setRunAtClient(true);
                // During rendering, onselect runs preprocessEvent in the browser with the dropdown
                // and handler names as arguments; after rendering, the handler is switched back to
                // onHandleChangedValues on this control for the server side.
                dropdownlist.setEventHandler("onselect", "preprocessEvent", null);
                dropdownlisttag.addEventArg("controlName", dropdownlist.getElementName());
                dropdownlisttag.addEventArg("handlerName", docbaseattributevalue.getElementName());
                renderSetEvents(dropdownlist.getElementName(), docbaseattributevalue.getVaDependenciesProperties(), jspwriter);
                // Records which element shows this attribute, with its dependencies, in
                // DocbaseAttributeCache for dependent lists.
                DocbaseAttributeCache.updateAttributeAndDependentList(docbaseattributevalue.getAttribute(), dropdownlist.getElementName(), docbaseattributevalue.getVaDependenciesProperties());
                dropdownlisttag.doStartTag();
                renderVAOptions(dropdownlisttag);
                dropdownlisttag.doEndTag();
                dropdownlist.setRunAtClient(false);
                dropdownlist.setEventHandler("onselect", "onHandleChangedValues", docbaseattributevalue);
                // The value is read after the options are rendered, because renderVAOptions may
                // replace or clear it.
                strbufValueToReturn.append(dropdownlist.getValue());
            }
        }
        catch(JspTagException jspexception)
        {
            throw new WrapperRuntimeException(jspexception);
        }
    }

    /**
     * Adds the option tags to the dropdown, from a named DocbaseAttributeValueAssistance control
     * or from the attribute's or object's value assistance; synchronized locks only this tag
     * instance.
     */
    private synchronized void renderVAOptions(DropDownListTag dropdownlisttag)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        try
        {
            boolean bHasValueAssistance = docbaseattributevalue.hasValueAssistance();
            boolean bRequired = docbaseattributevalue.isRequired();
            if(bHasValueAssistance)
            {
                // An optional attribute gets a blank first option under index 0, so real options
                // are numbered from 1.
                if(!bRequired)
                {
                    com.seldevia.web.form.control.OptionTag optionTag = new com.seldevia.web.form.control.OptionTag();
                    optionTag.setPageContext(pageContext);
                    optionTag.setName(docbaseattributevalue.getElementName("value") + 0);
                    optionTag.setValue("");
                    optionTag.setLabel("");
                    optionTag.setParent(dropdownlisttag);
                    optionTag.doStartTag();
                    optionTag.doEndTag();
                }
                com.seldevia.web.form.control.DropDownList dropdownlist = (com.seldevia.web.form.control.DropDownList)dropdownlisttag.getControl();
                // A required attribute forces a selection; an optional one may stay blank.
                dropdownlist.setForceSelection(bRequired);
                if(docbaseattributevalue.useDocbaseAttributeValueAssistance())
                {
                    String strAVAReference = docbaseattributevalue.getDocbaseattributevalueassistance();
                    // The value-assistance control is found by name on the form; its values supply
                    // both stored values and labels, and each label-to-value pair is added to the
                    // control's map.
                    DocbaseAttributeValueAssistance docbaseattributevalueassistance = (DocbaseAttributeValueAssistance)getForm().getControl(strAVAReference);
                    List list = docbaseattributevalueassistance.getValues();
                    boolean bFound = false;
                    String strSelectedValue = dropdownlist.getValue();
                    if(list != null)
                    {
                        for(int i = 0; i < list.size(); i++)
                        {
                            DocbaseAttributeValueAssistanceValue dfvalue = (DocbaseAttributeValueAssistanceValue)list.get(i);
                            String strStoredValue = dfvalue.getValue();
                            if(!bFound && strSelectedValue != null && strSelectedValue.equals(strStoredValue))
                                bFound = true;
                            if(!bRequired && i == 0)
                                setDropdownListDefaultVaValue(dropdownlist, strStoredValue, bRequired);
                            String strDisplayValue = dfvalue.getLabel();
                            renderVAOptionsHelper(dropdownlisttag, strStoredValue, strDisplayValue, i + 1);
                            docbaseattributevalue.addDocbaseAttributeValueAssistanceToMap(strDisplayValue, strStoredValue);
                        }

                        // A required attribute whose current value is not in the list is cleared
                        // and marked dirty, so the user must pick again.
                        if(bRequired && !bFound && strSelectedValue != null)
                        {
                            dropdownlist.setValue("");
                            docbaseattributevalue.setDirty();
                        }
                    }
                } else
                {
                    // The attribute's own value assistance is used first, then the object's; the
                    // one found is stored back on the control.
                    IDfValueAssistance idfvalueassistance = docbaseattributevalue.getValueAssistance();
                    if(idfvalueassistance == null)
                        idfvalueassistance = docbaseattributevalue.getObjectValueAssistance();
                    if(idfvalueassistance != null)
                    {
                        docbaseattributevalue.setValueAssistance(idfvalueassistance);
                        IDfList idflistActualValues = idfvalueassistance.getActualValues();
                        IDfList idflistDisplayValues = idfvalueassistance.getDisplayValues();
                        // With tracing on, each display value is logged with its index before the
                        // options are built.
                        if(Trace.DOCBASEATTR)
                        {
                            int iCount = idflistDisplayValues.getCount();
                            Trace.println(docbaseattributevalue.getAttribute());
                            Trace.println("DocbaseAttrValueTag::RenderVAOptions()");
                            for(int j = 0; j < iCount; j++)
                            {
                                String displayValue = idflistDisplayValues.getString(j);
                                Trace.println("\tdisplay(" + j + "): " + displayValue);
                            }

                        }
                        int iCount = idflistActualValues.getCount();
                        IDfList rawVaList = new DfList(2);
                        for(int i = 0; i < iCount; i++)
                        {
                            String strActual = idflistActualValues.getString(i);
                            String strDisplay = idflistDisplayValues.getString(i);
                            // For data type 4 each actual value is reformatted, and the label
                            // becomes the reformatted value too.
                            if(docbaseattributevalue.getDataType() == 4 && strActual != null)
                            {
                                strActual = formatDateTime(strActual);
                                strDisplay = strActual;
                            }
                            // rawVaList keeps the actual values as rendered, so the membership
                            // test below compares against the reformatted dates.
                            rawVaList.appendString(strActual);
                            renderVAOptionsHelper(dropdownlisttag, strActual, strDisplay, i + 1);
                        }

                        if(!bRequired && iCount > 0)
                            setDropdownListDefaultVaValue(dropdownlist, idflistActualValues.getString(0), bRequired);
                        String strCurrentValue = dropdownlist.getValue();
                        // Only a non-editable, required dropdown clears a value missing from the
                        // list; an editable one keeps free text.
                        if(!dropdownlist.isEditable() && bRequired && strCurrentValue != null && rawVaList.findStringIndex(strCurrentValue) < 0)
                        {
                            dropdownlist.setValue("");
                            docbaseattributevalue.setDirty();
                        }
                    }
                }
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
        catch(JspTagException jspexception)
        {
            throw new WrapperRuntimeException(jspexception);
        }
    }

    /**
     * Adds one option whose name is the "value" element name plus the index: index 2 gives that
     * name followed by "2".
     */
    private void renderVAOptionsHelper(DropDownListTag dropdownlisttag, String strActualValue, String strDisplayValue, int iValueIndex)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        try
        {
            com.seldevia.web.form.control.OptionTag optiontag2 = new com.seldevia.web.form.control.OptionTag();
            optiontag2.setPageContext(pageContext);
            optiontag2.setName(docbaseattributevalue.getElementName("value") + iValueIndex);
            optiontag2.setValue(strActualValue);
            optiontag2.setLabel(strDisplayValue);
            optiontag2.setParent(dropdownlisttag);
            optiontag2.doStartTag();
            optiontag2.doEndTag();
        }
        catch(JspTagException jspexception)
        {
            throw new WrapperRuntimeException(jspexception);
        }
    }

    /**
     * Applies only to a required dropdown whose value is null or empty: it sets strValue, calls
     * the control's onHandleChangedValues as if the user had chosen it, then marks the control
     * dirty.
     */
    private void setDropdownListDefaultVaValue(com.seldevia.web.form.control.DropDownList dropdownlist, String strValue, boolean bRequired)
    {
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        if(bRequired)
        {
            String strCurVal = dropdownlist.getValue();
            if(strCurVal == null || strCurVal.equals(""))
            {
                dropdownlist.setValue(strValue);
                docbaseattributevalue.onHandleChangedValues(dropdownlist, null);
                docbaseattributevalue.setDirty();
            }
        }
    }

    /**
     * Renames r_content_size, in any letter case, to r_full_content_size when
     * ServerUtil.compareDocbaseVersion(5, 1) is true; other names come back unchanged.
     */
    private String substituteAttribute(String strAttribute)
    {
        String strAttributeToUse = strAttribute;
        if("r_content_size".equalsIgnoreCase(strAttribute) && ServerUtil.compareDocbaseVersion(5, 1))
        {
            strAttributeToUse = "r_full_content_size";
            // Both the tag and the control take the new name, so a second call already receives
            // r_full_content_size and changes nothing.
            setAttribute(strAttributeToUse);
            DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
            docbaseattributevalue.setAttribute(strAttributeToUse);
        }
        return strAttributeToUse;
    }

    /**
     * Parses a date string with DateUtil.getDateTimeFormat(2, 2) and returns it in
     * DateTime.toValue form; null returns null.
     */
    private String formatDateTime(String strValue)
    {
        if(strValue == null)
            return null;
        try
        {
            DateFormat df = com.seldevia.web.util.DateUtil.getDateTimeFormat(2, 2);
            IDfTime dftime = new DfTime(strValue, df);
            strValue = com.seldevia.web.form.control.DateTime.toValue(dftime.getDate());
        }
        catch(Exception exp)
        {
            // A value that cannot be parsed is returned as given; it is logged only when tracing
            // is on.
            if(Trace.DOCBASEATTR)
                Trace.error("Error occured while formating date. Date Value : " + strValue, exp);
        }
        return strValue;
    }

    /**
     * Applies formatDateTime to each element in order, so unparsable entries stay as they were;
     * the elements must be Strings, and a null vector returns null.
     */
    private Vector convertValuesToMediumDateFormat(Vector vMain)
    {
        if(vMain == null)
        {
            if(Trace.DOCBASEATTR)
                Trace.println("Null Vector passed in convertValuesToMediumFormat Method. Returning null.");
            return null;
        }
        Vector vConverted = new Vector();
        for(int i = 0; i < vMain.size(); i++)
        {
            String temp = (String)vMain.get(i);
            temp = formatDateTime(temp);
            vConverted.add(temp);
        }

        return vConverted;
    }
}
