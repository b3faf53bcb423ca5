package com.seldevia.web.form.control.format;

/**
 * The dmf:NoOpFormatter simply returns the input parameter as
 * the output string, thus, it conserves the original string.
 * The dmf:NoOpFormatter can be used to reset child formatters:
 * <p>
 * E.g.
 * <p>
 * &lt;dmf:stringlengthformatter name="myFormatter" &gt;<br>
 * &lt;dmf:noopformatter parent="myFormatter" &gt;<br>
 * &lt;dmf:htmlsafetextformatter parent="myFormatter" &gt;<br>
 * &lt;/dmf:stringlengthformatter&gt;<br>
 * <p>
 * Though noopformatter and htmlsafetextformatter are child formatters of
 * stringlengthformatter, htmlsafetextformatter works as the child formatter
 * in the myFormatter.
 */
public class NoOpFormatterTag extends ValueFormatterTag
{
    /**
     * Registering this tag as a child resets the parent's child formatter without changing the
     * text.
     */
    protected Class getControlClass()
    {
        return NoOpFormatter.class;
    }

}
