package com.seldevia.web.formext.component;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ServerUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wizard container that shows each contained component, or each page of a
 * contained component, as a tab.
 */
public class PropertySheetContainer extends WizardContainer {

    /**
     * Collections of components that the user has tabbed to. This collection is used
     * in canCommitChanges() to determine if the user has tabbed to the components
     * that require a visit.
     */
    private Set m_componentsVisited = new HashSet();

    /**
     * Maps a configured component id to its replacement when that component names a
     * "nomaclsupport" alternative and the repository is older than 5.3.
     */
    private Hashtable m_MACLCompMap = new Hashtable();
    /**
     * Ids from the "contains" entries whose requiresVisit attribute is true; a commit is blocked
     * until each of them has been visited.
     */
    private Set m_componentsRequiringVisit = new HashSet();
    public final static String REQUIRES_VISIT = "requiresVisit";
    /**
     * The id of the object checked for deletion; null disables the check.
     */
    private String m_strObjectIdDeletedCheck = null;

    @Override
    public void onInit(ArgumentList args) {
        super.onInit(args);

        String strFirstComponentId = null;
        String strInitialTab = null;
        // An optional "component" argument chooses the first tab; when it is missing or matches no
        // entry, the first configured component is used.
        String strInitialComponentIdToUse = args.get("component");
        Tabbar tabbar = (Tabbar) getControl("tabs", Tabbar.class);
        // The tabs are rebuilt from configuration on every init, so any tabs already in the bar
        // are removed first.
        tabbar.setMutable(true);
        tabbar.clearTabs();
        IConfigElement contains = lookupElement("contains");
        
        if(contains != null) {
            Iterator itrComponents = contains.getChildElements("component");
            while(itrComponents != null && itrComponents.hasNext()) {
                IConfigElement component = (IConfigElement) itrComponents.next();
                String strComponentId = component.getValue();
                boolean bIsTheInitialComponentToUse = false;
    
                // The first entry is taken as the default, and a later entry that matches the
                // requested id replaces it.
                if(strFirstComponentId == null || 
                   (strInitialComponentIdToUse != null && strInitialComponentIdToUse.equals(strComponentId))) {
                    strFirstComponentId = strComponentId;
                    strInitialTab = strFirstComponentId;
                    bIsTheInitialComponentToUse = true;
                }
            
                // Each component is made current in turn so that it can be created and its pages
                // read; the real initial component is selected again after the loop.
                setCurrentComponent(strComponentId);
                Component containedComponent = getContainedComponent();
                String maclCompId = containedComponent.lookupString("nomaclsupport");
                // The substitute is used only on older repositories; the map lets later
                // setCurrentComponent calls redirect the original id.
                if(maclCompId != null && !ServerUtil.compareDocbaseVersion(5, 3)) {
                    m_MACLCompMap.put(strComponentId, maclCompId);
                    setCurrentComponent(maclCompId);
                    containedComponent = getContainedComponent();
    }
                String strLabel = null;
                if (containedComponent.stringExists("MSG_TITLE")) {
                    strLabel = containedComponent.getString("MSG_TITLE");
                }
                else {
                    // Without a MSG_TITLE string, the tab label falls back to the raw component
                    // id.
                    strLabel = strComponentId;
            }
    
                List pages = containedComponent.getComponentPages();      
                //Only create a tab out of the visible components
                if (containedComponent.isVisible()) {
                    // If the component doesn't support pages then (old style) create a single page
                    if (pages == null) {
                        Tab tab = new Tab();
                        tab.setForm(this);
                        tab.setValue(strLabel);
                        // A component without pages gets a single tab named by its plain id.
                        tab.setName(strComponentId, 0);
                        tab.setEventHandler("onclick", "onTabSelected", this);
                        tabbar.addTab(tab);
                    }
                    else {
                        String strFirstTabName = null;
                        String strFirstInitialPageName = null;
                        // The component has to be initialized before it reports its real page
                        // list, so the pages are fetched again below.
                        initCurrentComponent();
    
                        // Get the pages and create a page for each
                        pages = containedComponent.getComponentPages();
                        for(int p=0; p<pages.size(); p++) {
                            ComponentPageItem item = (ComponentPageItem) pages.get(p);
        
                            Tab tab = new Tab();
                            tab.setForm(this);
                            // The tab name joins the id and the page name, e.g. "attr" and
                            // "general" give "attr__pp_pp__general".
                            tab.setName(new PageNameInfo(strComponentId, item.getName()).getTabName());
        
                            String pageLabel = item.getLabel();
                            // An empty page label falls back to the component label.
                            if (pageLabel.length() > 0) {
                                tab.setValue(pageLabel);
                            }
                            else {
                                tab.setValue(strLabel);
                            }
                            
                            tab.setEventHandler("onclick", "onTabSelected", this);
                            tabbar.addTab(tab);
                            if (strFirstInitialPageName == null) {
                                strFirstInitialPageName = item.getName();
                                strFirstTabName = tab.getName();
                            }
                        }
        
                        // Make sure we set the first page now
                        containedComponent.setComponentPage(strFirstInitialPageName);
        
                        // For the initial component, the initial tab becomes the first page's tab,
                        // because a plain id would match none of the paged tabs.
                        if (strFirstComponentId != null && bIsTheInitialComponentToUse) {
                            // Make sure we use the tab if it's a componentId:pageName,
                            // otherwise, use the componentId.
                            if (strFirstTabName != null && !strFirstComponentId.equals(strFirstTabName)) {
                                strInitialTab = strFirstTabName;
                            }
                            else {
                                strInitialTab = strFirstComponentId;
                            }
                        }
                    }
                }
    
                //look at the attribute - boolean
                Boolean attValue = component.getAttributeValueAsBoolean(REQUIRES_VISIT);
                // A missing attribute counts as false.
                if (attValue != null && attValue.booleanValue()) {
                    m_componentsRequiringVisit.add(strComponentId);
                }
            }
        }
        
        // Select the initial component and tab
        setCurrentComponent(strFirstComponentId);
        tabbar.setValue(strInitialTab);
    }
    
    @Override
    public void onRender() {
        super.onRender();
        try {
            // A deleted object ends the container with a non-fatal message instead of rendering a
            // page for it.
            doesObjectExist();
        } catch(ObjectDeletedException odex) {
            NlsResourceBundle nlsBundle = new NlsResourceBundle("com.seldevia.web.formext.component.PropertySheetContainerNlsProp");

            // This type of exception we handle for all users programmatically.
            ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_OBJECT_DELETED", this, null, odex);
            setComponentReturn();
        }
    }

    @Override
    public boolean canCommitChanges() {
        boolean bCanCommit = true;        

        // All components are checked, including ones never opened, so a required but unvisited tab
        // blocks the commit.
        ArrayList arrComponents = getAllContainedComponents();
        for(int i=0; i<arrComponents.size(); i++) {
            Component component = (Component) arrComponents.get(i);
            String strComponentId = component.getComponentId();
            if(!m_componentsVisited.contains(strComponentId) &&
                (m_componentsRequiringVisit.contains(strComponentId) || component.requiresVisitBeforeCommit())) {
                // The loop stops at the first required component that has not been visited.
                bCanCommit = false;
                break;
            }
	else {
	    //Initialized components are the tabs the user clicked on
 	    if(component.isInitialized()) {
		//If have at least one component has canCommitChanges() == false then
		//the whole thing do not allow to commit changes.
		bCanCommit = bCanCommit && component.canCommitChanges();
            }
        }
    }
            
        return(bCanCommit);
    }

    @Override
    public boolean onCommitChanges() {
        boolean bCommitSuccess = true;
    
        // Only initialized components are committed; tabs never opened hold no changes. The &&
        // stops at the first failure, so later components are not committed.
        ArrayList arrComponents = getContainedComponents();
        for(int i=0; i<arrComponents.size(); i++) {
            Component component = (Component) arrComponents.get(i);
            bCommitSuccess = bCommitSuccess && component.onCommitChanges();
        }
        return(bCommitSuccess);
    }

    @Override
    public boolean canCancelChanges() {
        boolean bCanCancel = true;
    
        ArrayList arrComponents = getContainedComponents();
        // Checked in reverse order, the same order used for the cancel.
        for (int i=arrComponents.size()-1; i>=0; i--) {
            Component component = (Component) arrComponents.get(i);
            bCanCancel = bCanCancel && component.canCancelChanges();
        }
        return(bCanCancel);
    }

    @Override
    public boolean onCancelChanges() {
        boolean bCancelSuccess = true;

        ArrayList arrComponents = getContainedComponents();
        // Cancel back to front
        for (int i=arrComponents.size()-1; i>=0; i--) {
            Component component = (Component) arrComponents.get(i);
            // After the first failure, the && skips cancelling the remaining components.
            bCancelSuccess = bCancelSuccess && component.onCancelChanges();
        }
        return(bCancelSuccess);
    }

    @Override
    public boolean canRevertChanges() {
        boolean bCanRevert = true;

        ArrayList arrComponents = getContainedComponents();
        //Revert back to front
        for (int i=arrComponents.size()-1; i>=0; i--) {
            Component component = (Component) arrComponents.get(i);
            bCanRevert = bCanRevert && component.canRevertChanges();
        }
        return(bCanRevert);
    }

    @Override
    public boolean onRevertChanges() {
        boolean bRevertSuccess = true;

        ArrayList arrComponents = getContainedComponents();
        //Revert back to front
        for (int i=arrComponents.size() - 1; i>=0; i--) {
            Component component = (Component) arrComponents.get(i);
            // After the first failure, the && skips reverting the remaining components.
            bRevertSuccess = bRevertSuccess && component.onRevertChanges();
        }
        return(bRevertSuccess);
    }

    @Override
    public void updateControls() {

        // The contained id may include a page suffix, so only the component part is recorded as
        // visited.
        String strFullComponentId = getContainedComponentId();
        PageNameInfo specialName = new PageNameInfo(strFullComponentId);
        String strComponentId = specialName.getComponentId();

        // Mark the selected component as visited.
        if(strComponentId!= null && strComponentId.length() > 0) {
            m_componentsVisited.add(strComponentId);
        }

        // Marking happens before the base update so the visited set is current when commit state
        // is computed.
        super.updateControls();
    }


    /**
     * Invoked when the user selects a tab.
     */    
    public void onTabSelected(Tab initiator, ArgumentList arguments) {

        String strTab = initiator.getName();
        // The tab name may be a paged "id__pp_pp__page" name; setCurrentComponent removes the page
        // part.
        setCurrentComponent(strTab);
        PageNameInfo pageInfo = new PageNameInfo(strTab);
        if (pageInfo.hasPageName()) {
            getContainedComponent().setComponentPage(pageInfo.getPageName());
        }
    }


    /**
     * Sets current component for processing. This is exactly like calling
     * setContainedComponentId. However, we make sure contained component name
     * is kept in sync.
     */    
    protected void setCurrentComponent(String strComponentId) {
        String strMacl = null;
        if(strComponentId != null) {
        	// A substitute registered in onInit replaces the configured id.
        	strMacl = (String)m_MACLCompMap.get(strComponentId);
	}
        if(strMacl != null) {
            strComponentId = strMacl;
	}
        PageNameInfo specialName = new PageNameInfo(strComponentId);
        String strComponentIdToUse = specialName.getComponentId();
        setContainedComponentId(strComponentIdToUse);
        // The contents name is derived from the id, e.g. "attr" becomes "attr_contents".
        setContainedComponentName(strComponentIdToUse + "_contents");
        if(AccessibilityService.isAllAccessibilitiesEnabled()) {
            // Moves focus to the newly selected tab's component when accessibility features are
            // enabled.
            getContainedComponent().setFocus();
        }
    }

    /**
     * Returns only initialized components, in container order.
     */
    protected ArrayList getContainedComponents() {
        ArrayList arrComponents = new ArrayList();
    
        Iterator containedControls = getContainedControls();
        while(containedControls.hasNext()) {
            Control control = (Control) containedControls.next();

            if(control instanceof Component) {
                Component component = (Component) control;
                if(component.isInitialized()) {
                    arrComponents.add(component);
                }
        }
    }
        return(arrComponents);
    }

    /**
     * Returns every contained component, whether initialized or not.
     */
    protected ArrayList getAllContainedComponents() {
        ArrayList arrComponents = new ArrayList();
    
        Iterator containedControls = getContainedControls();
        while(containedControls.hasNext()) {
            Control control = (Control) containedControls.next();

            if(control instanceof Component) {
                arrComponents.add((Component)control);
        }
    }
        return(arrComponents);
    }

    public String getString(String strKey) {
        String strMessage = null;
        if(strKey.equals("MSG_OBJECT")) {
            // MSG_OBJECT resolves to the object's name when objectId refers to a sysobject;
            // otherwise the resource string is used.
            String strObjectId = getInitArgs().get("objectId");

            if(strObjectId != null &&  strObjectId.length() > 0) {
                try { 
                    IDfPersistentObject object = getDfSession().getObject(new DfId(strObjectId));
                    if(object != null && object instanceof IDfSysObject) {
                        IDfSysObject theObject = (IDfSysObject) object;
                        strMessage = theObject.getObjectName();
                    }
                }
                catch(DfException ex) {
                    // A repository failure is rethrown unchecked, so the message lookup never
                    // falls back silently.
                    throw(new WrapperRuntimeException("Failed to get object name", ex));
                }
            }
        }
        if(strMessage == null ||  strMessage.length() == 0) {
            strMessage = getNlsClass().getString(strKey, LocaleService.getLocale());
        }
      
        // This key ignores the lookup above and builds "base title: component title", or only the
        // base title when the component has none.
        if(strKey.equals("MSG_TITLE_COMBINED")) {
            // Get the base one and just add to it.
            strMessage = getNlsClass().getString("MSG_TITLE", LocaleService.getLocale());
            Component cmpSelPage = getContainedComponent();
            // The contained component may be null.
            if (cmpSelPage != null) {
            StringBuffer bd = new StringBuffer(128);
            bd.append(strMessage);
            
            String strCmpMessage = cmpSelPage.getString("MSG_TITLE");
            if(strCmpMessage!= null && strCmpMessage.length() > 0) {
                bd.append(": ").append(strCmpMessage );
            }
            strMessage = bd.toString();
        }

        }
        return(strMessage);
    }
    
    /**
     * Causes the container to check whether the given object still exists during
     * rendering and request processing.
     */
    protected void autocheckObjectDeleted(String objectId)
    {
       m_strObjectIdDeletedCheck = objectId;
    }
    
    @Override
    public void updateStateFromRequest() {
        
        // The object is checked before request state is applied; a deleted object throws, and
        // onError handles it.
        doesObjectExist();
        
        super.updateStateFromRequest();        
    }
        
    @Override
    public void onError(Throwable e)
    {
        // Only a deletion found while a check is enabled is turned into a non-fatal message and a
        // return; every other error goes to the base handler.
        if(m_strObjectIdDeletedCheck != null && e instanceof ObjectDeletedException) {
            NlsResourceBundle nlsBundle = new NlsResourceBundle("com.seldevia.web.formext.component.PropertySheetContainerNlsProp");

            // This type of exception we handle for all users programmatically.
            ErrorMessageService.getService().setNonFatalError(
                nlsBundle, "MSG_OBJECT_DELETED", this, null, (Exception)e);
            
            setComponentReturn();
        } else {
            super.onError(e);
        }        
    }

    /**
     * Any DfException raised while fetching the object is reported as a deletion, whatever its
     * cause.
     */
    protected void doesObjectExist() throws ObjectDeletedException {
        if(m_strObjectIdDeletedCheck != null) {
            try {
                getDfSession().getObject(new DfId(m_strObjectIdDeletedCheck));
            } catch(DfException ex) {
                throw new ObjectDeletedException(ex);
            }
        }
    }

    /**
     * Unchecked so it can be thrown from render and request processing; each instance logs its
     * cause when created.
     */
    protected static class ObjectDeletedException extends WrapperRuntimeException {
        public ObjectDeletedException(final Exception ex) {
            super(ex);
            Trace.error(Trace.class, ex.getMessage(), ex);
        }
    }

    /**
     * Utility class to help get the componentId and the page name when the info is co-mingled.
     */
    protected class PageNameInfo {
        /**
         * This is the actual componentId
         */
        private String m_strComponentId = null;
        /**
         * This is the pageName for this component ID.
         */
        private String m_strPageName = null;
        /**
         * This is the value that is used in setComponentId or on the tab.
         * This is really either just a componentid, or it is a compoentId combined with a pageName
         * concatenated with special separator.
         */
        private String m_strTabName = null;

        ///Combine the compoentId and the pageName with this string
        private final static String TAB_PAGE_NAME_SEPARATOR = "__pp_pp__";

        /**
         * Splits a tab name at the first separator; without a separator the whole name is the id
         * and the page name is "".
         */
        public PageNameInfo(String strTab) {
            m_strTabName = strTab;
            m_strComponentId = getComponentIdFromTabName(strTab);
            m_strPageName = getPageNameFromTabName(strTab);
        }

        public PageNameInfo(String strComponentId, String pageName) {
            // A null page name is appended as the text "null" in the tab name.
            m_strTabName = encodePageName(strComponentId, pageName);
            m_strComponentId = strComponentId;
            m_strPageName = pageName;
        }

        public String getComponentId() {
            return m_strComponentId;
        }

        public String getPageName() {
            return m_strPageName;
        }

        public String getTabName() {
            return m_strTabName;
        }

        public boolean hasPageName() {
            if(m_strPageName!= null && m_strPageName.length() != 0) {
                return true;
            }
            return false;
        }
        /**
         * Get the pageName from the tabName
         * Split the tab name into 2 pieces a componentId and a pageName.
         * 
         */
        private String getPageNameFromTabName(String strTabName) {
            String strPageName = "";
            if(strTabName!= null) {
                int index = strTabName.indexOf(TAB_PAGE_NAME_SEPARATOR);
                if(index!= -1 ) {
                    // Everything after the first separator is the page name, e.g. "a__pp_pp__b"
                    // gives "b".
                    strPageName = strTabName.substring(index + TAB_PAGE_NAME_SEPARATOR.length());
                }
            }
            return strPageName;
        }

        /**
         * Get the componentId from the tabName. 
         * Split the tab name into 2 pieces a componentId and a pageName.
         */
        private String getComponentIdFromTabName(String strTabName) {
            String strComponentName = strTabName;
            if(strTabName!= null) {
                int index = strTabName.indexOf(TAB_PAGE_NAME_SEPARATOR);
                if(index!= -1 ) {
                    strComponentName = strTabName.substring(0, index);
                }
            }
            return strComponentName;
        }
        // Encode the componentId with the pageName so it can be passed into the 
        // master component.
        private String encodePageName(String strComponentId, String strPageName) {
            StringBuffer buff = new StringBuffer(64);
            buff.append(strComponentId).append(TAB_PAGE_NAME_SEPARATOR).append(strPageName);
            return buff.toString();
        }
    }
}
