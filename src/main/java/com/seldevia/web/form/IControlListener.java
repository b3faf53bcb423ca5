/*
 * Serializable callback that receives a form together with one of its controls.
 */
package com.seldevia.web.form;

import java.io.Serializable;

public interface IControlListener extends Serializable {
    public void onControlInitialized (Form form, Control control);
}
