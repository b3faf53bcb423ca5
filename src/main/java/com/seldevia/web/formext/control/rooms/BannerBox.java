/*
 * Declares a Control subclass that adds no members, so it behaves exactly like Control.
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.web.form.Control;

public class BannerBox extends Control
{
}
