/*
 * Builds a property dialog around one object and up to four configured child components, then
 * passes commit, cancel and revert requests on to those children. onInit reads the object id, name
 * and configured type, then hides the info panel for a new object or sets the icon type for an
 * existing one. It then takes the "component" children of the "contains" config element in order
 * and hands them to slots 1 to 4, hiding each slot that gets none. Each can/on method gathers the
 * initialized child components and joins their answers with a short-circuit AND: commit runs in
 * container order, while cancel and revert run in reverse order.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;

import java.util.ArrayList;
import java.util.Iterator;

public class QueueMgmtPropertyContainer extends DialogContainer
{

    
    
    
    public static final String    OBJECT_ICON           = "objecticon";
    public static final String    OBJECT_INFO_PANEL     = "infopanel";
    public static final String    HEAER_PANEL     = "headerpanel";
    
    /**
     * Control names of the four component slots; initComponentPanel passes a PANEL_n name to
     * hidePanel when its slot gets no configured component.
     */
    public static final String    PANEL_1     = "__PANEL_1";
    public static final String    NAME_1     = "__NAME_1";
    public static final String    PANEL_2     = "__PANEL_2";
    public static final String    NAME_2     = "__NAME_2";
    public static final String    PANEL_3     = "__PANEL_3";
    public static final String    NAME_3     = "__NAME_3";
    public static final String    PANEL_4     = "__PANEL_4";
    public static final String    NAME_4     = "__NAME_4";
    
    /**
     * Component names for slots 1 to 4, read from the config value of each "component" element;
     * null for a slot with no element, or for all four when the config has no "contains" element.
     */
    private String    m_component1;
    private String    m_component2;
    private String    m_component3;
    private String    m_component4;
       

    public static final String  PARAM_OBJECT_NAME = "objectname";
    public static final String  PARAM_OBJECT_ID   = "objectId";
    /**
     * Object id value that marks an object not yet created; for it the info panel is hidden
     * instead of showing an icon.
     */
    final String m_newObjectIdString = "newobject";
    
    protected String  m_userName;
    protected String  m_objectType;
    protected String  m_objectId;

    public QueueMgmtPropertyContainer()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_objectId = args.get(PARAM_OBJECT_ID);
        m_objectType = lookupString("objecttype");
        m_userName = args.get(PARAM_OBJECT_NAME);
        // Equals is called on the constant, so a missing objectId argument (null) falls through to
        // the icon branch.
        if (m_newObjectIdString.equals(m_objectId))
        {
            hidePanel(OBJECT_INFO_PANEL);
        }
        else
        {
            DocbaseIcon objectIcon = (DocbaseIcon)getControl(OBJECT_ICON, DocbaseIcon.class);
            objectIcon.setType(m_objectType);
        }
         
        // If there is no "contains" element, or it has no child list, no slot is hidden and all
        // four component names stay null.
        IConfigElement containsCfg = lookupElement("contains");
        if (containsCfg != null) {
           Iterator children = containsCfg.getChildElements("component");
          if (children != null) {
             // All four calls share one iterator, so their order fixes which element goes to which
             // slot. With two configured components, slots 1 and 2 get their names and slots 3 and
             // 4 are hidden; any element past the fourth is ignored.
             m_component1 = initComponentPanel(children, PANEL_1);
             m_component2 = initComponentPanel(children, PANEL_2);
             m_component3 = initComponentPanel(children, PANEL_3);
             m_component4 = initComponentPanel(children, PANEL_4);
          }
        }
    }
    
    /**
     * Takes the next element from the shared iterator and returns its config value; once the
     * iterator is used up it hides the named panel and returns null.
     */
    private String initComponentPanel(Iterator children, String panelName) {
       String name = null;
       if (children.hasNext()) {
          IConfigElement current = (IConfigElement)children.next();
          name = current.getValue();
       } else {
          hidePanel(panelName); 
       }
       return name;
    }    
    
    public String getComponent1()
    {
         return this.m_component1;
    }
    public String getComponent2()
    {
         return this.m_component2;
    }
    public String getComponent3()
    {
         return this.m_component3;
    }
    public String getComponent4()
    {
         return this.m_component4;
    }

    private void hidePanel(String panelName) {
       Panel panel = (Panel)getControl(panelName, Panel.class);
       panel.setVisible(false);
    }
    
 
    /**
     * Collects only contained controls that are Components and report isInitialized, keeping
     * container order; the commit, cancel and revert methods below all work on this list.
     */
    protected ArrayList getContainedComponents()
    {
        ArrayList list = new ArrayList();
        for (Iterator children = getContainedControls(); children.hasNext();)
        {
            Control child = (Control)children.next();
            if ((child instanceof Component) == false)
            {
                continue;
            }
            Component component = (Component)child;
            if (component.isInitialized())
            {
                list.add(component);
            }
        }

        return list;
    }
    public boolean onCommitChanges()
    {
        boolean shouldNavigate = true;
        ArrayList components = getContainedComponents();
        for (int i = 0; i < components.size(); i++)
        {
            Component component = (Component)components.get(i);
            // Because of the short-circuit, once a child returns false the later children's
            // onCommitChanges is not called at all, and the result stays false.
            shouldNavigate = shouldNavigate && component.onCommitChanges();
        }

        return shouldNavigate;
    }

    public boolean canCommitChanges()
    {
        boolean readyToCommit = true;
        ArrayList components = getContainedComponents();
        for (int i = 0; i < components.size(); i++)
        {
            Component component = (Component)components.get(i);
            readyToCommit = readyToCommit && component.canCommitChanges();
        }
        return readyToCommit;
    }

    public boolean canCancelChanges()
    {
        boolean readyToCancel = true;
        ArrayList components = getContainedComponents();
        // Walks the list from last to first, which is the reverse of the commit methods; as there,
        // the first false answer stops any further child calls.
        for (int i = components.size() - 1; i >= 0; i--)
        {
            Component component = (Component)components.get(i);
            readyToCancel = readyToCancel && component.canCancelChanges();
        }

        return readyToCancel;
    }

    public boolean onCancelChanges()
    {
        boolean shouldNavigate = true;
        ArrayList components = getContainedComponents();
        for (int i = components.size() - 1; i >= 0; i--)
        {
            Component component = (Component)components.get(i);
            shouldNavigate = shouldNavigate && component.onCancelChanges();
        }

        return shouldNavigate;
    }

    public boolean canRevertChanges()
    {
        boolean readyToRevert = true;
        ArrayList components = getContainedComponents();
        for (int i = components.size() - 1; i >= 0; i--)
        {
            Component component = (Component)components.get(i);
            readyToRevert = readyToRevert && component.canRevertChanges();
        }

        return readyToRevert;
    }

    public boolean onRevertChanges()
    {
        boolean shouldRevert = true;
        ArrayList components = getContainedComponents();
        for (int i = components.size() - 1; i >= 0; i--)
        {
            Component component = (Component)components.get(i);
            shouldRevert = shouldRevert && component.onRevertChanges();
        }

        return shouldRevert;
    }
}
