package com.seldevia.webcomponent.library.vdm.reordercomponents;

import com.seldevia.webcomponent.library.checkout.Checkout;

/**
 * A component which reorders components on a virtual document.
 */
public class ReorderComponents extends Checkout
{
	
}
