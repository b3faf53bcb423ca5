/*
 * Confirmation form that the dialog container uses for modes other than extract and insert. It
 * titles itself from the mode and the page list and preselects checking in a new version. It
 * exposes the version choice and comments that the container reads after the dialog closes.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class PageModificationConfirmation extends Component
{
  public static final String CONTROL_TITLE = "ctrl_subtitle";
  public static final String CONTROL_SAME_VERSION = "ctrl_sameversion";
  public static final String CONTROL_NEW_VERSION = "ctrl_newversion";
  public static final String CONTROL_COMMENTS = "ctrl_comments";
  
  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);
    initControls(arglist);
  }
    
  private void initControls(ArgumentList arglist)
  {
    String strPages = arglist.get("pages");
    Label ctrlTitle = (Label)getControl(CONTROL_TITLE, Label.class);
    String strMode = arglist.get("mode");
    
    // A missing or unknown mode keeps "%s", so the title is just the page subtitle.
    String titleFormat = "%s";
    if("DeleteMode".equals(strMode))
    {
      titleFormat = getString("MSG_DELETE_TITLE_FORMAT");
    }
    else if("ExtractMode".equals(strMode))
    {
      titleFormat = getString("MSG_EXTRACT_TITLE_FORMAT");
    }
    else if("InsertMode".equals(strMode))
    {
      titleFormat = getString("MSG_INSERT_TITLE_FORMAT");
    }
    else if("ReorderMode".equals(strMode))
    {
      titleFormat = getString("MSG_REORDER_TITLE_FORMAT");
    }
    ctrlTitle.setLabel(String.format(titleFormat, buildSubtitle(strPages)));
    
    Radio radio = (Radio)getControl(CONTROL_NEW_VERSION, Radio.class);
    // New version is preselected each time the form initialises.
    radio.setValue(true);
  }
  
  public String getSelected()
  {
    // Returns "current" unless new version is chosen, then "minor", or "major" when the
    // content_version preference is "false"; onReturn maps these to checkin types 0, 1 and 2.
    String value = "current";
    Radio radio = (Radio)getControl(CONTROL_NEW_VERSION, Radio.class);
    boolean useNew = radio.getValue();
    if(useNew)
    {
      boolean useMinor = true;
      String strMinor = TaskSpaceUtil.readPreference("com.seldevia.taskspace.content_version");
      if(strMinor != null)
      {
        useMinor = Boolean.parseBoolean(strMinor);
      }
      if(useMinor) value = "minor";
      else value = "major";
    }
    return value;
  }
  
  public String getActionComments()
  {
    Text comments = (Text)getControl(CONTROL_COMMENTS, Text.class);
    String strComments = comments.getValue();
    return strComments;
  }
  
  private String buildSubtitle(String strPages)
  {
    // Over 15 pages shows the first 15 and the last: "1,...,20" becomes "1,2,...,15 ~ 20". Fifteen
    // or fewer pages show the string unchanged, and null gives an empty string.
    StringBuilder sb = new StringBuilder();
    if(strPages != null)
    {
      String[] pages = strPages.split(",");
      int limit = 15;
      if(pages.length > limit)
      {
        boolean bFirst = true;
        for(int i = 0; i < limit; i++)
        {
          if(bFirst)
          {
            sb.append(String.format("%s", pages[i]));
            bFirst = false;
          }
          else
          {
            sb.append(String.format(",%s", pages[i]));
          }
        }
        sb.append(String.format(" ~ %s", pages[pages.length - 1]));
      }
      else
      {
        sb.append(strPages);
      }
    }
    return sb.toString();
  }
}
