package com.seldevia.web.util;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * DocbaseObjectAttributeReader is a IVisitor implementation used for reading the attributes from
 * a web form.  Any DocbaseAttributeValue object which has a dirty value will be saved in a map, which
 * can then be obtained by invoking getProperties()
 */
public class DocbaseObjectAttributeReader implements IVisitor
{
   /**
    * Creates a new instance of DocbaseObjectAttributeReader
    * @param type The corresponding type of the docbase object whose attributes are being read
    */
   public DocbaseObjectAttributeReader(final IDfType type)
   {
      // Rejected here because controls that are not DocbaseAttributeValue look their names up in
      // this type.
      if(type == null)
         throw new NullPointerException("Type cannot be null");
      m_dfType = type;
   }

   /**
    * Creates a new instance of DocbaseObjectAttributeReader
    * @param type The corresponding type of the docbase object whose attributes are being read
    * @param ignoreNullAttributeValue Whether empty values are left out of the properties
    */
   public DocbaseObjectAttributeReader(final IDfType type, final boolean ignoreNullAttributeValue)
   {
      this(type);
      m_ignoreNullAttributeValue = ignoreNullAttributeValue;
   }

   /**
    * @see com.seldevia.web.form.IVisitor#visit(Control)
    */
   public boolean visit(final Control control)
   {
      // Always returns true so the visitor keeps walking the whole tree. Disabled controls and
      // DocbaseAttributeValue controls that are not dirty add nothing.
      try
      {
         // if the control is enabled, then we can continue...  otherwise we just return true, which basically signifies that
         // the rest of the tree should be walked
         if(control.isEnabled())
         {
            // Is the control a docbase attribute properties control?
            if(control instanceof DocbaseAttributeValue)
            {
               final DocbaseAttributeValue value = (DocbaseAttributeValue) control;
               if(value.isDirty())
               {
                  final int attrType = value.getDataType();
                  final String strAttrName = value.getAttribute();

                  if(value.isRepeating())
                  {
                     final Vector vec = value.getValues();
                     final StringBuffer buf = new StringBuffer(128);
                     if(vec != null)
                     {
                        for(int i=0; i < vec.size(); i++)
                        {
                           if(i > 0)
                           {
                              buf.append("__prs__");
                           }
                           final String strVecValue = (String) vec.get(i);
                           final String strFormattedValue = value.getActualValue(strVecValue);
                           // Each repeating value is appended to the attribute's list in order, so
                           // the list grows by one per value.
                           add(strAttrName, attrType, true, strFormattedValue);
                           // boolean attribute
                           if(value.getDataType() == IDfType.DF_BOOLEAN)
                           {
                              buf.append(strFormattedValue.equals("T") ? "true" : "false");
                           }
                           else
                              buf.append(strFormattedValue);
                        }
                     }
                  }
                  else
                  {
                     final String actualValue = value.getActualValue(value.getValue());
                     add(strAttrName, attrType, false, actualValue);
                  }
               }
            }
            else
            {
               int indx;
               final String strName = control.getName();
               // Other controls count only when their name is an attribute of the type; the index
               // is -1 otherwise. Only string and boolean input controls supply a value.
               if(strName != null && (indx = m_dfType.findTypeAttrIndex(strName)) != -1)
               {
                  final IDfAttr attr = m_dfType.getTypeAttr(indx);
                  // String property
                  if(control instanceof StringInputControl)
                     add(strName, attr.getDataType(), attr.isRepeating(), ((StringInputControl)control).getValue());
   
                  // Boolean property
                  else if(control instanceof BooleanInputControl)
                     add(strName, attr.getDataType(), attr.isRepeating(), (((BooleanInputControl)control).getValue() ? Boolean.TRUE : Boolean.FALSE));
               }
            }
         }
         return true;
      } catch(DfException e) {throw new WrapperRuntimeException("Failed to get attributes", e);}
   }
   
   /**
    * Retrieves the map created by visiting web form controls.
    * @return A Map of attributes, where the key is the name and the value is a subclass of Object, as
    * specified in the class DocbaseAttributeValue
    */
   public Map getProperties()
   {
      // This is the live internal map, not a copy; later visits keep changing it.
      return m_map;
   }
   
   /**
    * Adds a value into the internal Map
    * @param attrName Name of the attribute to add
    * @param type Numeric value, a constant from the IDfValue interface, which signifies the type of the attribute
    * @param repeating Whether or not the attribute that is being added is a repeating attribute or not
    * @param attrValue Value of the attribute
    */
   private void add(final String attrName, final int type, final boolean repeating, final Object attrValue)
   {
      if(m_ignoreNullAttributeValue && (attrValue == null || attrValue.toString().length() == 0))
         return;
      // Conversion happens first, so lists and single entries hold values of the attribute's type.
      final Object newValue = ensureCorrectType(type, attrValue);

      // If it is repeating, then we may need to create the list
      if(repeating)
      {
         // Repeating values collect in one list per name, created on first use. A non-repeating
         // value replaces whatever was stored under its name, so the last control visited wins.
         final Object oldValue = m_map.get(attrName);

         final List attrList;
         if(oldValue == null)
         {
            attrList = new ArrayList();
            m_map.put(attrName, attrList);
         }
         else
            attrList = (List) oldValue;

         attrList.add(newValue);
      }
      else
         m_map.put(attrName, newValue);
   }

   /**
    * Converts the incoming value to the correct type specified
    * @param attrType Attribute type
    * @param value Attribute value to convert
    * @return The converted attribute value
    */
   private Object ensureCorrectType(final int attrType, final Object value)
   {
      // The six IDfType data types are converted as below, and any other code returns the value
      // unchanged. A value already of the target class is kept as is.
      Object convertedVal = value; 

      switch(attrType)
      {
         case IDfType.DF_BOOLEAN:
            // A null becomes FALSE for booleans, while null integers, strings and doubles stay
            // null.
            if(!(value instanceof Boolean))
               convertedVal = value == null ? Boolean.FALSE : DfUtil.toBoolean(value.toString()) ? Boolean.TRUE : Boolean.FALSE;
            break;
   
         case IDfType.DF_INTEGER:
            if(!(value instanceof Integer))
               convertedVal = value == null ? null : new Integer(DfUtil.toInt(value.toString()));
            break;
   
         case IDfType.DF_STRING:
            if(!(value instanceof String))
               convertedVal = value == null ? null : value.toString();
            break;
   
         case IDfType.DF_ID:
            if(!(value instanceof IDfId))
               convertedVal = value == null ? null : DfUtil.toId(value.toString());
            break;
   
         case IDfType.DF_TIME:
            if(!(value instanceof IDfTime))
            {
               // A null value is not a Date, so it takes the second branch and becomes
               // DF_NULLDATE. Any other non-time value is parsed from its string form with
               // DateTime.toDate.
               if(value instanceof Date)
                  convertedVal = value == null ? DfTime.DF_NULLDATE : new DfTime((Date) value);
               else
                  convertedVal = value == null ? DfTime.DF_NULLDATE : new DfTime(DateTime.toDate(value.toString()));
            }
            break;
   
         case IDfType.DF_DOUBLE:
            if(!(value instanceof Double))
               convertedVal = value == null ? null : new Double(DfUtil.toDouble(value.toString()));
      }
   
      return convertedVal;
   }
   
   /**
    * Private members
    */
   private Map m_map = new HashMap();
   private IDfType m_dfType;
   private boolean m_ignoreNullAttributeValue = false;
}
