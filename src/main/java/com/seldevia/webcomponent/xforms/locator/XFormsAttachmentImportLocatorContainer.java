/*
 * Adds an import entry to a locator container. Choosing the "xformsimportlocator" tab or icon
 * starts the "import" action into the folder resolved in onInit, instead of switching to a
 * contained component. This container is passed as the action's completion listener, so onComplete
 * runs afterwards. It switches the view back to "xformsattachmentlocator" and merges the ids of
 * the newly created objects into that locator's selections. In single-select mode the first new id
 * replaces the existing selection, and the selection is returned straight away.
 */
package com.seldevia.webcomponent.xforms.locator;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.IconWell;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.library.locator.ILocator;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class XFormsAttachmentImportLocatorContainer
  extends LocatorContainer
  implements IActionCompleteListener
{
  /**
   * Id of the folder found at the "importlocation" path. It stays null when the argument is
   * missing or empty, or when no folder exists at that path, and then goToImport starts nothing.
   */
  private IDfId m_importLocationId = null;
  /**
   * True only when "multiselect" equals "true", ignoring case; a missing argument or any other
   * value gives single-select.
   */
  private boolean m_multiSelect = false;
  /**
   * Passed unchanged to the import action as both docbaseType and baseDocbaseType, so it is null
   * there when "objecttype" is not supplied.
   */
  private String m_objectType = null;
  
  public void onInit(ArgumentList args)
  {
    try
    {
      String importLocation = args.get("importlocation");
      if ((importLocation != null) && (importLocation.length() > 0))
      {
        IDfTypedObject folder = getDfSession().getFolderByPath(importLocation);
        if (folder != null) {
          this.m_importLocationId = folder.getObjectId();
        }
      }
      String multiSelect = args.get("multiselect");
      this.m_multiSelect = ((multiSelect != null) && (multiSelect.equalsIgnoreCase("true")));
      this.m_objectType = args.get("objecttype");
    }
    catch (DfException e)
    {
      // A failed folder lookup is rethrown unchecked, so super.onInit is never reached and init
      // fails.
      throw new WrapperRuntimeException(e);
    }
    super.onInit(args);
  }
  
  public void onTabSelected(Tab tab, ArgumentList args)
  {
    // The import tab does not switch to a contained component; it starts the import, and every
    // other tab goes through the base class.
    if (tab.getName().equals("xformsimportlocator")) {
      goToImport();
    } else {
      super.onTabSelected(tab, args);
    }
  }
  
  protected void goToImport()
  {
    // Without an import location there is no folder to import into (the import action
    // requires objectId), so nothing is started, as in Attachment.invokeImportAction.
    if (this.m_importLocationId == null) {
      return;
    }
    ArgumentList importArgs = new ArgumentList();
    importArgs.add("objectId", this.m_importLocationId.getId());
    importArgs.add("action", "import");
    importArgs.add("docbaseType", this.m_objectType);
    importArgs.add("baseDocbaseType", this.m_objectType);
    // Passing this container as the completion listener is what makes onComplete run when the
    // import finishes.
    ActionService.execute("import", importArgs, new Context(), this, this);
  }
  
  public void onClickIcon(Control control, ArgumentList args)
  {
    // The control name is parsed to a component id, so only the import icon starts the import and
    // other icons switch components through the base class.
    PropertySheetContainer.PageNameInfo pageNameInfo = new PropertySheetContainer.PageNameInfo(control.getName());
    String componentId = pageNameInfo.getComponentId();
    if (componentId.equals("xformsimportlocator")) {
      goToImport();
    } else {
      super.onClickIcon(control, args);
    }
  }
  
  public void onComplete(String action, boolean success, Map map)
  {
    // Stays null when the action reports no new ids; the view still switches back below, but no
    // selections are merged.
    ArrayList newObjectIds = null;
    Object value = map.get("newObjectIds");
    if (value != null) {
      newObjectIds = (ArrayList)value;
    }
    // Either a tab bar or an icon well may be present, and each one present is pointed back at the
    // attachment locator.
    Tabbar tabbar = (Tabbar)getControl("tabs");
    if (tabbar != null)
    {
      setCurrentComponent("xformsattachmentlocator");
      tabbar.setValue("xformsattachmentlocator");
    }
    IconWell iconWell = (IconWell)getControl("iconwell");
    if (iconWell != null)
    {
      setCurrentComponent("xformsattachmentlocator");
      StringBuffer iconWellValue = new StringBuffer(64);
      iconWellValue.append("xformsattachmentlocator").append("__pp_pp__").append("iconwell");
      iconWell.setValue(iconWellValue.toString());
    }
    if ((newObjectIds != null) && (getAllContainedComponents().size() > 0))
    {
      LocatorItemResultSet selections = null;
      Component component = getContainedComponent();
      int selectionAdded = 0;
      if ((component != null) && ((component instanceof ILocator)))
      {
        selections = ((ILocator)component).getSelections();
        // Stays 1 until the first id that is not already selected is handled. Example in
        // single-select mode with A selected and new ids [A, B]: A is skipped, then B clears A and
        // is added, which leaves {B}.
        int clearSelections = 1;
        Iterator iterator = newObjectIds.iterator();
        while (iterator.hasNext())
        {
          String objectId = (String)iterator.next();
          if (!selections.containsPersistentObject(objectId))
          {
            // in single-select mode the first new object replaces the current selection
            if ((!this.m_multiSelect) && (clearSelections != 0)) {
              if (selections.first()) {
                do
                {
                  // Walks the result set from its first row and removes each row by its
                  // r_object_id.
                  selections.remove(selections.getObject("r_object_id").toString());
                } while (selections.next());
              }
            }
            clearSelections = 0;
            selections.add(objectId);
            selectionAdded = 1;
          }
        }
        ((ILocator)component).setSelections(selections);
      }
      // Only in single-select mode, and only when something new was added, is the selection set as
      // the "_locator_sel" return value and the top form's component return triggered.
      if ((!this.m_multiSelect) && (selectionAdded != 0))
      {
        setReturnValue("_locator_sel", selections);
        ((Component)getTopForm()).setComponentReturn();
      }
    }
  }
}
