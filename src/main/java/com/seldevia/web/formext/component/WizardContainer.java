/*
 * Drives a multi-page contained component as a wizard: next and previous requests go to the
 * contained component, and the button state and OK label follow whether a next or previous page
 * exists. updateControls and getString both query hasNextPage and hasPrevPage, which call the
 * contained component and so need it to be present.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;

public class WizardContainer extends DialogContainer {
    public void onInit(ArgumentList args) {
        super.onInit(args);
    }

    public boolean hasNextPage() {
        Component component = getContainedComponent();
        return component.hasNextPage();
    }

    public boolean hasPrevPage() {
        Component component = getContainedComponent();
        return component.hasPrevPage();
    }

    /**
     * Validation runs first so that getIsValid reflects the current input; a move forward happens
     * only if a next page exists and validation passed, otherwise false is returned.
     */
    public boolean onNextPage() {
        Component component = getContainedComponent();

        component.validate();

        if (component.hasNextPage() && component.getIsValid()) {
            return component.onNextPage();
        }

        return false;
    }

    public boolean onPrevPage() {
        Component component = getContainedComponent();

        // Moves back only when a previous page exists and the component reports itself valid.
        if (component.hasPrevPage() && component.getIsValid()) {
            return component.onPrevPage();
        }

        return false;
    }

    public String getString(String stringId) {
        String strValue = null;

        // For MSG_OK on a wizard with any next or previous page, the MSG_FINISH text is used
        // instead; a null or empty result falls back to the requested id.
        if (stringId.equals("MSG_OK")) {
            Component component = getContainedComponent();

            if (component != null) {
                boolean bHasNextPage = hasNextPage();
                boolean bHasPrevPage = hasPrevPage();

                if (bHasNextPage || bHasPrevPage) {
                    strValue = super.getString("MSG_FINISH");
                }
            }
        }

        if ((strValue == null) || (strValue.length() == 0)) {
            strValue = super.getString(stringId);
        }

        return strValue;
    }

    /**
     * Button event handlers; the boolean result of the page move is discarded.
     */
    public final void onPrev(Control control, ArgumentList args) {
        onPrevPage();
    }

    public final void onNext(Control control, ArgumentList args) {
        onNextPage();
    }

    public void updateControls() {
        super.updateControls();

        Component component = getContainedComponent();

        if (component != null) {
            boolean bHasNextPage = hasNextPage();
            boolean bHasPrevPage = hasPrevPage();

            // Both buttons are shown when either direction exists, and each is enabled only for
            // its own direction. On the last of three pages, hasNext is false and hasPrev is true,
            // so both are visible, next is disabled and prev is enabled.
            getControl("next", buttonClass == null ? (buttonClass = classForName("com.seldevia.web.form.control.Button")) : buttonClass).setVisible(bHasNextPage || bHasPrevPage);
            getControl("prev", buttonClass == null ? (buttonClass = classForName("com.seldevia.web.form.control.Button")) : buttonClass).setVisible(bHasNextPage || bHasPrevPage);
            getControl("next", buttonClass == null ? (buttonClass = classForName("com.seldevia.web.form.control.Button")) : buttonClass).setEnabled(bHasNextPage);
            getControl("prev", buttonClass == null ? (buttonClass = classForName("com.seldevia.web.form.control.Button")) : buttonClass).setEnabled(bHasPrevPage);
        }
    }

    static Class buttonClass;

    /**
     * The Button class is looked up on first use and cached in buttonClass; failure becomes
     * NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
