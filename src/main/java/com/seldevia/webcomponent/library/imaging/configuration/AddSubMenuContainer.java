/*
 * Dialog container for configuring a sub-menu: it loads the component named by the
 * "contains.component" setting, sets its title, and on OK returns to the calling form only after
 * the contained component validates and commits.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.DialogContainer;

public class AddSubMenuContainer
    extends DialogContainer
{

    public AddSubMenuContainer()
    {
    }

    public static final String TITLE = "title";


    public void onInit(ArgumentList arguments)
    {
        // The component argument is overwritten before the superclass init reads it, so the
        // configured component is loaded whatever the caller passed.
        arguments.replace("component", lookupString("contains.component"));
        super.onInit(arguments);
        setTitleLabel();
    }


    /**
     * setComponentReturn runs only when validation and commit both succeed and a caller form
     * exists.
     */
    public void onOk(Button button, ArgumentList args)
    {
        if (canCommitChanges())
        {
            if (onCommitChanges())
            {
                if (getTopForm().getCallerForm() != null)
                {
                    setComponentReturn();
                }
            }
        }
    }


    /**
     * Fills the "title" label with the localized MSG_CONFIGURE_SUB_MENU text.
     */
    protected void setTitleLabel()
    {
        String title = getString("MSG_CONFIGURE_SUB_MENU");
        Label titleLabel = (Label) getControl(TITLE, Label.class);
        titleLabel.setLabel(title);
    }
}
