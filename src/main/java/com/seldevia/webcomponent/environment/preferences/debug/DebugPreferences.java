/*
 * Mirrors three text-testing flags, read and set through NlsResourceClass's static methods (NLS,
 * far-east and long-string testing), in three checkboxes. onInit copies each flag into its
 * checkbox. onCommitChanges compares each checkbox with the current flag, sets only the flags that
 * differ and adds a message naming each new value, then asks the client to refresh its frames.
 */
package com.seldevia.webcomponent.environment.preferences.debug;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.messages.MessageService;

public class DebugPreferences extends Component
{
  private static final String CHK_NLS               = "chkNls";

  private static final String CHK_FAR_EAST          = "chkFarEast";

  private static final String CHK_LONG_STRINGS      = "chkLongStrings";

  private static final String ON_COMPLETE_REFRESH_FRAMES = "CompleteRefreshFrames";

  public DebugPreferences()
  {
    super();
  }

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    // The checkboxes start from the flags' current values, so committing without edits changes no
    // flag and posts no message.
    boolean bNls = NlsResourceClass.isNlsTesting();
    ((Checkbox) getControl(CHK_NLS, Checkbox.class)).setValue(bNls);
    boolean bFarEast = NlsResourceClass.isFarEastTesting();
    ((Checkbox) getControl(CHK_FAR_EAST, Checkbox.class)).setValue(bFarEast);
    boolean bLongStrings = NlsResourceClass.isLongStringTesting();
    ((Checkbox) getControl(CHK_LONG_STRINGS, Checkbox.class)).setValue(bLongStrings);
  }

  public boolean onCommitChanges()
  {
    updateNlsTest();
    updateFarEastTest();
    updateLongStringsTest();

    // This event is sent after the three updates whether or not any flag changed, so every commit
    // triggers the client's complete frame refresh.
    ArgumentList argList = new ArgumentList();
    argList.add("completerefresh", "__dmfTrimFormHistory");
    setClientEvent(ON_COMPLETE_REFRESH_FRAMES, argList);
    return true;
  }

  private void updateNlsTest()
  {
    boolean bNewValue = ((Checkbox) getControl(CHK_NLS)).getValue();
    // The flag is set and the message posted only on a real change, so an unchanged flag stays
    // silent; the other two update methods follow the same pattern.
    if (NlsResourceClass.isNlsTesting() != bNewValue)
    {
      NlsResourceClass.setNlsTesting(bNewValue);
      MessageService.addMessage(this, "MSG_NLS_TEST_CHANGE", new String[]
      { String.valueOf(bNewValue) });
    }
  }

  private void updateFarEastTest()
  {
    boolean bNewValue = ((Checkbox) getControl(CHK_FAR_EAST)).getValue();
    if (NlsResourceClass.isFarEastTesting() != bNewValue)
    {
      NlsResourceClass.setFarEastTesting(bNewValue);
      MessageService.addMessage(this, "MSG_FAR_EAST_TEST_CHANGE", new String[]
      { String.valueOf(bNewValue) });
    }
  }

  private void updateLongStringsTest()
  {
    boolean bNewValue = ((Checkbox) getControl(CHK_LONG_STRINGS)).getValue();
    if (NlsResourceClass.isLongStringTesting() != bNewValue)
    {
      NlsResourceClass.setLongStringTesting(bNewValue);
      MessageService.addMessage(this, "MSG_LONG_STRINGS_CHANGE", new String[]
      { String.valueOf(bNewValue) });
    }
  }

}
