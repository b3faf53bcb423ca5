package com.seldevia.web.form;

/**
 * Interface for implementation of control visitors.
 */
public interface IVisitor {
    /**
     * The boolean result is up to the caller; this interface does not define its meaning.
     */
    public boolean visit(Control control);
}
