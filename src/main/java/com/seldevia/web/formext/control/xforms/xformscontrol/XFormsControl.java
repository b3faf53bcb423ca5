/*
 * Binds a form control to one element of an XForms processor: the XForms control is looked up on
 * the form by m_xformsId, and the element inside it by m_xformsElementId. Values come in from the
 * request-bound child input control through updateXFormsElement and setValue. setValue keeps a
 * local copy and writes it to the element, converting date and dateTime values to GMT. Reads go
 * back through the same lookup to build alert messages and a string of client-side run-time checks
 * derived from the bound data item. onInit caches the XForms control and its ChibaBean for
 * subclasses once the XForms id is set.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.datamodel.IDataConstants;
import com.seldevia.tools.datamodel.IDataControl;
import com.seldevia.tools.datamodel.impl.DataItemControl;
import com.seldevia.tools.datamodel.util.DataUtility;
import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.util.DateUtil;
import com.seldevia.xforms.web.layout.WidgetElement;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.chiba.xml.xforms.BindingResolver;
import org.chiba.xml.xforms.ChibaBean;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.exolab.castor.types.DateTime;

public class XFormsControl extends Control
{

   private String m_xformsId = null;
   /**
    * Last value passed to setValue; it is kept even when the control is disabled and the element
    * is not updated.
    */
   private String m_strValue = null;
   private String m_xformsElementId = null;
   private WidgetElement m_widgetElement = null;

   protected XForms m_xforms = null;
   protected ChibaBean m_chibaBean = null;

   /**
    * Lazily resolved by getDataControl and never reset, so it stays bound to the first data
    * control found.
    */
   private IDataControl m_dataControl;

   protected static final String PROPERTY_VALUE = "value";
   public static final String VALUE_CHANGED_EVENT = "xforms-value-changed";

   public void setXFormsId(String strXFormsId)
   {
      m_xformsId = strXFormsId;
   }

   public String getXFormsId()
   {
      return m_xformsId;
   }

   public String getValue()
   {
      return m_strValue;
   }

   public void setXFormsElementId(String strElementId)
   {
      m_xformsElementId = strElementId;
   }

   public String getXFormsElementId()
   {
      return m_xformsElementId;
   }

   protected void setXFormsElementValue(String strValue)
   {
      // A disabled control never writes to the XForms element, although setValue has already
      // stored the local value.
      if (!isEnabled())
         return;

      try
      {
         XForms xforms = (XForms)getForm().getControl(m_xformsId);
         if (xforms != null)
         {
            AbstractFormControl elem = xforms.getXFormsElementById(m_xformsElementId);
            if (elem != null)
            {
               // Only date and dateTime values are normalised; every other datatype, and a null
               // value, is passed to the element as given.
               if (strValue != null && ("dateTime".equals(elem.getDatatype()) || "date".equals(elem.getDatatype())))
               {
                  String delimiter = elem.getDelimiter();
                  if (delimiter != null && delimiter.length() != 0)
                  {
                     StringBuilder buff = new StringBuilder();
                     int i = 0;
                     // StringTokenizer treats each character of the delimiter as a separator and
                     // skips empty tokens, so with delimiter "," the value "a,,b" is rebuilt as
                     // two converted tokens joined by a single comma.
                     StringTokenizer tokenizer = new StringTokenizer(strValue, delimiter);
                     while (tokenizer.hasMoreTokens())
                     {
                        // The delimiter goes before every token except the first, so no trailing
                        // separator is produced.
                        if (i != 0)
                           buff.append(delimiter);
                        String token = tokenizer.nextToken();
                        buff.append(DataUtility.formatToGMTTimeZone(token));
                        i++;
                     }
                     strValue = buff.toString();
                  }
                  else
                  {
                     strValue = DataUtility.formatToGMTTimeZone(strValue);
                  }
               }
               // Any XFormsException from the lookup or this write is caught below and ignored,
               // and the caller is not told.
               elem.setValue(strValue);
            }
         }
      }
      catch (XFormsException e)
      {
      }
   }

   // don't look for the values in the input fields of the input control
   public void updateStateFromRequest()
   {
   }

   public void setValue(String value)
   {
      // The local copy is stored first, so getValue reflects the new value even if the element
      // write is skipped or throws.
      m_strValue = value;
      setXFormsElementValue(value);
   }

   public void onInputChange(Control control, ArgumentList args)
   {
      // May be null; focus is still set and the element id is still added to args, but nothing is
      // registered or forwarded.
      XForms xforms = (XForms)getForm().getControl(m_xformsId);
      // Always set focus for the input control because it may lose focus
      // if an error occurs.
      control.setFocus();

      // Required to render the input field updated as well.
      args.add("__XFORMS_ELEMENT_ID", getXFormsElementId());
      if (xforms != null)
      {
         // use the control element id as the key in the control tag list
         xforms.addInlineRenderControlTagList(m_xformsElementId);

         // Delegates handling to the XForms control only after the element id is in args and
         // registered for inline rendering.
         xforms.onInputChange(control, args);
      }
   }

   /**
    * update xforms element value with input control
    */
   public void updateXFormsElement()
   {
      // The input child is registered under this control's element name for "value"; a control of
      // any other type found there is ignored.
      Control inputControl = getForm().getControl(getElementName("value") );
      if (inputControl != null && inputControl instanceof StringInputControl)
      {
         ((StringInputControl)inputControl).updateStateFromRequest();
         // updateStateFromRequest runs just before this, so the value read here is the one posted
         // in the current request.
         String newValue = ((StringInputControl)inputControl).getValue();

         setValue(newValue);
      }
   }

   /**
    * Treats the low 8 bits of each char as one byte and decodes the byte array as UTF-8, turning
    * text whose chars carry raw UTF-8 bytes back into the intended characters; for example, chars
    * 0xC3 0xA9 become the single char é. Null is returned as null, and if the charset is
    * unavailable the input is returned unchanged after a trace line.
    */
   protected String convertToUTF8(String inputValue)
   {
      String returnValue = inputValue;
      if (inputValue != null)
      {
         try
         {
            char[] chars = inputValue.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++)
            {
               byte b = (byte)(chars[i] & 0xff);
               bytes[i] = b;
            }
            returnValue = new String(bytes, "UTF8");
         }
         catch (UnsupportedEncodingException uee)
         {
            Trace.println("Control: ConvertToUTF8: Exception: " + uee.toString());
         }
      }
      return returnValue;
   }

   public void setWidgetElement(WidgetElement element)
   {
      m_widgetElement = element;
   }

   public WidgetElement getWidgetElement()
   {
      return m_widgetElement;
   }

   public boolean canAcceptFocus()
   {
      return true;
   }

   /**
    * Picks the first message that applies: the element's own alert; then, only if the element is
    * invalid, a built-in message for a failed required check, datatype check, logic check or item
    * validator, in that order; finally the default error message.
    */
   protected String getAlertMessage()
   {
      String message = "";

      XForms xforms = (XForms)getForm().getControl(m_xformsId);
      if (xforms != null)
      {
         AbstractFormControl elem = xforms.getXFormsElementById(m_xformsElementId);
         if (elem != null)
         {
            // An element that is valid but has no alert falls through to the default message
            // below.
            message = elem.getAlert();
            // if there is no alert message defined in xform, retrieve message which is built-in in Forms Builder
            if ( !elem.isValid() && StringUtility.isEmptyOrNull(message))
            {
               if (!elem.isRequiredValid())
               {
                  message = xforms.getString("MSG_ERR_VALUE_REQUIRED");
               }
               else if (!elem.isDataTypeValid() && !StringUtility.isEmptyOrNull(elem.getDatatype()))
               {
                  // The key is built from the datatype, so "date" looks up MSG_ERR_DATATYPE_DATE.
                  message = xforms.getString("MSG_ERR_DATATYPE_" + elem.getDatatype().toUpperCase());
               }
               else if (!elem.isDctmLogicValid())
               {
                  message = elem.getDctmLogicErrorMessage();
               }
               else if (!elem.isDctmItemValidatorValid())
               {
                  message = xforms.getString("MSG_ERR_ITEM_VALIDATOR_EXECUTION_FAILURE");
               }
            }
         }
      }

      // When the XForms control is absent, xforms is null here and the message stays as found.
      if (StringUtility.isEmptyOrNull(message) && xforms != null)
         message = xforms.getString("MSG_DEFAULT_ERROR_MESSAGE");

      return message;
   }

   /**
    * Resolves the element's binding to an XPath and finds the data-model control for it. A null
    * result is looked up again on the next call, because the cache test is for null. A missing
    * XForms control or element makes this throw; getValueChangeJSFunction catches any exception.
    */
   private IDataControl getDataControl()
   {
      if (m_dataControl == null)
      {
         XForms xforms = (XForms)getForm().getControl(m_xformsId);
         AbstractFormControl elem = xforms.getXFormsElementById(m_xformsElementId);
         String xpath = BindingResolver.getExpressionPath(elem, null);
         m_dataControl = xforms.getDataModel().findDataControlByXPath(xpath);
      }
      return m_dataControl;
   }

   /**
    * Returns the client-side checks as entries of the form name::argument joined by "||". For
    * example, a string item with minLength 2 and maxLength 10 gives
    * "validateDatatype::string||minLength::2||maxLength::10". An empty string means no checks; it
    * is the result for non data-item controls and whenever an exception escapes.
    */
   protected String getValueChangeJSFunction()
   {
      String runTimeChecks = "";
      try
      {
         IDataControl dataControl = getDataControl();
         if (dataControl instanceof DataItemControl == false)
         {
            // run-time checks apply to data items only
            return runTimeChecks;
         }
         DataItemControl dataItemControl = (DataItemControl)dataControl;
         List<String> runTimeCheckList = new ArrayList<String>();

         String dataType = dataItemControl.getDataType();
         if (!"richtext".equals(dataType) && !"attachment".equals(dataType))  // not supported at run-time
            runTimeCheckList.add("validateDatatype" + "::" + dataType );

         if ("string".equals(dataType))
         {
            int minLength = dataItemControl.getMinLength();
            if (minLength > 0)
            {
               runTimeCheckList.add("minLength::" + minLength);
            }
            int maxLength = dataItemControl.getMaxLength();
            // A maxLength of Integer.MAX_VALUE, like one of zero or less, adds no entry.
            if (maxLength > 0 && maxLength < Integer.MAX_VALUE)
            {
               runTimeCheckList.add("maxLength::" + maxLength);
            }
            String pattern = dataItemControl.getPattern(); // null means no pattern check
            if (!StringUtility.isEmptyOrNull(pattern))
            {
               runTimeCheckList.add("pattern::" + pattern);
            }
         }

         // Range bounds apply only to numeric, date and dateTime items. Numeric bounds are passed
         // on as text together with the datatype, while date bounds are reformatted for display.
         if (IDataConstants.NUMBER_TYPE_LIST.contains(dataType) || "date".equals(dataType) || "dateTime".equals(dataType))
         {
            String minInclusive = dataItemControl.getMinInclusive();
            if (!StringUtility.isEmptyOrNull(minInclusive))
            {
               if (IDataConstants.NUMBER_TYPE_LIST.contains(dataType))
               {
                  runTimeCheckList.add("minValue::" + dataType + "::" + minInclusive);
               }
               else if ("date".equals(dataType))
               {
                  // convert to the local display format
                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                  try
                  {
                     // minInclusive is expected as yyyy-MM-dd; if it fails to parse, only the
                     // startDate entry is dropped and the other checks remain.
                     Date dtmStartDate = dateFormat.parse(minInclusive);
                     DateFormat localDateFormat = DateUtil.getDateFormat(DateFormat.MEDIUM);
                     String startDateString = localDateFormat.format(dtmStartDate);
                     runTimeCheckList.add("startDate::" + startDateString);
                  }
                  catch (ParseException e)
                  {
                     // ignore
                  }
               }
               else if ("dateTime".equals(dataType))
               {
                  // convert to the local display format
                  DateTime dateTime = new DateTime(minInclusive);
                  // Unlike the date branch, an exception from parsing a dateTime bound reaches the
                  // outer catch, so every check is discarded and an empty string is returned.
                  Date dtmStartDateTime = dateTime.toDate();
                  DateFormat localDateFormat = DateUtil.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM);
                  String startDateTimeString = localDateFormat.format(dtmStartDateTime);
                  runTimeCheckList.add("startDateTime::" + startDateTimeString);
               }
            }
            String maxInclusive = dataItemControl.getMaxInclusive();
            if (!StringUtility.isEmptyOrNull(maxInclusive))
            {
               if (IDataConstants.NUMBER_TYPE_LIST.contains(dataType))
               {
                  runTimeCheckList.add("maxValue::" + dataType + "::" + maxInclusive);
               }
               else if ("date".equals(dataType))
               {
                  // convert to the local display format
                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                  try
                  {
                     // Same rule as for minInclusive: a parse failure drops only the endDate
                     // entry.
                     Date dtmEndDate = dateFormat.parse(maxInclusive);
                     DateFormat localDateFormat = DateUtil.getDateFormat(DateFormat.MEDIUM);
                     String endDateString = localDateFormat.format(dtmEndDate);
                     runTimeCheckList.add("endDate::" + endDateString);
                  }
                  catch (ParseException e)
                  {
                     // ignore
                  }
               }
               else if ("dateTime".equals(dataType))
               {
                  // convert to the local display format
                  DateTime dateTime = new DateTime(maxInclusive);
                  Date dtmEndDateTime = dateTime.toDate();
                  DateFormat localDateFormat = DateUtil.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM);
                  String endDateTimeString = localDateFormat.format(dtmEndDateTime);
                  runTimeCheckList.add("endDateTime::" + endDateTimeString);
               }
            }
         }

         StringBuilder sb = new StringBuilder();
         for (int i = 0; i < runTimeCheckList.size(); i++)
         {
            if (i > 0)
            {
               // The separator goes between entries only, so a single check yields no "||".
               sb.append("||");
            }
            sb.append(runTimeCheckList.get(i));
         }
         runTimeChecks = sb.toString();
      }
      catch (Exception e)
      {
      }

      return runTimeChecks;
   }

   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      // Runs the lookup only once; a control whose XForms id is unset keeps m_xforms and
      // m_chibaBean null.
      if (m_xforms == null && m_xformsId != null)
      {
         m_xforms = (XForms)getForm().getControl(m_xformsId);
         // Assumes the XForms control exists on the form once the id is set.
         m_chibaBean = m_xforms.getXFormsProcessor().getChibaBean();
      }
   }

}
