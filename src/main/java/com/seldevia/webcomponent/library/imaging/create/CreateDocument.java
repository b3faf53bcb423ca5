/*
 * Prefills the new-document form from init arguments: name, object type, format and template, each
 * applied only when its argument is present and non-empty. The type and format values are pushed
 * through the form's own selection handlers. setSelectedTemplate accepts either an object id or an
 * object name and resolves names to ids.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewDocument;
import com.seldevia.webcomponent.library.imaging.uiframework.ObjectResolver;

public class CreateDocument extends  NewDocument
{
  @Override
  public void onInit(ArgumentList argumentlist)
  {
    // initControls must follow super.onInit, so the prefilled values are set after the base
    // initialization.
    super.onInit(argumentlist);
    initControls(argumentlist);
  }

  protected void initControls(ArgumentList argumentlist)
  {
    String name = argumentlist.get("objectName");
    if ((name != null) && (name.length() > 0))
    {
      Text title = (Text)getControl("attribute_object_name", Text.class);
      title.setValue(name);
    }

    String type = argumentlist.get("objectType");
    if ((type != null) && (type.length() > 0))
    {
      DataDropDownList types = (DataDropDownList)getControl("objectTypeList", DataDropDownList.class);
      types.setValue(type);
      // onSelectType runs immediately after the type value is set, before the format is applied.
      // Format is handled after type and template comes last, so each selection handler sees the
      // fields set before it.
      onSelectType(types, argumentlist);
    }

    String format = argumentlist.get("format");
    if ((format != null) && (format.length() > 0))
    {
      DataDropDownList formats = (DataDropDownList)getControl("formatList", DataDropDownList.class);
      formats.setValue(format);
      onSelectFormat(formats, argumentlist);
    }

    String template = argumentlist.get("template");
    if ((template != null) && (template.length() > 0))
    {
      setSelectedTemplate(template);
    }
  }

  /**
   * For example, a value that DfId.isObjectId accepts is placed into templateList unchanged. Any
   * other value, such as a template name, is first resolved to the id of a dm_document with that
   * name.
   */
  protected void setSelectedTemplate(String selected)
  {
    DataDropDownList templates = (DataDropDownList)getControl("templateList", DataDropDownList.class);

    // If the input is an object id, just use it.
    String id = null;
    try
    {
      // If the user gave us the names of the object they wanted we have to look it up
      if (!DfId.isObjectId(selected))
      {
        id = ObjectResolver.getObjectIdFromObjectNameType(selected, "dm_document");
      }
      else
      {
        id = selected;
      }

      // This line is reached only when resolution succeeds, so a failed lookup leaves the template
      // list's previous value in place.
      templates.setValue(id);
    }
    catch(DfException e)
    {
      // The message template is filled with the caller's original input, not a resolved id. The
      // error is recorded as non-fatal, so the dialog stays usable, and it is also written to the
      // trace log.
      String errorMessage = String.format(getString("MSG_ERR_LOOKUP_TEMPLATE"), selected);
      WebComponentErrorService.getService().setNonFatalError(this, errorMessage, e);
      Trace.error(errorMessage, e);
    }
  }

}
