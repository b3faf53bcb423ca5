package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 *     The MenuSeparator class represents a menu separator in a menubar.
 *
 */
public class MenuSeparator extends Control
{
}
