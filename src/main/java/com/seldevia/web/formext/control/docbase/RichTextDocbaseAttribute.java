package com.seldevia.web.formext.control.docbase;

/**
 * Docbase attribute control for rich text; it always reports the attribute as existing
 * and is never read-only.
 */
public class RichTextDocbaseAttribute extends DocbaseAttribute {
    public RichTextDocbaseAttribute() {
        setIsHidden(false);
        setReadonly(false);
        setRequired(false);
    }

    /**
     * Always true, so a FindValidAttributeValue pass collects this control whenever its object
     * name matches.
     */
    public boolean isAttributeExists() {
        return true;
    }

    public boolean isReadonly() {
        return false;
    }
}
