package com.seldevia.webcomponent.library.appintgopenfrom;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.ILocator;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

/**
 * This component does the following:<br>
 * 1. Read in args:
 *    locatorcomponent: name of the locator component.<br>
 *    contentType: selected content type passed in from calling program.<br>
 *    launchViewer If "true", launch the platform viewer to view the file; otherwise, download the file.<br>
 * 2. Invoke the locator when onInit is called.<br>
 * 3. Super event handler handles return from nested locator component.<br>
 * 4. Initialize return values.<br>
 * 5. Return back to the calling program by calling super.setReturnValue and super.setComponentReturn()
 */
public class AppIntgOpenFrom extends Component
                   implements IReturnListener{


  private String m_strLaunchViewer = FALSE;
  private String m_strShowViewEdit = TRUE;

  public static final String APPINTGOPENFROMLOCATOR = "appintgopenfromlocatorcontainer";
  public static final String APPINTGOPEN = "appintgopen";

  public static final String COMPONENT = "component";
  public static final String CONTENTTYPE = "contentType";
  public static final String LAUNCHVIEWER = "launchViewer";
  public static final String OBJECTID = "objectId";
  public static final String FOLDERID = "folderId";
  public static final String LOCATORCOMPONENT = "locatorcomponent";

  public static final String FALSE = "false";
  public static final String TRUE = "true";

  public static final String SHOW_VIEW_EDIT = "showViewEdit";

  /**
   * Handle the component initialization, pass the args down to
   * the nested locator container component.
   * @param args Initial args
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // launchViewer is on only for exactly "true"; showViewEdit stays on unless it is exactly
    // "false". These are kept for onReturn and not passed to the locator.
    if( args.get(LAUNCHVIEWER) != null && args.get(LAUNCHVIEWER).equals(TRUE) )
      m_strLaunchViewer = TRUE;
    else
      m_strLaunchViewer = FALSE;

    if( args.get(SHOW_VIEW_EDIT) != null && args.get(SHOW_VIEW_EDIT).equals(FALSE) )
      m_strShowViewEdit = FALSE;
    else
      m_strShowViewEdit = TRUE;

    // The locator gets only the component name, content type and folder id.
    ArgumentList args1 = new ArgumentList();
    args1.add("component", args.get(LOCATORCOMPONENT));
    args1.add(CONTENTTYPE, args.get(CONTENTTYPE));
    args1.add(FOLDERID, args.get(FOLDERID));
    getLocatorObject(args1);
  }

  /**
   * Nests the locator container component to let the user pick an object.
   *
   * @param args List of parameters intended for locator
   */
  private void getLocatorObject(ArgumentList args)
  {
    setComponentNested(APPINTGOPENFROMLOCATOR, args,
        getContext(), this);
  }

  /**
   * The object a locator returns: a click on a name returns its objectId, OK the locator's selection (a row's Add).
   */
  public static String getChosenObjectId(Map params)
  {
    String strObjectId = (String)params.get(OBJECTID);
    LocatorItemResultSet selection = (LocatorItemResultSet)params.get(ILocator.LOCATORSELECTIONS);
    if((strObjectId == null || strObjectId.length() <= 0) && selection != null && selection.first())
      strObjectId = selection.getPersistentObjectId();
    return strObjectId;
  }

  /**
   * Super event handler handling return from nested locator component.
   */
  public void onReturn(Form form, Map params)
  {
    String strObjectId = getChosenObjectId(params);
    // A non-empty id replaces this component with appintgopen, passing on the stored flags. An
    // empty or missing id means nothing was picked, and the component returns with SUCCESS null.
    if(strObjectId != null && strObjectId.length() > 0)
    {
      ArgumentList argList = new ArgumentList();
      argList.add(OBJECTID, strObjectId);
      argList.add(LAUNCHVIEWER, m_strLaunchViewer);
      argList.add(SHOW_VIEW_EDIT, m_strShowViewEdit);
      setComponentJump(APPINTGOPEN, argList, getContext());
    }
    else
    {
      setComponentReturn();
      setReturnValue(AppIntgOpen.SUCCESS, null);
    }
  }

}
