package com.seldevia.webcomponent.library.accessoractions;

import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.DialogContainer;

/**
 * Dialog container for the accessor actions component; hides the OK button.
 */
public class AccessorActionsContainer extends DialogContainer
{
    public void updateControls()
    {
        super.updateControls();

        // The container only needs its close path, so the OK button is hidden again each time the
        // controls are refreshed.
        Button okButton = (Button) getControl("ok", Button.class);
        okButton.setVisible(false);
    }
}
