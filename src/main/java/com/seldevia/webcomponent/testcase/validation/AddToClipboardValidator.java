/*
 * Checks that objects passed to a component end up on its clipboard. saveInitialState records each
 * "objectId" argument and the form's clipboard. validateDocbaseAction asserts that every recorded
 * id is present and never uses the session.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
public class AddToClipboardValidator extends AbstractDocbaseActionValidator
{
  private List m_idsToAdd = new ArrayList();
  private IClipboard m_clipboard = null;

  public void saveInitialState(String action, ArgumentList argList, Context context, Form form)
  {
    // Any form that is not a Component is rejected before anything is recorded.
    if(! (form instanceof Component))
      throw new IllegalArgumentException("AddToClipboardValidator.saveInitialState() expects a Component as the fourth argument");
      
    // Overwritten on every call, so the check uses the clipboard from the latest call while ids
    // accumulate across all calls.
    m_clipboard = ((Component)form).getClipboard();
    String objectId = argList.get("objectId");
    m_idsToAdd.add(objectId);
  }

  public void validateDocbaseAction(IDfSession session, String action, boolean succeeded, Map results)
  {
    for(Iterator idIter = m_idsToAdd.iterator(); idIter.hasNext();)
    {
      String objectId = (String)idIter.next();
      boolean contains = m_clipboard.contains(objectId);
      TestCase.assertTrue("The object with id " + objectId + " was not added to the clipboard!", contains);
    }
  }
}
