/*
 * Hosts a set of switchable locator components inside a property-sheet container, letting the user
 * pick one through an icon well while keeping a separate breadcrumb for each component. onInit
 * reads configuration flags, builds the icon well from the configured "contains" list, chooses the
 * starting component, and passes it the incoming selection ids if it implements ILocator. Each
 * render records the breadcrumb's path and click handler in a map keyed by the contained component
 * id, so that onClickIcon can restore them when the user returns to a component that is already
 * initialized. Switching components by tab or by icon copies the previous ILocator's selections
 * into the next one. Repository authentication and refresh requests mark all contained components
 * as needing fresh data.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.common.IBreadcrumbContainer;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.IconWell;
import com.seldevia.web.form.control.IconWellIcon;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseSelector;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements IControlListener so that, once onInit registers it, onControlInitialized can bind the
 * breadcrumb to the contained component.
 */
public class LocatorContainer extends PropertySheetContainer implements IBreadcrumbContainer, IControlListener
{
   /**
    * Holds the docbase that is waiting for authentication. onRequestAuthentication sets it, and
    * onReturnFromAuthenticate clears it whether or not the connection succeeded.
    */
   private String m_strRequestedDocbase = null;
   /**
    * Stays false unless configuration enables it. It controls whether the docbase selector and its
    * title are shown and whether the two request events are bound.
    */
   private boolean m_bMultidocbasesupport = false;

   /**
    * Maps each contained component id to the BreadcrumbInfo last captured for it. An entry is
    * created the first time a component is recorded and overwritten on later renders; entries are
    * never removed.
    */
   private Map m_compIdBreadcrumbMap = new HashMap(31);

	public static final String SELECTION_OBJECT_NAME = "containerObjectTitle";
	public static final String CONTROL_SELECTOR = "docbaseSelector";
	public static final String DOCBASE_SELECTOR_TITLE = "docbaseSelectorTitle";
	public static final String LABEL_DOCBASE = "docbaselabel";
	public static final String BREADCRUMBICONWELLMODE = "breadcrumbiconwellmode";
	public static final String BREADCRUMB = "breadcrumb";
	public static final String FOLDERID = "folderId";
	public static final String CONTROL_ICONWELL = "iconwell";
	private static final String ICONWELL_ICON_ELEMENT_NAME = "iconwell_icon";

	private static final String EVENT_ONREQUESTAUTH = "onRequestAuthentication";
	private static final String EVENT_ONREQUESTREFRESH = "onRequestRefresh";

	private static final String AUTHENTICATE_COMPONENT_ID = "authenticate";		

   /**
    * getEventNames appends these names to the superclass list, so the form accepts them as event
    * handler names on this container.
    */
   private static final String[] s_strEventNames = {EVENT_ONREQUESTAUTH, EVENT_ONREQUESTREFRESH};

   public void onInit(ArgumentList arglist)
   {
         // Kept so it can be given to the starting component after createIconWellControl has
         // chosen it; it may be null.
         String selectedIds = arglist.get("selectedobjectids");

         // Remove this argument before super.onInit so it is not passed on to the contained components
         arglist.remove("selectedobjectids");
         
         super.onInit(arglist);

         // Read after super.onInit. A supplied repository switches both this component's
         // repository and the session's current docbase.
         String repositoryId = arglist.get("repository");
         if(repositoryId != null) 
         {
            setRepositoryForComponent(repositoryId);
            SessionManagerHttpBinding.setCurrentDocbase(repositoryId);
         }
         
         // Multidocbase support follows the configuration
         Boolean blnVal = lookupBoolean("multidocbasesupport");
         // A missing setting (null) counts as false.
         if(blnVal != null && blnVal.booleanValue()) {
          m_bMultidocbasesupport = true;
      }

         // Show the docbase selector and its label only when multidocbase support is configured
      DocbaseSelector dbsel = (DocbaseSelector)getControl(CONTROL_SELECTOR, DocbaseSelector.class);
      Label docbaseTitle = (Label)getControl(DOCBASE_SELECTOR_TITLE, Label.class);
      if(dbsel !=null)
         dbsel.setVisible(m_bMultidocbasesupport);
      if(docbaseTitle != null)
         docbaseTitle.setVisible(m_bMultidocbasesupport);

         // The authentication and refresh events are bound to this container only in multidocbase
         // mode.
         if(m_bMultidocbasesupport)
      {
         setEventHandler(EVENT_ONREQUESTAUTH, EVENT_ONREQUESTAUTH, this);
         setEventHandler(EVENT_ONREQUESTREFRESH, EVENT_ONREQUESTREFRESH, this);
      }
      
      // Breadcrumb iconwell mode prefixes the breadcrumb with the docbase name
      blnVal = lookupBoolean(BREADCRUMBICONWELLMODE);
      if(blnVal != null && blnVal.booleanValue()){
            StringBuffer strbuffer = new StringBuffer(255);
                  
            // take the docbase name from the session
            try{
                // Any DfException here aborts initialization as an unchecked
                // WrapperRuntimeException.
                strbuffer.append(getDfSession().getDocbaseName());
            }catch(DfException e){
                throw new WrapperRuntimeException("Failed to get docbase id", e);
            }
                
            Label docbaseLabel = (Label)getControl(LABEL_DOCBASE, Label.class);
            // For example, docbase "dev" with a separator string "/" gives the label "dev/".
            docbaseLabel.setLabel(strbuffer.toString() + getString("MSG_BREADCRUMB_SEPARATOR"));
      }

            // Create the list of default components that the user can switch between...
         createIconWellControl(arglist);

         // set selection if possible...
         Component comp = getContainedComponent();
         // Runs only after createIconWellControl has set the current component, so the selection
         // lands on the starting component rather than the last one listed in configuration.
         if ((comp != null) && (comp instanceof ILocator)) {
            ((ILocator) comp).setSelections(selectedIds);
         }

         // initCurrentComponent initializes whichever component createIconWellControl left
         // current.
         initCurrentComponent();
         setAutoFocus(false);
         addControlListener(this);         
   }

   public void onRender()
   {
      // Recorded after super.onRender, so the map holds the breadcrumb value and handler as they
      // stand once rendering is done.
      super.onRender();
      
      // update breadcrumb info in our map...
      updateCompIdBreadcrumbInfoMap();
   }
   
   public boolean onCancelChanges()
   {
      // Clears the _locator_sel return value only when the superclass accepts the cancel, so the
      // caller does not get a stale selection.
      if(super.onCancelChanges())
      {
         setReturnValue("_locator_sel", null);
         return true;
      }

      return false;
   }

    public Breadcrumb getBreadcrumb()
    {
        return (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
    }
   
   
    // Registers the contained component's breadcrumb click handler once the breadcrumb control is initialized
    public void onControlInitialized(Form form, Control control)
    {
        // Each time a breadcrumb initializes, its onclick is rebound to the component contained at
        // that moment, whose onClickBreadcrumb then handles clicks.
        if(control instanceof Breadcrumb) {
         Component c = getContainedComponent();
         ((Breadcrumb)getBreadcrumb()).setEventHandler("onclick", "onClickBreadcrumb", c);
      }
   }
   

    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    public void updateStateFromRequest()
    {
        // The superclass reads the request first; only then does an ILocator component refresh its
        // return values from it.
        super.updateStateFromRequest();
        Component c = getContainedComponent();
        if((c != null) && (c instanceof ILocator)) {
            ((ILocator)c).updateReturnValuesFromRequest();
      }
    }
   
    public void onTabSelected(Tab tab, ArgumentList args)
    {
        // Captured before super switches tabs so that its selections can be copied to the newly
        // shown component.
        Component prevComponent = getContainedComponent();
        super.onTabSelected(tab, args);
      transferSelections(prevComponent);
    }
   
    public void onClickObject(Control control, ArgumentList args)
    {
      // Both return values are set before setComponentReturn is called, so they are in place when
      // it runs.
      setReturnValue("objectId", args.get("objectId"));
      setReturnValue("type",     args.get("type"));
      setComponentReturn();
   }

    /**
     * Left empty. The breadcrumb's onclick is bound to the contained component's
     * onClickBreadcrumb, not to this one.
     */
    public void onClickBreadcrumb(Breadcrumb bc, ArgumentList args)
    {
    }
    /*
      Invoked when user clicks one of the icons in locator.
       Initializes the selected component if needed, otherwise
       restores the breadcrumb path and event handler stored for it.
    */
    public void onClickIcon(Control control, ArgumentList args)
    {
        Component prevComponent = getContainedComponent();
        // createIconWellControl names each icon through PageNameInfo.getTabName, and the same
        // class recovers the component id from the clicked control's name here.
        PageNameInfo pageNameInfo = new PageNameInfo(control.getName());
        String strComponentId = pageNameInfo.getComponentId();
        setCurrentComponent(strComponentId);
        Component c = getContainedComponent();        
        // A component shown for the first time gets an empty breadcrumb bound to itself, and that
        // state is recorded in the map before init. A component seen before gets its recorded path
        // and handler back instead.
        if (!c.isInitialized()) {
            // reset the breadcrumb for the newly initialized component
            updateBreadcrumbPath(null);
         
            ((Breadcrumb)getBreadcrumb()).setEventHandler("onclick", "onClickBreadcrumb", c);
            updateCompIdBreadcrumbInfoMap();
            
            initCurrentComponent();
        } else {
            // This is null when nothing was recorded for the id, and the breadcrumb is then
            // cleared.
            String strBreadcrumbPath = getBreadcrumbPath(strComponentId);
            updateBreadcrumbPath(strBreadcrumbPath);
            
            // restore the event handler stored for this component
            updateBreadcrumbEventHandler(strComponentId);
        }

         // now update iconwell...
         updateIconWellControl(control);
         // Done last, after the switch, so the selections go to the component that is now
         // contained.
         transferSelections(prevComponent);
    }

    public void onRequestAuthentication(Control control, ArgumentList args)
    {
      String office = args.get("docbase");
      ArgumentList newArgs = new ArgumentList();
      // The value __Select_Repository__ opens the repository selector in place of authentication;
      // both nested components receive suppressLoginEvent=true.
      if (office.equals("__Select_Repository__") ) {
         newArgs.add("suppressLoginEvent","true");
         setComponentNested("launchrepositoryselector", newArgs, getContext(), new FormActionReturnListener(this, "onReturnFromRepositorySelector"));
      }else {
            // Remembered so onReturnFromAuthenticate knows which docbase to check and apply.
            m_strRequestedDocbase = office;         
         newArgs.add("docbase", office);
         newArgs.add("suppressLoginEvent","true");
         setComponentNested("authenticate", newArgs, getContext(), new FormActionReturnListener(this, "onReturnFromAuthenticate"));            
         }
      }

      public void onReturnFromRepositorySelector(Form form, Map secondaryReturnValues)
    {
        String docbaseId = (String)secondaryReturnValues.get("docbase");
        // The current docbase changes and a refresh is triggered only if the selector returned a
        // docbase and the session is connected to it.
        if(docbaseId != null && SessionManagerHttpBinding.isConnectedToDocbase(docbaseId)) {
         SessionManagerHttpBinding.setCurrentDocbase(docbaseId);
         refreshAllContainedComponents();                  
      }
   }

      public void onReturnFromAuthenticate(Form form, Map secondaryReturnValues)
    {
      // The repository is switched only if authentication actually produced a connection; a
      // cancelled or failed login just clears the request.
      if(m_strRequestedDocbase != null){
         if(SessionManagerHttpBinding.isConnectedToDocbase(m_strRequestedDocbase)){
            setRepositoryForComponent(m_strRequestedDocbase);               
            refreshAllContainedComponents();                  
         }
         // and reset the docbase requested back to null
         m_strRequestedDocbase = null;
      }
   }      
   
    public void onRequestRefresh(Control control, ArgumentList args)
   {
        // The repository changes only when the request carries a docbase, but a refresh happens in
        // either case.
        String docbaseId = args.get("Docbase");
        if(docbaseId != null)
        setRepositoryForComponent(docbaseId);
                
        refreshAllContainedComponents();
   }

   /**
    * Walks the configured component ids and makes each one current in turn, so that its title and
    * visibility can be read. Only visible components get an icon. Afterwards, the starting
    * component is made current and its icon is selected.
    */
   private IconWell createIconWellControl(ArgumentList args)
   {
        String strCurrentComponent = null;
        String strComponentId = null;
        String strCurrentComponentIconName = null;
        String strSpecifiedComponent = args.get("component");

      IconWell iconwell = null;
      IConfigElement container = lookupElement("contains");
      iconwell = (IconWell) getControl(CONTROL_ICONWELL);

      if(container != null) {

         Iterator iterator = container.getChildElements("component");

            while((iterator != null) && iterator.hasNext())
            {
                IConfigElement configelement = (IConfigElement)iterator.next();

                // setCurrentComponent takes the component id
                strComponentId = configelement.getValue();
                    
                // The first listed id is the default, and an id equal to the "component" argument
                // replaces it. For example, with ids a, b, c and argument "b", this gives a, then
                // b, and c does not override it.
                if(strCurrentComponent == null || (strSpecifiedComponent != null && strSpecifiedComponent.equals(strComponentId)) ) {
                    strCurrentComponent = strComponentId;    
                }
                // This switch is temporary; the setCurrentComponent call after the loop restores
                // the chosen starting component.
                setCurrentComponent(strComponentId);

                Component comp = getContainedComponent();
            String strPageTitle = null;

                if(comp.stringExists("MSG_TITLE"))
                    strPageTitle = comp.getString("MSG_TITLE");
                else
                    strPageTitle = strComponentId;


                // This is reached only when no icon well control was found by name beforehand.
                if(iconwell == null) {
               // create iconwell control dynamically, if it not already setup as an init panel control
               iconwell = (IconWell)getControl(CONTROL_ICONWELL, IconWell.class);
                }
                             
            // only visible components get an icon in the iconwell
            if(comp.isVisible()) {
                IconWellIcon icon = new IconWellIcon();
                icon.setForm(this);
                icon.setValue(strPageTitle);
                        PageNameInfo pageNameInfo = new PageNameInfo(strComponentId, CONTROL_ICONWELL);
                       icon.setName(pageNameInfo.getTabName(), 0);
                icon.setToolTip(strPageTitle);
                    
                // The icon path is taken from the iconwell_icon element configured under this
                // component's id.
                String strIconPath = getIconPathFromConfiguration((String)strComponentId);
                icon.setIcon(strIconPath);
                iconwell.addIconToWell(icon);
                    // Follows the same rule as the component choice, but counts only visible
                    // components. If the requested component is hidden, the selected icon stays on
                    // the first visible one.
                    if(strCurrentComponentIconName == null || (strSpecifiedComponent != null && strSpecifiedComponent.equals(strComponentId)) ) {
                        strCurrentComponentIconName = icon.getName();
                    }
                }
            }
        }
        setCurrentComponent(strCurrentComponent);
        iconwell.setValue(strCurrentComponentIconName);
        return iconwell;
    }
   
   private String getBreadcrumbPath(String strComponentId)
   {
    // Returns null when no breadcrumb was recorded for the component id.
    String strRet = null;
    BreadcrumbInfo breadcrumbInfo = (BreadcrumbInfo)m_compIdBreadcrumbMap.get(strComponentId);
    if(breadcrumbInfo != null)
        strRet = breadcrumbInfo.getPath();
    
    return strRet;
   }
   
    private String getIconPathFromConfiguration(String strComponentId)
    {
        // For the id "files", the lookup key is "component[id=files].iconwell_icon".
        return getConfigLookup().lookupString("component[id=" + strComponentId + "]." + ICONWELL_ICON_ELEMENT_NAME, getContext());
    }

    /**
     * Every refresh path in this class goes through this single call.
     */
    private void refreshAllContainedComponents()
    {
        setRefreshDataRequired(true, true);
    }
   
    private void transferSelections(Component prevComponent)
    {
       Component nextComponent = getContainedComponent();
       // Selections are copied only when both components exist, differ, and both implement
       // ILocator; switching to the same component copies nothing.
       if((prevComponent != null) && (nextComponent != null) && (nextComponent != prevComponent)) {
           if ((prevComponent instanceof ILocator) && (nextComponent instanceof ILocator))
           {
            ILocator prevLocator = (ILocator) prevComponent;
            ((ILocator) nextComponent).setSelections(prevLocator.getSelections());
         }
      }
   }
   
   private void updateBreadcrumbEventHandler(String strComponentId)
   {
        // With no recorded entry, the breadcrumb keeps whatever onclick binding it already has.
        BreadcrumbInfo breadcrumbInfo = (BreadcrumbInfo)m_compIdBreadcrumbMap.get(strComponentId);
        if(breadcrumbInfo != null) {
              String strHandlerMethod = breadcrumbInfo.getEventHandlerMethod();
              Control eventhandler = breadcrumbInfo.getEventHandler();
        
              ((Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class)).setEventHandler("onclick", strHandlerMethod, eventhandler);
          }
   }
   
    private void updateBreadcrumbPath(String strBreadcrumbPath) 
   {
      ((Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class)).setValue(strBreadcrumbPath);
   }

    /**
     * Records the breadcrumb's current value and onclick binding under the id of the component
     * contained right now.
     */
    private void updateCompIdBreadcrumbInfoMap()
   {
      Breadcrumb breadcrumb = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
      
        String strCompId = getContainedComponentId();
      String strBcpath = breadcrumb.getValue();
      String strHandlerMethod = breadcrumb.getEventHandlerMethod( "onclick");
      Control eventhandler = breadcrumb.getEventHandler( "onclick");
      
        BreadcrumbInfo breadcrumbInfo = (BreadcrumbInfo)m_compIdBreadcrumbMap.get(strCompId);
        if(breadcrumbInfo == null) {
          breadcrumbInfo = new BreadcrumbInfo();
          // put it in our map for lookup for future use...
          m_compIdBreadcrumbMap.put(strCompId, breadcrumbInfo);
      }
      
      // update in map...
      breadcrumbInfo.setPath(strBcpath);
      breadcrumbInfo.setEventHandlerMethod(strHandlerMethod);
      breadcrumbInfo.setEventHandler(eventhandler);
   }
   
    private void updateIconWellControl(Control control)
    {
       // Setting the value to the clicked icon's name marks that icon as selected in the well.
       IconWell iw = (IconWell)getControl(CONTROL_ICONWELL);              
       iw.setValue(control.getName());
    }
    
    /**
     * Holds one component's breadcrumb path together with its onclick method name and target
     * control, so they can be restored as a unit.
     */
    private class BreadcrumbInfo implements Serializable
    {
        private String m_strPath = null;
        private String m_strEventHandlerMethod = null;
        private Control m_eventHandler = null;
        
        public String getPath()
        {
            return m_strPath;
        }

        public void setPath(String strPath)
        {
            m_strPath = strPath;
        }

        public String getEventHandlerMethod()
        {
            return m_strEventHandlerMethod;
        }

        public void setEventHandlerMethod(String strEventHandlerMethod)
        {
            m_strEventHandlerMethod = strEventHandlerMethod;
        }

        public Control getEventHandler()
        {
            return m_eventHandler;
        }

        public void setEventHandler(Control eventHandler)
        {
            m_eventHandler = eventHandler;
        }
   }
}
