/*
 * Declares BrowserRequirements as a Control subclass that adds no fields, methods or behavior of
 * its own.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public class BrowserRequirements
    extends Control
{
}
