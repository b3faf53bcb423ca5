package com.seldevia.web.contentxfer.impl;

/** Processor for edit operation. */
public class EditProcessor extends CheckoutProcessor
{
    /**
     * Edit always downloads content, whatever setLockOnly was given.
     */
    @Override
    public boolean isLockOnly()
    {
        return false;
    }
}
