package com.seldevia.web.env;

import com.seldevia.web.form.Form;

/**
 * Listener (configured in app.xml) told when a form starts and finishes rendering.
 */
public interface IFormRenderListener
{
    /**
     * Both calls take the form concerned; start comes before its rendering, finish after.
     */
    public void notifyFormRenderStart(Form form);

    public void notifyFormRenderFinish(Form form);
}
