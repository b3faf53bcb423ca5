/*
 * Declares a subclass that adds no members, inheriting everything from CheckoutService unchanged.
 */
package com.seldevia.web.contentxfer.impl;

public class EditService extends CheckoutService {

}
