package com.seldevia.webcomponent.library.vdm.removecomponent;

import com.seldevia.webcomponent.library.checkout.Checkout;

/**
 * A component which removes a component from a virtual document.
 */
public class RemoveComponent extends Checkout
{
	
}
