/*
 * Runs table creation as a tabbed wizard. Contained component 0 is the NewTable name step and
 * component 1 is the TableFields column step; the casts depend on that order. The name step sets
 * m_bNewNameIsSet once it validates. The column step sets m_bColumnsIsSet once createObject has
 * built the table. onNextComponent and onTabSelected both advance through these flags. After
 * creation the container registers as a session-unbound listener, so an ended HTTP session cancels
 * the TableFields changes. onOk and onCancelChanges remove the listener.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.session.IHttpSessionManagerUnboundListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewContainer;

import java.util.Iterator;
import java.util.List;

public class NewTableContainer extends NewContainer
  implements IHttpSessionManagerUnboundListener
{
  private static final String DEFAULT_NEW_TABLE_COMPONENT = "newtable";
  private static final String DEFAULT_TABLE_FIELDS_COMPONENT = "tablefields";
  private TableFields m_newComponent;
  /**
   * Neither flag is reset in this class, so each step completes at most once per container
   * instance.
   */
  protected boolean m_bNewNameIsSet = false;

  protected boolean m_bColumnsIsSet = false;

  protected String getNewComponentName()
  {
    // Falls back to "newtable" when the setting is absent or empty. createObject compares tab
    // names against this value.
    String name = lookupString("newcomponentname");
    if ((name == null) || (name.length() == 0))
    {
      name = "newtable";
    }
    return name;
  }

  /**
   * m_newComponent is set only in createNewTable, so there is something to cancel only after a
   * creation attempt.
   */
  public void unbound(IDfSessionManager sessionManager)
  {
    if (this.m_newComponent != null)
    {
      this.m_newComponent.onCancelChanges(sessionManager);
    }
  }

  private void updateComponentArgs() {
    // This must run after createNewTable, because the id comes from TableFields. Components shown
    // later then open the created table through objectId, in both the args and the context.
    ArgumentList containedArgs = getContainedComponentArgs();
    List componentList = getContainedComponents();
    TableFields tableFields = (TableFields)componentList.get(1);
    String tableObjectId = tableFields.getTableObjectId();

    containedArgs.replace("objectId", tableObjectId);
    setContainedComponentArgs(containedArgs);
    getContext().set("objectId", tableObjectId);
  }

  private boolean createNewTable()
  {
    List components = getContainedComponents();

    // Here the current component is taken to be TableFields, since creation happens when leaving
    // the column step.
    this.m_newComponent = ((TableFields)getContainedComponent());
    NewTable newTableComponent = (NewTable)components.get(0);
    Text nameText = (Text)newTableComponent.getControl("attribute_object_name", Text.class);
    TableFields tableFieldsComponent = (TableFields)components.get(1);

    RichTextEditor editor = (RichTextEditor)newTableComponent.getControl("folder_description", RichTextEditor.class);

    // NewTable's name text and description editor are handed to TableFields, which performs the
    // creation.
    boolean success = tableFieldsComponent.createNewTable(nameText.getValue(), editor);

    if (success)
    {
      // The flag is set before validation can run again, so the new table's own name no longer
      // counts as a duplicate.
      newTableComponent.setTableCreated(Boolean.valueOf(true));
      newTableComponent.handleSubscription(this.m_newComponent.getTableObjectId());
    }

    return success;
  }

  protected boolean createObject()
  {
    boolean bContinue = true;

    if (!createNewTable()) {
      return false;
    }
 
    // The listener is registered only after creation succeeds, because there is nothing to roll
    // back before that.
    SessionManagerHttpBinding.addHttpSessionUnboundListener(this);
    updateComponentArgs();

    Tabbar tabCtrl = (Tabbar)getControl("tabs", Tabbar.class);
    Iterator it = tabCtrl.getTabs();
    int tabIndex = 0;

    // tabIndex counts from 1 and includes the new-component tab. For tabs newtable, tablefields,
    // X: newtable clears bContinue at tab 1, and tablefields and X are numbered 2 and 3 and stay
    // enabled. setCurrentComponent runs for each tab visited, so the last non-new tab ends up
    // current.
    while ((it != null) && (it.hasNext()))
    {
      Tab tab = (Tab)it.next();
      tabIndex++;
      String sTabName = tab.getName();

      if (!sTabName.equals(getNewComponentName()))
      {
        setCurrentComponent(sTabName);

        String sTabLabel = null;

        removeFromNameIndex(getContainedComponent());

        Component currentComp = getContainedComponent();

        // The tab label is the component's MSG_TITLE string when one is defined, otherwise the tab
        // name.
        if (currentComp.stringExists("MSG_TITLE"))
        {
          sTabLabel = currentComp.getString("MSG_TITLE");
        }
        else
        {
          sTabLabel = sTabName;
        }

        numberTab(tab, sTabLabel, tabIndex);
      }
      else
      {
        bContinue = false;
      }

      // tabs placed before the new-component tab are disabled
      if (bContinue)
      {
        tab.setEnabled(false);
      }
    }

    return true;
  }

  public void onOk(Control control, ArgumentList args)
  {
    List elements = getContainedComponents();
    TableFields tableFieldsComp = (TableFields)elements.get(1);
    
    // The checks short-circuit: the commit runs only if canCommitChanges allows it, and the name
    // check only after the commit succeeds.
    if ((canCommitChanges()) && (onCommitChanges()) && (validateNameChange()))
    {
      try {
        // The table is reloaded by the id TableFields holds. The listener is removed only after
        // validation passes, so a failure keeps the rollback on session end.
        IDfPersistentObject persistentObject = getDfSession().getObject(new DfId(tableFieldsComp.getTableObjectId()));
        IDfValidator validator = persistentObject.getValidator();
        validator.validateAll(null, false);

        SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
        setComponentReturn();
      }
      catch (DfException e) {
        // The DfException details become the single argument of a non-fatal error, and the dialog
        // stays open.
        String detailsMsg = getDetailsMessage(e);
        Object[] args1 = new Object[1];
        args1[0] = detailsMsg;
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_VALIDATION_ERROR", args1, null);
      }
    }
  }

  public boolean onCancelChanges()
  {
    boolean success = super.onCancelChanges();
    if (success)
    {
      // The listener is kept if the parent cancel fails.
      SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
    }

    return success;
  }

  public void onTabSelected(Tab tab, ArgumentList args)
  {
    Tabbar tabCtrl = (Tabbar)getControl("tabs");

    // The first tab click validates the name component, whichever tab was clicked. If it is
    // invalid, the tab bar is reset to the new-component tab.
    if (!this.m_bNewNameIsSet)
    {
      List elements = getContainedComponents();
      Component newNameComp = (Component)elements.get(0);

      newNameComp.validate();
      if (newNameComp.getIsValid())
      {
        this.m_bNewNameIsSet = true;
        setCurrentComponent(tab.getName());
        Tab newTab = getNewTab();
        if (newTab != null)
        {
          newTab.setEnabled(false);
        }
      }
      else
      {
        tabCtrl.setValue(getNewTab().getName());
      }
    }
    else if (!this.m_bColumnsIsSet)
    {
      List elements = getContainedComponents();
      Component columnComp = (Component)elements.get(1);

      columnComp.validate();
      if (columnComp.getIsValid())
      {
        if (createObject())
        {
          Tab tableFieldsTab = getTableFieldsTab();
          if (tableFieldsTab != null)
          {
            tableFieldsTab.setEnabled(false);
          }

          this.m_bColumnsIsSet = true;
          setCurrentComponent(tab.getName());
        }
        else {
          tabCtrl.setValue(getTableFieldsTab().getName());
        }
      } else
        tabCtrl.setValue(getTableFieldsTab().getName());
    }
    else {
      // After both steps, tabs switch freely.
      setCurrentComponent(tab.getName());
    }
  }

  public boolean onNextComponent(Control control, ArgumentList args)
  {
    boolean bSuccess = false;
    Component comp = getContainedComponent();

    comp.validate();
    if (comp.getIsValid())
    {
      // The same two-stage flow as onTabSelected, applied to the current component instead of a
      // clicked tab.
      if (!this.m_bNewNameIsSet)
      {
        this.m_bNewNameIsSet = true;
        this.m_bNeedCreate = false;

        Tab newTab = getNewTab();

        if (newTab != null)
        {
          newTab.setEnabled(false);
        }
      }
      else if (!this.m_bColumnsIsSet)
      {
        if (!createObject())
        {
          // Returns without advancing. The flag stays false, so the next Next retries creation.
          return false;
        }
        Tab tableFieldsTab = getTableFieldsTab();
        if (tableFieldsTab != null)
        {
          tableFieldsTab.setEnabled(false);
        }

        this.m_bColumnsIsSet = true;
      }

      bSuccess = super.onNextComponent(control, args);
    }

    return bSuccess;
  }

  protected boolean onNewComponentTab()
  {
    // Always reports false to the parent.
    return false;
  }

  protected boolean validateNameChange() {
    boolean bSuccess = true;

    // Runs only after a table exists and while the current component is not TableFields. It reads
    // the stored object name; a null or whitespace-only name puts MSG_MUST_HAVE_NAME on
    // TableFields and returns false.
    if ((this.m_newComponent != null) && (getContainedComponent() != this.m_newComponent))
    {
      String tableObjectId = this.m_newComponent.getTableObjectId();
      try
      {
        IDfPersistentObject persistentObj = getDfSession().getObject(new DfId(tableObjectId));

        String name = ((IDfSysObject)persistentObj).getObjectName();
        if ((name == null) || (name.trim().length() == 0))
        {
          bSuccess = false;
          WebComponentErrorService.getService().setNonFatalError(this.m_newComponent, "MSG_MUST_HAVE_NAME", null);
        }
      }
      catch (DfException e)
      {
        // Storage errors are rethrown unchecked instead of being reported as a form error.
        throw new WrapperRuntimeException(e);
      }
    }
    return bSuccess;
  }

  /**
   * A linear search for the tab named "tablefields". It returns null when no such tab exists.
   */
  private Tab getTableFieldsTab()
  {
    Tab fieldsTab = null;
    Tabbar tabCtrl = (Tabbar)getControl("tabs");
    Iterator it = tabCtrl.getTabs();

    while (it.hasNext())
    {
      Tab tab = (Tab)it.next();

      String tabName = tab.getName();
      if (tabName.equals("tablefields"))
      {
        fieldsTab = tab;
        break;
      }
    }

    return fieldsTab;
  }
}
