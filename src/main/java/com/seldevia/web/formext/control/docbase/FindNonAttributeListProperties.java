package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.validator.DocbaseObjectAttributeValidator;

import java.util.Date;

/**
 * Collects the values of controls validated by docbase object attribute
 * validators bound to an object
 */
public class FindNonAttributeListProperties implements IVisitor
{
  /**
   * Internally populate a {@link com.seldevia.fc.common.IDfProperties} from the
   * data contents and attribute of the matching validator
   */
  public FindNonAttributeListProperties(String strObject)
  {
    // Created once. setObject does not clear it, so values gathered for an earlier object remain.
    m_properties = new DfProperties();
    setObject(strObject);
  }

  /** Set the object to query for on page */
  public void setObject(String o)
  { m_strObject = o; }

  public String getObject()
  {
    return m_strObject;
  }

  /** only populated after {@link #visit(Control)} */
  public IDfProperties getProperties()
  { return m_properties; }

  /**
   * @return true to force traversal of <i>all</i> Controls, even
   * if they're not rendered
   */
  public boolean visit(Control c)
  {
    String strAttribute;

    if(c instanceof DocbaseObjectAttributeValidator)
    {
      final DocbaseObjectAttributeValidator validator = (DocbaseObjectAttributeValidator)c;

      // validator.getObject() must not be null.
      if (validator.getObject().equals(getObject()))
      {
        try
        {
          strAttribute = validator.getAttribute();
          // Each value is stored as a one-element DF_STRING list keyed by the attribute name.
          // Control types are tried as boolean, then date, then string, and any other type is
          // skipped.
          final Control controlToValidate = validator.getControlToValidate();

          /*
           * Pull the value of the assumed-to-be data-containing control,
           * extract the known value, and add it to the properties
           */
          if (controlToValidate instanceof BooleanInputControl)
          {
            String strValue;
            // Booleans are stored as "T" or "F".
            if (((BooleanInputControl)controlToValidate).getValue())
              strValue = "T";
            else
              strValue = "F";

            IDfList list = new DfList(IDfType.DF_STRING);
            list.appendString(strValue);
            m_properties.putList(strAttribute, list);
          }
          else
          if (controlToValidate instanceof DateInput)
          {
            // Dates are stored as the DfTime string form.
            Date date = ((DateInput)controlToValidate).toDate();
            IDfList list = new DfList(IDfType.DF_STRING);
            list.appendString(new DfTime(date).toString());
            m_properties.putList(strAttribute, list);
          }
          else
          if (controlToValidate instanceof StringInputControl)
          {
            String strValue = ((StringInputControl)controlToValidate).getValue();
            IDfList list = new DfList(IDfType.DF_STRING);
            list.appendString(strValue);
            m_properties.putList(strAttribute, list);
          }
          // else don't know how to extract data from this type of control
        }
        catch(DfException dfe)
        {
          // A DfException becomes a runtime exception, which ends the traversal.
          throw new WrapperRuntimeException(
              "Failed to get required docbase object attribute values",
              dfe
              );
        }
      }
    } // end if c instanceof DocbaseObjectAttributeValidator

    return true;
  }

  private String m_strObject = null;
  private IDfProperties m_properties = null;
}
