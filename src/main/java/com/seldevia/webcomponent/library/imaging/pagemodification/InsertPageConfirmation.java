/*
 * Builds the insert-page confirmation dialog for exactly one selected page and reports where the
 * new content should go. onInit validates the comma-separated "pages" argument, writes that page
 * into the subtitle, and preselects a new version and insert-after. getInsertPosition later maps
 * the radio state to INSERT_BEFORE or INSERT_AFTER.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;

public class InsertPageConfirmation extends PageModificationConfirmation
{
  public static final String CONTROL_INSERT_BEFORE = "ctrl_insertbefore";
  public static final String CONTROL_INSERT_AFTER = "ctrl_insertafter";
  public static final int INSERT_AFTER = 1;
  public static final int INSERT_BEFORE = 2;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    initControls(args);
  }

  private void initControls(ArgumentList args)
  {
    String strPageList = args.get("pages");
    // "3" splits into one entry and passes, while "3,4" splits into two and raises
    // ERR_TOOMANY_PAGES.
    String[] pages = strPageList.split(",");
    if (pages.length > 1)
    {
      throw new WrapperRuntimeException(this.getString("ERR_TOOMANY_PAGES"));
    }
    if (pages.length == 0)
    {
      throw new WrapperRuntimeException(this.getString("ERR_NO_PAGE"));
    }
    else
    {
      String selectedPage = pages[0];
      Label ctrl_subtitle = (Label)this.getControl("ctrl_subtitle", Label.class);
      ctrl_subtitle.setLabel(String.format(this.getString("MSG_INSERT_TITLE_FORMAT"), selectedPage));
      Radio new_version_radio = (Radio)this.getControl("ctrl_newversion", Radio.class);
      new_version_radio.setValue(true);
      Radio insert_after_radio = (Radio)this.getControl(CONTROL_INSERT_AFTER, Radio.class);
      insert_after_radio.setValue(true);
    }
  }

  /**
   * The returned values match the constants: 2 is INSERT_BEFORE and 1 is INSERT_AFTER. Before wins
   * if both radios read true, and 0 comes back when neither is selected.
   */
  public int getInsertPosition()
  {
    Radio insert_before_radio = (Radio)this.getControl(CONTROL_INSERT_BEFORE, Radio.class);
    Radio insert_after_radio = (Radio)this.getControl(CONTROL_INSERT_AFTER, Radio.class);
    byte ret = 0;
    if (insert_before_radio.getValue())
    {
      ret = 2;
    }
    else if (insert_after_radio.getValue())
    {
      ret = 1;
    }

    return ret;
  }
}
