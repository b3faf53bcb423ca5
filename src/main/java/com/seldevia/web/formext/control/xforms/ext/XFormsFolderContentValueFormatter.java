/*
 * Formats one column of a folder-content list by looking up that column's data type on a
 * FolderContentControl and passing the value to a shared formatter control of the matching kind on
 * the form. The folder control is either set directly, or obtained in onInit by calling the form
 * method named by the "methodName" argument. The column name is supplied by the owning tag before
 * format runs.
 */
package com.seldevia.web.formext.control.xforms.ext;

import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.format.BooleanFormatter;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.form.control.format.NumberFormatter;
import com.seldevia.web.form.control.format.StringLengthFormatter;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.xforms.engine.chiba.FolderContentControl;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XFormsFolderContentValueFormatter extends ValueFormatter
{
  private String m_columnName = null;

  private FolderContentControl m_folderContentElement = null;

  public static final String DEFAULT_XFORMS_ICON_FOLDER_PATH = "icons/xforms/";

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    String strListCtrlName = (String)args.get("listCtrlName");

    String methodName = (String)args.get("methodName");

    Form form = getForm();

    // Reflection is attempted only when the form's class name equals the "listCtrlName" argument;
    // otherwise the folder control stays unset.
    if ((methodName == null) || (form == null)
        || (!form.getClass().getName().equals(strListCtrlName)))
    {
      return;

    }

    try
    {
      // The named method must be public and take no arguments, and its result is cast to
      // FolderContentControl; reflection failures are rethrown wrapped in a runtime exception.
      Method method = form.getClass().getMethod(methodName, new Class[0]);
      m_folderContentElement = (FolderContentControl)method.invoke(form,
          new Object[0]);
    }
    catch (NoSuchMethodException e) {
      throw new WrapperRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new WrapperRuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new WrapperRuntimeException(e);
    }
  }

  public void setFolderContentControl(FolderContentControl element)
  {
    m_folderContentElement = element;
  }

  /**
   * Needs the folder control set beforehand. A column name unknown to it returns the value
   * unchanged.
   */
  public String format(String value) {
    ListViewControl.Column dataColumn = m_folderContentElement
        .getColumn(m_columnName);

    if (dataColumn == null) {
      return value;
    }

    return format(value, dataColumn.getDataType());
  }

  /**
   * Strings use "__stringFormatter", double, float and long use "__numberFormatter" as float,
   * integer uses it as integer, and dates and booleans use their own shared controls. Any other
   * type returns the value as given. Blank-if-zero is turned off, so "0" still prints.
   */
  private String format(String value, EXPRESSIONTYPE expressionType)
  {
    ValueFormatter formatter = null;
    String formattedValue = value;
    try {
      if (EXPRESSIONTYPE.STRING == expressionType)
      {
        formatter = (ValueFormatter)getForm().getControl(
            "__stringFormatter", StringLengthFormatter.class);
      } else if ((EXPRESSIONTYPE.DOUBLE == expressionType)
          || (EXPRESSIONTYPE.FLOAT == expressionType)
          || (EXPRESSIONTYPE.LONG == expressionType))
      {
        formatter = (ValueFormatter)getForm().getControl(
            "__numberFormatter", NumberFormatter.class);

        ((NumberFormatter)formatter).setType("float");
        ((NumberFormatter)formatter).setBlankIfZero(false);
      } else if (EXPRESSIONTYPE.INTEGER == expressionType)
      {
        formatter = (ValueFormatter)getForm().getControl(
            "__numberFormatter", NumberFormatter.class);

        ((NumberFormatter)formatter).setType("integer");
        ((NumberFormatter)formatter).setBlankIfZero(false);
      } else if (EXPRESSIONTYPE.DATE == expressionType)
      {
        formatter = (ValueFormatter)getForm().getControl(
            "__datetimeFormatter", DateValueFormatter.class);
      }

      if (EXPRESSIONTYPE.BOOLEAN == expressionType)
      {
        formatter = (ValueFormatter)getForm().getControl(
            "__booleanFormatter", BooleanFormatter.class);
      }

      if (formatter != null) {
        formattedValue = formatter.format(value);
      }
    }
    catch (Exception ex)
    {
      // Any exception while formatting falls back to the string formatter on the raw value.
      formatter = (ValueFormatter)getForm().getControl(
          "__stringFormatter", StringLengthFormatter.class);

      if (formatter != null) {
        formattedValue = formatter.format(value);
      }
    }

    return formattedValue;
  }

  public void setColumnName(String name)
  {
    m_columnName = name;
  }

  public void setName(String name, int scope)
  {
    // A null name is ignored, leaving the current name in place.
    if (name != null) {
      super.setName(normalizeName(name), scope);
    }
  }

  public static String normalizeName(String name)
  {
    // Each character outside letters, digits and underscore becomes two underscores, so "col.a-1"
    // becomes "col__a__1"; null stays null.
    return name == null ? name : name.replaceAll("[^a-zA-Z0-9_]", "__");
  }
}
