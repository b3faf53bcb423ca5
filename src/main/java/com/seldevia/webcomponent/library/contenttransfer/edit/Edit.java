package com.seldevia.webcomponent.library.contenttransfer.edit;

import com.seldevia.webcomponent.library.contenttransfer.checkout.Checkout;

/**
 * Edit component: checks out one sysobject like Checkout; the configured edit processor then
 * opens the content in its editor.
 */
public class Edit extends Checkout
{
}
