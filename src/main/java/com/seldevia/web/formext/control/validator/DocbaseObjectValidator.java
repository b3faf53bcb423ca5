package com.seldevia.web.formext.control.validator;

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

/**
 * Validates the attribute values of the DocbaseObject it is bound to. Values are collected from
 * the form into one property set and passed to the object's validator, and the first failure
 * becomes this validator's error message.
 */
public class DocbaseObjectValidator extends BaseValidator
{

  public DocbaseObjectValidator()
  {
    m_strHeaderText = null;
    m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");
  }

  public final String getHeader()
  {
    return m_strHeaderText;
  }

  public final void setHeader(String s)
  {
    m_strHeaderText = s;
  }

  /**
   * Three depth-first passes over the form gather values. The server check runs only when some
   * properties were found or a dirty attribute contributed; otherwise the result is true. Any
   * DfException gives false, but only failures from validateAll set a message.
   */
  protected boolean doValidate()
  {
    if(Trace.DOCBASEATTR)
      Trace.println("DocbaseObjectValidator::doValidate()");
    boolean flag = true;
    boolean flag1 = false;
    DocbaseObject docbaseobject = (DocbaseObject)getControlToValidate();
    try
    {
      DocbaseAttributeProxyVisitor docbaseattributeproxyvisitor = new DocbaseAttributeProxyVisitor(docbaseobject.getName());
      Form form = getForm();
      form.visitDepthFirst(docbaseattributeproxyvisitor);
      IDfProperties idfproperties = docbaseattributeproxyvisitor.getValues();
      boolean flag2 = false;
      // Proxy values take precedence. Non-attribute-list properties are read only when the proxy
      // pass yields nothing.
      if((idfproperties == null) || (idfproperties.getCount() <= 0))
      {
        FindNonAttributeListProperties findnonattributelistproperties = new FindNonAttributeListProperties(docbaseobject.getName());
        form = getForm();
        form.visitDepthFirst(findnonattributelistproperties);
        idfproperties = findnonattributelistproperties.getProperties();
        if((idfproperties != null) && (idfproperties.getCount() > 0))
          flag2 = true;
      } else
      {
        flag2 = true;
      }
      // Gives the later putList calls a target even when neither pass found properties.
      if(idfproperties == null)
        idfproperties = new DfProperties();
      FindDirtyAttributeValue finddirtyattributevalue = new FindDirtyAttributeValue(docbaseobject.getName());
      form = getForm();
      form.visitDepthFirst(finddirtyattributevalue);
      for(Iterator iterator = finddirtyattributevalue.getAttributeValues(); iterator.hasNext();)
      {
        DocbaseAttributeValue docbaseattributevalue1 = (DocbaseAttributeValue)iterator.next();
        // Every dirty value gets its cache set here, before any continue. The second loop clears
        // it for each, so both loops must walk the same values.
        docbaseattributevalue1.setCacheValueAssistance();
        Control control1 = form.getControl(docbaseattributevalue1.getElementName("value"));
        // Pseudo attributes are not put into the properties, but they still count as a change and
        // trigger validation.
        if(docbaseobject.isPseudoAttribute(docbaseattributevalue1.getAttribute()))
        {
          flag1 = true;
          continue;
        }
        if(control1 instanceof BooleanInputControl)
        {
          String s = "F";
          if(((BooleanInputControl)control1).getValue())
            s = "T";
          IDfList idflist = new DfList(2);
          idflist.appendString(s);
          idfproperties.putList(docbaseattributevalue1.getAttribute(), idflist);
          flag1 = true;
          continue;
        }
        // Drop-down values are written by the second loop, not here.
        if(control1 instanceof DropDownList)
          continue;
        // Read-only labels contribute nothing.
        if((control1 instanceof Label) && !docbaseattributevalue1.isReadonly())
        {
          String s1 = ((Label)control1).getLabel();
          if(docbaseattributevalue1.isRepeating())
          {
            IDfList idflist1 = new DfList(2);
            Vector vector = docbaseattributevalue1.getValues();
            int j = docbaseattributevalue1.getDataType();
            if(vector != null)
            {
              for(int j1 = 0; j1 < vector.size(); j1++)
              {
                String s3 = docbaseattributevalue1.getActualValue((String)vector.get(j1));
                // data type 4 is a time attribute
                if(j == 4)
                  s3 = DocbaseAttributeValue.convertToServerTime(s3);
                idflist1.appendString(s3);
              }

            }
            // A repeating time attribute with no values still gets one entry, built from a DfTime
            // with a null date, so its list is never empty.
            if((idflist1.getCount() <= 0) && (j == 4))
            {
              DfTime dftime = new DfTime((Date)null);
              idflist1.appendString(dftime.toString());
            }
            idfproperties.putList(docbaseattributevalue1.getAttribute(), idflist1);
            flag1 = true;
            continue;
          }
          // A single-valued label is sent only when its value assistance is an incomplete list,
          // mapped through getActualValue.
          if(docbaseattributevalue1.hasValueAssistance() && !docbaseattributevalue1.hasCompleteList())
          {
            IDfList idflist2 = new DfList(2);
            String s4 = docbaseattributevalue1.getActualValue(s1);
            if(docbaseattributevalue1.getDataType() == 4)
              s4 = DocbaseAttributeValue.convertToServerTime(s4);
            idflist2.appendString(s4);
            idfproperties.putList(docbaseattributevalue1.getAttribute(), idflist2);
            flag1 = true;
          }
          continue;
        }
        if(control1 instanceof DateInput)
        {
          Date date = ((DateInput)control1).toDate();
          IDfList idflist3 = new DfList(2);
          DfTime dftime1 = new DfTime(date);
          idflist3.appendString(dftime1.toString());
          idfproperties.putList(docbaseattributevalue1.getAttribute(), idflist3);
          flag1 = true;
          continue;
        }
        if(control1 instanceof StringInputControl)
        {
          String s2 = ((StringInputControl)control1).getValue();
          String s5 = docbaseattributevalue1.getActualValue(s2);
          IDfList idflist4 = new DfList(2);
          idflist4.appendString(s5);
          idfproperties.putList(docbaseattributevalue1.getAttribute(), idflist4);
          flag1 = true;
        }
      }

      // Second pass over visible value-assistance drop-downs. Its value replaces any list the
      // first loop stored for the same attribute.
      for(Iterator iterator1 = finddirtyattributevalue.getAttributeValues(); iterator1.hasNext();)
      {
        DocbaseAttributeValue docbaseattributevalue2 = (DocbaseAttributeValue)iterator1.next();
        Control control2 = null;
        if(docbaseattributevalue2.hasValueAssistance())
          control2 = form.getControl(docbaseattributevalue2.getElementName("vavalue"));
        if((control2 != null) && (control2 instanceof DropDownList) && control2.isVisible())
        {
          DropDownList dropdownlist = (DropDownList)control2;
          String s6 = dropdownlist.getValue();
          List list = dropdownlist.getOptions();
          // If nothing is selected, or the value matches no option, the index stays 0.
          int i = 0;
          if(s6 != null)
          {
            for(int i1 = 0; i1 < list.size(); i1++)
              if(s6.equals(((Option)list.get(i1)).getValue()))
              {
                i = i1;
                break;
              }

          }
          if(docbaseattributevalue2.hasValueAssistance() && !docbaseattributevalue2.hasCompleteList())
            s6 = docbaseattributevalue2.getActualValue(s6);
          // For time attributes the value comes from the assistance's actual values by option
          // index, not from the option text. For example, in a non-required list selected option 3
          // reads actual value 2, while option 0 stays 0.
          if(docbaseattributevalue2.getDataType() == 4)
          {
            IDfValueAssistance idfvalueassistance = docbaseattributevalue2.getValueAssistance();
            Object obj = null;
            boolean flag3 = docbaseattributevalue2.isRequired();
            if(idfvalueassistance != null)
            {
              docbaseattributevalue2.setValueAssistance(idfvalueassistance);
              IDfList idflist5 = idfvalueassistance.getActualValues();
              // optional lists start with an empty option that has no actual value
              if(!flag3)
                if(i > 0)
                  i--;
              s6 = (String)idflist5.get(i);
            }
          }
          // Both branches leave exactly one value under the attribute. The else branch removes the
          // earlier list first.
          if(idfproperties.getList(docbaseattributevalue2.getAttribute()) == null)
          {
            IDfList idflist6 = new DfList(2);
            idflist6.appendString(s6);
            idfproperties.putList(docbaseattributevalue2.getAttribute(), idflist6);
          } else
          {
            idfproperties.remove(docbaseattributevalue2.getAttribute());
            IDfList idflist7 = new DfList(2);
            idflist7.appendString(s6);
            idfproperties.putList(docbaseattributevalue2.getAttribute(), idflist7);
          }
          flag1 = true;
        }
        docbaseattributevalue2.clearCacheValueAssistance();
      }

      if(flag1 || flag2)
        try
        {
          if(Trace.DOCBASEATTR)
          {
            Trace.println("DocbaseObjectValidator::doValidate() -- printing validating values");
            if(idfproperties != null)
            {
              IDfList idflist8 = idfproperties.getProperties();
              for(int k = 0; k < idfproperties.getCount(); k++)
              {
                Trace.println("\t" + idflist8.getString(k));
                IDfList idflist10 = idfproperties.getList(idflist8.getString(k));
                if(idflist10 != null)
                {
                  for(int l = 0; l < idflist10.getCount(); l++)
                    Trace.println("\t\t" + idflist10.getString(l));

                }
              }

            }
          }
          // The second argument is false for new objects and true for existing ones.
          if(docbaseobject.isNewObject())
            docbaseobject.getDfValidator().validateAll(idfproperties, false);
          else
            docbaseobject.getDfValidator().validateAll(idfproperties, true);
        }
        catch(DfException dfexception)
        {
          flag = false;
          String s7 = getDfExceptionErrorMessage(dfexception);
          setErrorMessage(s7);
        }
    }
    catch(DfException dfexception1)
    {
      // Failures outside validateAll make validation fail without setting a message.
      flag = false;
    }
    return flag;
  }

  private String getDfExceptionErrorMessage(DfException dfexception)
    throws DfException
  {
    return DocbaseObjectValidatorUtility.getDfExceptionErrorMessage(this, m_nlsResourceClass, dfexception);
  }

  /**
   * Returns the attribute's label_text when the attribute exists on the object, otherwise the name
   * unchanged. Error messages use it to name attributes.
   */
  protected String getAttributeLabel(String s)
    throws DfException
  {
    String s1 = s;
    DocbaseObject docbaseobject = (DocbaseObject)getControlToValidate();
    if(docbaseobject.isAttributeExists(s))
    {
      IDfTypedObject idftypedobject = DocbaseAttributeCache.getDfTypedObject(s, docbaseobject);
      s1 = idftypedobject.getString("label_text");
    }
    return s1;
  }

  public static final String PROPERTY_VALIDATOR = "validator";
  private String m_strHeaderText;
  private NlsResourceBundle m_nlsResourceClass;
}
