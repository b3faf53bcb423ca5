package com.seldevia.web.contentxfer.control;

/**
 * Edit applet
 */
public class EditApplet extends CheckoutApplet {
}
