/*
 * Checks the attribute values edited on a form for one DocbaseObject control by gathering them
 * into an IDfProperties and passing it to that object's DfValidator. doValidate walks the form
 * three times with visitors keyed by the object's name. The first walk collects proxy values,
 * falling back to non-attribute-list properties. The second finds dirty attribute values, and two
 * passes over them follow: the first reads each value control by its type, and the second reads
 * visible value-assistance drop-downs, replacing any entry the first pass wrote. A DfException
 * from validation becomes the error message through DocbaseObjectValidatorUtility, which calls
 * back into getAttributeLabel to name attributes.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeCache;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeProxyVisitor;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.FindDirtyAttributeValue;
import com.seldevia.web.formext.control.docbase.FindNonAttributeListProperties;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DocbaseObjectValidator extends BaseValidator
{

  /**
   * The header starts null, so the summary has no header line unless the tag sets one; the bundle
   * supplies the localized texts used when formatting validation errors.
   */
  public DocbaseObjectValidator()
  {
    m_strHeaderText = null;
    m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");
  }

  public final String getHeader()
  {
    return m_strHeaderText;
  }

  public final void setHeader(String header)
  {
    m_strHeaderText = header;
  }

  /**
   * Returns false only when a DfException escapes, either from validateAll (with an error message
   * set) or from the collecting steps (with none set); an empty form with nothing dirty is valid.
   */
  protected boolean doValidate()
  {
    if(Trace.DOCBASEATTR)
      Trace.println("DocbaseObjectValidator::doValidate()");
    boolean isValid = true;
    boolean hasDirtyValues = false;
    // The cast requires the validated control to be a DocbaseObject; any other control throws
    // ClassCastException here.
    DocbaseObject docbaseobject = (DocbaseObject)getControlToValidate();
    try
    {
      DocbaseAttributeProxyVisitor docbaseattributeproxyvisitor = new DocbaseAttributeProxyVisitor(docbaseobject.getName());
      Form form = getForm();
      form.visitDepthFirst(docbaseattributeproxyvisitor);
      IDfProperties idfproperties = docbaseattributeproxyvisitor.getValues();
      boolean hasProperties = false;
      // The fallback visitor is consulted only when the proxies yielded no values, and
      // hasProperties records whether either source produced at least one property.
      if((idfproperties == null) || (idfproperties.getCount() <= 0))
      {
        FindNonAttributeListProperties findnonattributelistproperties = new FindNonAttributeListProperties(docbaseobject.getName());
        form = getForm();
        form.visitDepthFirst(findnonattributelistproperties);
        idfproperties = findnonattributelistproperties.getProperties();
        if((idfproperties != null) && (idfproperties.getCount() > 0))
          hasProperties = true;
      } else
      {
        hasProperties = true;
      }
      // Gives the later putList calls a target even when both visitors returned null;
      // hasProperties stays false then, so validation depends on something being dirty.
      if(idfproperties == null)
        idfproperties = new DfProperties();
      FindDirtyAttributeValue finddirtyattributevalue = new FindDirtyAttributeValue(docbaseobject.getName());
      form = getForm();
      form.visitDepthFirst(finddirtyattributevalue);
      // Each branch puts a fresh list under the attribute name, replacing any value the visitors
      // collected; the instanceof order matters, so a Label is handled before the DateInput and
      // StringInputControl checks are reached.
      for(Iterator iterator = finddirtyattributevalue.getAttributeValues(); iterator.hasNext();)
      {
        DocbaseAttributeValue attributeValue = (DocbaseAttributeValue)iterator.next();
        // The value-assistance cache set here stays in place until the second loop clears it,
        // including for pseudo attributes and drop-downs that skip the rest of this loop.
        attributeValue.setCacheValueAssistance();
        Control valueControl = form.getControl(attributeValue.getElementName(DocbaseAttributeValue.PROPERTY_VALUE));
        // Pseudo attributes still count as dirty, so validation runs, but they add no value to the
        // properties.
        if(docbaseobject.isPseudoAttribute(attributeValue.getAttribute()))
        {
          hasDirtyValues = true;
          continue;
        }
        // A boolean is sent as a single-element list holding "T" or "F".
        if(valueControl instanceof BooleanInputControl)
        {
          String booleanValue = "F";
          if(((BooleanInputControl)valueControl).getValue())
            booleanValue = "T";
          IDfList valueList = new DfList(2);
          valueList.appendString(booleanValue);
          idfproperties.putList(attributeValue.getAttribute(), valueList);
          hasDirtyValues = true;
          continue;
        }
        // Drop-downs are skipped here because the second loop reads them from the value-assistance
        // control.
        if(valueControl instanceof DropDownList)
          continue;
        // Read-only labels fall through every branch and contribute nothing.
        if((valueControl instanceof Label) && !attributeValue.isReadonly())
        {
          String labelValue = ((Label)valueControl).getLabel();
          // For repeating attributes the values come from attributeValue.getValues(), not from the
          // label text, each mapped from display to actual value.
          if(attributeValue.isRepeating())
          {
            IDfList valueList = new DfList(2);
            Vector values = attributeValue.getValues();
            int dataType = attributeValue.getDataType();
            if(values != null)
            {
              for(int valueIndex = 0; valueIndex < values.size(); valueIndex++)
              {
                String actualValue = attributeValue.getActualValue((String)values.get(valueIndex));
                // data type 4 is a time attribute
                if(dataType == IDfAttr.DM_TIME)
                  actualValue = DocbaseAttributeValue.convertToServerTime(actualValue);
                valueList.appendString(actualValue);
              }

            }
            // An empty repeating time list gets one entry from a DfTime built on a null Date, so
            // the attribute is never sent as an empty time list.
            if((valueList.getCount() <= 0) && (dataType == IDfAttr.DM_TIME))
            {
              DfTime dftime = new DfTime((Date)null);
              valueList.appendString(dftime.toString());
            }
            idfproperties.putList(attributeValue.getAttribute(), valueList);
            hasDirtyValues = true;
            continue;
          }
          // A single-valued label contributes only when value assistance exists without a complete
          // list; otherwise nothing is put and the attribute is not marked dirty.
          if(attributeValue.hasValueAssistance() && !attributeValue.hasCompleteList())
          {
            IDfList valueList = new DfList(2);
            String actualValue = attributeValue.getActualValue(labelValue);
            if(attributeValue.getDataType() == IDfAttr.DM_TIME)
              actualValue = DocbaseAttributeValue.convertToServerTime(actualValue);
            valueList.appendString(actualValue);
            idfproperties.putList(attributeValue.getAttribute(), valueList);
            hasDirtyValues = true;
          }
          continue;
        }
        // The date is sent as the string form of a DfTime built from the control's Date.
        if(valueControl instanceof DateInput)
        {
          Date date = ((DateInput)valueControl).toDate();
          IDfList valueList = new DfList(2);
          DfTime dftime = new DfTime(date);
          valueList.appendString(dftime.toString());
          idfproperties.putList(attributeValue.getAttribute(), valueList);
          hasDirtyValues = true;
          continue;
        }
        // Typed text is mapped through getActualValue before it is sent as a single-element list.
        if(valueControl instanceof StringInputControl)
        {
          String inputValue = ((StringInputControl)valueControl).getValue();
          String actualValue = attributeValue.getActualValue(inputValue);
          IDfList valueList = new DfList(2);
          valueList.appendString(actualValue);
          idfproperties.putList(attributeValue.getAttribute(), valueList);
          hasDirtyValues = true;
        }
      }

      // Second pass over the same dirty values: only attributes with value assistance whose
      // drop-down is visible are read, and their selection overrides any earlier entry.
      for(Iterator iterator = finddirtyattributevalue.getAttributeValues(); iterator.hasNext();)
      {
        DocbaseAttributeValue attributeValue = (DocbaseAttributeValue)iterator.next();
        Control vaControl = null;
        if(attributeValue.hasValueAssistance())
          vaControl = form.getControl(attributeValue.getElementName(DocbaseAttributeValue.PROPERTY_VA_VALUE));
        if((vaControl != null) && (vaControl instanceof DropDownList) && vaControl.isVisible())
        {
          DropDownList dropdownlist = (DropDownList)vaControl;
          String selectedValue = dropdownlist.getValue();
          List options = dropdownlist.getOptions();
          // The index stays 0 when nothing is selected or the value matches no option; for option
          // values "", "a", "b" with "b" selected it becomes 2.
          int selectedIndex = 0;
          if(selectedValue != null)
          {
            for(int optionIndex = 0; optionIndex < options.size(); optionIndex++)
              if(selectedValue.equals(((Option)options.get(optionIndex)).getValue()))
              {
                selectedIndex = optionIndex;
                break;
              }

          }
          // With an incomplete list the selected value is mapped to its actual value, the same
          // mapping the first pass used for labels.
          if(attributeValue.hasValueAssistance() && !attributeValue.hasCompleteList())
            selectedValue = attributeValue.getActualValue(selectedValue);
          // For time attributes the actual value is taken by position in the value-assistance list
          // instead of by the selected string.
          if(attributeValue.getDataType() == IDfAttr.DM_TIME)
          {
            IDfValueAssistance idfvalueassistance = attributeValue.getValueAssistance();
            Object obj = null;
            boolean isRequired = attributeValue.isRequired();
            if(idfvalueassistance != null)
            {
              attributeValue.setValueAssistance(idfvalueassistance);
              IDfList actualValues = idfvalueassistance.getActualValues();
              // optional lists start with an empty option that has no actual value
              if(!isRequired)
                if(selectedIndex > 0)
                  selectedIndex--;
              selectedValue = (String)actualValues.get(selectedIndex);
            }
          }
          // Both branches leave a single-element list holding selectedValue; the else branch
          // removes the earlier list first.
          if(idfproperties.getList(attributeValue.getAttribute()) == null)
          {
            IDfList valueList = new DfList(2);
            valueList.appendString(selectedValue);
            idfproperties.putList(attributeValue.getAttribute(), valueList);
          } else
          {
            idfproperties.remove(attributeValue.getAttribute());
            IDfList valueList = new DfList(2);
            valueList.appendString(selectedValue);
            idfproperties.putList(attributeValue.getAttribute(), valueList);
          }
          hasDirtyValues = true;
        }
        // Runs for every dirty value, drop-down or not, undoing the cache set in the first loop.
        attributeValue.clearCacheValueAssistance();
      }

      // When nothing was collected and nothing is dirty, validateAll is skipped and the result
      // stays true.
      if(hasDirtyValues || hasProperties)
        try
        {
          if(Trace.DOCBASEATTR)
          {
            Trace.println("DocbaseObjectValidator::doValidate() -- printing validating values");
            if(idfproperties != null)
            {
              IDfList propertyNames = idfproperties.getProperties();
              for(int i = 0; i < idfproperties.getCount(); i++)
              {
                Trace.println("\t" + propertyNames.getString(i));
                IDfList propertyValues = idfproperties.getList(propertyNames.getString(i));
                if(propertyValues != null)
                {
                  for(int j = 0; j < propertyValues.getCount(); j++)
                    Trace.println("\t\t" + propertyValues.getString(j));

                }
              }

            }
          }
          // The second argument to validateAll is the negation of isNewObject: false for a new
          // object and true for an existing one.
          if(docbaseobject.isNewObject())
            docbaseobject.getDfValidator().validateAll(idfproperties, false);
          else
            docbaseobject.getDfValidator().validateAll(idfproperties, true);
        }
        catch(DfException dfexception)
        {
          isValid = false;
          // The message covers the whole exception chain, with attribute labels resolved through
          // getAttributeLabel.
          String errorMessage = getDfExceptionErrorMessage(dfexception);
          setErrorMessage(errorMessage);
        }
    }
    catch(DfException dfexception1)
    {
      isValid = false;
    }
    return isValid;
  }

  private String getDfExceptionErrorMessage(DfException dfexception)
    throws DfException
  {
    return DocbaseObjectValidatorUtility.getDfExceptionErrorMessage(this, m_nlsResourceClass, dfexception);
  }

  /**
   * Called back by DocbaseObjectValidatorUtility while formatting errors; returns the cached
   * label_text for an existing attribute and otherwise the raw attribute name.
   */
  protected String getAttributeLabel(String attributeName)
    throws DfException
  {
    String label = attributeName;
    DocbaseObject docbaseobject = (DocbaseObject)getControlToValidate();
    if(docbaseobject.isAttributeExists(attributeName))
    {
      IDfTypedObject idftypedobject = DocbaseAttributeCache.getDfTypedObject(attributeName, docbaseobject);
      label = idftypedobject.getString("label_text");
    }
    return label;
  }

  public static final String PROPERTY_VALIDATOR = "validator";
  private String m_strHeaderText;
  private NlsResourceBundle m_nlsResourceClass;
}
