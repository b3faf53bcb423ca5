/*
 * Extends IClipboard with a setter marking whether an operation has completed.
 */
package com.seldevia.web.formext.clipboard;

public abstract interface IClipboard2 extends IClipboard
{
    public abstract void setOperationComplete(boolean paramBoolean);
}
