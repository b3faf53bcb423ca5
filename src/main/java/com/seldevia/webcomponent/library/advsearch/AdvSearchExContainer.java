/*
 * Hosts advanced-search pages in a tabbed property-sheet container and supplies the Search, Clear,
 * Cancel and Close controls outside the pages. After init and on each tab selection, the active
 * page is initialized lazily if it has not been yet. Rendering and updateControls hide the inner
 * search buttons of an AdvSearchEx page, and they switch the outer panels by page type and by
 * whether a caller exists. The MSG_OBJECT string resolves to the object name of the objectId init
 * argument.
 */
package com.seldevia.webcomponent.library.advsearch;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class AdvSearchExContainer extends PropertySheetContainer {

    public AdvSearchExContainer() {
    }

    /**
     * Initializes the component.
     * If the component in the active tab page hasn't been initialized yet, it will initialize it.
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);
        // Only the active page is initialized here. Other tabs wait until onTabSelected picks
        // them.
        Component currentComponent = (Component)getContainedComponent();
        if (!currentComponent.isInitialized()) {
            initCurrentComponent();
        }
    }

    public void onTabSelected(Tab tab, ArgumentList args) {
        super.onTabSelected(tab, args);
        Component currentComponent = (Component)getContainedComponent();
        if (!currentComponent.isInitialized()) {
            initCurrentComponent();
        }
    }
    /**
     * Changes the docbase context for displaying the components within the container.
     * @param strDocbase the new repository.
     */
    public void setDocbaseContext(String strDocbase) {
        // Null or empty names are ignored. Only restoreInitialDocbaseContext passes null, which
        // resets the repository.
        if (strDocbase != null && strDocbase.length() > 0) {
            setRepositoryForComponent(strDocbase);
        }
    }

    /**
     * Restores the docbase context to its first context.
     */
    public void restoreInitialDocbaseContext() {
        setRepositoryForComponent(null);
    }

    public void onRender() {
        // Disable the Search/Clear buttons inside the advanced Search form;
        // We will use the ones outside the page instead
        Component containedComponent = (Component)getContainedComponent();
        if (containedComponent instanceof AdvSearchEx) {
            AdvSearchEx advSearch = (AdvSearchEx)containedComponent;
            advSearch.setSearchButtonsVisible(false);
        }
        super.onRender();
        // The tab bar panel is hidden when there is only one contained page.
        if (getAllContainedComponents().size() == 1) {
            Panel panel = (Panel)getControl("severaladvsearchtabbarpanel", Panel.class);
            panel.setVisible(false);
        }

    }

    // Overrides method defined in Form class
    public String getString(String strKey) {
        String strValue=null;
        // Only MSG_OBJECT is computed here. It yields null when objectId is missing or empty, or
        // when the object is not found. All other keys use the inherited lookup.
        if (strKey.equals("MSG_OBJECT")){
            String strObjectId = (String) getInitArgs().get("objectId");
            if (strObjectId != null && strObjectId.length() > 0) {
                // determine object name for given object id
                IDfSession session = null;
                try {
                    // The session is opened on the repository derived from the id and released in
                    // finally, even when the lookup throws.
                    String strDocbase = DocbaseUtils.getDocbaseNameFromId(strObjectId);
                    session = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);
                    IDfSysObject sysobject = (IDfSysObject)session.getObject(new DfId(strObjectId));
                    if (sysobject != null) {
                        strValue = sysobject.getObjectName();
                    }
                }catch (DfException dfe) {
                    throw new WrapperRuntimeException("Failed to get object name", dfe);
                }finally {
                    if(session != null) {
                        SessionManagerHttpBinding.getSessionManager().release(session);
                    }
                }
            }
        }
        else {
            strValue =super.getString(strKey);
        }

        return strValue;
    }
    /**
     * Updates the buttons.
     */
    public void updateControls() {
        super.updateControls();

        Component containedComponent = (Component)getContainedComponent();
        // An AdvSearchEx page shows the advanced-search panel and Cancel. Any other page shows the
        // saved-search panel and Close.
        if (containedComponent instanceof AdvSearchEx) {
            AdvSearchEx advSearch = (AdvSearchEx)containedComponent;
            advSearch.setSearchButtonsVisible(false);
            Panel panel = (Panel)getControl("includedadvsearchbtnpanel", Panel.class);
            panel.setVisible(true);
            panel = (Panel)getControl("includedsavedsearchbtnpanel", Panel.class);
            panel.setVisible(false);
            Button cancelButton = (Button)getControl("cancel", Button.class);
            cancelButton.setVisible(true);
            Button closeButton = (Button)getControl("close", Button.class);
            closeButton.setVisible(false);
        }
        else {
            Panel panel = (Panel)getControl("includedadvsearchbtnpanel", Panel.class);
            panel.setVisible(false);
            panel = (Panel)getControl("includedsavedsearchbtnpanel", Panel.class);
            panel.setVisible(true);
            Button cancelButton = (Button)getControl("cancel", Button.class);
            cancelButton.setVisible(false);
            Button closeButton = (Button)getControl("close", Button.class);
            closeButton.setVisible(true);
        }
        Form callerForm = getCallerForm();
        // Without a caller, or when the caller is this form, Cancel and Close are both hidden
        // whatever the page type, and buttonareaPane is hidden too for pages that are not
        // AdvSearchEx.
        if (callerForm == null || (callerForm == this)) {
            Button cancelButton = (Button)getControl("cancel", Button.class);
            cancelButton.setVisible(false);
            Button closeButton = (Button)getControl("close", Button.class);
            closeButton.setVisible(false);

            if (!(containedComponent instanceof AdvSearchEx)) {
                Button buttonareaPane = (Button)getControl("buttonareaPane", Button.class);
                buttonareaPane.setVisible(false);
            }
        }
    }

    public void onDoSearch(Button button, ArgumentList args) {
        Component containedComponent = (Component)getContainedComponent();
        if (containedComponent instanceof AdvSearchEx) {
            ((AdvSearchEx)containedComponent).onClickSearch(button, args);
        }
        // The success value is set whatever the active page type is.
        setReturnValue("success", "true");
    }

    public void onClearSearch(Button button, ArgumentList args) {
        Component containedComponent = (Component)getContainedComponent();
        // Clear is forwarded only to AdvSearchEx pages. For other pages it does nothing.
        if (containedComponent instanceof AdvSearchEx) {
            ((AdvSearchEx)containedComponent).onClickClear(button, args);
        }
    }

}
