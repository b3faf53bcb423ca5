package com.seldevia.web.form.control.format;

import com.seldevia.web.form.ControlTag;

import javax.servlet.jsp.tagext.Tag;

public abstract class ValueFormatterTag extends ControlTag implements IValueFormatter {
    public String format(String value) {

        //now find the closest parent tag of ValueFormatterTag, if any,
        //and test if the child control is attached to it.
        Tag parent = getParent();
        // Skips non-formatter ancestor tags and marks only the nearest formatter ancestor;
        // ancestors further up are not touched. The flag is set before this control formats.
        while (parent != null) {
            if (parent instanceof ValueFormatterTag) {
                //we found the nearest parent
                ((ValueFormatter) ((ValueFormatterTag) parent).getControl()).setHasChildFormatter(true);
                break;
            }
            parent = parent.getParent();
        }
        return ((IValueFormatter) getControl()).format(value);
    }
}
