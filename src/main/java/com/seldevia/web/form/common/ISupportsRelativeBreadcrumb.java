/*
 * Declares one method through which an implementer supplies a path string.
 */
package com.seldevia.web.form.common;

public abstract interface ISupportsRelativeBreadcrumb
{
  public abstract String getPathToIgnore();
}
