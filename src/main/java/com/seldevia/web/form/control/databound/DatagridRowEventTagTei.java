/*
 * Checks a datagrid row event tag's attributes at page translation, collecting one message per
 * broken rule and logging each through Trace. The action attribute may not be combined with
 * eventhandler or with a true runatclient. The event name must pass
 * DatagridRowEvent.isValidEventName, and select requires runatclient true and no action. validate
 * returns null when every rule holds, which is what isValid tests.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Trace;

import java.util.LinkedList;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.ValidationMessage;

public class DatagridRowEventTagTei extends TagExtraInfo
{
  private static final String EVENT_HANDLER_ATTR = "eventhandler";
  private static final String ACTION_HANDLER_ATTR = "action";
  private static final String EVENT_NAME_ATTR = "eventname";
  private static final String RUN_AT_CLIENT_ATTR = "runatclient";

  public boolean isValid(TagData tagData)
  {
    return validate(tagData) == null;
  }

  public ValidationMessage[] validate(TagData tagData)
  {
    // Created lazily, so a tag without errors yields null rather than an empty array.
    LinkedList messages = null;

    if ((tagData.getAttribute("action") != null) && (tagData.getAttribute("eventhandler") != null))
    {
      messages = addValidationMessage(messages, tagData, "'action' and 'eventhandler' attributes cannot be specified at the same time.");
    }

    Object runAtClientVal = tagData.getAttribute("runatclient");
    // Example: runatclient "TRUE" with an action is rejected, since Boolean.valueOf ignores case,
    // while runatclient "yes" counts as false and passes.
    if ((runAtClientVal != null) && (Boolean.valueOf(runAtClientVal.toString()).booleanValue()) && (tagData.getAttribute("action") != null)) {
      messages = addValidationMessage(messages, tagData, "'runatclient' cannot be true if 'action' value is set.");
    }

    String eventname = tagData.getAttributeString("eventname");
    if (!DatagridRowEvent.isValidEventName(eventname)) {
      messages = addValidationMessage(messages, tagData, "Invalid event name '" + eventname + "'.");
    }
    if ("select".equals(eventname))
    {
      // An absent runatclient counts as false, so select needs runatclient set to "true"
      // explicitly.
      if ((runAtClientVal == null) || (!Boolean.valueOf(runAtClientVal.toString()).booleanValue()))
      {
        messages = addValidationMessage(messages, tagData, "'runatclient' must be set to true for 'select' event. Server side handlers are not supported.");
      }

      if (tagData.getAttribute("action") != null)
      {
        messages = addValidationMessage(messages, tagData, "'action' cannot be used with 'select' event. Server side handlers are not supported.");
      }
    }

    return messages != null ? (ValidationMessage[])messages.toArray(new ValidationMessage[0]) : null;
  }

  /**
   * Returns the given list, or a new one when it was null, so each caller reassigns messages with
   * the result.
   */
  private LinkedList<ValidationMessage> addValidationMessage(LinkedList<ValidationMessage> messages, TagData tagData, String msg)
  {
    if (messages == null)
    {
      messages = new LinkedList();
    }
    messages.add(new ValidationMessage(tagData.getId(), msg));
    Trace.error(msg, null);

    return messages;
  }
}
