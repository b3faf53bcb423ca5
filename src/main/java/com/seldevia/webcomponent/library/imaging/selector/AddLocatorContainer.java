/*
 * Runs a two-step wizard for creating a locator. The first step hosts AddLocatorComponent.
 * onNextPage takes the chosen type, commits, and swaps the contained component for the matching
 * editor, passing isNew=true and the type. onPrevPage always goes back to type selection. A
 * TabConfig on its "start" page is instead advanced to "tabactions". The title is recomputed after
 * each switch, and updateControls enables OK only when hasNextPage is false, so OK works only on
 * an editor page.
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.WizardContainer;
import com.seldevia.webcomponent.xforms.configform.TabConfig;

public class AddLocatorContainer extends WizardContainer
{
    public static final String TITLE = "title";

    /**
     * The locator type last chosen on the selection page, captured in onNextPage before the
     * contained component is replaced.
     */
    private String m_type = null;

    public static final String MSG_CREATE_LOCATOR = "MSG_CREATE_LOCATOR";

    public static final String MSG_EDIT_LOCATOR = "MSG_EDIT_LOCATOR";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        setTitleLabel();
    }

    public boolean onNextPage()
    {
        Component containedComp = getContainedComponent();
        if (containedComp instanceof AddLocatorComponent)
        {
            // The selection is read while AddLocatorComponent is still contained, because the swap
            // below replaces it.
            m_type = ((AddLocatorComponent) containedComp).getSelectedLocatorType();
            if (canCommitChanges())
            {
                if (onCommitChanges())
                {
                    // A fresh argument list carries only these two values. isNew "true" makes the
                    // editor skip parsing existing locator data.
                    ArgumentList args = new ArgumentList();
                    args.add("isNew", "true");
                    args.add("locator_type", m_type);
                    setContainedComponentArgs(args);
                    String component = "";
                    // Case-insensitive match from type key to editor component id. For example,
                    // "SearchView" gives "locatorsearchview" with the name
                    // "locatorsearchview_contents".
                    if (m_type.equalsIgnoreCase("importedobject"))
                        component = "locatorimportedobject";
                    else if (m_type.equalsIgnoreCase("searchview"))
                        component = "locatorsearchview";
                    setContainedComponentId(component);
                    setContainedComponentName(component + "_contents");
                    setComponentPage("start");
                    // The title is recomputed after the switch, so it matches the newly configured
                    // component.
                    setTitleLabel();
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else if (containedComp instanceof TabConfig
                && getContainedComponentPage().equals("start"))
        {
            // On a TabConfig's "start" page, a valid state moves both the component and the
            // container to "tabactions".
            if (canCommitChanges())
            {
                getContainedComponent().setComponentPage("tabactions");
                setContainedComponentPage("tabactions");
                setTitleLabel();
                return true;
            }
            else
            {
                return false;
            }
        }
        // Any other component, or a TabConfig not on "start", reports that there is no next page.
        return false;
    }

    public boolean hasNextPage()
    {
        boolean hasNextPage = true;
        // Returns false only for the two editor components. It is true on the type-selection page
        // and for anything else, and updateControls uses it to drive the OK button.
        if (getContainedComponent() instanceof LocatorImportedObject)
            hasNextPage = false;
        else if (getContainedComponent() instanceof LocatorSearchView)
            hasNextPage = false;

        return hasNextPage;
    }

    public boolean hasPrevPage()
    {
        boolean hasPrevPage = false;
        // The mirror of hasNextPage: back navigation is offered only from the two editor pages.
        if (getContainedComponent() instanceof LocatorImportedObject)
            hasPrevPage = true;
        else if (getContainedComponent() instanceof LocatorSearchView)
            hasPrevPage = true;

        return hasPrevPage;
    }

    public boolean onPrevPage()
    {
        // Resets to the type-selection component and its "start" page, whatever component is
        // currently contained.
        setContainedComponentPage("start");
        setContainedComponentId("addlocatorcomponent");
        setContainedComponentName("addlocatorcomponent_contents");
        setTitleLabel();
        return true;
    }

    private void setTitleLabel()
    {
        Component containedComp = getContainedComponent();
        if (containedComp != null)
        {
            String messageKey = "";
            // The three creation steps use the create title. Any other component, such as
            // TabConfig, gets the edit title.
            if (containedComp instanceof AddLocatorComponent)
                messageKey = MSG_CREATE_LOCATOR;
            else if (containedComp instanceof LocatorImportedObject)
                messageKey = MSG_CREATE_LOCATOR;
            else if (containedComp instanceof LocatorSearchView)
                messageKey = MSG_CREATE_LOCATOR;
            else
                messageKey = MSG_EDIT_LOCATOR;

            // Expects a Label control named "title" on the container page.
            Label titleLabel = (Label) getControl(TITLE, Label.class);
            titleLabel.setLabel(getString(messageKey));
        }
    }

    public void updateControls()
    {
        super.updateControls();
        Button okButton = (Button) getControl("ok", Button.class);
        // OK is enabled only on the last page. On the locatorsearchview page, hasNextPage is
        // false, so OK is enabled.
        okButton.setEnabled(!hasNextPage());
    }

    public void onOk(Control ctrl, ArgumentList args)
    {
        // && short-circuits, so onCommitChanges runs only after canCommitChanges has passed.
        boolean valid = canCommitChanges() && onCommitChanges();
        if (valid)
        {
            // Returns to the caller only when a caller form exists. Otherwise a valid commit
            // leaves the wizard where it is.
            if (getTopForm().getCallerForm() != null)
                setComponentReturn();
        }
        else
        {
            // After a failed commit, the contained component is sent back to its "start" page.
            setContainedComponentPage("start");
        }
    }

}
