/*
 * Hosts a tabbed set of components around one new repository object: the first contained component
 * creates it, then the other tabs are pointed at it and numbered. After creation the container
 * registers as an HTTP session unbound listener, so if the session ends before OK, unbound cancels
 * the new component's changes. onOk runs the commit checks, a name check and the object's full
 * validation, and only then drops that listener and returns.
 */
package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.IHttpSessionManagerUnboundListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Iterator;

public class NewDocbaseObjectContainer extends NewContainer implements IHttpSessionManagerUnboundListener
{
  private static final String DEFAULT_NEW_DOCBASE_OBJECT_COMPONENT = "newdocbaseobject";
  /**
   * Set by createObject; until then validateNameChange and unbound do nothing.
   */
  private NewDocbaseObject m_newComponent = null;

  public void onOk(Control control, ArgumentList args)
  {
    // Each step runs only if the one before succeeded; the listener is removed only after
    // validation passes, so a failed OK keeps the session-end cancel registered.
    if (canCommitChanges())
      if (onCommitChanges())
      {
        if (validateNameChange())
        {
          // Assumes the first contained component is the NewDocbaseObject that created the object.
          NewDocbaseObject ndbo = (NewDocbaseObject)getContainedComponents().get(0);
          try
          {
            // A validation failure surfaces as DfException and becomes a non-fatal error carrying
            // its details, leaving the dialog open.
            getDfSession().getObject(new DfId(ndbo.getNewObjectId())).getValidator().validateAll(null, false);
            SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
            setComponentReturn();
          }
          catch (DfException ex)
          {
            Object[] errParams = new Object[1];
            errParams[0] = getDetailsMessage(ex);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_VALIDATION_ERROR", errParams, null);
          }
        }
      }
  }

  protected boolean createObject()
  {
    this.m_newComponent = ((NewDocbaseObject)getContainedComponent());
    boolean ret = this.m_newComponent.createNewObject();
    if (ret)
    {
      // Registered only after a successful creation, so a session that ends before OK reaches
      // unbound and cancels the new object's changes.
      SessionManagerHttpBinding.addHttpSessionUnboundListener(this);

      // Publishes the new object's id and type before the loop below switches the current
      // component.
      updateComponentParams();

      Tabbar tabbar = (Tabbar)getControl("tabs", Tabbar.class);
      int tabNum = 0;
      // tabNum counts every tab, the creating one included, so with tabs newdocbaseobject,
      // attributes, permissions the other two are numbered 2 and 3.
      for (Iterator i = tabbar.getTabs(); (i != null) && (i.hasNext()); )
      {
        Tab tab = (Tab)i.next();
        tabNum++;
        String name = tab.getName();
        if (!name.equals(getNewComponentName()))
        {
          setCurrentComponent(name);
          removeFromNameIndex(getContainedComponent());
          Component comp = getContainedComponent();
          String title = name;
          // The tab title falls back to the tab name when the component has no MSG_TITLE string.
          if (comp.stringExists("MSG_TITLE"))
          {
            title = comp.getString("MSG_TITLE");
          }
          numberTab(tab, title, tabNum);
        }
      }
    }
    return ret;
  }

  protected String getNewComponentName()
  {
    String name = lookupString("newcomponentname");
    if ((name == null) || (name.length() == 0))
    {
      name = "newdocbaseobject";
    }
    return name;
  }

  protected boolean validateNameChange()
  {
    boolean isValid = true;

    // Checked only when a component other than the creating one is current.
    if ((this.m_newComponent != null) && (getContainedComponent() != this.m_newComponent))
    {
      String id = this.m_newComponent.getNewObjectId();
      try
      {
        IDfSession sess = getDfSession();
        IDfSysObject sysobj = (IDfSysObject)sess.getObject(new DfId(id));
        String newName = sysobj.getObjectName();
        if ((newName == null) || (newName.trim().length() == 0))
        {
          isValid = false;
          WebComponentErrorService.getService().setNonFatalError(this.m_newComponent, "MSG_MUST_HAVE_NAME", null);
        }
      }
      catch (DfException ex)
      {
        // Repository errors are rethrown unchecked instead of reported as validation failures.
        throw new WrapperRuntimeException(ex);
      }
    }

    return isValid;
  }

  private void updateComponentParams()
  {
    ArgumentList args = getContainedComponentArgs();
    NewDocbaseObject ndbo = (NewDocbaseObject)getContainedComponents().get(0);
    String id = ndbo.getNewObjectId();
    String type = ndbo.getDocbaseObjectType();
    args.replace("objectId", id);
    args.replace("type", type);
    setContainedComponentArgs(args);

    // The same id and type also go into the context, not just the contained component's arguments.
    Context ctx = getContext();
    ctx.set("objectId", id);
    ctx.set("type", type);
  }

  public void unbound(IDfSessionManager mgr)
  {
    // Uses the session manager passed in, since this runs when the HTTP session is unbound rather
    // than during a request on this component.
    if (this.m_newComponent != null)
    {
      this.m_newComponent.onCancelChanges(mgr);
    }
  }
}
