/*
 * Declares a component type that inherits all of its behavior from Checkout, adding nothing.
 */
package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.webcomponent.library.checkout.Checkout;

public class AddComponent extends Checkout {
}
