package com.seldevia.web.form.common;

import com.seldevia.web.form.control.Breadcrumb;

import java.io.Serializable;

/**
 * An interface defines the Breadcrumb container.
 */
public interface IBreadcrumbContainer extends Serializable {
    /**
     * The interface extends Serializable, so every implementer is serializable too.
     */
    public Breadcrumb getBreadcrumb();
}
