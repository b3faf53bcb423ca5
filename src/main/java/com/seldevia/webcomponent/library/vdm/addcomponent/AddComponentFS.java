/*
 * Declares a component type that inherits every behavior of Checkout, adding no members.
 */
package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.webcomponent.library.checkout.Checkout;

public class AddComponentFS extends Checkout {
}
